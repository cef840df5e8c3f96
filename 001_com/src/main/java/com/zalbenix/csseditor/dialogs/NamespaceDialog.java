/*
 * Keeps a non-modal window that lists the @namespace rules of the editor's stylesheet and lets the
 * user add, change or delete them. The tree has a hidden root and one "@namespace" node. Under
 * that node sits one leaf per rule, each holding the rule object, or a shared placeholder leaf
 * when there are no rules. New and modify both go through the static NewNamespaceDialog: its
 * fields are set, it is shown, and its URI and prefix are read back, with a null URI meaning there
 * is nothing to do. Each change is applied to the stylesheet and the editor's main rule tree, and
 * to the local tree only while this window is visible; otherwise the local tree is rebuilt on the
 * next showing. A modify is a remove followed by an insert, and the insertFailed flag lets it put
 * the old rule back.
 */
package com.zalbenix.csseditor.dialogs;

import com.zalbenix.css.CssValueProcessor;
import com.zalbenix.css.EditableStyleSheet;
import com.zalbenix.csseditor.CSSEditor;
import com.zalbenix.csseditor.ui.RuleTree;
import com.zalbenix.csseditor.utils.CssEditorResources;
import com.zalbenix.csseditor.utils.EditorSettings;
import com.zalbenix.dom.css.CSSNameSpaceRule;
import com.zalbenix.ui.BaseDialog;
import com.zalbenix.ui.SearchTree;
import com.zalbenix.utils.HelpManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.w3c.dom.css.CSSRule;
import org.w3c.dom.css.CSSRuleList;

public class NamespaceDialog extends BaseDialog {

private CSSEditor editor;
	
	private JButton newButton;
	private JButton modifyButton;
	private JButton deleteButton;
	private DefaultMutableTreeNode namespaceNode;
	private SearchTree namespaceTree;
	private DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode();
	/**
	 * The field is static and shared, but each constructor replaces it with a new
	 * NewNamespaceDialog for its own editor.
	 */
	public static NewNamespaceDialog prefixanduriDialog;
	
	/**
	 * A single leaf reused whenever the list is empty. Its false flag means it cannot have
	 * children, and getCurrentRule ignores it because its user object is a String.
	 */
	private final DefaultMutableTreeNode placeholderNode = new DefaultMutableTreeNode(CssEditorResources.getResourceString("VALUE_NONE"), false);

	/**
	 * Set when the last call to insertRule did not add its rule.
	 */
	private boolean insertFailed;


	public NamespaceDialog(CSSEditor ed) {
		super(ed.getFrame(), CssEditorResources.getResourceString("NAMESPACE_DIALOG_TITLE"), false);
		editor = ed;
		initUI();
		initListeners();

		// The tree was built on rootNode in initUI before this node existed. initNamespaceTree
		// fills the node and refresh reloads the model, so the tree shows it.
		namespaceNode = new DefaultMutableTreeNode("@namespace", true);
		rootNode.add(namespaceNode);
		initNamespaceTree();

		CSSEditor.addLAFActionListener(this);
		CSSEditor.addLocaleChangeListener(this);
		
		prefixanduriDialog = new NewNamespaceDialog(ed);
	}

	// //////////////////////////////////////////////////////////////////////////////////
	//
	// UI
	//
	// //////////////////////////////////////////////////////////////////////////////////

	public void initUI() {
		Container contentPane = getContentPane();

		namespaceTree = new SearchTree(new DefaultTreeModel(rootNode));
		TreeSelectionModel t = new DefaultTreeSelectionModel();
		t.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		namespaceTree.setSelectionModel(t);

		namespaceTree.setRootVisible(false);
		namespaceTree.setCellRenderer(new PanelRenderer());
		namespaceTree.putClientProperty("JTree.lineStyle", "Angled");
		namespaceTree.toggleCellIcons(true);

		newButton = new JButton(CssEditorResources.getResourceString("NAMESPACE_NEW"));
		modifyButton = new JButton(CssEditorResources.getResourceString("NAMESPACE_MODIFY"));
		deleteButton = new JButton(CssEditorResources.getResourceString("NAMESPACE_DELETE"));

		JPanel actionComponentsPanel = new JPanel();
		actionComponentsPanel.add(newButton);
		actionComponentsPanel.add(modifyButton);
		actionComponentsPanel.add(deleteButton);

		GridBagLayout gridBagLayout = new GridBagLayout();
		contentPane.setLayout(new BorderLayout());

		contentPane.add(new JScrollPane(namespaceTree));
		contentPane.add(actionComponentsPanel, BorderLayout.SOUTH);


		initLocationUI();
	}

	/**
	 * Size and position come from the editor settings, and a negative x or y means no saved place.
	 * In that case x goes to the left of the main frame with a 20-pixel gap, clamped to 0, and y
	 * goes the dialog's height plus 10 below the frame's top. With the frame at x 100 and a width
	 * of 300, x becomes 100 - 300 - 20 = -220 and then 0.
	 */
	public void initLocationUI() {

		EditorSettings roSettings = EditorSettings.instance();

		int height = roSettings.getPropertyAsInt("csseditor.namespace.height");
		int width = roSettings.getPropertyAsInt("csseditor.namespace.width");

		this.setSize(width, height);

		int x = roSettings.getPropertyAsInt("csseditor.namespace.x");
		int y = EditorSettings.instance().getPropertyAsInt("csseditor.namespace.y");

		int mainx = editor.getFrame().getLocation().x;
		int mainy = editor.getFrame().getLocation().y;

		if (x < 0) {
			x = mainx - width - 20;
		}
		if (x < 0) {
			x = 0;
		}
		if (y < 0) {
			y = mainy + height + 10;
		}

		this.setLocation(x, y);

	}

	public void initListeners() {

		namespaceTree.addTreeWillExpandListener(treeWillExpandListener);
		MouseAdapter ml = new MouseAdapter() {
			// Every click re-evaluates the buttons for the new selection, and a double-click on a
			// rule also opens it for editing.
			public void mouseClicked(MouseEvent e) {
				CSSNameSpaceRule rule = getCurrentRule();
				if (e.getClickCount() == 2 && rule != null) {
					if (rule != null) {
						modifyNamespaceRule(rule);
					}
				}
				setUI();
			}
		};
		namespaceTree.addMouseListener(ml);

		newButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addNamespaceRule();
			}
		});

		deleteButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				CSSNameSpaceRule rule = getCurrentRule();
				if (rule != null) {
					removeRule(rule);
				}
			}
		});

		modifyButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				CSSNameSpaceRule rule = getCurrentRule();
				if (rule != null) {
					modifyNamespaceRule(rule);
				}
			}
		});

		// All buttons start disabled; setUI enables them once the window is shown with a document
		// loaded.
		newButton.setEnabled(false);
		modifyButton.setEnabled(false);
		deleteButton.setEnabled(false);

		namespaceTree.repaint();
	}

	public void setUI() {

		// With no document there is nothing to edit, so all three buttons are turned off.
		if (editor.getCSSDocument() == null) {
			newButton.setEnabled(false);
			modifyButton.setEnabled(false);
			deleteButton.setEnabled(false);
			return;
		}

		CSSNameSpaceRule rule = getCurrentRule();

		// When the @namespace node or the placeholder is selected, only New is available.
		if (rule == null) {
			newButton.setEnabled(true);
			modifyButton.setEnabled(false);
			deleteButton.setEnabled(false);
		}
		else {
			newButton.setEnabled(true);
			modifyButton.setEnabled(true);
			deleteButton.setEnabled(true);
		}

	}

	public CSSNameSpaceRule getCurrentRule() {

		if (!namespaceTree.isSelectionEmpty()) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) namespaceTree
					.getSelectionPath().getLastPathComponent();
			Object o = node.getUserObject();
			if (o instanceof CSSNameSpaceRule) {
				return (CSSNameSpaceRule) o;
			}
		}

		return null;
	}

	public static String getPrefix(CSSNameSpaceRule rule) {
		return rule.getPrefix();
	}

	public static String getNamespace(CSSNameSpaceRule rule) {
		return rule.getNamespace();
	}

	public void setVisible(boolean b) {
		super.setVisible(b);

		// The tree is rebuilt each time the window opens, so rules changed while it was hidden are
		// shown. updatePanelTree passes its visibility check because the window is already visible
		// at this point.
		if (b) {
			updatePanelTree();
		}
	}

	// //////////////////////////////////////////////////////////////////////////////////
	//
	// Tree
	//
	// //////////////////////////////////////////////////////////////////////////////////


	public void initNamespaceTree() {
		// Removing all children also detaches the placeholder, so it can be added again below.
		namespaceNode.removeAllChildren();

		// walk over rules

		boolean hasNameSpaceRules = false;

		if (editor.getCSS() != null) {
			CSSRuleList rules = editor.getCSS().rules;

			for (int i = 0; i < rules.getLength(); i++) {
				CSSRule rule = rules.item(i);
				short ruleType = rule.getType();
				// Only rules of the namespace type are listed. Each leaf holds the rule object
				// itself, which the renderer and getCurrentRule read.
				if (ruleType == CSSNameSpaceRule.NAMESPACE_RULE) {
					hasNameSpaceRules = true;
					DefaultMutableTreeNode ruleNode = new DefaultMutableTreeNode(rules
							.item(i), false);
					namespaceNode.add(ruleNode);
				}
			}
		}

		// If no namespace rules, add placeholder

		if (!hasNameSpaceRules) {
			namespaceNode.add(placeholderNode);
		}

		refresh();
	}

	/**
	 * After a refresh no rule is selected, so getCurrentRule returns null until the user clicks a
	 * rule.
	 */
	public void refresh() {

		((DefaultTreeModel) namespaceTree.getModel()).reload();

		// expand everything

		namespaceTree.expandPath(new TreePath(namespaceNode.getPath()));

		// Select the @namespace node, so no rule is selected

		namespaceTree.setSelectionPath(new TreePath(namespaceNode.getPath()));
	}

	public void updatePanelTree() {
		// A hidden window skips the rebuild, and setVisible(true) does it on the next opening.
		if (!isVisible()) {
			return;
		}

		initNamespaceTree();

		setUI();

	}

	/**
	 * The prefix may be null, which insertRule writes as no prefix; only a null URI stops the
	 * insert.
	 */
	public void addNamespaceRule() {
		prefixanduriDialog.initFields();
		prefixanduriDialog.show();

		String uri = prefixanduriDialog.getURI();
		String prefix = prefixanduriDialog.getPrefix();
		if (uri != null) {
			insertRule(prefix, uri);
		}
	}

	public void modifyNamespaceRule(CSSNameSpaceRule rule) {
		// Prefills the shared dialog with the rule's current values before showing it.
		prefixanduriDialog.setPrefix(NamespaceDialog.getPrefix(rule));
		prefixanduriDialog.setURI(NamespaceDialog.getNamespace(rule));
		prefixanduriDialog.show();

		String uri = prefixanduriDialog.getURI();
		String prefix = prefixanduriDialog.getPrefix();
		if (uri != null) {
			modifyRule(rule, prefix, uri);
		}
	}

	public final TreeWillExpandListener treeWillExpandListener = new TreeWillExpandListener() {
		public void treeWillExpand(TreeExpansionEvent e) throws ExpandVetoException {
		}

		public void treeWillCollapse(TreeExpansionEvent event)
				throws ExpandVetoException {
			throw new ExpandVetoException(event);
		}
	};


	private class PanelRenderer extends DefaultTreeCellRenderer {

		/**
		 * A rule is drawn as its prefix and its quoted namespace, so prefix p and namespace u give
		 * p "u". A null prefix leaves a leading space before the quotes. String nodes show their
		 * text, and every node gets the same dark teal colour and no icon.
		 */
		public Component getTreeCellRendererComponent(JTree tree, Object value,
				boolean sel, boolean expanded, boolean leaf, int row,
				boolean hasFocus) {
			super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row,
					hasFocus);

            DefaultMutableTreeNode curNode = (DefaultMutableTreeNode) value;
	        Object o = curNode.getUserObject();

			if (o instanceof CSSNameSpaceRule) {
				CSSNameSpaceRule rule = (CSSNameSpaceRule) o;
				String prefix = NamespaceDialog.getPrefix(rule);
				String uri = NamespaceDialog.getNamespace(rule);
				setText((prefix == null ? "" : prefix) + " \"" + uri + "\"");
				setForeground(new Color(0, 88, 88));
			}
			if (o instanceof String) {
				setText(o.toString());
				setForeground(new Color(0, 88, 88));
			}

			setIcon(null);

			return this;
		}
	}

	protected void setLocalizedResources() {
		setTitle(CssEditorResources.getResourceString("NAMESPACE_DIALOG_TITLE"));
		newButton.setText(CssEditorResources.getResourceString("NAMESPACE_NEW"));
		modifyButton.setText(CssEditorResources.getResourceString("NAMESPACE_MODIFY"));
		deleteButton.setText(CssEditorResources.getResourceString("NAMESPACE_DELETE"));
		updatePanelTree();
	}

	protected HelpManager getHelpManager() {
		return null;
	}

	protected String getHelpID() {
		return null;
	}
	
	public void dispose() {
		((JMenuItem) editor.menuItems.get("displaynamespace")).setSelected(false);
		super.dispose();
	}

	/**
	 * Builds the rule text from an identifier-escaped prefix and the URI as given, adds the rule
	 * to the stylesheet and mirrors it in both trees. Any exception, including the one thrown for
	 * a null rule from addNamespaceRule, is caught and only sets insertFailed.
	 */
	private void insertRule(String prefix, String uri) {

		prefix = CssValueProcessor.makeIdentEscape(prefix);
		EditableStyleSheet css = editor.getCSS();
		insertFailed = false;
		try {
			// add rule in stylesheet

			String namerule = "@namespace " + (prefix==null?"":prefix) + " " + uri + ";";
			// This position is read before the rule is added, and the new node goes at that
			// position in the main rule tree.
			int pos = css.getInsertPosition();
			CSSNameSpaceRule rule = css.addNamespaceRule(namerule);
			// A rule text the stylesheet rejects gives null.
			if (rule == null)
				throw new IllegalArgumentException(namerule);
			
			css.setModified(true);
			
			// Re-reading the rule list lets the later walks in initNamespaceTree and removeRule
			// see the new rule.
			css.rules = css.ss.getCssRules();

			// add to tree

			editor.getRulesTree().insertRule(rule, editor
					.getRulesTree().getRootNode(), pos);

			// delete placeholder if present

			if (namespaceNode.isNodeDescendant(placeholderNode)) {
				namespaceNode.remove(placeholderNode);
			}

			// add to local tree and update

			if (this.isVisible()) {
				namespaceNode.add(new DefaultMutableTreeNode(rule, false));
				refresh();
			}

		}
		catch (Exception e) {
			// Failures are printed and recorded in insertFailed, so modifyRule can put the
			// original rule back.
			insertFailed = true;
			e.printStackTrace();
		}
	}

	/**
	 * Deletes the rule from the main rule tree, from the local tree if the window is visible, and
	 * from the stylesheet, where the rule is matched by identity and namespace type. If this
	 * leaves the local list empty, the placeholder comes back.
	 */
	private void removeRule(CSSRule currentRule) {
		// remove from rulestree
		RuleTree rt = editor.getRulesTree();
		DefaultMutableTreeNode node = rt.findNode(currentRule);
		rt.removeNode(node);

		EditableStyleSheet css = editor.getCSS();
		
		// remove from local tree and update
		if (this.isVisible()) {
			namespaceNode
					.remove(rt.findNodeIn(namespaceNode, currentRule));
		}
		
		if (css != null && currentRule != null) {
			// remove from stylesheet
			CSSRuleList rules = editor.getCSS().rules;
			for (int i = 0; i < rules.getLength(); i++) {
				CSSRule rule = rules.item(i);
				if (rule == currentRule && rule.getType() == CSSNameSpaceRule.NAMESPACE_RULE) {
					css.removeNamespaceRule((CSSNameSpaceRule)rule);
					// Setting i to the length ends the loop after the first match.
					i = rules.getLength();
				}
			}
		}

		// If no namespace rules, add placeholder

		if (this.isVisible()) {
			if (namespaceNode.getChildCount() == 0) {
			namespaceNode.add(placeholderNode);
			}
			refresh();	
		}
		
	}

	/**
	 * If inserting the edited rule fails, the old prefix and namespace are inserted again so the
	 * rule is not lost. That second insert resets insertFailed itself.
	 */
	public void modifyRule(CSSRule rule, String prefix, String uri) {
		removeRule(rule);
		insertRule(prefix, uri);
		if (insertFailed && rule instanceof CSSNameSpaceRule) {
			insertRule(getPrefix((CSSNameSpaceRule) rule),
					CssValueProcessor.makeStringEscape(getNamespace((CSSNameSpaceRule) rule)));
		}
	}

}
