/*
 * Delegates adding a namespace rule to the editor's namespace dialog.
 */
package com.zalbenix.csseditor.actions;

import com.zalbenix.csseditor.CSSEditor;
import com.zalbenix.csseditor.dialogs.NamespaceDialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
* The add namespace rule action.
* 
*  
*/
public class AddNamespaceAction extends AbstractAction {
    private CSSEditor editor;

    public AddNamespaceAction( CSSEditor editor_ ) {
	super("addnamespaceaction");
	editor = editor_;
    }

    public void actionPerformed(ActionEvent actionEvent) {
	NamespaceDialog nsDialog = editor.getNamespaceDialog();
	// When getNamespaceDialog returns null the action does nothing; it never creates a dialog
	// itself.
	if ( nsDialog != null ) {
	    nsDialog.addNamespaceRule();
        }
    }
}
