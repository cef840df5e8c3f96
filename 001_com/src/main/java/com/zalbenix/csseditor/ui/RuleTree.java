package com.zalbenix.csseditor.ui;

import com.zalbenix.css.CssValueProcessor;
import com.zalbenix.css.EditableStyleSheet;
import com.zalbenix.csseditor.CSSEditor;
import com.zalbenix.csseditor.listeners.TreeSelectionHandler;
import com.zalbenix.csseditor.listeners.TreeSearchListener;
import com.zalbenix.csseditor.utils.CssEditorResources;
import com.zalbenix.dom.css.CSSCommentRule;
import com.zalbenix.dom.css.CSSNameSpaceRule;
import com.zalbenix.ui.ClickAdapter;
import com.zalbenix.ui.SearchTree;

import java.awt.Font;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.UIManager;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreePath;

import org.w3c.dom.css.CSSCharsetRule;
import org.w3c.dom.css.CSSImportRule;
import org.w3c.dom.css.CSSMediaRule;
import org.w3c.dom.css.CSSRule;
import org.w3c.dom.css.CSSRuleList;
import org.w3c.dom.css.CSSStyleRule;

/**
 * JTree that holds CSS rules. Rules are arranged in hierarchical order: rules
 * with the same selectors, rules with pesudo selectors etc, are grouped
 * together.
 * 
 */
public class RuleTree extends SearchTree {
	/**
	 * The editor singleton is fetched once when the class loads and is shared by all trees.
	 */
	protected static final CSSEditor editor = CSSEditor.getInstance();

	protected JPopupMenu popupMenu;

	protected CSSTreeCellRenderer cellRenderer = new CSSTreeCellRenderer();

	protected TreeSearchListener keyListener;

	protected TreeSelectionHandler selectionListener;

	protected EditableStyleSheet styleSheet;

	/**
	 * Default constructor.
	 * 
	 * @throws ExpandVetoException
	 */
	public RuleTree() throws ExpandVetoException {
		// This tree has no style sheet, so rebuildTree returns at once until one is set.
		this(new DefaultMutableTreeNode());
	}

	/**
	 * Construct the tree with stylesheet.
	 * 
	 * @param root
	 * @param styleSheet
	 */
	public RuleTree(DefaultMutableTreeNode root, EditableStyleSheet styleSheet) {
		super(new DefaultTreeModel(root));
		this.styleSheet = styleSheet;
		configure();
		rebuildTree();
	}

	/**
	 * Construct the tree with root.
	 * 
	 * @param root
	 * @throws ExpandVetoException
	 */
	public RuleTree(DefaultMutableTreeNode root) throws ExpandVetoException {
		super(new DefaultTreeModel(root));
		configure();
	}

	protected void configure() {
		this.setSelectionModel(new DefaultTreeSelectionModel());
		this.setRootVisible(false);
		this.setCellRenderer(cellRenderer);
		this.setName("csseditor.ruletree");
		// Type-ahead search stays on only under a look and feel whose class name ends in
		// "MacLookAndFeel".
		if (!UIManager.getLookAndFeel().getClass().getName().endsWith(
				"MacLookAndFeel"))
			setSearchActive(false);

		selectionListener = new TreeSelectionHandler(this);
		this.addTreeSelectionListener(selectionListener);
		this.addTreeWillExpandListener(expandListener);

		this.addMouseListener(mouseListener);
		this.addMouseListener(clickListener);

		//remove the existing key listeners, a search key listener is added instead
		removeKeyListeners();

		//search key listener
		keyListener = new TreeSearchListener(this);
		// Added after the removal above, so this listener is not itself removed by it.
		this.addKeyListener(keyListener);

	}

	/**
	 * @return DefaultMutableTreeNode
	 */
	public DefaultMutableTreeNode getRootNode() {
		return (DefaultMutableTreeNode) getModel().getRoot();
	}

	/**
	 * Removes all key listeners from the tree, so that we can register the
	 * ones our needs.
	 */
	private void removeKeyListeners() {
		// Any failure while listing or removing listeners is ignored and leaves them in place.
		try {
			Class treeClass = RuleTree.class;
			Method m = treeClass.getMethod("getKeyListeners", null);
			KeyListener[] listeners =
				(KeyListener[]) m.invoke(RuleTree.this, null);
			for (int i = 0; i < listeners.length; i++) {
				this.removeKeyListener(listeners[i]);
			}
		} catch (Exception ignored) {
		}
	}

	/**
	 * Refreshes the contents of the tree to match the rules of the current style
	 * sheet.
	 */
	public void rebuildTree() {
		// With no style sheet or rule list, the current tree is left unchanged.
		if (styleSheet == null || styleSheet.rules == null) {
			return;
		}
		// After clearing, the lookup below finds nothing, so the outside-media group is always
		// created anew as the first root child.
		getRootNode().removeAllChildren();
		//first add all rules that are not in any @media block
		MediaRule aMedia =
			new MediaRule((CSSMediaRule) null,
				"ALL_IMPOSSIBLE_MEDIA_NAME_!@#$%^&&*()");
		DefaultMutableTreeNode newMediaSelectionNode =
			findMediaNode(aMedia.getName());
		if (newMediaSelectionNode == null) {
			newMediaSelectionNode = new DefaultMutableTreeNode(aMedia, true);
			getRootNode().add(newMediaSelectionNode);
		}

		addRules(styleSheet.rules, newMediaSelectionNode);

		//add all rules that are in @media blocks in the style sheet
		Vector v = styleSheet.getMediaRules();
		// Media rules are visited last to first, and a block whose media text matches an existing
		// group is merged into that group. After the loop, newMediaSelectionNode is the group of
		// the first @media block, or the group of rules outside any @media block when there are
		// none.
		for (int i = v.size() - 1; i >= 0; i--) { // in reverse order
			aMedia =
				new MediaRule((CSSMediaRule) v.elementAt(i),
					((CSSMediaRule) v.elementAt(i)).getMedia().getMediaText());
			newMediaSelectionNode = findMediaNode(aMedia.getName());
			if (newMediaSelectionNode == null) {
				newMediaSelectionNode = new DefaultMutableTreeNode(aMedia, true);
				getRootNode().add(newMediaSelectionNode);
			}
			addRules(((CSSMediaRule) v.elementAt(i)).getCssRules(),
				newMediaSelectionNode);
		}
		((DefaultTreeModel) getModel()).reload();
		setSelectionPath(new TreePath(newMediaSelectionNode.getPath()));
		expandPath(new TreePath(newMediaSelectionNode.getPath()));

	}

	/**
	 * Refreshes the tree, without changing the tree structure itself.
	 */
	public void reloadTree() {
		((DefaultTreeModel) getModel()).reload();
	}

	/**
	 * Finds the tree node of the media group with the given name. If no such
	 * node exists, it returns null.
	 * 
	 * @param target
	 * @return DefaultMutableTreeNode
	 */
	public DefaultMutableTreeNode findMediaNode(String target) {
		//iterate through all children, looking for a matching media selection node
		java.util.Enumeration e = getRootNode().children();
		DefaultMutableTreeNode current;
		MediaRule currentMediaRule;
		while (e.hasMoreElements()) {
			current = (DefaultMutableTreeNode) e.nextElement();
			if (current.getUserObject() instanceof MediaRule) {
				currentMediaRule = (MediaRule) current.getUserObject();
				// Names are compared after trimming, so media texts that differ only in
				// surrounding whitespace share one group. target must not be null.
				if (currentMediaRule.getName().trim().equals(target.trim()))
					return current;
			}
		}
		return null;
	}

	/**
	* Adds all rules of a given CSS rule list to a given parent node. <BR>
	* Each rule is added with the correct name and fashion.
	*
	* @param list rules to be added
	* @param parent parent node to add the rules to
	*/
	private void addRules(CSSRuleList list, DefaultMutableTreeNode parent) {
		int importRuleNo = 0, charsetRuleNo = 0;
		boolean existCharsetRule = false;

		for (int i = 0; i < list.getLength(); i++) {
			CSSRule rule = list.item(i);
			if (rule.getType() == CSSRule.IMPORT_RULE) {
				// Imports go to the root in source order, after the charset node if one was seen
				// earlier in this list. The counters are local to one call, so each rule list
				// starts them again at 0.
				insertRule(
					rule,
					getRootNode(),
					(existCharsetRule ? 1 : 0) + importRuleNo);
				importRuleNo++;
			} else if (rule.getType() == CSSNameSpaceRule.NAMESPACE_RULE) {
				// Placed on the root after the imports and the earlier rules of this type seen so
				// far. For example, two imports followed by one such rule give index 2.
				insertRule(rule, getRootNode(),
					(existCharsetRule ? 1 : 0) + importRuleNo + charsetRuleNo);
				charsetRuleNo++;
			} else if (list.item(i).getType() == CSSRule.STYLE_RULE) {
				addStyleRule((CSSStyleRule) rule, parent);
			} else if (list.item(i).getType() == CSSRule.CHARSET_RULE) { //Positioned at the very beginning
				addCharsetRule((CSSCharsetRule) rule);
				existCharsetRule = true;
			} else if (
				list.item(i).getType() == CSSRule.FONT_FACE_RULE
					|| list.item(i).getType() == CSSRule.PAGE_RULE) {
				// Always inserted at the front of the group, so two such rules in source order A,
				// B show as B, A.
				insertRule(rule, parent, 0);
			}

		}
		// Comments are placed last so that the rules they are positioned against are already in
		// the tree.
		addComments(list, parent, existCharsetRule);
	}

	/**
	 * Adds all comments of a rulelist to the given parent node.
	 * 
	 * @param list
	 * @param parent
	 * @param existCharsetRule
	 *            whether CSSCharsetRule is existent in the whole rule lists.
	 *            It is used to deal with where should be inserted comments when
	 *            CSSCharsetRule is existent in the list.
	 */
	public void addComments(
		CSSRuleList list,
		DefaultMutableTreeNode parent,
		boolean existCharsetRule) {
		for (int i = 0; i < list.getLength(); i++) {
			if (list.item(i).getType() == CSSCommentRule.COMMENT_RULE) { // comment rule
				CSSCommentRule rule = (CSSCommentRule) list.item(i);
				// A comment is placed by a neighbour: the next non-comment rule after it, or, when
				// only comments follow, the nearest non-comment rule before it. The backward scan
				// stops at index 0 without testing that entry.
				int index = -1;
				// find the next rule that is not a comment
				for (index = i + 1;
					index < list.getLength()
						&& ((list.item(index) instanceof CSSCommentRule)); index++) {
				}
				// none found after it, look before it
				if (i > 0 && index >= list.getLength()) {
					for (index = i - 1;
						index > 0 && ((list.item(index) instanceof CSSCommentRule));
						index--) {
					}
				}
				// The comment goes just before the position where its neighbour sorts. A result
				// below 1 is clamped to the front, or to just after the charset node when one
				// exists; @media neighbours always clamp to 0.
				if (list.item(index) instanceof CSSMediaRule) {
					java.util.Enumeration e = getRootNode().children();
					index = insertionIndex(e, list.item(index));
					if (index < 1)
						index = 0;
					insertRule(rule, getRootNode(), index);
				} else if (
					list.item(index) instanceof CSSImportRule
						|| list.item(index) instanceof CSSNameSpaceRule) {
					java.util.Enumeration e = getRootNode().children();
					index = insertionIndex(e, list.item(index));
					if (index < 1)
						index = existCharsetRule ? 1 : 0;
					insertRule(rule, getRootNode(), index);
				} else {
					java.util.Enumeration e = parent.children();
					index = insertionIndex(e, list.item(index));
					if (index < 1)
						index = existCharsetRule ? 1 : 0;
					insertRule(rule, parent, index);
				}
			}
		}

	}

	/**
	 * @return MediaRule
	 */
	public MediaRule getSelectedGroup() {
		MediaRule group = null;
		// Walks up from the selected node to the nearest ancestor holding a MediaRule. Returns
		// null when there is none, for example for a rule placed directly on the root.
		if (!isSelectionEmpty()) {
			TreePath path =
				isSelectionEmpty() ? null : getSelectionPath();

			DefaultMutableTreeNode current =
				(DefaultMutableTreeNode) path.getLastPathComponent();
			Object uo = current.getUserObject();
			while (path != null && !(uo instanceof MediaRule)) {
				path = new TreePath(current.getPath());
				path = path.getParentPath();
				if (path != null) {
					current =
						(DefaultMutableTreeNode) path.getLastPathComponent();
					uo = current.getUserObject();
				}
			}
			if (path != null)
				group = (MediaRule) uo;
		}
		return group;
	}

	/**
	 * @return the selected rule, the media rule of a selected group, or null.
	 */
	public CSSRule getSelectedRule() {
		CSSRule rule = null;
		if (!isSelectionEmpty()) {
			TreePath path = getSelectionPath();
			DefaultMutableTreeNode current =
				(DefaultMutableTreeNode) path.getLastPathComponent();
			Object uo = current.getUserObject();
			// A group node yields the CSSMediaRule looked up by its name, while a String group
			// node yields null.
			if (uo instanceof CSSRule)
				rule = (CSSRule) uo;
			else if (uo instanceof MediaRule)
				rule =
					findMediaRule(
						((MediaRule) uo)
							.getName());
		}
		return rule;
	}

	public int indexOfRule(CSSRuleList list, CSSRule rule) {
		// Identity match; returns -1 when the rule is absent.
		for (int i = 0; i < list.getLength(); i++) {
			if (list.item(i) == rule)
				return i;
		}
		return -1;
	}

	/**
	 * Finds the CSSMediaRule that targets a given set of media. If no such
	 * media rule exists, it returns null.
	 * 
	 * @param target
	 * @return CSSMediaRule
	 */
	public CSSMediaRule findMediaRule(String target) {
		Vector v = styleSheet.getMediaRules();
		for (int i = v.size() - 1; i >= 0; i--) {
			CSSMediaRule aMedia = (CSSMediaRule) v.elementAt(i);
			if (aMedia.getMedia().getMediaText().equals(target))
				return aMedia;
		}
		return null;
	}

	/**
	 * Adds a style rule to the tree.
	 * 
	 * @param rule
	 * @param parent
	 */
	public void addStyleRule(CSSStyleRule rule, DefaultMutableTreeNode parent) {
		// Check if there is a node for this rule's name
		// If not, make one
		String name = CssValueProcessor.withoutEscape(rule.getSelectorText());
		String nodeToBeInserted = null;
		// A single-selector rule ending in one of these pseudo-elements is filed under its base
		// selector, so "p:before" goes under the group "p". A selector list such as "h1, p:before"
		// keeps its own group.
		if (name.endsWith(":before")
			|| name.endsWith(":after")
			|| name.endsWith(":first-letter")
			|| name.endsWith(":first-line")) {
			if (name.indexOf(',') == -1)
				nodeToBeInserted =
					name.substring(0, name.lastIndexOf(":"));
		}
		if (nodeToBeInserted == null)
			nodeToBeInserted = name;

		// The filter is tested against the group name, so a rule is hidden when its base selector
		// does not contain the filter text.
		if(!matchesFilter(nodeToBeInserted))
			return;
				
		Enumeration e2 = parent.children();
		DefaultMutableTreeNode t = null;
		boolean exists = false;
		// Group nodes hold the selector as a plain String, and the first group with an equal name
		// is reused.
		while (e2.hasMoreElements() && !exists) {
			t = (DefaultMutableTreeNode) e2.nextElement();
			if (t.getUserObject() instanceof String
				&& ((String) t.getUserObject()).equals(nodeToBeInserted))
				exists = true;
		}
		int proposed_index = 0;
		if (!exists) {
			// Make node
			t = new DefaultMutableTreeNode(nodeToBeInserted, true);
			proposed_index = insertionIndex(parent.children(), nodeToBeInserted);
			parent.insert(t, proposed_index); //assumes the children are sorted by name
		}
		// Add the rule to it
		int newIndex = 0;
		Enumeration e = t.children();
		String stringPseudoElement;
		if (name.indexOf(":before") != -1) {
			stringPseudoElement =
				name.substring(name.lastIndexOf(':'));
		} else if (name.indexOf(":after") != -1) {
			stringPseudoElement =
				name.substring(name.lastIndexOf(':'));
		} else if (name.indexOf(":first-letter") != -1) {
			stringPseudoElement =
				name.substring(name.lastIndexOf(':'));
		} else if (name.indexOf(":first-line") != -1) {
			stringPseudoElement =
				name.substring(name.lastIndexOf(':'));
		} else
			stringPseudoElement = CssEditorResources.getResourceString("NORMAL");
		// Inside a group, rules are ordered by their pseudo-element suffix. Rules without one use
		// the localized "NORMAL" text as their key.
		newIndex = insertionIndex(e, stringPseudoElement);
		insertRule(rule, t, newIndex + 0);

	}

	/**
	 * Performs an insertion sort for DefaultMutableTreeNode siblings Goes
	 * through all children (can only be string, media rule, style rule, charset
	 * rule, importrule) and tests whether anything we have so far comes before
	 * the element we want to insert. Note: sometimes the key comes in as an
	 * actual CSS Rule, sometimes a string, so we need to treat both cases.
	 */
	public int insertionIndex(Enumeration currentRuleNodes, Object ruleToInsert) {
		// Returns the first position whose name sorts at or after the key, and assumes the
		// siblings are already sorted. For example, children "a" and "c" with key "b" give 1, and
		// a key past every name gives the child count. Children without a comparable name are
		// stepped over but still counted.
		int index = 0;
		String stringToInsert = keyOf(ruleToInsert);
		boolean ruleAsKey = false;
		// A rule with no key of its own is compared by its CSS text. Only in that case are other
		// non-comment rules' CSS texts used as sibling names.
		if (stringToInsert == null && ruleToInsert instanceof CSSRule) {
			stringToInsert = ((CSSRule) ruleToInsert).getCssText();
			ruleAsKey = true;
		}

		while (currentRuleNodes.hasMoreElements()) {
			Object uo =
				((DefaultMutableTreeNode) currentRuleNodes.nextElement())
					.getUserObject();
			String currentName = null;	 
			if (uo instanceof String)
				currentName = (String) uo;
			else if (uo instanceof MediaRule)
				currentName = ((MediaRule) uo).getDisplayName();
			else if (uo instanceof CSSStyleRule) {
				currentName =
					CssValueProcessor.withoutEscape(((CSSStyleRule) uo).getSelectorText());
				if (currentName.indexOf(":before") != -1) {
					currentName = currentName.substring(0, currentName.lastIndexOf(':'));
				} else if (currentName.indexOf(":after") != -1) {
					currentName = currentName.substring(0, currentName.lastIndexOf(':'));
				} else if (currentName.indexOf(":first-letter") != -1) {
					currentName = currentName.substring(0, currentName.lastIndexOf(':'));
				} else if (currentName.indexOf(":first-line") != -1) {
					currentName = currentName.substring(0, currentName.lastIndexOf(':'));
				} 
			}
			else if (
				ruleAsKey
					&& uo instanceof CSSRule
					&& !(uo instanceof CSSCommentRule)) {
				currentName = CssValueProcessor.withoutEscape(((CSSRule) uo).getCssText());
			}

			// "return index++" yields the current index; the increment has no effect.
			if (currentName == null)
				index++;
			else if (stringToInsert.compareTo(currentName) <= 0)
				return index++;
			else
				index++;
		}
		return index;
	}

	/**
	 * Generates a "key" for the given object, for the base part of the string
	 * (e.g., a :after pseudoclass would return the name of the rule). The
	 * method returns null if the object passed is not a valid type.
	 */
	public String keyOf(Object nodeObject) {
		// Pseudo-element suffixes are cut at the last colon, so "p:after" and "p" share the key
		// "p" and sort together, and "a:hover:before" gives "a:hover".
		String key = null;
		if (nodeObject instanceof CSSStyleRule)
			key =
				CssValueProcessor.withoutEscape(((CSSStyleRule) nodeObject)
					.getSelectorText());
		else if (nodeObject instanceof MediaRule)
			key = ((MediaRule) nodeObject).getDisplayName();
		else if (nodeObject instanceof CSSMediaRule)
			key = ((CSSMediaRule) nodeObject).getMedia().getMediaText();
		else if (nodeObject instanceof String)
			key = nodeObject.toString();

		if (key != null) {
			if (key.indexOf(":before") != -1) {
				key = key.substring(0, key.lastIndexOf(':'));
			} else if (key.indexOf(":after") != -1) {
				key = key.substring(0, key.lastIndexOf(':'));
			} else if (key.indexOf(":first-letter") != -1) {
				key = key.substring(0, key.lastIndexOf(':'));
			} else if (key.indexOf(":first-line") != -1) {
				key = key.substring(0, key.lastIndexOf(':'));
			}
		}
		return key;
	}

	/**
	 * Selects the tree-node representative of a given rule, subject to the
	 * rule's presence in the tree.
	 * 
	 * @param rule
	 */
	public void selectRule(CSSRule rule) {
		// Search the rootnode
		java.util.Enumeration eh = getRootNode().children();
		// Only three levels are searched, comparing by identity: root children, their children and
		// their grandchildren. A rule deeper down is not selected; findNode covers any depth.
		boolean exists = false;
		while (eh.hasMoreElements() && !exists) {
			DefaultMutableTreeNode dmth =
				(DefaultMutableTreeNode) eh.nextElement();

			if (dmth.getUserObject() == rule) {// We found the rule
				setSelectionPath(new TreePath(dmth.getPath()));
				exists = true;
				this.requestFocus();
				return;
			}

			Enumeration e = dmth.children();
			DefaultMutableTreeNode t = null;
			while (e.hasMoreElements()) {
				// Scroll through the children
				t = (DefaultMutableTreeNode) e.nextElement();
				// Find out if this is the node.
				java.util.Enumeration eh2 = t.children();

				if (t.getUserObject() == rule) {// We found the rule
					setSelectionPath(new TreePath(t.getPath()));
					this.requestFocus();
					return;
				}
				while (eh2.hasMoreElements()) { // Nope, now scroll through its children!!!
					t = (DefaultMutableTreeNode) eh2.nextElement();
					if (t.getUserObject() == rule) {//Yep, it's 2 levels deep!!
						setSelectionPath(new TreePath(t.getPath()));
						// Scrolling to the parent path brings the group row into view along with
						// the rule.
						scrollPathToVisible(
							new TreePath(t.getPath()).getParentPath());
						this.requestFocus();
						return;
					}
				}
			}
		}
	}
	
	/**
	 * Finds the rule node (rule may be deep within
	 * tree) starting at the root node.
	 * @param rule
	 * @return the node holding the rule, or null
	 */
	public DefaultMutableTreeNode findNode(CSSRule rule){
		return findNodeIn(this.getRootNode(), rule);
	}

	/**
	 * @param rule
	 * @return the node below startNode holding the rule, or null
	 */
	public DefaultMutableTreeNode findNodeIn(DefaultMutableTreeNode startNode, 
	CSSRule rule) {
		// Depth-first search by identity; the first hit in tree order is returned.
		Enumeration eh = startNode.children();
		DefaultMutableTreeNode dmth;

		while (eh.hasMoreElements()) {
			dmth = (DefaultMutableTreeNode) eh.nextElement();

			if (dmth.getUserObject() == rule)
				return dmth;
			
			if(dmth.getChildCount() > 0) {
				DefaultMutableTreeNode node = findNodeIn(dmth, rule);
				if(node != null)
					return node;
			}
	  }
	  return null;
	}

	/**
	 * Selects a node that matches the given rule (not just by reference as
	 * selectRule() does). Code is pretty ugly & doesn't allow for deep nesting.
	 * 
	 * @param rule
	 */
	public void selectMatchingRule(CSSRule rule) {
		// Matches by selector text or CSS text rather than by reference, so an equal rule from
		// another parse can be selected. The first match in tree order wins, and only the first
		// levels below the root are examined.
		if (rule == null)
			return;
		// Search the rootnode
		java.util.Enumeration eh = getRootNode().children();
		boolean exists = false;
		while (eh.hasMoreElements() && !exists) {
			DefaultMutableTreeNode dmth =
				(DefaultMutableTreeNode) eh.nextElement();

			Enumeration e = dmth.children();
			DefaultMutableTreeNode t = null;
			while (e.hasMoreElements()) {
				t = (DefaultMutableTreeNode) e.nextElement();
				java.util.Enumeration eh2 = t.children();
				if (t.getUserObject() instanceof String
					&& rule instanceof CSSStyleRule) {
					if (((String) t.getUserObject())
						.equals(((CSSStyleRule) rule).getSelectorText())) {
						setSelectionPath(new TreePath(t.getPath()));
						this.requestFocus();
						return;
					}
					while (eh2.hasMoreElements()) {
						DefaultMutableTreeNode t2 =
							(DefaultMutableTreeNode) eh2.nextElement();
						{
							t = t2;
							if (t.getUserObject() instanceof CSSStyleRule
								&& ((CSSStyleRule) t.getUserObject())
									.getSelectorText()
									.equals(((CSSStyleRule) rule).getSelectorText())) {
								setSelectionPath(new TreePath(t.getPath()));
								this.requestFocus();
								return;
							}
						}
					}
				} else if (
					t.getUserObject() instanceof String
						&& ((String) t.getUserObject())
							.equals(rule.getCssText())) {
					setSelectionPath(new TreePath(t.getPath()));
					this.requestFocus();
					return;
				} else if (
					t.getUserObject() instanceof CSSRule
						&& ((CSSRule) t.getUserObject())
							.getCssText()
							.equals(rule.getCssText())) {
					setSelectionPath(new TreePath(t.getPath()));
					this.requestFocus();
					return;
				}

				while (eh2.hasMoreElements()) {
					t = (DefaultMutableTreeNode) eh2.nextElement();
					Enumeration eh3 = t.children();
					if (t.getUserObject()
						.toString()
						.equals(rule.getCssText())) {
						setSelectionPath(new TreePath(t.getPath()));
						this.requestFocus();
						return;
					}

				}
			}
		}
	}

	/**
	 * Removes given node from model.
	 * 
	 * @param node
	 * @return the next sibling of the removed node
	 */
	public DefaultMutableTreeNode removeNode(DefaultMutableTreeNode node) {
		// Move up a level, if need be
		DefaultMutableTreeNode parent =
			(DefaultMutableTreeNode) node.getParent();
		DefaultMutableTreeNode nextSibling = null;
		DefaultMutableTreeNode child = node;
		// A node without a parent is returned as is, and nothing is removed.
		if (parent == null)
			return node;

		// When the node is its group's only child, the whole group is removed so no empty group is
		// left. The returned sibling is then the group's neighbour, and it is null when there is
		// none.
		if (parent.getChildCount() == 1) {
			node = parent;
			parent = (DefaultMutableTreeNode) node.getParent();
			//Select the next/prev sibling of the node, if there is one
			nextSibling = (DefaultMutableTreeNode) node.getNextSibling();
			if (nextSibling == null)
				nextSibling = (DefaultMutableTreeNode) node.getPreviousSibling();
		} else {
			//Select the next/prev sibling of the node, if there is one
			nextSibling = (DefaultMutableTreeNode) node.getNextSibling();
			if (nextSibling == null)
				nextSibling = (DefaultMutableTreeNode) node.getPreviousSibling();
		}
		parent.remove(node);

		reloadTree();

		return nextSibling;
	}

	/**
	 * @param name
	 * @return true if given name contains the filter text (ignoring case),
	 *         false otherwise
	 */
	private boolean matchesFilter(String name) {
		String filter = editor.getFilterText();
		// Check name matches filter
		if(filter.equals(""))
			return true;
		if (name.toLowerCase().indexOf(filter.toLowerCase()) == -1) 
				return false;
		 return true;
	}


	public void addCharsetRule(CSSCharsetRule rule) {
		//skip if already added
		if (((getRootNode().getChildCount() > 0)
			&& !(((DefaultMutableTreeNode) getRootNode().getChildAt(0))
				.getUserObject()
				instanceof CSSCharsetRule))
			|| getRootNode().getChildCount() == 0) {
			DefaultMutableTreeNode newNode =
				new DefaultMutableTreeNode(rule, false);
			getRootNode().insert(newNode, 0);
			reloadTree();
		}
	}

	public void insertRule(
		CSSRule rule,
		DefaultMutableTreeNode aNode,
		int targetIndex) {
		// Rule nodes are leaves. The model is reloaded after every insert so the view reflects it
		// at once.
		DefaultMutableTreeNode newNode =
			new DefaultMutableTreeNode(rule, false);
		aNode.insert(newNode, targetIndex);
		reloadTree();
	}

	public void addMediaRule(CSSMediaRule rule) {
		MediaRule aMedia =
			new MediaRule(rule, rule.getMedia().getMediaText());
		// Groups are keyed by media text, so a second @media block with the same media adds no
		// group.
		if (findMediaNode(aMedia.getName()) == null) { // only if it doesnt exist yet
			DefaultMutableTreeNode mediaNode =
				new DefaultMutableTreeNode(aMedia, true);
			getRootNode().add(mediaNode);
			reloadTree();
		}
	}

	public void clearSearchTip() {
		super.clearSearchTip();
		popupMenu = null;
		cellRenderer = null;
		this.setCellRenderer(null);
		// Detaches every listener this class installed and drops the popup and renderer
		// references. Afterwards the tree no longer reacts through them.
		this.removeTreeWillExpandListener(expandListener);
		expandListener = null;

		this.removeTreeSelectionListener(selectionListener);
		selectionListener = null;
		this.removeMouseListener(mouseListener);
		mouseListener = null;
		this.removeMouseListener(clickListener);
		clickListener = null;
		this.removeKeyListener(keyListener);
		keyListener = null;

	}
	
	/**
	 * Creates or updates the popup menu for the rule tree.
	 */
	private void buildPopupMenu() {
		// The menu is rebuilt on every popup so its items follow the current selection and each
		// action's enabled state.
		if (popupMenu != null) {
			popupMenu.removeAll();
		} else {
			popupMenu = new JPopupMenu();
		}
		Font menuFont = new Font("Dialog", Font.PLAIN, 12);
		Font menuBoldFont = new Font("Dialog", Font.BOLD, 12);
		JMenuItem menuItem = new JMenuItem("Edit");
		menuItem.addActionListener(editor.modifyAction);
		menuItem.setFont(menuFont);
		popupMenu.add(menuItem);
		if (getSelectedRule() instanceof CSSImportRule) {
			JMenuItem openItem =
				new JMenuItem(
					CssEditorResources.getResourceString("IMPORT_OPEN"));
			openItem.setFont(menuBoldFont);
			openItem.addActionListener(editor.openImportAction);
			popupMenu.add(openItem);

			menuItem.setFont(menuFont);

		}
		if (editor.addCommentAction.isEnabled()) {
			menuItem =
				new JMenuItem(
					CssEditorResources.getResourceString("COMMENT"));
			menuItem.setFont(menuFont);
			menuItem.addActionListener(editor.addCommentAction);
			popupMenu.add(menuItem);
		}
		// The pseudo-element items appear only when an action is enabled and the mode is one of
		// the listed values.
		if (editor.addBeforeRuleAction.isEnabled()
			&& (CSSEditor.getMode() == 1
				|| CSSEditor.getMode() == 64
				|| CSSEditor.getMode() == 256
				|| CSSEditor.getMode() == 2048)) {
			menuItem = new JMenuItem(":before");
			menuItem.addActionListener(editor.addBeforeRuleAction);
			menuItem.setFont(menuFont);
			popupMenu.add(menuItem);
			menuItem = new JMenuItem(":after");
			menuItem.addActionListener(editor.addAfterRuleAction);
			menuItem.setFont(menuFont);
			popupMenu.add(menuItem);
		}
		if (editor.addFirstLetterRuleAction.isEnabled()
			&& (CSSEditor.getMode() == 1
				|| CSSEditor.getMode() == 128
				|| CSSEditor.getMode() == 8
				|| CSSEditor.getMode() == 16
				|| CSSEditor.getMode() == 64
				|| CSSEditor.getMode() == 1024
				|| CSSEditor.getMode() == 2048)) {
			menuItem = new JMenuItem(":first-letter");
			menuItem.addActionListener(editor.addFirstLetterRuleAction);
			menuItem.setFont(menuFont);
			popupMenu.add(menuItem);
			menuItem = new JMenuItem(":first-line");
			menuItem.addActionListener(editor.addFirstLineRuleAction);
			menuItem.setFont(menuFont);
			popupMenu.add(menuItem);
		}

		menuItem =
			new JMenuItem(
				CssEditorResources.getResourceString("IMPORT_DELETE"));
		menuItem.setFont(menuFont);
		menuItem.addActionListener(editor.delAction);
		popupMenu.add(menuItem);

	}

	/**
	 * Listeners for the rule tree.
	 */
	private TreeWillExpandListener expandListener = new TreeWillExpandListener() {

		public void treeWillExpand(TreeExpansionEvent evt)
			throws ExpandVetoException {
			// Expanding or collapsing is vetoed unless the selection handler reports that it is
			// mid-update, so users cannot fold groups by hand. JTree catches the veto and leaves
			// the path as it was, and the same holds for the expandPath call at the end of
			// rebuildTree.
			if (!RuleTree.this.selectionListener.isUpdating())
				throw new ExpandVetoException(evt);
		}

		public void treeWillCollapse(TreeExpansionEvent evt)
			throws ExpandVetoException {
			if (!RuleTree.this.selectionListener.isUpdating())
				throw new ExpandVetoException(evt);
		}
	};

	protected ClickAdapter mouseListener = new ClickAdapter() {
		protected void onPopup(MouseEvent evt) {
			RuleTree.this.buildPopupMenu();
			popupMenu.show(evt.getComponent(), evt.getX(), evt.getY());
		}
	};


	protected MouseAdapter clickListener = new MouseAdapter() {
		public void mouseClicked(MouseEvent evt) {
			// Open an import on double-click
			if (evt.getClickCount() == 2) {
				// A double-click opens a selected import and otherwise edits the selection. The
				// actions receive a null event.
				if (getSelectedRule() instanceof CSSImportRule)
					editor.openImportAction.actionPerformed(null);
				else
					editor.modifyAction.actionPerformed(null); // No, modify the selection
			}
		}
	};

}
