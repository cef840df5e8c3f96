/*
 * Default hook object bound to one XMLEditorPane when it is created. Every method is a no-op or
 * returns a neutral value, except createDefaultSelectionPainter, which builds a new
 * RectangleSelection.
 */
package com.zalbenix.text;

import java.awt.Graphics;
import java.awt.event.InputMethodEvent;
import java.awt.im.InputMethodRequests;
import java.beans.PropertyChangeEvent;

/**
 * Hooks used by an {@link XMLEditorPane} for graphics setup, document changes,
 * selection painting and input methods. The defaults do nothing.
 */
public class EditorUIDelegate {



    ////// Attributes ////////////////////////////////////////////////////////////////////////////////



    protected XMLEditorPane editor;


    //////////////////////////////////////////////////////////////////////////////////////////////////



    EditorUIDelegate(XMLEditorPane f) {
        // The constructor is package-private, so subclasses must live in this package. They reach
        // the pane through the protected field.
        editor = f;
    }
    public void setupGraphics(Graphics g) {}


    ///// PropertyChangeListener Implementation


    public void propertyChange(PropertyChangeEvent event) {}


    public void changeDoc(EditorDocument oldDoc, EditorDocument newDoc) {}

    public HighlightPainter createDefaultSelectionPainter() {
        return new RectangleSelection();
    }
    public boolean hasComposedText() {
        return false;
    }
    public int getComposedTextStart() {
        // Both bounds are -1, which matches hasComposedText returning false.
        return -1;
    }
    public int getComposedTextEnd() {
        return -1;
    }
    public InputMethodRequests getInputMethodRequests() {
        // A null result means this delegate offers no InputMethodRequests.
        return null;
    }
    public void processInputMethodEvent(InputMethodEvent event) {}

}
