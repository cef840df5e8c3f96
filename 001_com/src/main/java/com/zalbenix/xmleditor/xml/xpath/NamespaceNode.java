/*
 * Holds one in-scope namespace binding, a prefix and its URI, with the element it was found for,
 * as a node for the XPath navigator.
 */
package com.zalbenix.xmleditor.xml.xpath;

import com.zalbenix.text.XmlElement;

public class NamespaceNode
{
    XmlElement parent;
    String uri, prefix;

    NamespaceNode(XmlElement parent, String uri, String prefix)
    {
	this.parent= parent;
	this.uri= uri;
	this.prefix= prefix;
    }

    public XmlElement getParent() {
	return parent;
    }

    public String getUri() {
	return uri;
    }

    public String getPrefix() {
	return prefix;
    }
}
