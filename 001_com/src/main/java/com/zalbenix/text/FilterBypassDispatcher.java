package com.zalbenix.text;

import com.zalbenix.share.event.CancelException;
import com.zalbenix.xml.Attribute;
import com.zalbenix.xml.AttributeSet2;

import javax.swing.text.BadLocationException;

/**
 * Default filter for document changes: every call is passed straight to the
 * given {@link XMLFilterBypass}. Subclasses may override to intercept changes.
 */
public class FilterBypassDispatcher {



    ////// Methods



    /**
     * Passes an attribute change on to the bypass.
     */
    public void setAttribute(XMLFilterBypass fb, XmlEditorModel node, String tag, String value) {
        fb.setAttribute(node, tag, value);
    }

    /**
     * Passes a node insertion on to the bypass.
     */
    public void insertNode(XMLFilterBypass fb, XmlEditorModel parent, Attribute node) {
        fb.insertNode(parent, node);
    }

    /**
     * Passes a node removal on to the bypass.
     */
    public void removeNode(XMLFilterBypass fb, XmlEditorModel parent, AttributeSet2 child) throws CancelException {
        // The bypass declares no CancelException, so this default never throws it; the clause
        // leaves room for overrides.
        fb.removeNode(parent, child);
    }

    /**
     * Passes a text insertion on to the bypass.
     */
    public void insertText(XMLFilterBypass fb, int ctx, String text) throws BadLocationException {
        // ctx is passed as the text offset.
        fb.insertText(ctx, text);
    }

    /**
     * Passes a text removal on to the bypass.
     */
    public void removeText(XMLFilterBypass fb, int ctx, int len) throws BadLocationException {
        fb.removeText(ctx, len);
    }

    /**
     * Passes a text replacement on to the bypass.
     */
    public void replaceText(XMLFilterBypass fb, int off, int len, String text) throws BadLocationException {
        fb.replaceText(off, len, text);
    }


    /**
     * Performs changes on the document without going through the filter.
     */
    public interface XMLFilterBypass {
        /**
         * Document that the bypass changes directly.
         */
        EditorDocument getDocument();

        void insertText(int off, String text) throws BadLocationException;

        void removeText(int off, int len) throws BadLocationException;

        void replaceText(int off, int len, String text) throws BadLocationException;

        void insertNode(XmlEditorModel parent, Attribute node);

        void setAttribute(XmlEditorModel node, String tag, String value);

        void removeNode(XmlEditorModel parent, AttributeSet2 child);
    }

}
