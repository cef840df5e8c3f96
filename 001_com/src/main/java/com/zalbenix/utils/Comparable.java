package com.zalbenix.utils;

/**
 * Compares this object with another one, similar to java.lang.Comparable.
 */

public interface Comparable extends Orderable {
    /**
     * Within this package, the simple name Comparable means this interface, not
     * java.lang.Comparable.
     */
    int compareTo2(Comparable theObject);

    default int compareTo(Orderable other) {
        return compareTo2((Comparable) other);
    }
}
