/*
 * A media list node that keeps its media names in a vector, in insertion order. The text form
 * joins them with ", ", and setMediaText rebuilds the vector by splitting on commas.
 */
package com.steadystate.css;

import java.util.Vector;

import org.w3c.dom.stylesheets.MediaList;

/**
 * Media names, in the order they were given.
 */
public class ASTMediaList extends SimpleNode implements MediaList
{
	private final Vector<String> media = new Vector<String>();

	public ASTMediaList(int id)
	{
		super(id);
	}

	public void append(String medium)
	{
		media.add(medium);
	}

	public String getMediaText()
	{
		return String.join(", ", media);
	}

	public void setMediaText(String mediaText)
	{
		media.clear();
		// Each piece is trimmed and blank pieces are skipped, so " print, , screen" gives print
		// and screen.
		for (String medium : mediaText.split(","))
		{
			if (medium.trim().length() > 0)
			{
				media.add(medium.trim());
			}
		}
	}

	public int getLength()
	{
		return media.size();
	}

	public String item(int index)
	{
		// An index out of range gives null instead of throwing.
		return index >= 0 && index < media.size() ? media.elementAt(index) : null;
	}

	public void deleteMedium(String oldMedium)
	{
		media.remove(oldMedium);
	}

	public void appendMedium(String newMedium)
	{
		// Removing first moves a name already present to the end instead of adding it twice.
		media.remove(newMedium);
		media.add(newMedium);
	}
}
