package com.zalbenix.xmleditor.model.actions;

import com.zalbenix.text.XmlEditorModel;
import com.zalbenix.xmleditor.model.EditingPane;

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
        EditingPane target = getCurrentEditor();
        if (target == null) return;

        XmlEditorModel doc = target.getAttributeNamesFor2();

        // Nothing happens when getAttributeNamesFor2 returns null. Offset and length are -1,
        // unlike the enter key's split position.
        if (doc != null) {
            int offset = -1;
            int length = -1;

            EditorKitActions.insertFollowUpElement(doc, offset, length);
        }


    }

}
