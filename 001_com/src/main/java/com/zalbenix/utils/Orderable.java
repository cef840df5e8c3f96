package com.zalbenix.utils;

/**
 * What IndexHeapSorter sorts: Comparable and SortableItem items compare through it.
 */
public interface Orderable {
    int compareTo(Orderable other);
}
