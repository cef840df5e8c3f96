/*
 * Lets the user pick documents to open and hands them to the editor for loading. The current panel
 * is unloaded first, and if it refuses, the chooser is never shown. A null result from the chooser
 * or a CancelException ends the action without loading anything.
 */
package com.zalbenix.csseditor.actions;

import com.zalbenix.chooser.ChooserDialogs;
import com.zalbenix.chooser.HistoryInfo;
import com.zalbenix.csseditor.CSSEditor;
import com.zalbenix.csseditor.utils.CssEditorResources;
import com.zalbenix.csseditor.utils.EditorSettings;
import com.zalbenix.share.event.CancelException;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
* The open menu item action
* 
*  
*/
public class OpenAction extends AbstractAction {
    private final CSSEditor editor;
    public OpenAction( CSSEditor editor_ ) {
	super( "openaction" );
	editor = editor_;
    }
    
    public void actionPerformed(ActionEvent ae) {
	CssEditorResources res = (CssEditorResources) CssEditorResources.getInstance();
	EditorSettings settings = EditorSettings.instance();
	// Unload current panel
	if ( editor.getCurrentPanel() != null ) {
	    if ( !editor.getCurrentPanel().unload() == true ) {
		return;
	    }
	}
	// let the user choose the documents to open
	try {
	    // The chooser is given the shared resources and settings singletons, and the HistoryInfo
	    // array it returns goes unchanged to checkAndLoadCSSDocument.
	    HistoryInfo[] historyInfo = ChooserDialogs.chooseNewOpenDtdAndCssFiles(
		editor.getFrame(),
		res,
		settings
		);
	    if ( historyInfo != null ) {
		editor.checkAndLoadCSSDocument( historyInfo );
	    }
	} catch (CancelException e) {}

    }
}
