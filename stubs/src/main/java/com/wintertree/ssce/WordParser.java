// Stand-in for the Wintertree SSCE spelling engine (commercial, served by no registry): the words
// of a text, one at a time, as a SpellingSession checks them.
package com.wintertree.ssce;

import java.util.NoSuchElementException;

public interface WordParser {

    boolean hasMoreElements();

    /** The current word. */
    String getWord() throws NoSuchElementException;

    /** Returns the current word and moves to the next. */
    String nextWord() throws NoSuchElementException;

    /** Whether the current word repeats the one before it. */
    boolean isDoubledWord(boolean caseSensitive) throws NoSuchElementException;

    int getCursor();

    void setCursor(int index) throws StringIndexOutOfBoundsException;

    void replaceWord(String replacement) throws NoSuchElementException;

    int deleteWord(StringBuffer deleted) throws NoSuchElementException;

    void highlightWord();
}
