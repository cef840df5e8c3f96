/*
 * An XmlElement whose children can be enumerated, replaced by offset and length, and normalized.
 */
package com.zalbenix.text;

import java.util.Enumeration;

import javax.swing.text.Element;

public interface ElementContainer extends XmlElement {
	
	Enumeration elements();
	
	void replaceElements(int offset, int length, Element[] elems);
	
	void normalize();
	
}
