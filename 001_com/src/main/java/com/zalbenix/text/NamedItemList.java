/*
 * Holds a name and an ordered Vector of EditAction items that are addressed by index.
 */
package com.zalbenix.text;

import java.util.Vector;

public class NamedItemList {
    protected String name;
    protected Vector items = new Vector();


    public void setName (String newName) {
	name = newName;
    }

    public String getName(){
	return name;
    }

    public void addItem (EditAction action) {
	items.addElement(action);
    }

    public int getCount() {
	return items.size();
    }

    public EditAction getItem(int i) {
	return (EditAction)items.elementAt(i);
    }

    public void removeItem(int i) {
	items.removeElementAt(i);
    }

    /**
     * A shallow clone, so reordering the returned Vector leaves this list unchanged.
     */
    public Vector getItems() {
	return (Vector) items.clone();
    }

    /**
     * Stores the given Vector itself, not a copy; getItem later casts each element to EditAction.
     */
    public void setItems(Vector itemVector) {
	items = itemVector;
    }
    
    
}
