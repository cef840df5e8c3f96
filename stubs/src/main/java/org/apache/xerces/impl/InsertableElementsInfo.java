/*
 * Stand-in: an addition to Xerces 2.4 that no registry serves. Question and answer of
 * ContentStates.whatCanGoHere: which children the content model can take at one place.
 */
package org.apache.xerces.impl;

import org.apache.xerces.xni.QName;

public class InsertableElementsInfo {
    /** The slot of curChildren that each candidate fills (the caller leaves room for it). */
    public int insertAt;
    public QName[] curChildren;
    public int childCount;

    /** Every name the content model takes; text is the QName whose parts are all null. */
    public QName[] possibleChildren;
    /** Per candidate: the content is valid with it (fully valid asked) or valid up to it. */
    public boolean[] results;
    public int resultsCount;
}
