package com.zalbenix.utils;

import java.util.Hashtable;

/**
 * A Hashtable in which you can retrieve the key for a given value.  This works
 * by also putting the value as key and the key as value - so you can potentially
 * put out a value by the key it is stored as another value.
 *
 */
public class BidirectionalHashtable extends Hashtable {

    /**
     * Store the pair in both directions
     */
    public synchronized Object put(Object key, Object value) {
        // The reverse mapping goes in first so the value returned is the previous value for key,
        // not for value.
        super.put(value, key);
        return super.put(key, value);
    }

    /**
     * Given a key or a value, remove both entries
     */
    public synchronized Object remove(Object key) {
        Object value = super.remove(key);
        if (value != null) {
            super.remove(value);
        }
        return value;
    }
}
