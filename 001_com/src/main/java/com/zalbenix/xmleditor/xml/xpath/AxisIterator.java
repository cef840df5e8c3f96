/*
 * Walks an XPath axis lazily: subclasses supply the first node and each successor, and iteration
 * ends at the first null.
 */
package com.zalbenix.xmleditor.xml.xpath;

import com.zalbenix.text.XmlElement;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * An iterator over an axis of an xpath
 *
 */
abstract class AxisIterator implements Iterator
{
    /**
     * Holds the node next() will return; null means the axis is exhausted.
     */
    private XmlElement current;

    public AxisIterator(XmlElement contextNode)
    {
	// getStartNode runs inside this constructor, before a subclass's own fields are set.
	this.current = getStartNode(contextNode);
    }

    public boolean hasNext()
    {
	return current != null;
    }

    public Object next()
    {
	if (current == null)
	  throw new NoSuchElementException();

	XmlElement node = current;
	current = getNextNode(current);
	return node;
    }

    public void remove()
    {
	throw new UnsupportedOperationException();
    }

    protected XmlElement getCurrent()
    {
	return current;
    }

    protected abstract XmlElement getStartNode(XmlElement contextNode);
    protected abstract XmlElement getNextNode(XmlElement current);
}
