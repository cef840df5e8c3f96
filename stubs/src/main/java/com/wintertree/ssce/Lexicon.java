// Stand-in for the Wintertree SSCE spelling engine (commercial, served by no registry): a word list
// that a SpellingSession looks words up in.
package com.wintertree.ssce;

import java.util.Enumeration;

public interface Lexicon {

    /**
     * Returns the action code of the word ('i' accepted, 'e' excluded, 'A'/'a' change
     * automatically, 'C'/'c' change on confirmation) and puts its other word into other, or 0 when
     * the word is absent.
     */
    int findWord(String word, boolean caseSensitive, StringBuffer other);

    Enumeration words();
}
