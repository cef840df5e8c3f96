package com.zalbenix.text;

import com.zalbenix.utils.SortedStringList;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This class manages the list of elements identifiers, and makes it possible to
 * get an element from its identifier (the object oriented equivalent of the
 * <code>getElementById</code> function in DOM...)
 */
public class ElementIdRegistry {

    // Map of element identifiers and elements.
    Hashtable elementsById;

    // index of the next id which is used in generateId(), used to generate
    // distinct id's
    int nextIdNumber = 0;

    // an ordered list of all ID's
    SortedStringList orderedIds;

    /**
     * Constructor...
     */
    public ElementIdRegistry() {
        elementsById = new Hashtable();
        orderedIds = new SortedStringList();
    }

    /**
     * This method generates a valid element identifier : it's not already in
     * use and this call only generates the new id. The <code>setId</code>
     * method must be called to actually register the id.
     */
    public String generateId() {
        // create new id until a valid one is created
        String result = null;
        // The counter advances past taken ids as well. For example, if ID0 and ID1 are registered
        // and the counter is 0, this returns ID2 and leaves the counter at 3. Nothing is reserved,
        // so the id stays free only until some setId takes it.
        do {
            result = "ID" + nextIdNumber++;
        } while (!isIdAvailable(result));
        System.out.println("generated id: " + result);
        return result;
    }

    /**
     * Sets / registers the identifier for the given element.
     *
     * @exception BadIDException
     *                if the given identifier cannot be used because it is
     *                already used for another node.
     */
    public void setId(XmlEditorModel xmlElement, String id) throws BadIDException {
        // Setting an element's own current id again does nothing. This check must come before the
        // availability test, which would otherwise reject it.
        if (xmlElement == getElementById(id)) {
            return;
        }
        if (!isIdAvailable(id)) {
            throw new BadIDException("Impossible to set ID, it is already used by element: "
                    + getElementById(id).getName(), id);
        }
        // unregister previous id if necessary
        if (xmlElement.getEncoding() != null) {
            // The element's previous id, read through getEncoding, is removed from both the map
            // and the ordered list before the new one is added.
            elementsById.remove(xmlElement.getEncoding());
            orderedIds.remove(xmlElement.getEncoding());
        }
        // register the new id
        elementsById.put(id, xmlElement);
        orderedIds.insertSorted(id);

        // The element records its current id through setEncoding; the next setId call uses it to
        // unregister that id.
        xmlElement.setEncoding(id);
    }

    /**
     * Returns whether the given id is still free (not used as id for an
     * element).
     */
    public boolean isIdAvailable(String id) {
        return !elementsById.containsKey(id);
    }

    /**
     * Returns the number of ids used in this registry.
     */
    public int size() {
        return elementsById.size();
    }

    public Object[] idArray() {
        // The order follows the Hashtable keys and is not sorted; getOrderedIds gives the sorted
        // list.
        Object[] result = new Object[size()];
        Enumeration elements = idKeys();
        int index = 0;
        while (elements.hasMoreElements()) {
            result[index++] = elements.nextElement();
        }
        return result;
    }

    /**
     * Returns the list of elements.
     */
    public Vector getElements() {
        Vector result = new Vector(elementsById.size());
        Enumeration elements = elementsById.elements();
        while (elements.hasMoreElements()) {
            result.addElement(elements.nextElement());
        }
        return result;
    }

    /**
     * Returns a <code>Vector</code> containing all ID's.
     *
     * @return A <code>Vector</code> containing all ID's.
     */
    public Vector getOrderedIds() {
        // Returns a shallow copy, so callers can change the Vector without changing the registry's
        // list.
        return (Vector)orderedIds.getItems().clone();
    }

    /**
     * Returns the list of ids (as a <code>Enumeration of Strings</code>).
     */
    public Enumeration idKeys() {
        return elementsById.keys();
    }

    /**
     * Finds the non-null element with the specified ID. This method functions
     * just like the <code>getElementById</code> method of the DOM, except that
     * the <b>ElementID</b> argument must be a non-null <code>String</code>.
     *
     * @param ElementID
     *            the given ID to be found
     * @return the element with the specified ID, or null if not found
     */
    public XmlEditorModel getElementById(String ElementID) {

        // defense
        if (ElementID == null || ElementID.length() == 0) {
            return null;
        }

        // Hashtable rejects null keys; the guard above returns null for null and empty ids before
        // the lookup.
        return (XmlEditorModel)elementsById.get(ElementID);

    }

    /**
     * Unregisters an id from this registry. This method is called when an
     * element is being unregistered (deleted, replaced...).
     *
     * @param id
     *            the identifier to be unregistered.
     */
    public void removeId(XmlEditorModel xmlElement, String id) {

        // defense
        if (id == null || id.length() == 0) {
            return;
        }

        // The map entry is removed only when the id belongs to the given element, so a stale call
        // cannot remove another element's registration.
        if (xmlElement == getElementById(id)) {
            elementsById.remove(id);
            orderedIds.remove(id);
        }
    }

    /**
     * Exceptions thrown by the <code>setId</code> method when the id cannot be
     * set because it is already in use.
     */
    public class BadIDException extends Throwable {
        /**
         * BadIDException extends Throwable directly, so it is checked, and as an inner class it
         * needs a registry instance. The offending id is kept for the caller.
         */
        String badId;
        public BadIDException(String message, String id) {
            super(message);
            this.badId = id;
        }
    }

}
