/*
 * Keeps strings in a Vector ordered by String.compareTo. insertSorted places each string by binary
 * search, and indexOf, remove and contains find entries the same way, so the order must hold for
 * lookups to work.
 */
package com.zalbenix.utils;

import java.util.Enumeration;
import java.util.Vector;

public class SortedStringList {

    Vector items = new Vector();

    public SortedStringList() {
        super();
    }

    public SortedStringList(String[] strings) {
        this();
        for (int i = 0; i < strings.length; i++)
            insertSorted(strings[i]);
    }

    /**
     * Returns the live Vector; any change made through it must keep the order.
     */
    public final Vector getItems() {
        return items;
    }

    public int insertSorted(String str) {
        int loc = findInsertIndex(str, 0, items.size());
        items.insertElementAt(str, loc);
        return loc;
    }

    public void remove(String str) {
        int c = indexOf(str);
        if (c >= 0) items.removeElementAt(c);
    }

    public int indexOf(String str) {
        int e = binarySearch(str);
        return (e == items.size() ? -1 : e);
    }

    public String get(int location) throws ArrayIndexOutOfBoundsException {
        return (String) items.elementAt(location);
    }

    public Enumeration elements() {
        return items.elements();
    }

    public int size() {
        return items.size();
    }

    public void clear() {
        items.removeAllElements();
    }

    /**
     * Finds the index after all elements not greater than str, so duplicates go after equal
     * entries. For example, inserting c into [a,c,c,d]: median 2 moves begin to 3, then median 3
     * moves end to 3, giving 3.
     */
    protected int findInsertIndex(String str, int irbegin, int irend) {
        if (irbegin == items.size()) return irend;

        if (irbegin < irend) {
            int median = irbegin + (irend - irbegin) / 2;

            if (str.compareTo((String) items.elementAt(median)) >= 0)
                irbegin = median + 1;
            else
                irend = median;

            return findInsertIndex(str, irbegin, irend);
        }

        return irbegin;
    }

    /**
     * Returns some index holding str, not necessarily the first of several duplicates, or -1 when
     * str is absent; indexOf passes that -1 on.
     */
    protected int binarySearch(String str) {
        int irbegin = 0;
        int irend = items.size() - 1;

        while (irbegin <= irend) {
            int idx = (irbegin + irend) / 2;
            int compResult = str.compareTo((String) items.elementAt(idx));

            if (compResult > 0) {
                irbegin = idx + 1;
            } else if (compResult < 0) {
                irend = idx - 1;
            } else
                return idx;
        }

        return (-1);
    }

    public boolean contains(String str) {
        return (indexOf(str) != -1);
    }
}
