/*
 * Removes the rule selected in the rules tree from both the style sheet and the tree, then moves
 * the selection and refreshes the editor panel. A media block node is removed by name, but only
 * after the user confirms with Yes. Import and namespace rules go through their own removal
 * methods, and other CSS rules go through removeCSSRule. Nodes whose user object is neither a
 * media block nor a CSSRule are left alone, and with no selection the action does nothing.
 */
package com.zalbenix.csseditor.actions;

import com.zalbenix.css.EditableStyleSheet;
import com.zalbenix.csseditor.CSSEditor;
import com.zalbenix.csseditor.ui.MediaRule;
import com.zalbenix.csseditor.utils.CssEditorResources;
import com.zalbenix.dom.css.CSSNameSpaceRule;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.w3c.dom.css.CSSImportRule;
import org.w3c.dom.css.CSSRule;

/**
* The delete menu item action
* 
*  
*/
public class DeleteAction extends AbstractAction {
    private CSSEditor editor;

    public DeleteAction( CSSEditor editor_ ) {
	super("delaction");
	editor = editor_;
    }
    
    public void actionPerformed(ActionEvent ae) {
	JTree tree = editor.getRulesTree();
	DefaultMutableTreeNode node = null;
	if ( !tree.isSelectionEmpty() ) {
	    DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) tree.getSelectionPath().getLastPathComponent();
	    DefaultMutableTreeNode parent = (DefaultMutableTreeNode) selectedNode.getParent();
	    Object userObject = selectedNode.getUserObject();

	    // Only an explicit Yes removes the media block. Closing the confirm dialog cancels.
	    if ( userObject instanceof MediaRule ) {
		// confirm before removing a media block
		if ( JOptionPane.showConfirmDialog(
		    editor,
		    CssEditorResources.getResourceString("REMOVE_MEDIA_CONFIRM"),
		    CssEditorResources.getResourceString("REMOVE_MEDIA_CONFIRM_TITLE"),
		    JOptionPane.YES_NO_OPTION,
		    JOptionPane.QUESTION_MESSAGE ) != JOptionPane.YES_OPTION ) {
		    return;
		}
		editor.getCSS().removeMedia( ((MediaRule) userObject).getName() );
	    } else {
		if ( !( userObject instanceof CSSRule ) ) {
		    return;
		}
		EditableStyleSheet styleSheet = editor.getCSS();
		// Import and namespace rules that reach here have passed the CSSRule check, so they must
		// be tested before the general removeCSSRule case.
		if ( userObject instanceof CSSImportRule ) {
		    styleSheet.removeImportRule( (CSSImportRule) userObject );
		} else if ( userObject instanceof CSSNameSpaceRule ) {
		    styleSheet.removeNamespaceRule( (CSSNameSpaceRule) userObject );
		} else {
		    styleSheet.removeCSSRule( (CSSRule) userObject );
		}
	    }
	    // The tree node is removed only after the style sheet call returns; a non-null result from
	    // removeNode becomes the new selection.
	    node = editor.getRulesTree().removeNode( selectedNode );	    
	    if( node != null ) {
		editor.getRulesTree().setSelectionPath( new TreePath( node.getPath() ) );
	    }
	    // The panel is refreshed last, after both the tree and the selection have changed.
	    editor.updatePanel();
	}
    }
}
