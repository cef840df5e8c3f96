package com.zalbenix.utils;

/**
 * Compares this object with another one, similar to java.lang.Comparable.
 */

public interface Comparable {
    /**
     * Within this package, the simple name Comparable means this interface, not
     * java.lang.Comparable.
     */
    int compareTo2(Comparable theObject);
}
