/*
 * Keeps a set of selected XmlElements in document order and tells registered listeners about every
 * change through fireSelectionEvent. setSelection replaces the set, addToSelection and
 * removeFromSelection change it, and refreshView empties it. Insertion goes through
 * SortedElementVector, which does a binary search using compareElements. The handler also
 * registers itself as a DocumentListener: removeEditorContext and documentChanged attach it to a
 * document, while addEditorContext and documentChanged detach it.
 */
package com.zalbenix.text;

import java.awt.Point;
import java.util.Vector;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;
import javax.swing.tree.TreePath;

import com.zalbenix.text.event.SelectionEvent2;

public class DefaultSelectionHandler extends AbstractSelectionHandler implements DocumentListener {
	static int NO_INDEX=-1;
	static int START_INDEX=0;
	static int STEP=1;
	static boolean DEBUG = false;
	int changeCount = 0;
	SortedElementVector selection = new SortedElementVector();
	protected boolean notifying=false;
	boolean pending=false;

    public DefaultSelectionHandler () {
    	super();
		if(DEBUG) System.out.println("DefaultSelectionHandler: <init>");
	}
    

	/**
	 * The protected notifying flag is true only while listeners run, so subclasses can tell that a
	 * call came from inside a listener.
	 */
	public void fireSelectionEvent(SelectionEvent2 aEvent) { 
		notifying=true;
		super.fireSelectionEvent(aEvent);
		notifying=false;
	}


    public void setSelection(XmlElement[] elements){
		if(DEBUG) System.err.println("DefaultSelectionHandler.setSelection");
		// An existing selection is cleared first, which fires its own deselection event before the
		// new one. After that the contains check only filters duplicates within the given array.
		if(isEditing()) refreshView();
    	for(int i=0; i<elements.length;i++){
			if(!selection.contains(elements[i])) {
		    	selection.insertSorted(elements[i]);
				if(DEBUG) System.err.println("  added: "+elements[i]);
			}
    	}
		// The event carries the array exactly as passed, duplicates included, not just the newly
		// inserted elements. A null array throws NullPointerException at the loop above.
		fireSelectionEvent(new SelectionEvent2(9,
												elements,
												null,
												this));
    }


    public void addToSelection(XmlElement[] elements){
		if(DEBUG) System.err.println("DefaultSelectionHandler.addSelection");
		Vector v=new Vector();
    	for(int i=0; i<elements.length;i++){
			if(!selection.contains(elements[i])) {
		    	selection.insertSorted(elements[i]);
				v.addElement(elements[i]);
				if(DEBUG) System.err.println("  added: "+elements[i]);
			}
    	}
		// Only the elements that were really added go into the event, and the event is fired even
		// when that array is empty.
		XmlElement[]	ee=new XmlElement[v.size()];
		v.copyInto(ee);
		fireSelectionEvent(new SelectionEvent2(10,
												ee,
												null,
												this));
    }


    public void removeFromSelection(XmlElement[] elements){
		if(DEBUG) System.err.println("DefaultSelectionHandler.removeSelection");
		Vector v=new Vector();
    	for(int i=0; i<elements.length;i++){
			if(selection.contains(elements[i])) {
		    	selection.removeElement(elements[i]);
				v.addElement(elements[i]);
				if(DEBUG) System.err.println("  removed: "+elements[i]);
			}
    	}
		// Elements that were not selected are skipped, so the event lists only the ones actually
		// removed.
		XmlElement[]	ee=new XmlElement[v.size()];
		v.copyInto(ee);
		fireSelectionEvent(new SelectionEvent2(10,
												null,
												ee,
												this));
    }


    /**
     * Vector keeping its elements ordered by their position in the document.
     */
    class SortedElementVector extends Vector {

    	public void insertSorted(XmlElement aElem){
			// Inserts after any elements that compare as equal, so ties keep their arrival order.
			insertElementAt(aElem, findInsertIndex(aElem, 0, size()));
    	}

		/**
		 * Binary search over [aLow, aHigh). It moves right while the existing element sorts before
		 * or equal to aElem. For example, with start offsets [5, 20, 40] and a new start of 30:
		 * pos 1 (20) gives low 2, pos 2 (40) gives high 2, so the result is index 2.
		 */
		int findInsertIndex(XmlElement aElem, int aLow, int aHigh){
			// Once the search reaches the end, aHigh is also size(), so the element is appended.
			if(aLow==size()) return aHigh;
			if(aLow<aHigh){
				int pos=aLow + (aHigh-aLow)/2;
				if(compareElements((XmlElement)elementAt(pos), aElem)>=0) aLow=pos+1;
				else aHigh=pos;
				return findInsertIndex(aElem, aLow, aHigh);
			}
			return aLow;
		}


		/**
		 * Returns 1 when el1 belongs before el2, -1 when it belongs after, and 0 when the same or
		 * indistinguishable. Elements are ordered by ascending start offset, then ascending end
		 * offset, then by tree position.
		 */
		int compareElements(XmlElement el1, XmlElement el2){
			if(el1==el2) return 0;
			if(el1.getStartOffset()!=el2.getStartOffset()){
				if(el1.getStartOffset()>el2.getStartOffset()) return -1;
				else return 1;
			}

			if(el1.getEndOffset()!=el2.getEndOffset()){
				if(el1.getEndOffset()>el2.getEndOffset()) return -1;
				else return 1;
			}
			
			TreePath	path1=el1.getTreePath();
			TreePath	path2=el2.getTreePath();
			// Path components are compared by identity. At the first differing ancestor, the lower
			// child index sorts first. If one path is a prefix of the other, the result is 0.
			for(int i=0; i<path1.getPathCount() && i<path2.getPathCount(); i++){
				if(path1.getPathComponent(i)!=path2.getPathComponent(i)){
					if(((XmlElement)path1.getPathComponent(i)).getChildIndex()>((XmlElement)path2.getPathComponent(i)).getChildIndex()) return -1;
					else return 1;
				}
			}
			
			return 0;
		}
    }

	/**
	 * Method isEditing.
	 * @return true if anything is selected
	 */
	public boolean isEditing() {
		return !selection.isEmpty();
	}

	/**
	 * Clears the selection and notifies the listeners.
	 */
	public void refreshView() {
		if(DEBUG) System.err.println("DefaultSelectionHandler.clearSelection");
		if (!isEditing()) return;
		// The elements are copied before clearing so listeners receive what was deselected. An
		// empty selection returns early and fires nothing.
		XmlElement[] deselected=new XmlElement[selection.size()];
		selection.copyInto(deselected);
		selection.removeAllElements();
		pending=false;
		fireSelectionEvent(new SelectionEvent2(0, null, deselected, this));
	}

	/**
	 * Method getSelectedElements.
	 * @return XmlElement[]
	 */
	public XmlElement[] getSelectedElements() {
		// Returns a new array on each call, so callers can change it without affecting the stored
		// order.
		XmlElement[] elements=new XmlElement[selection.size()];
		this.selection.copyInto(elements);
		return elements;
	}


	/**
	 * Method getLocation.
	 * @return Point
	 */
	public Point getLocation() {
		return new Point(0,0);
	}

	/** @see com.zalbenix.text.AbstractSelectionHandler#removeEditorContext(com.zalbenix.text.EditorContext) */
	public void removeEditorContext(EditorContext aComponent) {
		// Stores the context through the superclass, then listens to its document when one is
		// present.
		super.removeEditorContext(aComponent);
		
		if(aComponent.getDocument()!=null) {
			aComponent.getDocument().addDocumentListener((DocumentListener)this);
		}
	}

	/** @see com.zalbenix.text.AbstractSelectionHandler#addEditorContext(com.zalbenix.text.EditorContext) */
	public void addEditorContext(EditorContext aComponent) {
		if(aComponent.getDocument()!=null) {
			aComponent.getDocument().removeDocumentListener((DocumentListener)this);
		}
		// Unregisters from the document first. The superclass call leaves the stored context
		// unchanged.
		super.addEditorContext(aComponent);
	}

	/** @see com.zalbenix.text.AbstractSelectionHandler#documentChanged(javax.swing.text.Document, javax.swing.text.Document) */
	public void documentChanged(Document aOldDoc, Document aNewDoc) {
		// Detaches from the old document before the selection is cleared and before the new
		// document is attached, so events from the old document stop first.
		if(aOldDoc!=null) aOldDoc.removeDocumentListener(this);
		if(isEditing()) refreshView();
		if(aNewDoc!=null) aNewDoc.addDocumentListener(this);
	}

	/** @see javax.swing.event.DocumentListener#insertUpdate(javax.swing.event.DocumentEvent) */
	public synchronized void insertUpdate(DocumentEvent aEvent) {
	}
	/**
	 * @see javax.swing.event.DocumentListener#removeUpdate(DocumentEvent)
	 */
	public synchronized void removeUpdate(DocumentEvent aEvent) {
		if(isEditing()){
		}
	}

	/**
	 * @see javax.swing.event.DocumentListener#changedUpdate(DocumentEvent)
	 */
	public void changedUpdate(DocumentEvent aEvent) {
	}

}
