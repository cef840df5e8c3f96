package com.zalbenix.utils;

/**
 * An item of a sorted list (SearchableSortedList) that orders itself against the others.
 */
public interface SortableItem extends Orderable {
    int compareTo2(SortableItem other);

    default int compareTo(Orderable other) {
        return compareTo2((SortableItem) other);
    }
}
