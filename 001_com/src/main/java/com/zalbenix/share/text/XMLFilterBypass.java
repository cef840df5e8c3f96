/*
 * Performs the edits that XMLDocumentFilter's default methods pass on unchanged: text insert,
 * removal and replacement by character offset, and attribute set or removal by element, name and
 * namespace URI, with access to the pane being edited.
 */
package com.zalbenix.share.text;

import com.zalbenix.share.plugin.XMLPane;

import javax.swing.text.BadLocationException;

import org.w3c.dom.Element;

/**
 * This interface is a counterpart of the Swing DocumentFilter.FilterBypass.
 */
public interface XMLFilterBypass {
    void insertString(int offset, String text) throws BadLocationException;

    void remove(int offset, int length) throws BadLocationException;

    void replace(int offset, int length, String string)
            throws BadLocationException;

    void setXMLAttribute(Element element,
            String name, String ns_uri, String value);

    void removeXMLAttribute(Element element,
            String name, String ns_uri);

    public XMLPane getXMLPane();
}
