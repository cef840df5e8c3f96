package com.zalbenix.csseditor.actions;

import com.zalbenix.csseditor.CSSEditor;
import com.zalbenix.csseditor.utils.EditorSettings;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
* The save action from the file menu or from CTRL-S
* 
*  
*/
public class SaveAction extends AbstractAction {
    private CSSEditor editor;

    public SaveAction( CSSEditor editor_ ) {
	super("saveaction");
	editor = editor_;
    }

    public void actionPerformed(ActionEvent ae) {
        // Focus moves to the rules tree before the current panel is unloaded.
        editor.getRulesTree().requestFocus();
	// Unload current panel
	if ( editor.getCurrentPanel() != null ) {
	    if ( !editor.getCurrentPanel().unload() == true ) {
		return;
	    }
	}
	// documents of source type 2 go through the saveAs action
	if ( editor.getCSSDocument().getIndex() == 2 ) {
	    // Hands over to save-as and returns, so none of the save steps below run for this source
	    // type.
	    CSSEditor.getInstance().saveAsAction.actionPerformed( null );
	    return;
	}

	// apply the endofline preference
	editor.getCSS().setEndOfLine( com.zalbenix.utils.FileUtils.lineSeparatorForCode(
	    EditorSettings.getInstance().getPropertyAsInt( "endoflinetype" ) ) );
	// Status, UI state and title are updated only if save() completes. Any Throwable is shown in a
	// dialog instead.
	try {
	    editor.getCSS().save();
	    editor.setStatus( 1 );
	    editor.setUIState( 1 );
	    editor.updateTitle();
	} catch( Throwable t ) {
	    javax.swing.JOptionPane.showMessageDialog( null, t.toString(), " OK ", javax.swing.JOptionPane.INFORMATION_MESSAGE );
	}
    }
}
