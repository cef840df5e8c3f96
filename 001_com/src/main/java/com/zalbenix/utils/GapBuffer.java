/*
 * Holds a sequence in a backing array whose free slots form one gap, [gapStart, gapEnd), so
 * elements sit in [0, gapStart) and [gapEnd, capacity). Subclasses supply the array through
 * allocate and its length through capacity. copyIn deletes through removeRange and opens room
 * through makeGap. makeGap relies on moveGap and, when the gap is too small, on grow and resize.
 * get maps a logical index past the gap.
 */
package com.zalbenix.utils;

import java.io.Serializable;

/**
 * Buffer with a movable gap, so that edits near the gap need little copying.
 */
public abstract class GapBuffer implements Serializable {

    private Object data;
    private int gapStart;
    private int gapEnd;

    public GapBuffer() {
        this(10);
    }

    public GapBuffer(int bufferSize) {
        data = allocate(bufferSize);
        gapStart = 0;
        gapEnd = bufferSize;
    }

    protected abstract Object allocate(int capacity);

    protected abstract int capacity();

    protected final Object getData() {
        return data;
    }

    protected final int getGapStart() {
        return gapStart;
    }

    protected final int getGapEnd() {
        return gapEnd;
    }

    /**
     * Replaces numDel elements at offset with bufferSize elements of buffer. Extra elements go
     * into a gap opened at offset+numDel, then the first numDel overwrite the old range. A shorter
     * buffer instead removes the surplus old elements.
     */
    protected void copyIn(int offset, int numDel,
                          Object buffer, int bufferSize) {
        int bufferStart = 0;

        if (bufferSize == 0) {
            removeRange(offset, numDel);
            return;
        }

        if (numDel > bufferSize) {
            removeRange(offset + bufferSize, numDel - bufferSize);
        } else {
            int toGap = bufferSize - numDel;
            // An equal-length range across the gap first gets the gap moved to its start.
            if (toGap == 0 && offset < gapStart && offset + numDel > gapStart) moveGap(offset);
            int gapOffset = makeGap(offset + numDel, toGap);

            System.arraycopy(buffer, numDel, data, gapOffset, toGap);

            bufferSize = numDel;
            // makeGap returned the physical index of offset+numDel. For example, with the gap
            // moved to 5, a gap length of 3 and numDel 2, it returns 10, so offset becomes the
            // physical start 8.
            if (toGap == 0) offset = gapOffset - numDel;
        }

        System.arraycopy(buffer, bufferStart, data, offset, bufferSize);
    }

    /**
     * Deletes only by widening the gap. A range before the gap pulls gapStart back, a range after
     * it pushes gapEnd on, and a range across it joins both sides with no copying.
     */
    void removeRange(int offset, int numDel) {
        if (numDel == 0) return;

        int newOffset = offset + numDel;
        int delLength = gapEnd - gapStart + numDel;

        if (newOffset <= gapStart) {
            if (gapStart != newOffset) moveGap(newOffset);
            setGapStart(gapStart - numDel);
        } else if (offset >= gapStart) {
            if (gapStart != offset) moveGap(offset);
            setGapEnd(gapStart + delLength);
        } else {
            setGapStart(offset);
            setGapEnd(gapStart + delLength);
        }
    }

    int makeGap(int offsetToGap, int toGap) {
        int gapLength = gapEnd - gapStart;

        if (toGap == 0) {
            if (offsetToGap > gapStart) return offsetToGap + gapLength;
            return offsetToGap;
        }

        moveGap(offsetToGap);

        // Grows also when toGap equals the gap length, so at least one gap slot remains after
        // gapStart advances.
        if (toGap >= gapLength) {
            int curLength = capacity() - gapLength;
            grow(curLength + toGap);
            gapLength = gapEnd - gapStart;
        }

        gapStart += toGap;
        return offsetToGap;
    }

    public void resize(int newBufferSize) {
        Object newBuffer = allocate(newBufferSize);

        System.arraycopy(data, 0,
                newBuffer, 0,
                Math.min(newBufferSize, capacity()));

        data = newBuffer;
    }

    /**
     * Reallocates to 2*(size+1) and moves the tail after the gap to the end. For example, capacity
     * 10 with gap [4,6) and grow(12) gives 26 slots; the four tail elements are copied from 6 to
     * 22, and the gap becomes [4,22).
     */
    protected void grow(int size) {
        int oldBufferSize = capacity();
        int gapLength = gapEnd;
        int toCopyBack = oldBufferSize - gapLength;

        int newBufferSize = 2 * (size + 1);
        int newGapEnd = newBufferSize - toCopyBack;

        resize(newBufferSize);

        gapEnd = newGapEnd;

        // move the part after the gap to the end of the enlarged buffer
        if (toCopyBack != 0) {
            System.arraycopy(data, gapLength,
                    data, newGapEnd,
                    toCopyBack);
        }
    }

    /**
     * Copies the elements between the old and new gap start across the gap so their order is kept.
     * For example, gap [4,6) moved to 2 copies slots 2..3 to 4..5, giving gap [2,4).
     */
    protected void moveGap(int position) {
        if (position == gapStart) return;

        int oldGapStart = gapStart;
        int diff = position - oldGapStart;
        int oldGapEnd = gapEnd;
        int newGapEnd = oldGapEnd + diff;
        int gapSize = oldGapEnd - oldGapStart;

        gapStart = position;
        gapEnd = newGapEnd;

        if (diff > 0) {
            System.arraycopy(data, oldGapEnd,
                    data, oldGapStart,
                    diff);
        } else if (diff < 0) {
            System.arraycopy(data, position,
                    data, newGapEnd,
                    -diff);
        }
    }

    protected void setGapStart(int position) {
        gapStart = position;
    }

    protected void setGapEnd(int position) {
        gapEnd = position;
    }

    public Object get(int index) {
        if (index < gapStart) return ((Object[]) data)[index];
        return ((Object[]) data)[index + gapEnd - gapStart];
    }
}
