/*
 * An event that carries its source plus an int index fixed at construction.
 */
package com.zalbenix.utils;

import java.util.EventObject;

public class IndexedEvent extends EventObject {
	private int index;
	
	public IndexedEvent(final Object source, int index) {
		super(source);
		this.index = index;
	}
	
	public int getIndex() {
		return index;
	}
}
