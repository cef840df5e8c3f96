/*
 * Presents a window of a gap buffer's char array as a Segment, a CharacterIterator and a source of
 * text runs for drawing and measuring. Logical positions run from offset to offset+count, with the
 * gap removed, and any position at or past gapStart is shifted by gapLength to skip the gap. The
 * inherited array, offset and count set the window, and setGap must describe the buffer's current
 * gap, because every accessor relies on it. When a requested range straddles the gap, its two
 * pieces are copied into a temporary array so they read as one contiguous run.
 */
package com.zalbenix.utils;


import java.awt.FontMetrics;
import java.awt.Graphics;
import java.text.CharacterIterator;

import javax.swing.text.Segment;

public class CharArraySegment extends Segment implements TextRunIterator
{
	protected int gapStart = 0;

	protected int gapEnd = 0;

	/**
	 * Added to any logical index at or past gapStart to find the physical slot.
	 */
	protected int gapLength = 0;

	/**
	 * Iterator cursor as a logical buffer index, kept between offset and offset+count.
	 */
	private int position;

	public CharArraySegment()
	{
		super();
	}

	/**
	 * The gap is the area from <i>start </i> to <i>end </i> -- we assume start
	 * is less than end to keep our arithmetic from getting too confusing
	 */
	public void setGap(int gs, int ge)
	{
		gapStart = gs;
		gapEnd = ge;
		// Example: a gap from 5 to 9 gives gapLength 4, so logical index 6 reads array[10].
		gapLength = ge - gs;
	}

	@Override
	public String toString()
	{
		String s;
		if (array != null)
		{
			// segment lies entirely before the gap
			if (offset + count <= gapStart)
			{
				s = new String(array, offset, count);
			}
			else if (offset >= gapStart)
			{
				// The whole window is past the gap, so only its start needs shifting.
				s = new String(array, offset + gapLength, count);
			}
			else
			{
				char[] a = new char[count];
				// Example: offset 3, count 5, gap 5..9 gives startPart 2, which copies
				// array[3..4], then 3 chars from array[9..11].
				int startPart = gapStart - offset;
				System.arraycopy(array, offset, a, 0, startPart);
				System.arraycopy(array, gapEnd, a, startPart, count
						- startPart);
				s = new String(a, 0, count);
			}
		}
		else
		{
			s = new String();
		}
		return s;
	}

	public char[] toCharArray()
	{
		char[] a = new char[count];

		if (array != null)
		{
			// segment lies entirely before the gap
			if (offset + count <= gapStart)
			{
				System.arraycopy(array, offset, a, 0, count);
			}
			else if (offset >= gapStart)
			{
				System.arraycopy(array, offset + gapLength, a, 0, count);
			}
			else
			{
				int startPart = gapStart - offset;
				System.arraycopy(array, offset, a, 0, startPart);
				System.arraycopy(array, gapEnd, a, startPart, count
						- startPart);
			}
		}

		return a;
	}

	public int getGlyphCount()
	{
		return count;
	}

	public char charAtIndex(int index)
	{
		// Makes the window-relative index a logical buffer index before deciding which side of the
		// gap it falls on.
		index += offset;
		if (index < gapStart)
		{
			return array[index];
		}
		else
		{
			return array[index + gapLength];
		}
	}

	public void drawRun(Graphics g, int startIndex,
			int len, float x, int y)
	{
		if (array != null)
		{
			// drawChars takes int coordinates, so x is rounded to the nearest pixel.
			int ix = Math.round(x);
			int start = startIndex + offset;
			int end = start + len;

			// run lies entirely before the gap
			if (end <= gapStart)
			{
				g.drawChars(array, start, len, ix, y);
			}
			else if (start >= gapStart)
			{
				g.drawChars(array, start + gapLength, len, ix, y);
			}
			else
			{
				// start < gapStart
				int startPart = gapStart - start;
				// The straddling run is joined in a temporary array so a single drawChars call
				// draws it.
				char[] a = new char[len];
				int endPart = len - startPart;
				System.arraycopy(array, start, a, 0, startPart);
				System.arraycopy(array, gapEnd, a, startPart, endPart);
				g.drawChars(a, 0, a.length, ix, y);
			}
		}
	}

	public float measureRun(Graphics graphics, FontMetrics fm,
			int startIndex, int len)
	{
		float width = 0.0F;
		if (array != null)
		{
			int start = startIndex + offset;
			int end = start + len;
			// run lies entirely before the gap
			if (end <= gapStart)
			{
				// Uses the same three cases as drawRun, so the measured width matches what is
				// drawn.
				width = fm.charsWidth(array, start, len);
			}
			else if (start >= gapStart)
			{
				width = fm.charsWidth(array, start + gapLength, len);
			}
			else
			{
				// start < gapStart
				int startPart = gapStart - start;
				char[] a = new char[len];
				int endPart = len - startPart;
				System.arraycopy(array, start, a, 0, startPart);
				System.arraycopy(array, gapEnd, a, startPart, endPart);
				width = fm.charsWidth(a, 0, a.length);
			}
		}
		return width;
	}


	/**
	 * Takes a logical buffer index that already includes offset, unlike charAtIndex.
	 */
	private char rawCharAt(int index)
	{
		if (array != null)
		{
			if (index < gapStart)
			{
				return array[index];
			}
			else
			{
				return array[gapLength + index];
			}
		}
		// Thrown when no array is attached.
		throw new NullPointerException();
	}
	
	public char first()
	{
		position = offset;

		if (count != 0)
		{
			return rawCharAt(position);
		}

		return CharacterIterator.DONE;
	}

	public char last()
	{
		position = offset + count;

		if (count != 0)
		{
			// Leaves the cursor on the final char; an empty window leaves it at offset+count.
			position--;
			return rawCharAt(position);
		}

		return CharacterIterator.DONE;
	}

	public char current()
	{
		if (count != 0 && position >= offset && position < offset + count)
		{
			return rawCharAt(position);
		}

		return CharacterIterator.DONE;
	}

	public char next()
	{
		position++;

		int end = offset+ count;

		if (position >= end)
		{
			// Clamps to end, so repeated next calls keep returning DONE and previous steps back to
			// the last char.
			position = end;

			return CharacterIterator.DONE;
		}
		else
		{
			return current();
		}
	}

	public char previous()
	{
		// At the start the cursor stays put and DONE is returned.
		if (position == offset)
		{
			return CharacterIterator.DONE;
		}
		else
		{
			position--;
			return current();
		}
	}

	public char setIndex(int position)
	{
		int end = offset + count;
		// position equal to end is accepted, as CharacterIterator allows, and yields DONE.
		if (position < offset ||position > end)
		{
			throw new IllegalArgumentException("bad position: " + position);
		}
		this.position = position;
		if ((this.position != end) && (count != 0))
		{
			return rawCharAt(this.position);
		}
		return CharacterIterator.DONE;
	}

	public int getBeginIndex()
	{
		return offset;
	}

	public int getEndIndex()
	{
		return offset + count;
	}

	public int getIndex()
	{
		return position;
	}


	/**
	 * Shallow copy: the clone shares the char array but has its own gap fields and cursor, and a
	 * failure yields null.
	 */
	public Object clone()
	{
		Object o = null;
		try
		{
			o = super.clone();
		}
		catch (Exception e)
		{
		}
		return o;
	}


}
