/*
 * Toggles the directory dialog between shown and hidden, creating it on first use. The new state
 * is recorded in CSSEditor's static displayDirectory flag.
 */
package com.zalbenix.csseditor.actions;

import com.zalbenix.csseditor.CSSEditor;
import com.zalbenix.csseditor.dialogs.DirectoryDialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
* The directory submenu action
* 
*  
*/
public class ToggleDirectoryAction extends AbstractAction {
    private CSSEditor editor;
    public DirectoryDialog directoryDialog; // ...created on demand

    public ToggleDirectoryAction( CSSEditor editor_ ) {
	super("toggledirectoryaction");
	editor = editor_;
    }

    public void actionPerformed(ActionEvent ae) {
	if ( directoryDialog == null ) {
	    directoryDialog = new DirectoryDialog( editor );
	}
	// Visibility is read from the dialog itself, so the toggle works even when the flag and the
	// dialog disagree.
	if ( directoryDialog.isVisible() ) {
	    directoryDialog.setVisible( false );
	    CSSEditor.displayDirectory = false;
	} else {
	    directoryDialog.setVisible( true );
	    CSSEditor.displayDirectory = true;
	}
    }

    /**
     * Returns the same lazily created dialog without showing it or changing the flag.
     */
    public DirectoryDialog getDirectoryDialog() {
	if ( directoryDialog == null ) {
	    directoryDialog = new DirectoryDialog( editor );
	}
	return directoryDialog;
    }
}
