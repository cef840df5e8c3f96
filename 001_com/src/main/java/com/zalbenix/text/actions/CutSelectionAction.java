/*
 * Cuts in two steps: the selected elements go to the clipboard as the copy action puts them there,
 * and then, only while the editor is editing, the selection is removed through the registered
 * delete action.
 */
package com.zalbenix.text.actions;

import com.zalbenix.text.EditorContext;
import com.zalbenix.text.TextEditorKit;
import com.zalbenix.text.XmlEditor;
import com.zalbenix.text.datatransfer.ClipboardTransferable;
import com.zalbenix.utils.ClipboardUtils;

import java.awt.event.ActionEvent;

/**
 * Cuts the selected XMLElements of the TextComponent and copies them to the clipboard
 */
public final class CutSelectionAction extends EditorAction {

    public CutSelectionAction() {
        super("cutselection");
    }
    
    public void actionPerformed(ActionEvent e) {
        
        EditorContext editor = getTextEditor(e);
        if(editor==null) return;
        XmlEditor xmleditor = editor.getEditor();
        
        // Copying runs before the delete, so the elements are taken while they are still selected
        // in the document.
        ClipboardUtils.setClipboardContents(
                new ClipboardTransferable(xmleditor.getSelectedElements()), 
                editor.getClipboardListener2());
        
        // Delete the selection through the registered delete action.
        if (xmleditor != null && xmleditor.isEditing()) {
            // The event is rebuilt with the editor context as its source, keeping the original id,
            // command and modifiers, so the delete action receives the context rather than the
            // original source.
            final ActionEvent evt =
                new ActionEvent(editor,
                                e.getID(),
                                e.getActionCommand(),
                                e.getModifiers());
            TextEditorKit.getAction("deletenextcharorselection").actionPerformed(evt);
        }
    }
}
