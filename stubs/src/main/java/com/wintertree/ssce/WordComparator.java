// Stand-in for the Wintertree SSCE spelling engine (commercial, served by no registry): scores how
// close a candidate word is to a misspelt one.
package com.wintertree.ssce;

public interface WordComparator {

    /** Returns 100 for equal words, less the more they differ, down to 0. */
    int compare(String word, String candidate);
}
