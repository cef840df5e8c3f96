package com.zalbenix.utils;

/**
 * The start offsets of the lines of a text, in order, for finding the line of an offset. Lines
 * are numbered from the number given to the constructor.
 */
public class LineIndex {

    protected int firstLine;
    protected int[] starts = new int[0];
    /** The offset just past the end of the text. */
    protected int end;

    public LineIndex(int firstLine) {
        this.firstLine = firstLine;
    }

    /** The index of the line holding the offset, or -1 when the offset is past the end. */
    public int indexOfOffset(int offset) {
        if (offset >= end || starts.length == 0)
            return -1;
        int low = 0;
        int high = starts.length - 1;
        while (low < high) {
            int mid = (low + high + 1) / 2;
            if (starts[mid] <= offset)
                low = mid;
            else
                high = mid - 1;
        }
        return low;
    }

    public int lineOfIndex(int index) {
        return index + firstLine;
    }

    /** Drops the entries from index from up to, not including, index to. */
    public void removeRange(int from, int to) {
        int[] kept = new int[starts.length - (to - from)];
        System.arraycopy(starts, 0, kept, 0, from);
        System.arraycopy(starts, to, kept, from, starts.length - to);
        starts = kept;
    }
}
