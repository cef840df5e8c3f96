/*
 * Opens the spelling dialog for the word found from the caret of the current structured editor
 * pane, doing nothing when there is no pane or no word.
 */
package com.zalbenix.xmleditor.model.actions;

import com.zalbenix.text.EditorDocument;
import com.zalbenix.text.WordBoundaries;
import com.zalbenix.xmleditor.XMLEditor;
import com.zalbenix.xmleditor.model.XMLEditorPane;
import com.zalbenix.xmleditor.spellingchecker.SpellCheckerDialog;

import java.awt.event.ActionEvent;

/**
 *  Calls up the spelling on the given word.
 *
 */


public final class CheckSpellingOnWordAction extends EditorAction {

    CheckSpellingOnWordAction()
    {
	super ("checkspellingonword");
    }

    public void actionPerformed(ActionEvent e) {


        XMLEditor editor = XMLEditor.getInstance();
        XMLEditorPane c = editor.getCurrentEditorPane();
        if (c == null) {
            return;
        }
        EditorDocument xmlDocument = c.getXmlDocument();
        int position = c.getCaretPosition();

        xmlDocument.getUndoManager();

        // WordBoundaries searches from the caret position; a negative result means no word was
        // found, and the action stops.
        int startOffset = WordBoundaries.getStartOfFirstWord(xmlDocument, position);
        if (startOffset < 0) {
            return;
        }
        // The range handed to the dialog spans one character from the word's start, so a start of
        // 40 gives 40..41.
        int endOffset = startOffset + 1;

        // The dialog is parented to the editor's main frame and shown at once.
        SpellCheckerDialog spellingDialog = new SpellCheckerDialog(XMLEditor.getInstance().getFrame(), 
                                                                   startOffset, 
                                                                   endOffset);    
        spellingDialog.setVisible(true);

    } // actionPerformed

} // public final class CheckSpellingOnWordAction
