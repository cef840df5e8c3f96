/*
 * Holds one reported misspelling: the word, its start and end offsets, a leading whitespace count
 * and an error kind, plus two comparators that order errors by start offset. The location
 * comparator treats an error as equal to another when its start falls inside the other's span,
 * while the spelling comparator treats two errors as equal only when their spans are identical.
 */
package com.zalbenix.text.spellingchecker;

import com.zalbenix.utils.ObjectComparator;

public class SpellingError {

    public String word;
    public int start;
    public int end;
    public int leadingWhitespace;

    /**
     * Set once in the constructor and exposed only through getErrorType, unlike the public
     * position fields.
     */
    protected int errorType;
    
    public SpellingError(String word, int pos0, int pos1, 
                         int leadingWhitespace, int errorType) {

        this.start = pos0;
        this.end = pos1;
        this.leadingWhitespace = leadingWhitespace;
        this.word = word;
        this.errorType = errorType;
    }

    public String getWord() {
        return word;
    }

    public int getErrorType() {
        return errorType;
    }

    public String toString() {
        return "SpellingError word="+word 
            +", p0="+start+", p1="+end
            + ", leadingWhitespace="+leadingWhitespace;
    }

    //-------------------------------------------------------------------
    //                Simple stuff
    //-------------------------------------------------------------------

    public static SpellingError EMPTY = new SpellingError(null, -1, 0, 0, 0);


    //-------------------------------------------------------------------
    //                Comparison
    //-------------------------------------------------------------------

    /**
     * Uses the p0 and p1 fields
     */
    public static class LocationSpellingErrorComparator implements ObjectComparator {
        public int compare(Object a, Object b) {
            SpellingError se1 = (SpellingError) a;
            SpellingError se2 = (SpellingError) b;
         
            // The check is inclusive at both ends: if se2 spans 10 to 15, an se1 starting at 10,
            // 12 or 15 compares equal, and se1's end is never consulted.
            if (se2.start <= se1.start && se1.start <= se2.end) {
                return 0;
            }
            if (se1.start > se2.start) {
                return 1;
            } else
                return -1;
        }
    }

    public static LocationSpellingErrorComparator locationComparator = new LocationSpellingErrorComparator();


    /**
     * Uses the p0 and p1 fields
     */
    public static class SpellingErrorComparator implements ObjectComparator {
        public int compare(Object a, Object b) {
            SpellingError se1 = (SpellingError) a;
            SpellingError se2 = (SpellingError) b;
         
            // Equality needs both offsets to match; otherwise only start decides, so two errors
            // with the same start but different ends compare as -1 in either argument order.
            if (se1.start == se2.start && se1.end == se2.end) {
                return 0;
            }
            if (se1.start > se2.start) {
                return 1;
            } else
                return -1;
        }
    }

    public static SpellingErrorComparator spellingComparator = new SpellingErrorComparator();
}
