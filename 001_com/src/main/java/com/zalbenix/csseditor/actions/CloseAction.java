/*
 * Closes the current document after checking it for unsaved changes.
 */
package com.zalbenix.csseditor.actions;

import com.zalbenix.csseditor.CSSEditor;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
* The close menu item action
* 
*  
*/
public class CloseAction extends AbstractAction {
    private CSSEditor editor;

    public CloseAction( CSSEditor editor_ ) {
	super("closeaction");
	editor = editor_;
    }
    
    public void actionPerformed(ActionEvent ae) {
	// A checkModified result of -1 unloads the panel and saves before closing, 1 leaves the editor
	// open, and any other value closes without saving; if the panel refuses to unload, nothing is
	// saved or closed.
	int modifiedResult = editor.checkModified( editor.getCSS() );

	// Unload current panel and save first
	if ( modifiedResult == -1 ) {
	    if ( editor.getCurrentPanel() != null ) {
		if ( !editor.getCurrentPanel().unload() == true ) {
		    return;
		}
	    }
	    editor.saveAction.actionPerformed(null);
	}
	if ( modifiedResult != 1 ) {
	    editor.close();
	}
    }
}
