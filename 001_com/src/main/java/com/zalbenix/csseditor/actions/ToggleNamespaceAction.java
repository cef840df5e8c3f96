/*
 * Toggles the namespace dialog between shown and hidden, creating it on first use. The new state
 * is recorded in CSSEditor's static displayNamespace flag.
 */
package com.zalbenix.csseditor.actions;

import com.zalbenix.csseditor.CSSEditor;
import com.zalbenix.csseditor.dialogs.NamespaceDialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
* The namespace dialog action
* 
*  
*/
public class ToggleNamespaceAction extends AbstractAction {
    private CSSEditor editor;
    public NamespaceDialog namespaceDialog; // ...created on demand

    public ToggleNamespaceAction( CSSEditor cssEditor ) {
	super("togglenamespaceaction");
	editor = cssEditor;
    }

    public void actionPerformed(ActionEvent ae) {
	if ( namespaceDialog == null ) {
	    namespaceDialog = new NamespaceDialog( editor );
	}
	// Visibility is read from the dialog itself, so the toggle works even when the flag and the
	// dialog disagree.
	if ( namespaceDialog.isVisible() ) {
	    namespaceDialog.setVisible( false );
	    CSSEditor.displayNamespace = false;
	} else {
	    namespaceDialog.setVisible( true );
	    CSSEditor.displayNamespace = true;
	}
    }

    /**
     * Returns the same lazily created dialog without showing it or changing the flag.
     */
    public NamespaceDialog getNamespaceDialog() {
	if ( namespaceDialog == null ) {
	    namespaceDialog = new NamespaceDialog( editor );
	}
	return namespaceDialog;
    }
}
