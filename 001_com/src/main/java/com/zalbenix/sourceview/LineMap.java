package com.zalbenix.sourceview;

import com.zalbenix.utils.LineIndex;

/**
 * A data structure used to map between character offsets and line numbers.
 */
public class LineMap extends LineIndex
{
    public LineMap()
    {
	super(1);
    }

    /**
     * Find the line number of a given character offset.
     * @return the line number, or -1 if offset is just past end.
     */
    public int lineOfOffset(int offset)
    {
	// Returns -1 when offset is past the end; otherwise the line of the found index.
	int n = indexOfOffset(offset);
	// Offset is past end of available characters.
	if (n < 0)
	    return -1;
	return lineOfIndex(n);
    }

    public void removeLines(int from_line, int to_line)
    {
	// The bounds are passed to removeRange unchanged.
	super.removeRange(from_line, to_line);
    }

}
