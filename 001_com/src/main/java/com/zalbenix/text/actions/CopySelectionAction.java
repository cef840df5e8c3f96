/*
 * Puts the editor's selected elements on the clipboard, wrapped in a ClipboardTransferable, and
 * leaves the document unchanged.
 */
package com.zalbenix.text.actions;

import com.zalbenix.text.EditorContext;
import com.zalbenix.text.XmlEditor;
import com.zalbenix.text.datatransfer.ClipboardTransferable;
import com.zalbenix.utils.ClipboardUtils;

import java.awt.event.ActionEvent;

/**
 * Copies the selection to the clipboard.
 */
public final class CopySelectionAction extends EditorAction {
    
    public CopySelectionAction() {
        super("copyselection");
    }

    /**
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    public void actionPerformed(ActionEvent e) {
        
        EditorContext editor = getTextEditor(e);
        // An event that yields no editor context is ignored, so nothing is copied.
        if(editor==null) return;
        XmlEditor xmleditor = editor.getEditor();
        // The context's second clipboard listener is handed to ClipboardUtils together with the
        // transferable.
        ClipboardUtils.setClipboardContents(
                new ClipboardTransferable(xmleditor.getSelectedElements()), editor.getClipboardListener2());
    }

}
