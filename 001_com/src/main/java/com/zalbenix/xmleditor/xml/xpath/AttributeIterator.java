package com.zalbenix.xmleditor.xml.xpath;

import com.zalbenix.text.XmlEditorModel;
import com.zalbenix.text.XmlElement;
import com.zalbenix.xml.Attribute;

import java.util.Enumeration;
import java.util.Iterator;

/**
 * Every XmlEditorModel can give access to its attributes and can return
 * an Enumeration over the attributes.
 * This class wraps such an Enumeration and represents the result as
 * an Iterator of AttributeNodes.
 *
 */
class AttributeIterator implements Iterator
{
    private XmlElement         element;
    private Enumeration        attributes;

    /**
     * Every AttributeNode produced carries the element passed in here; the attributes come from
     * its getDocumentType().
     */
    AttributeIterator(XmlEditorModel element)
    {
	this.element= element;
	this.attributes= element.getDocumentType().getAttributes();
    }

    public boolean hasNext()
    {
	return attributes.hasMoreElements();
    }

    public Object next()
    {
	Attribute attribute= (Attribute)attributes.nextElement();
	return new AttributeNode(element, attribute);
    }

    public void remove()
    {
	throw new UnsupportedOperationException();
    }
}
