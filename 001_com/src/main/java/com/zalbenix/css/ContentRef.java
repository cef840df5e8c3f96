/*
 * Pairs an element with a ListItem and delegates label, length and characters to that item.
 * setNode lets NodeGroup repoint the reference when it moves links between items.
 */
package com.zalbenix.css;

import com.zalbenix.text.XmlElement;

public class ContentRef implements ContentItem
{
	protected ListItem node;
	protected XmlElement text;

	public ContentRef(ListItem node, XmlElement text)
	{
		this.node = node;
		this.text = text;
	}

	public void setNode(ListItem node)
	{
		this.node = node;
	}

	public ListItem getNode()
	{
		return node;
	}

	public void refreshChars()
	{
		node.refreshChars();
	}

	public void invalidate()
	{
		node.invalidate();
	}

	public String getLabel()
	{
		return node.getLabel();
	}

	public XmlElement getText()
	{
		return text;
	}

	public int getLength()
	{
		return node.getLength();
	}

	public char[] getChars()
	{
		return node.getChars();
	}

	/**
	 * After release, every delegating call fails until setNode supplies a node again.
	 */
	public void release()
	{
		node = null;
		text = null;
	}
}
