/*
 * Callback that receives each misspelled word with its start and end offsets, word type and error
 * kind.
 */
package com.zalbenix.text.spellingchecker;

public interface SpellErrorListener {
    public void reportError(String word, int start, int end, 
                            int wordType, int kind);
}
