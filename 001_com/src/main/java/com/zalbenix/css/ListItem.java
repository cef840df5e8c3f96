/*
 * One numbered list entry. Its label is its number in a CSS list style, prefixed by the parent's
 * label and the separator, and is cached as a char array. Forward and back links hold ContentRefs.
 * invalidate refreshes the forward links and the parent, invalidates the back links in turn, then
 * rebuilds its own cache. A start value is kept per level, for level 1 or 2 only.
 */
package com.zalbenix.css;

import com.zalbenix.text.XmlElement;
import com.zalbenix.text.views.ListMarkerPainter;

import java.util.Vector;

public class ListItem implements ContentItem
{
	protected int level = 0;
	protected XmlElement text = null;
	protected int sortIndex = -1;
	protected String numberFormat = null;
	protected int number;
	/**
	 * Only one counter is used for an item, chosen by its level: firstCounter for level 1 and
	 * secondCounter for level 2.
	 */
	protected int firstCounter = 1;
	protected int secondCounter =0;
	/**
	 * chars and length cache getLabel, and only refreshChars changes them. After setNumber,
	 * setParent or setSeparator, they stay stale until refreshChars or invalidate runs.
	 */
	private char chars[];
	private int length;
	protected ContentItem parent = null;
	protected String separator = null;
	protected Vector forwardLinks;
	protected Vector backLinks;

	public ListItem(XmlElement text, int number, String format, int level, int count)
	{
		this.number = number;
		this.numberFormat = format;
		this.text = text;
		this.level = level;
		setCounterValue(count);
		// Parent is still null here, so the first cached label is the formatted number alone, and
		// getChars is non-null from construction on.
		refreshChars();
	}

	public void addForwardLink(ContentRef ref)
	{
		if (forwardLinks == null)
			forwardLinks = new Vector();
		// A link that equals one already held is not added twice.
		if (!forwardLinks.contains(ref))
			forwardLinks.addElement(ref);
	}

	public void removeForwardLink(ContentRef ref)
	{
		if (forwardLinks != null)
			forwardLinks.removeElement(ref);
	}

	private void clearForwardLinks()
	{
		if (forwardLinks != null)
			forwardLinks.removeAllElements();
	}

	public int forwardLinkCount()
	{
		if (forwardLinks != null)
			return forwardLinks.size();
		return 0;
	}

	protected ContentRef getForwardLink(int index)
	{
		if (forwardLinks != null)
		{
			return (ContentRef) forwardLinks.elementAt(index);
		} else
			return null;
	}

	public ContentRef findForwardLink(XmlElement fanout)
	{
		int length = forwardLinkCount();
		for (int i = 0; i < length; i++)
		{
			ContentRef ref = getForwardLink(i);
			// Returns the first forward link whose element equals fanout, or null if none does.
			if (ref.getText().equals(fanout))
			{
				return ref;
			}
		}
		return null;
	}

	public void addBackLink(ContentRef ref)
	{
		if (backLinks == null)
			backLinks = new Vector();
		if (!backLinks.contains(ref))
			backLinks.addElement(ref);
	}

	public void removeBackLink(ContentRef ref)
	{
		if (backLinks != null)
			backLinks.removeElement(ref);
	}

	private void clearBackLinks()
	{
		if (backLinks != null)
			backLinks.removeAllElements();
	}

	public int backLinkCount()
	{
		if (backLinks != null)
			return backLinks.size();
		return 0;
	}

	protected ContentRef getBackLink(int index)
	{
		if (backLinks != null)
			return (ContentRef) backLinks.elementAt(index);
		return null;
	}

	public XmlElement getText()
	{
		return text;
	}

	public int getLevel()
	{
		return level;
	}

	public int getSortIndex()
	{
		return sortIndex;
	}

	protected void setSortIndex(int index)
	{
		sortIndex = index;
	}

	public void refreshChars()
	{
		chars = getLabel().toCharArray();
		length = chars.length;
	}

	public void invalidate()
	{
		refreshForwardLinks();
		if(parent != null)
			parent.refreshChars();
		invalidateBackLinks();
		refreshChars();
	}

	private void refreshForwardLinks()
	{
		int length = this.forwardLinkCount();
		for (int i = 0; i < length; i++)
		{
			ContentRef ref = getForwardLink(i);
			// Links that point at this item's own element are skipped.
			if (ref.getText() != null)
			{
				if (!ref.getText().equals(getText()))
					ref.refreshChars();
			}
		}
	}

	private void invalidateBackLinks()
	{
		int length = this.backLinkCount();
		for (int i = 0; i < length; i++)
		{
			ContentRef ref = getBackLink(i);
			// Back links are invalidated rather than just refreshed, so the change spreads through
			// their own links in turn. Links on this item's own element are skipped.
			if (!ref.getText().equals(getText()))
				ref.invalidate();
		}
	}

	public void setNumberFormat(String format)
	{
		this.numberFormat = format;
	}

	public String getLabel()
	{
		String listItemLabel = formatNumber(getNumber());
		String prefix = "";
		if(parent != null)
			prefix += (parent.getLabel() + separator);
		return (prefix + listItemLabel);
	}

	private String formatNumber(int result)
	{
		if (numberFormat == null)
			return String.valueOf(result);
		// The format is normalized in place, so "Upper-Roman " is stored as "upper-roman" for
		// later calls.
		numberFormat = numberFormat.trim().toLowerCase();
		if (numberFormat.equals("lower-roman"))
			return ListMarkerPainter.formatNumber(result, 'i');
		else if (numberFormat.equals("upper-roman"))
			return ListMarkerPainter.formatNumber(result, 'I');
		else if (numberFormat.equals("lower-latin") || numberFormat.equals("lower-alpha"))
			return ListMarkerPainter.formatNumber(result, 'a');
		else if (numberFormat.equals("upper-latin") || numberFormat.equals("upper-alpha"))
			return ListMarkerPainter.formatNumber(result, 'A');
		else if(numberFormat.equals("decimal-leading-zero"))
			return((result >= 0 && result < 10) ? ("0" + result) : String.valueOf(result));
		else if(numberFormat.equals("square"))
			return(String.valueOf('\u25A0'));
		else if(numberFormat.equals("circle"))
			return(String.valueOf('\u25CB'));
		else if(numberFormat.equals("disc"))
			return(String.valueOf('\u25CF'));
		else 
			return String.valueOf(result);
	}

	public int getNumber()
	{
		return number;
	}

	public void setNumber(int number)
	{
		this.number = number;
	}

	public int getLength()
	{
		return length;
	}

	public char[] getChars()
	{
		return chars;
	}

	public void setCounterValue(int value)
	{
		// -1 leaves the counter unchanged. Levels other than 1 and 2 store nothing, and
		// getCounterValue returns -1 for them.
		if(value != -1)
		{
			if(level == 1)
				firstCounter  = value;
			else if (level == 2)
			{
				secondCounter = value;
			}
		}
	}
	public int getCounterValue()
	{
		if(level == 1)
			return (firstCounter);
		else if(level ==2)
			return(secondCounter);
		else
			return(-1);
			
	}

	public void setSeparator(String separator)
	{
		this.separator = separator;
	}

	public void release()
	{
		text = null;
		numberFormat = null;
		// Release passes on to the parent. For a ContentRef parent, that drops its node and its
		// element.
		if(parent != null)
			parent.release();
		parent = null;
		separator = null;
		clearForwardLinks();
		clearBackLinks();
		backLinks = null;
		forwardLinks = null;
	}

	public void setParent(ContentItem item)
	{
		this.parent = item;
	}

	public ContentItem getParent()
	{
		return parent;
	}
}
