package com.zalbenix.utils;

/**
 * TextRange defines a range of characters in a text buffer.
 */

public class TextRange {

	// A pair of integers indicating first character in range and
	// character just
	// after last character in range.

	int start, end;

	/**
	 * Leaves start and end at 0.
	 */
	TextRange() {
	}

	// Construct a TextRange for a given range of character positions.

	public TextRange(final int start, final int end) {
		this.start = start;
		this.end = end;
	}

	// Find out where the TextRange starts.

	public int getStart() {
		return start;
	}

	// Find out where it ends.

	public int getEnd() {
		return end;
	}

	// A String representation of *this, useful for debugging.

	public String toString() {
		return "TextRange[" + start + "," + end + "]";
	}
}
