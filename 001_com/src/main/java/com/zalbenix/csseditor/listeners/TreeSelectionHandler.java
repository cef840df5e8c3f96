/*
 * Turns a selection change in the rule tree into an editor state. valueChanged unloads the current
 * panel, collapses the old selection with its ancestors and expands the root. A media node then
 * sets no declaration and picks a GUI kind. Any other node is narrowed to its first leaf, and that
 * leaf's rule type decides the declaration and kind before updatePanel reloads. Because
 * setSelectionPath inside valueChanged starts another selection event, the updating flag makes
 * those nested calls return at once.
 */
package com.zalbenix.csseditor.listeners;

import com.zalbenix.csseditor.CSSEditor;
import com.zalbenix.csseditor.ui.MediaRule;
import com.zalbenix.csseditor.ui.RuleTree;
import com.zalbenix.dom.css.CSSCommentRule;
import com.zalbenix.dom.css.CSSNameSpaceRule;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.w3c.dom.css.CSSCharsetRule;
import org.w3c.dom.css.CSSFontFaceRule;
import org.w3c.dom.css.CSSImportRule;
import org.w3c.dom.css.CSSPageRule;
import org.w3c.dom.css.CSSStyleRule;

/**
 * 
 * handles selectionchanges in the treemodel. Responds to changes by calling the
 * setDeclaration of the CSSEditor and also detects kinds of rules.
 * 
 */
public class TreeSelectionHandler implements TreeSelectionListener {

	private static final CSSEditor editor = CSSEditor.getInstance();

	private RuleTree tree;

	private boolean updating = false;

	/**
	 * Only its name is used: to find the all-media node when nothing is selected. The same literal
	 * is compared against in valueChanged.
	 */
	private static final MediaRule allMediaNode = new MediaRule(null,
			"ALL_IMPOSSIBLE_MEDIA_NAME_!@#$%^&&*()");

	/**
	 * constructor, tree is the tree it will get all info from
	 */
	public TreeSelectionHandler(RuleTree tree) {
		this.tree = tree;

	}

	/**
	 * programmatic listener
	 */
	public void valueChanged(TreeSelectionEvent e) {
		if (tree == null) {
			return;
		}

		// Guards against re-entry while this method changes the selection itself.
		if (updating) {
			return;
		} else {
			updating = true;
		}

		editor.unloadPanel();

		// collapse the previously selected path and its ancestors
		TreePath path = e.getOldLeadSelectionPath();
		TreePath newPath = e.getNewLeadSelectionPath();
		CSSEditor editor = CSSEditor.getInstance();

		// Collapses the old selection and each of its ancestors. The root is expanded again right
		// after so the top level stays visible.
		while (path != null) {
			tree.collapsePath(path);
			path = path.getParentPath();
		}

		// expand the root node
		tree.expandPath(new TreePath(tree.getRootNode().getPath()));

		// With no new selection, only the all-media node is expanded. The flag is cleared before
		// updatePanel here.
		if (newPath == null) {
			// nothing selected: expand the ALL-media node

			DefaultMutableTreeNode node = tree.findMediaNode(allMediaNode
					.getName());
			if (node != null) {
				tree.expandPath(new TreePath(node.getPath()));
			}

			updating = false;
			editor.updatePanel();
			return;
		}

		DefaultMutableTreeNode node = (DefaultMutableTreeNode) newPath
				.getLastPathComponent();

		// A media node is selected again (the nested event is ignored), expanded and scrolled into
		// view. It gets kind 3 for the all-media name, 8 for "morphon" and 2 otherwise.
		if (node.getUserObject() instanceof MediaRule) {
			// we selected a mediatype node
			path = new TreePath(node.getPath());

			tree.setSelectionPath(path);
			tree.expandPath(path);
			tree.scrollPathToVisible(path);

			editor.setCurrentDeclaration(null);
			if (((MediaRule) node.getUserObject()).getName().equals(
					"ALL_IMPOSSIBLE_MEDIA_NAME_!@#$%^&&*()")) {
				editor.updateGuiForKind((short) 3);

			} else if (((MediaRule) node.getUserObject()).getName().equals(
					"morphon")) {
				editor.updateGuiForKind((short) 8);

			} else {
				editor.updateGuiForKind((short) 2);

			}
			updating = false;
			editor.updatePanel();
			return;

		}

		// else is not a media node; it's a rule

		DefaultMutableTreeNode firstLeafNode = node.getFirstLeaf();
		// Selecting a group node jumps to its first leaf; for a leaf, getFirstLeaf returns the
		// node itself.
		path = new TreePath(firstLeafNode.getPath());
		tree.setSelectionPath(path);
		tree.scrollPathToVisible(path);

		Object object = firstLeafNode.getUserObject();

		if (object instanceof CSSStyleRule) {

			editor.setCurrentDeclaration(((CSSStyleRule) object)
					.getStyle());

			// Kind 1 is chosen only when the editor mode is 256 and the rule is a morphon rule;
			// otherwise kind 0.
			if (CSSEditor.getMode() == 256
					&& editor.isMorphonRule((CSSStyleRule) object)) {

				editor.updateGuiForKind((short) 1);
			} else {

				editor.updateGuiForKind((short) 0);
			}

			if (tree.getSelectionPath() == null) {
				editor.selectFirstPanel();
			}

		} else if (object instanceof CSSFontFaceRule) {
			// fontdefinition
			editor.setCurrentDeclaration(((CSSFontFaceRule) object)
					.getStyle());

			editor.updateGuiForKind((short) 4);
			editor.showFontFacePanel();
		} else if (object instanceof CSSPageRule) {
			editor.setCurrentDeclaration(((CSSPageRule) object)
					.getStyle());
			editor.updateGuiForKind((short) 5);
			editor.showPagePanel();
		} else if (object instanceof CSSCharsetRule) {
			editor.setCurrentDeclaration(null);
			editor.updateGuiForKind((short) 6);
		} else if (object instanceof CSSCommentRule) {
			editor.setCurrentDeclaration(null);
			editor.updateGuiForKind((short) 7);
		} else if (object instanceof CSSNameSpaceRule) {
			editor.setCurrentDeclaration(null);
			editor.updateGuiForKind((short) 9);
		} else if (object instanceof CSSImportRule) {
			editor.setCurrentDeclaration(null);
			editor.updateGuiForKind((short) 10);
		}
		// Runs for every rule branch. For a user object of none of the listed types, no
		// declaration or kind is set beforehand.
		editor.updatePanel();

		// Here the flag is cleared only after updatePanel, unlike the media and empty-selection
		// paths.
		this.updating = false;
	}

	/**
	 * isUpdating early-returns listener on treeSelectionChanges
	 */
	public synchronized boolean isUpdating() {
		return updating;
	}
}
