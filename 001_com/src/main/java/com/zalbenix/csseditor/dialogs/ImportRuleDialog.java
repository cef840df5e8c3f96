/*
 * Non-modal dialog that lists the @import rules of the editor's current stylesheet and lets the
 * user add, replace, delete or open them. A hidden root holds one "@import" node, whose leaves
 * hold the live import rule objects, or a shared placeholder leaf when there are none. Every add
 * or delete goes to the stylesheet and the editor's rule tree, and to this dialog's tree only
 * while it is visible. A hidden dialog rebuilds its tree from the stylesheet when it is shown
 * again. setUI enables the buttons from whether a document is open and whether a rule is selected.
 */
package com.zalbenix.csseditor.dialogs;

import com.zalbenix.chooser.ChooserDialogs;
import com.zalbenix.chooser.HistoryInfo;
import com.zalbenix.csseditor.CSSEditor;
import com.zalbenix.csseditor.actions.OpenImportAction;
import com.zalbenix.csseditor.ui.RuleTree;
import com.zalbenix.csseditor.utils.CssEditorResources;
import com.zalbenix.csseditor.utils.EditorSettings;
import com.zalbenix.css.EditableStyleSheet;
import com.zalbenix.share.event.CancelException;
import com.zalbenix.share.utils.ResourcesSource;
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
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.w3c.dom.css.CSSImportRule;
import org.w3c.dom.css.CSSRule;
import org.w3c.dom.css.CSSRuleList;

/**
 *	Dialog panel that shows the @import statements in this css file.
 *	Also provides controls to change and delete them.
 */
public class ImportRuleDialog extends BaseDialog {

    /**
     *	Currently shown CSSEditor.
     */
    private CSSEditor editor;

    /**
     *	Buttons to add, modify, delete and open imports
     */
    private JButton newButton, modifyButton, deleteButton, openButton;

    /**
     *	Tree for the imports
     */
    private SearchTree importTree;

    /**
     * rootNode is never shown; importNode is its only child and the parent of every import leaf.
     */
    private DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode(),
                                   importNode;

    /**
     * One shared placeholder leaf, built once and labelled with the "none" resource text. It is
     * attached when importNode has no rule leaves and detached before a real import is added.
     * Being a String node, it makes getCurrentRule return null.
     */
    private final DefaultMutableTreeNode emptyNode = new DefaultMutableTreeNode(
                CssEditorResources.getResourceString("VALUE_NONE"),
                false);

    /**
     *	Prevents the nodes of the tree from being collapsed.
     */
    public final TreeWillExpandListener treeWillExpandListener = new TreeWillExpandListener() {
        public void treeWillExpand(TreeExpansionEvent event) throws ExpandVetoException {
        }

        public void treeWillCollapse(TreeExpansionEvent event) throws ExpandVetoException {
            // Throwing the veto is how Swing cancels the collapse, so the @import node stays
            // expanded.
            throw new ExpandVetoException(event);
        }
    };

    /**
     *	Create new import panel, with an import node added to the root.
     *	@see #initImportTree()
     */
    public ImportRuleDialog(CSSEditor editor) {
        super(editor.getFrame(),
                CssEditorResources.getResourceString("IMPORT_DIALOG_TITLE"),
                false);
        this.editor = editor;

        // initUI must come first: initListeners attaches to the tree and buttons it creates.
        initUI();
        initLocationUI();
        initListeners();

        // importNode is created after the model is built on rootNode. The reload in refresh,
        // reached through initImportTree, makes it appear.
        importNode = new DefaultMutableTreeNode("@import", true);
        rootNode.add(importNode);

        initImportTree();
        CSSEditor.addLAFActionListener(this);
        CSSEditor.addLocaleChangeListener(this);

    }

    /**
     * Sizes and places the dialog from the saved settings;
     * by default it goes to the left of the editor frame.
     */
    public void initLocationUI() {
        EditorSettings es = EditorSettings.instance();
        int windowHeight = es.getPropertyAsInt("csseditor.import.height");
        int windowWidth = es.getPropertyAsInt("csseditor.import.width");
        setSize(windowWidth, windowHeight);
        int locationX = es.getPropertyAsInt("csseditor.import.x");
        int locationY = es.getPropertyAsInt("csseditor.import.y");
        int parentX = editor.getFrame().getLocation().x;
        int parentY = editor.getFrame().getLocation().y;
        // A negative stored x means no saved position. The dialog then goes 20 px left of the
        // frame, clamped to the screen edge. Example: frame x 100, width 300 → 100 − 300 − 20 =
        // −220 → 0.
        if (locationX < 0)
            locationX = parentX - windowWidth - 20;
        if (locationX < 0)
            locationX = 0;
        // A negative stored y aligns the dialog's top with the frame's top.
        if (locationY < 0)
            locationY = parentY;
        setLocation(locationX, locationY);
    }

    /**
     * Creates the @import tree, with "new", "modify", "delete" and "open" buttons.
     */
    public void initUI() {
        Container pane = getContentPane();

        importTree = new SearchTree(new DefaultTreeModel(rootNode));

        DefaultTreeSelectionModel importTreeSelectionModel = new DefaultTreeSelectionModel();
        importTreeSelectionModel.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

        newButton = new JButton(CssEditorResources.getResourceString("IMPORT_NEW"));
        modifyButton = new JButton(CssEditorResources.getResourceString("IMPORT_MODIFY"));
        deleteButton = new JButton(CssEditorResources.getResourceString("IMPORT_DELETE"));
        openButton = new JButton(CssEditorResources.getResourceString("IMPORT_OPEN"));

        JPanel buttonsPanel = new JPanel();
        buttonsPanel.add(newButton);
        buttonsPanel.add(modifyButton);
        buttonsPanel.add(deleteButton);
        buttonsPanel.add(openButton);

        GridBagLayout g = new GridBagLayout();
        pane.setLayout(new BorderLayout());
        pane.add(new JScrollPane(importTree));
        pane.add(buttonsPanel, BorderLayout.SOUTH);

        // With single selection, getSelectionPath always names the one selected node that
        // getCurrentRule reads.
        importTree.setSelectionModel(importTreeSelectionModel);
        importTree.setRootVisible(false);
        importTree.setCellRenderer(new PanelRenderer());
        importTree.putClientProperty("JTree.lineStyle", "Angled");

        if (!UIManager.getLookAndFeel().getClass().getName().endsWith("MacLookAndFeel"))
            importTree.toggleTreeIcons(false);
    }

    public void initListeners() {
        importTree.addTreeWillExpandListener(treeWillExpandListener);

        MouseAdapter mouseListener = new MouseAdapter() {
            // Any click refreshes the buttons after the selection changes. A double click on an
            // import leaf also opens that import.
            public void mouseClicked(MouseEvent e) {
                CSSRule currentNode = getCurrentRule();
                if (e.getClickCount() == 2)
                    if (currentNode != null) {
                        OpenImportAction.openImportRule(currentNode);
                    }
                setUI();
            }
        };
        importTree.addMouseListener(mouseListener);

        newButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                addImportRule();
            }
        });
        openButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                CSSRule currentNode = getCurrentRule();
                if (currentNode != null) {
                    OpenImportAction.openImportRule(currentNode);
                }
            }
        });
        deleteButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                CSSRule currentNode = getCurrentRule();
                if (currentNode != null) {
                    removeImportOf(ImportRuleDialog.this, currentNode);
                }
            }
        });
        modifyButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                modifyRule(getCurrentRule());
            }
        });

        // Buttons start disabled; showing the dialog runs setUI, which enables them as the state
        // allows.
        newButton.setEnabled(false);
        modifyButton.setEnabled(false);
        deleteButton.setEnabled(false);
        openButton.setEnabled(false);

        importTree.repaint();
    }

    /**
     * Asks for a file and replaces the rule with an import of the chosen system ID in double
     * quotes. Cancelling, or a result without a system ID, leaves the rule untouched.
     */
    public void modifyRule(CSSRule rule) {

        ResourcesSource chooserResources = CssEditorResources.getInstance();
        EditorSettings editorSettings = EditorSettings.instance();
        try {
            HistoryInfo historyInfo = ChooserDialogs.chooseOpenFile(editor.getFrame(),
                    chooserResources,
                    editorSettings,
                    false);
            if (historyInfo != null && historyInfo.getSystemID() != null)
                replaceImport(rule, "\"" + historyInfo.getSystemID() + "\"");
        } catch (CancelException ce) {
        }

    }

    /**
     *	Returns the current selected rule.
     *	If none is selected return null.
     */
    public CSSRule getCurrentRule() {
        if (!importTree.isSelectionEmpty()) {
            Object infoInfo = ((DefaultMutableTreeNode)((importTree.getSelectionPath()).getLastPathComponent())).getUserObject();
            // The @import header and the placeholder hold Strings, so selecting them yields null,
            // just like an empty selection.
            if (infoInfo instanceof CSSRule) {
                return (CSSRule)infoInfo;
            }
        }
        return null;
    }

    /**
     *	Sets the buttons enabled or not depending on whether a document
     *	is open and a rule is selected in the tree.
     */
    public void setUI() {
        // New needs only an open document; modify, delete and open also need a selected rule.
        if (editor.getCSSDocument() == null) {
            newButton.setEnabled(false);
            modifyButton.setEnabled(false);
            deleteButton.setEnabled(false);
            openButton.setEnabled(false);
        } else {
            if (getCurrentRule() == null) {
                newButton.setEnabled(true);
                modifyButton.setEnabled(false);
                deleteButton.setEnabled(false);
                openButton.setEnabled(false);
            } else {
                newButton.setEnabled(true);
                modifyButton.setEnabled(true);
                deleteButton.setEnabled(true);
                openButton.setEnabled(true);
            }
        }
    }

    /**
     *	Fills the "@import" node in the tree from the css
     */
    public void initImportTree() {
        // The node list is rebuilt from scratch on each call, so leaves from an earlier stylesheet
        // never linger.
        importNode.removeAllChildren();

        boolean emptyImport = true;

        if (editor.getCSS() != null) {
            CSSRuleList editableArraySS = editor.getCSS().rules;
            // Walks every rule in stylesheet order and keeps only import rules. Each leaf stores
            // the rule object itself, so edits through the dialog act on the live rule.
            for (int i = 0; i < editableArraySS.getLength(); i++) {
                if (editableArraySS.item(i).getType() == org.w3c.dom.css.CSSRule.IMPORT_RULE) {
                    emptyImport = false;
                    DefaultMutableTreeNode node = new DefaultMutableTreeNode(
                            editableArraySS.item(i),
                            false);
                    importNode.add(node);
                }
            }
        }

        if (emptyImport) {
            importNode.add(emptyNode);
        }

        refresh();
    }

    /**
     *	Reloads the tree model, then selects and expands the import node.
     */
    public void refresh() {
        ((DefaultTreeModel)importTree.getModel()).reload();
        // Selecting the @import header after each reload leaves no rule selected, so a later setUI
        // disables modify, delete and open.
        importTree.setSelectionPath(new TreePath(importNode.getPath()));
        importTree.expandPath(new TreePath(importNode.getPath()));
    }

    /**
     *	Overrides setVisible to perform additional operations on display.
     */
    public void setVisible(boolean bln) {
        // The super call comes first so that isVisible is already true when updatePanelTree checks
        // it.
        super.setVisible(bln);
        if (bln) {
            updatePanelTree();
        }
    }

    /**
     *	Refreshes the tree and the buttons when the dialog is visible.
     */
    public void updatePanelTree() {
        // A hidden dialog skips the rebuild; it is rebuilt when it is next shown.
        if (!isVisible()) {
            return;
        }
        initImportTree();
        setUI();
    }

    /**
     *	creates a dialog to open an Import rule to link to.
     */
    public void addImportRule() {

        // Same file choice as modifyRule, but the result is added as a new import instead of
        // replacing one.
        ResourcesSource chooserResources = CssEditorResources.getInstance();
        EditorSettings editorSettings = EditorSettings.instance();
        try {
            HistoryInfo historyInfo = ChooserDialogs.chooseOpenFile(editor.getFrame(),
                    chooserResources,
                    editorSettings,
                    false);
            if (historyInfo != null && historyInfo.getSystemID() != null)
                insertImport("\"" + historyInfo.getSystemID() + "\"");
        } catch (CancelException ce) {
        }
    }

    public String getHelpID() {
        return null;
    }

    protected HelpManager getHelpManager() {
        return null;
    }

    public void setLocalizedResources() {
        setTitle(CssEditorResources.getResourceString("IMPORT_DIALOG_TITLE"));
        newButton.setText(CssEditorResources.getResourceString("IMPORT_NEW"));
        modifyButton.setText(CssEditorResources.getResourceString("IMPORT_MODIFY"));
        deleteButton.setText(CssEditorResources.getResourceString("IMPORT_DELETE"));
        openButton.setText(CssEditorResources.getResourceString("IMPORT_OPEN"));
        // Rebuilds the tree and buttons too, but only if the dialog is visible.
        updatePanelTree();
    }

    /**
     *	Disposes this window and also unchecks the "import" menu item in the editor.
     *	@override dispose in javax.swing.Window.
     */
    public void dispose() {
        ((JMenuItem)editor.menuItems.get("displayimport")).setSelected(false);
        super.dispose();
    }

    private void insertImport(String importString) {
        EditableStyleSheet editableStyleSheet = editor.getCSS();

        try {
            // The insert position is read before adding, so the editor's rule tree gets the new
            // rule at the same index under its root.
            int parentPosition = editableStyleSheet.getInsertPositionForImport();
            // For a chosen system ID of base.css the rule text is: @import "base.css";
            CSSImportRule importRule = (CSSImportRule) editableStyleSheet.addImportRule("@import " + importString + ";");
            // A rule text the stylesheet rejects gives null.
            if (importRule == null)
                throw new IllegalArgumentException("@import " + importString + ";");
            editor.getRulesTree().insertRule(importRule, editor.getRulesTree().getRootNode() , parentPosition);
            // The placeholder must go before a real leaf is added, or "none" would show beside the
            // import.
            if (importNode.isNodeDescendant(emptyNode)) {
                importNode.remove(emptyNode);
            }
            // A hidden dialog's tree is left alone; it is rebuilt from the stylesheet on the next
            // show.
            if (isVisible()) {
                importNode.add(new DefaultMutableTreeNode(importRule, false));
                refresh();
            }
        } catch (Exception ex) {
            System.err.println(ex);
            JOptionPane.showMessageDialog(this, String.valueOf(ex), getTitle(), JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Removes the rule in three places: the editor's rule tree, this dialog's tree while it is
     * visible, then the stylesheet.
     */
    private void removeImport(CSSRule currentNode) {

        RuleTree cssTree = editor.getRulesTree();
        EditableStyleSheet css = editor.getCSS();
        DefaultMutableTreeNode currentTreeNode = cssTree.findNode(currentNode);
        cssTree.removeNode(currentTreeNode);
        if (isVisible()) {
            importNode.remove(cssTree.findNodeIn(importNode, currentNode));
        }
        if (css != null && currentNode != null) {
            CSSRuleList editableArraySS = css.rules;
            for (int i = 0; i < editableArraySS.getLength(); i++) {
                // Matches by identity, so only this exact rule object is removed even if another
                // import has the same text.
                if (editableArraySS.item(i) == currentNode && editableArraySS.item(i).getType() == org.w3c.dom.css.CSSRule.IMPORT_RULE) {
                    css.removeImportRule((CSSImportRule) currentNode);
                    // Setting the index to the length ends the loop after the first match.
                    i = editableArraySS.getLength();
                }
            }
        }
        // Restores the placeholder when the last import leaf has gone, then reloads and reselects
        // the header.
        if (isVisible()) {
            if (importNode.getChildCount() == 0) {
                importNode.add(emptyNode);
            }
            refresh();
        }
    }

    private void replaceImport(CSSRule currentNode, String importString) {
        removeImport(currentNode);
        EditableStyleSheet css = editor.getCSS();
        // The count is taken after the old rule is removed. An unchanged count after insertImport
        // means the new rule was not added.
        int count = css != null ? css.rules.getLength() : -1;
        insertImport(importString);
        // If the new rule was not added, the original one is put back.
        if (css != null && css.rules.getLength() == count && currentNode instanceof CSSImportRule) {
            CSSImportRule oldRule = (CSSImportRule) currentNode;
            // The old rule is rebuilt from its href and media text as a new rule object, not
            // reinserted as the same object.
            insertImport("\"" + oldRule.getHref() + "\" " + oldRule.getMedia().getMediaText());
        }
    }
    /**
     *	Tree cell renderer for an import statement,
     *	shows them in a particular colour.
     */
    private class PanelRenderer extends DefaultTreeCellRenderer {
        /**
         * Import leaves show their href, and String nodes (the header and the placeholder) show
         * their text, both in one fixed colour. Every row has its icon removed.
         */
        public Component getTreeCellRendererComponent(JTree tree,
                Object value,
                boolean sel,
                boolean expanded,
                boolean leaf,
                int row,
                boolean hasFocus) {

            // The super call sets the selection colours and default label; the lines below then
            // override text, colour and icon.
            super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);

            Object userObj = ((DefaultMutableTreeNode)value).getUserObject();
            if (userObj instanceof CSSImportRule) {
                setText(((CSSImportRule) userObj).getHref());
                setForeground(new Color(0, 88, 88));
            }
            if (userObj instanceof String) {
                setText(userObj.toString());
                setForeground(new Color(0, 88, 88));
            }

            setIcon(null);
            return this;
        }
    }

    /**
     * Static bridge to the private removeImport; the delete button calls it with this dialog
     * instance.
     */
    static void removeImportOf(ImportRuleDialog importRuleDialog, CSSRule currentNode) {
        importRuleDialog.removeImport(currentNode);
    }

}
