package com.zalbenix.text;

import com.zalbenix.text.event.SelectionListener2;

import java.awt.Point;

import javax.swing.text.Document;

/**
 * XmlEditor is the interface implemented by any component that can
 * display/edit an XML document. The interface defines generic functions that
 * the component must have.
 */
public interface XmlEditor {

    /**
     * Adds a listener of XMLSelectionEvents.
     */
    public void addListener(SelectionListener2 listener);

    /**
     * Removes a listener of XMLSelectionEvents.
     */
    public void removeListener(SelectionListener2 listener);

    /***************************************************************************
     * manage the component location, in pixels
     **************************************************************************/

    /**
     * Returns the location, in pixels, of the component.
     */
    public Point getLocation();

    /***************************************************************************
     * manage the component selection
     **************************************************************************/

    /**
     * Returns the currently selected node(s)
     */
    public XmlElement[] getSelectedElements();

    /**
     * Selects the given node(s).
     */
    public void setSelection(XmlElement[] elements);

    /**
     * Adds the given node(s) to the selection.
     */
    public void addToSelection(XmlElement[] elements);

    /**
     * Removes the given node(s) from the selection.
     */
    public void removeFromSelection(XmlElement[] elements);

    /***************************************************************************
     * Manage the component display - refresh the view after editing
     **************************************************************************/

    /**
     * Refreshes the view. This function should be called after a document has
     * been edited inside the editor.
     */
    public void refreshView();

    /***************************************************************************
     * Base editing commands
     **************************************************************************/

    /**
     * Returns true if the component is currently editing a node.
     */
    public boolean isEditing();

    /***************************************************************************
     * Document change
     **************************************************************************/

    /**
     * Replaces the currently edited document by a new one.
     */
    public void documentChanged(Document previousDoc, Document newDoc);

    /**
     * Get the current editor context
     */
    public EditorContext getEditorContext();

    /**
     * Removes an EditorContext
     */
    public void removeEditorContext(EditorContext ec);

    /**
     * Add (append) an editor context
     */
    public void addEditorContext(EditorContext ec);

}
