package com.zalbenix.utils;

import javax.swing.DefaultListModel;

/**
 * List model that keeps its elements sorted by their string form,
 * using a binary search to find the insertion point.
 */

public class SortedListModel extends DefaultListModel {
    private boolean allowDuplicates = true;
    public void setAllowDuplicates(boolean allowDuplicates) {
        this.allowDuplicates = allowDuplicates;
    }
    /**
     * Every add goes through the sorted insert, so callers cannot place an element out of order
     * this way.
     */
    public void addElement(Object element) {
        insertSorted(element);
    }
    public void insertSorted(Object element) {
        int size;
        // An empty list needs no search.
        if ((size = size()) < 1) {
            insertElementAt(element,0);
            return;
        }
        int topIndex = size-1;
        int bottomIndex = 0;
        // The first probe is the middle, e.g. size 5 gives index 2.
        int newIndex = (topIndex-bottomIndex)/2;
        int compare = 0;
        while (true) {
            compare = compare(element,elementAt(newIndex));
            if (compare < 0) {
                // i am before newIndex
                if (topIndex == newIndex) {
                    // When the range has already shrunk onto the probe, it steps past it so the
                    // loop narrows and ends.
                    topIndex = newIndex-1;
                } else {
                    topIndex = newIndex;
                }
            } else if (compare > 0) {
                // i am after newIndex
                if (bottomIndex == newIndex) {
                    bottomIndex = newIndex+1;
                } else {
                    bottomIndex = newIndex;
                }
            } else {
                if (!allowDuplicates) {
                    return;
                } else {
                    topIndex = newIndex;
                    bottomIndex = newIndex; // will end loop
                }
            }
            // let's see if range is over
            if ((bottomIndex == topIndex && topIndex == newIndex) ||
                (topIndex < bottomIndex)) {
                // If the element sorts after the last probe, it goes just after that index;
                // otherwise it goes at the probe's index.
                if (compare > 0) {
                    newIndex++; // since the bottom index is "after"
                }
                break;
            }
            newIndex = (topIndex-bottomIndex)/2 + bottomIndex;
        }

        insertElementAt(element,newIndex);
        return;
    }
    /**
     * The order is String.compareTo on toString(), so it is case-sensitive and goes by UTF-16 code
     * units.
     */
    public int compare(Object a,Object b) {
        return a.toString().compareTo(b.toString());
    }
}
