/*
 * Loads help on demand and then displays it.
 */
package com.zalbenix.csseditor.actions;

import com.zalbenix.csseditor.CSSEditor;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ShowHelpAction extends AbstractAction {

    private CSSEditor editor;

    /**
     * Constructor for ShowHelpAction.
     */
    public ShowHelpAction( CSSEditor editor_ ) {
	super("showhelp");
	editor = editor_;
    }
    
    public void actionPerformed( ActionEvent ae ) {
	// loadHelp runs on every call; if the help broker is still null afterwards, nothing is shown.
	editor.loadHelp();
	if ( editor.getHelpBroker() != null ) {
	    editor.getHelpBroker().setDisplayed( true );
	}
    }
 
}
