/*
 * Duplicates the current element of the editor by inserting a node after it.
 */
package com.zalbenix.xmleditor.model.actions;

import com.zalbenix.text.XmlElement;
import com.zalbenix.xmleditor.model.TextEditorComponent;

import java.awt.event.ActionEvent;

public final class CopyCurrentElementAction extends EditorAction
{

    public CopyCurrentElementAction()
    {
	super ("copycurrentelement");
    }


    public void actionPerformed (ActionEvent e)
    {

	TextEditorComponent target = getCurrentEditor();
	if (target == null) return;

	XmlElement node = target.getCurrentElement();
	if (node != null) {
	    // Passes -1 for both offset and length, unlike the enter key, which passes the caret's
	    // split position.
	    EditorKitActions.insertNodeAfter(node, -1, -1);
	}
    }

}
