package com.zalbenix.utils;

import java.util.BitSet;

/**
 * A set of small non-negative indices, such as the rows or boxes of a view that a layout pass
 * still has to deal with.
 */
public class FragmentPool {

    protected BitSet marked;

    public FragmentPool() {
        marked = new BitSet();
    }

    public FragmentPool(int capacity) {
        marked = new BitSet(capacity);
    }

    public void mark(int index) {
        marked.set(index);
    }

    public void add(int index) {
        mark(index);
    }

    public boolean contains(int index) {
        return marked.get(index);
    }

    /** The number of marked indices. */
    public int count() {
        return marked.cardinality();
    }

    public int size() {
        return count();
    }

    /** The first marked index from the given one on, or -1. */
    public int nextMarked(int from) {
        return marked.nextSetBit(from);
    }

    /** The first index from the given one on that is not marked. */
    public int nextUnmarked(int from) {
        return marked.nextClearBit(from);
    }

    public void clear() {
        marked.clear();
    }
}
