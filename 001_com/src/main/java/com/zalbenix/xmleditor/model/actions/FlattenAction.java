package com.zalbenix.xmleditor.model.actions;

import com.zalbenix.xmleditor.model.TextEditorComponent;

import java.awt.event.ActionEvent;

/**
 * Flattens the selection of the current editor.
 *
 */
public final class FlattenAction extends EditorAction
{

    public FlattenAction()
    {
	super ("flatten");
    }


    public void actionPerformed (ActionEvent e)
    {

	// The flattening itself is done by EditorKitActions.deleteSelection on the current editor.
	TextEditorComponent target = getCurrentEditor();

	EditorKitActions.deleteSelection(target);

    } // actionPerformed

} // class FlattenAction
