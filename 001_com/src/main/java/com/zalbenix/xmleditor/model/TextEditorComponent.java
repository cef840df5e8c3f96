package com.zalbenix.xmleditor.model;

import com.zalbenix.text.XmlElement;
import com.zalbenix.text.css.StyleResolver;
import com.zalbenix.text.event.SelectionListener2;
import com.zalbenix.xml.SourceLocation;

import gnu.regexp.REMatch;
import gnu.regexp.RESyntax;

import java.awt.Component;
import java.awt.datatransfer.Transferable;
import java.beans.PropertyChangeListener;

import javax.swing.event.CaretListener;

/**
 * Standard interface for the EditorDocument Swing component.
 */
public interface TextEditorComponent extends com.zalbenix.text.EditorContext
{
    public void reinitialize();

    /**
     * Add a CaretListener.
     * 
     * @param listener
     *            a caret listener to handle caret events for the editor
     */
    public abstract void addCaretListener(CaretListener listener);

    /**
     * Remove a CaretListener.
     * 
     * @param listener
     *            the listener to be removed
     */
    public abstract void removeCaretListener(CaretListener listener);

    /**
     * Register a TextListener with the textcomponent. This is used for
     * notifying observers that the text has changed.
     * 
     * @param listener
     *            a TextListener
     */
    public abstract void addTextListener(SelectionListener2 listener);

    /**
     * Remove a TextListener.
     * 
     * @param listener
     *            a TextListerner
     */
    public abstract void removeTextListener(SelectionListener2 listener);

    /**
     * Updates the content for the EditorDocument component with the root
     * XmlElement. This removes the old XmlElement model and replaces it with the
     * new one.
     * 
     * @param root
     *            XmlElement the root of the new model
     */
    public abstract void setDocumentText(XmlElement root);

    /**
     * These signatures match methods of Swing's JComponent and JTextComponent, so a text component
     * subclass can satisfy them by inheritance.
     */
    public abstract boolean isModified();

    public abstract void requestFocus();

    public abstract void revalidate();

    /**
     * Returns the Swing component that is placed in the editor's layout.
     */
    public abstract Component getComponent();

    public abstract void addPropertyChangeListener(PropertyChangeListener listener);

    public abstract void removePropertyChangeListener(PropertyChangeListener listener);

    public abstract void setEnabled(boolean enabled);

    public abstract String getSelectedText();

    public abstract void setSelectionOffset(int pos);

    /**
     * Get the starting text position, or selection start. If there is no
     * selectin, this is equal to the caret offset.
     */
    public abstract int getSelectionStart();

    /**
     * Get the end text position, or selection end. If there is no selectin,
     * this is equal to the caret offset.
     */
    public abstract int getSelectionEnd();

    public abstract void setSelectionStart(int start);

    public abstract void setSelectionEnd(int end);

    public void copy();

    public void cut();

    public void replaceSelection(String symbol);

    /**
     * Sets the StyleSheet for the Textcomponent
     * 
     * @param sr
     *            a StyleResolver
     */
    public abstract void setStyleSheet(StyleResolver sr);

    /**
     * Called when the component is discarded; the component is not expected to be used afterwards.
     */
    public abstract void releaseResources();

    public abstract void flushPending();
    
    /**
     * These let menu and toolbar actions decide their enabled state without attempting the
     * operation.
     */
    public abstract boolean canUndo();
    public abstract boolean canRedo();
    public abstract boolean isReadOnly();
    /**
     * Reports whether the given clipboard contents could be pasted at the current position.
     */
    public abstract boolean canPaste(Transferable contents);
    
    public abstract void insertNodes(XmlElement[] nodes);

    /**
     * Plain-text search within offset and limit; forward selects the direction.
     */
    public abstract int findText(String textpart, int offset, int limit, boolean forward);
    /**
     * Regex search using the gnu.regexp syntax passed in, returning that library's match object.
     */
    public abstract REMatch findRegex(String regexp, int offset, RESyntax syntax, boolean forward);
    /**
     * Node searches take a radical root and a position within it; wrapSearch selects whether the
     * search may wrap around.
     */
    public abstract XmlElement findNextNode(String nodeName, XmlElement radicalRoot, int radicalRootPosition, boolean wrapSearch);
    public abstract XmlElement findPreviousNode(String nodeName, XmlElement radicalRoot, int radicalRootPosition,
            boolean wrapSearch);
    public abstract XmlElement findNodeNamed(String nodeName, XmlElement radicalRoot, int radicalRootPosition,
            boolean wrapSearch);
    
    /**
     * Editability and visibility are asked per offset or per node.
     */
    public boolean isOffsetEditable(int pos);
    
    public boolean isNodeEditable(XmlElement element);
    public boolean isOffsetVisible(int pos);

    public abstract SourceLocation getXmlDocument2();
}
