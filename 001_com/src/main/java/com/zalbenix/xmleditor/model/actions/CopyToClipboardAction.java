package com.zalbenix.xmleditor.model.actions;

import com.zalbenix.xmleditor.model.TextEditorComponent;

import java.awt.event.ActionEvent;

/**
 * "copy-to-clipboard" action extended for
 * updating paste actions.
 *
 */
public final class CopyToClipboardAction extends EditorAction {
                                          
    public CopyToClipboardAction() {
        super("copy-to-clipboard");
    }

    public void actionPerformed(ActionEvent e) {


        TextEditorComponent target = getCurrentEditor();

        if (target == null) {
            return;
        }

        // Copying changes the clipboard, so the paste actions are refreshed afterwards and do not
        // reflect the old contents.
        target.copy();

        // Consult state and update actions
        EditorKitActions.getInstance().updatePasteActions();

    } // actionPerformed

} // class CopyToClipboardAction
