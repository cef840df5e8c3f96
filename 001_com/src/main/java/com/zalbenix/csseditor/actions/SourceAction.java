/*
 * Shows the style sheet source dialog, creating it on first use and storing it in the editor's
 * sourceCodeDialog field.
 */
package com.zalbenix.csseditor.actions;

import com.zalbenix.csseditor.CSSEditor;
import com.zalbenix.csseditor.dialogs.SourceDialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
* The view-source menu item action
* 
*  
*/
public class SourceAction extends AbstractAction {
    private CSSEditor editor;

    public SourceAction( CSSEditor editor_ ) {
	super("sourceaction");
	editor = editor_;
    }

    public void actionPerformed(ActionEvent ae) {
	if ( editor.sourceCodeDialog == null ) {
	    editor.sourceCodeDialog = new SourceDialog( editor );
	}
	// The source is refreshed on every call, not only when the dialog is first created.
	editor.sourceCodeDialog.updateSource();
	editor.sourceCodeDialog.setVisible( true );
	return;
    }
}
