/*
 * Adds glyph access, drawing, measuring and its own character iteration to a Swing Segment that
 * views count chars of array starting at offset. getGlyphCount, charAtIndex, drawRun and
 * measureRun take indices relative to offset. The iterator methods and getIndex use absolute array
 * indices kept in position.
 */
package com.zalbenix.utils;

import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.text.Segment;

public class TextSegment extends Segment implements TextRunIterator {
    private int position;

    public TextSegment() {
    }

    public TextSegment(char array[], int offset, int count) {
        super(array, offset, count);
    }

    public int getGlyphCount() {
        return count;
    }

    public char charAtIndex(int index) {
        return array[offset + index];
    }

    /**
     * Draws length chars from the relative index at x rounded to the nearest pixel; nothing is
     * drawn without an array.
     */
    public void drawRun(Graphics gc, int index, int length, float x, int y) {
        if (array != null)
            gc.drawChars(array, offset + index, length, Math.round(x), y);

    }

    public float measureRun(Graphics gc, FontMetrics fm,
                            int index, int length) {
        if (array != null)
            return fm.charsWidth(array, offset + index, length);

        return 0.0f;
    }

    public String toString() {
        if (array != null)
            return new String(array, offset, count);

        return new String();
    }

    public char first() {
        position = offset;

        if (count != 0)
            return array[position];

        return '\uFFFF';
    }

    public char last() {
        position = offset + count;

        if (count != 0) {
            position--;
            return array[position];
        }

        return '\uFFFF';
    }

    public char current() {
        if (count != 0 && position >= offset && position < offset + count)
            return array[position];

        return '\uFFFF';
    }

    /**
     * Stops at offset+count and returns DONE there, so repeated calls never move past the end.
     */
    public char next() {
        position++;

        int endOfSegment = offset + count;

        if (position >= endOfSegment) {
            position = endOfSegment;
            return '\uFFFF';
        }

        return current();
    }

    public char previous() {
        if (position == offset)
            return '\uFFFF';

        position--;

        return current();
    }

    /**
     * Accepts offset through offset+count inclusive and throws outside that range; the end index
     * is valid but yields DONE.
     */
    public char setIndex(int position) {
        int endOfSegment = offset + count;

        if (position < offset || position > endOfSegment)
            throw new IllegalArgumentException("bad position: " + position);

        this.position = position;

        if (this.position != endOfSegment && count != 0)
            return array[this.position];

        return '\uFFFF';
    }

    public int getBeginIndex() {
        return offset;
    }

    public int getEndIndex() {
        return offset + count;
    }

    public int getIndex() {
        return position;
    }

    /**
     * The copy shares the char array and keeps the position; an exception from super.clone yields
     * null.
     */
    public Object clone() {
        Object o = null;

        try {
            o = super.clone();
        } catch (Exception e) {
        }

        return o;
    }
}
