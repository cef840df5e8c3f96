/*
 * Extends Swing's document content storage with single-character access, flushing, and insert and
 * replace operations that return an UndoableEdit, so callers can record each change for undo.
 */
package com.zalbenix.text;

import javax.swing.text.AbstractDocument;
import javax.swing.text.BadLocationException;
import javax.swing.undo.UndoableEdit;

public interface EditableContent extends AbstractDocument.Content {





    ////// Methods



    char charAt(int int1) throws BadLocationException;
    void flush();
    public UndoableEdit insertText(int off, String str) throws BadLocationException;
    public UndoableEdit replaceText(int off, int len, String str) throws BadLocationException;

    UndoableEdit replaceWithUndo(int off, int len, String str) throws BadLocationException;


}
