package com.zalbenix.text;

import java.awt.Point;
import java.util.Vector;

import javax.swing.text.Document;

import com.zalbenix.text.event.SelectionEvent2;
import com.zalbenix.text.event.SelectionListener2;

public abstract class AbstractSelectionHandler implements XmlEditor {
	/**
	 * Listeners are called in the order they were added. A listener added twice is called twice.
	 */
	protected Vector listeners = new Vector();
	// Passed by extenders
	private EditorContext component;
	

	/**
	 * @return True if an XML element/source area is selected.
	 */
	public abstract boolean isEditing();
	
	/**
	 * Clears the current selection.
	 */
	public abstract void refreshView();

	/**
	 * Selects multiple nodes.
	 * @param aNodes Array of XmlElements that
	 * are to be selected.
	 */
	public abstract void setSelection(XmlElement[] aNodes);

	/**
	 * Returns an array of the currently selected XML elements.
	 * @return Array of XmlElements.
	 */
	public abstract XmlElement[] getSelectedElements();
	
	/**
	 * Removes the given elements from the current selection. 
	 */
	public abstract void removeFromSelection(XmlElement[] elements);
	
	/**
	 * Adds the given elements to the current selection.
	 */
	public abstract void addToSelection(XmlElement[] elements);
	
	/**
	 * A Point location usefull for use an a selection result in order to determine a display location.
	 * That way, non popup-menu results can be rendered at this location for instance.
	 * @return Point Location.
	 */
	public abstract Point getLocation();
	

	/**
	 * Called when the edited document is replaced.
	 * @param a the old document
	 * @param b the new document
	 */
	public abstract void documentChanged(Document a, Document b);
	
	
	/**
    * Fires selection change to listeners.
	* 
	* All listeners registered with the Handler must implement <code>SelectionListener2</code> 
	* in order to respond to the events. 
	*/
	public void fireSelectionEvent(SelectionEvent2 aEvent) { 
		// size() is re-read on each pass, so a listener added during dispatch is also called.
		// Removing one during dispatch shifts the rest down and can skip a listener.
		for (int i=0;i<listeners.size();i++){
			 		
			((SelectionListener2)listeners.elementAt(i)).selectionChanged(aEvent);
		}
	}


	/**
	 * Adds a listener object to the list.
	 * Listeners to Selection Handler events must implement 
	 * <code>SelectionListener2</code>
	 * @param l Listener interface.
	 */
	public void addListener(SelectionListener2 l){
		// There is no duplicate check.
		listeners.addElement(l);
	}

    
	/**
	 * Removes a listener object from the list.
	 * Listeners to Selection Handler events must implement 
	 * <code>SelectionListener2</code>
	 * @param l Listener object.
	 */
	public void removeListener(SelectionListener2 l){
		// Removes only the first matching entry; does nothing if the listener is absent.
		listeners.removeElement(l);
	}

	/**
	 * Method getEditorContext.
	 * @return EditorContext
	 */
	public EditorContext getEditorContext() {
		// Null until removeEditorContext has been called.
		return component;
	}

	/**
	 * Stores the editor context.
	 * @param component
	 */
	public void removeEditorContext(EditorContext component) {
		// This is the only method that sets the context.
		this.component = component;
	}

	/**
	 * Leaves the stored editor context unchanged.
	 * @param component
	 */
	public void addEditorContext(EditorContext component) {
		Object o = null;
	}
}
