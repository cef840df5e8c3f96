/*
 * Serializer whose writeDocument writes only a DOCTYPE through DtdSerializer, and only for an
 * XmlDocument whose root element is an AbstractContentModelValidator; in every other case it
 * writes nothing.
 */
package com.zalbenix.xml.xerces2;

import com.zalbenix.text.EditorDocument;
import com.zalbenix.text.XmlDocument;
import com.zalbenix.xml.XMLSerializer2;

import java.io.IOException;

/**
 * Xerces2 implementation 
 */
public class ElementHandler extends XMLSerializer2 {
	
	protected void writeDocument( EditorDocument ed) throws IOException {
	    if (ed instanceof XmlDocument) {
	        XmlDocument doc = (XmlDocument) ed;
	        if (doc.getRootElement() != null && doc.getRootElement() instanceof AbstractContentModelValidator) {
		        DtdSerializer.writeDoctype( this, ed, (AbstractContentModelValidator) doc.getRootElement());
	        }
	    }
	}
}
