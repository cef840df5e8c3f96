package com.zalbenix.xmleditor.model.actions;

import com.zalbenix.text.XmlEditorModel;
import com.zalbenix.xmleditor.model.TextEditorComponent;

import java.awt.event.ActionEvent;

/**
 * An action that will insert a follow up element for the
 * current editor.
 *
 */
public final class FollowUpElementAction extends EditorAction

{

    public FollowUpElementAction()
    {
        super("follow-up-element");
    }



    public void actionPerformed (ActionEvent e) 
    {
        TextEditorComponent target = getCurrentEditor();
        if (target == null) return;

        XmlEditorModel doc = target.getSelectedNode();

        // Nothing happens when getSelectedNode returns null. Offset and length are -1,
        // unlike the enter key's split position.
        if (doc != null) {
            int offset = -1;
            int length = -1;

            EditorKitActions.insertFollowUpElement(doc, offset, length);
        }


    }

}
