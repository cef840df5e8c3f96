/*
 * Pairs an attribute with the element that carries it, so the XPath navigator can treat the pair
 * as one attribute node and reach its element.
 */
package com.zalbenix.xmleditor.xml.xpath;

import com.zalbenix.text.XmlElement;
import com.zalbenix.xml.Attribute;

public class AttributeNode
{
    XmlElement element;
    Attribute attribute;

    AttributeNode(XmlElement element, Attribute attribute)
    {
	this.element= element;
	this.attribute= attribute;
    }

    public XmlElement getElement()
    {
	return element;
    }

    public Attribute getAttribute()
    {
	return attribute;
    }
}
