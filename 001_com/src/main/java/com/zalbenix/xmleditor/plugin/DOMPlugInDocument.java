package com.zalbenix.xmleditor.plugin;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** Interface implemented by DOM documents that can be opened by the XML editor
 */
public interface DOMPlugInDocument extends PlugInDocument {
    /** Get DOM node of the document, or null if the document is not a node. */
    public Document getDocumentNode();
    /** Get the root element of the DOM, or null if the DOM does not
     * have a root element */
    public Element getDocumentElement();
	
		/** set DOM node of the document */
		public void setDocumentNode(Document doc );
		
		/** set root element of the dom */
		public void setDocumentElement(Element el);
}
