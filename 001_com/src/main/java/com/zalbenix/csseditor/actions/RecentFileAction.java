/*
 * Reopens one remembered document, held as a HistoryInfo, through the editor's normal loading
 * path. As with opening, the current panel must unload first, or nothing is loaded.
 */
package com.zalbenix.csseditor.actions;

import com.zalbenix.chooser.HistoryInfo;
import com.zalbenix.csseditor.CSSEditor;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
* An action that reopens a recently edited document.
* 
*  
*/
public class RecentFileAction extends AbstractAction {
    CSSEditor editor;
    HistoryInfo document;

    public RecentFileAction(HistoryInfo doc, CSSEditor editor_ ) {
	super("oru");
	editor = editor_;
	document = doc;
    }

    public void setEnabled( boolean enable ) {
        if (enable) {
            super.setEnabled(true);
        } else {
            super.setEnabled(false);
        }
    }

    public void actionPerformed( ActionEvent ae) {
	// Unload current panel
	if ( editor.getCurrentPanel() != null ) {
	    if ( !editor.getCurrentPanel().unload() == true ) {
		return;
	    }
	}
	// The single document is wrapped in a one-element array, the same form the open chooser
	// returns.
	editor.checkAndLoadCSSDocument( new HistoryInfo[]{ document } );
    }

    public HistoryInfo getDocument() {
	return document;
    }

    /**
     * The document must not be null here, or a NullPointerException is thrown.
     */
    public String getSystemId() {
	return document.getSystemID();
    }
}
