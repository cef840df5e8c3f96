package com.zalbenix.utils;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Holds a a list of ranges. A new range will either extend the last one or be
 * added to the list, depending on the location of the last added range.
 */
public class RangeList {
    Vector ranges;
    boolean merging = true;

    public RangeList() {
        ranges = new Vector();
    }

    /**
     * Merges when the new start is at most one past the last end. For example, (0,4) then (5,9)
     * gives (0,9), while (7,9) is added as a new range. The merged range takes the new end as
     * given.
     */
    public void addRange(int start, int end) {
        if(merging && ranges.size() > 0) {
            TextRange lastRange = (TextRange) ranges.lastElement();
            int dif = 666;
            if(lastRange != null) dif = start - lastRange.end;
            if(dif > 1)
                ranges.addElement(new TextRange(start, end));
            else if(dif <= 1)
                lastRange.end = end;
        } else
            ranges.addElement(new TextRange(start, end));
    }

    public Enumeration elements() {
        return ranges.elements();
    }
}
