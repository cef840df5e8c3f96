/*
 * Makes the shared XMLDOMImplementation instance the default implementation this source provides.
 */
package com.zalbenix.xmleditor.xml.dom;

import org.w3c.dom.DOMImplementation;

public class DOMImplementationProvider extends com.zalbenix.text.dom.DOMImplementationSourceImpl {
	protected DOMImplementation createDefaultImplementation() {
		return XMLDOMImplementation.getInstance();
	}
}
