// Stand-in for the Wintertree SSCE spelling engine (commercial, served by no registry): a change
// that could not be written to the lexicon.
package com.wintertree.ssce;

public class LexiconUpdateException extends Exception {
    public LexiconUpdateException(String message) {
        super(message);
    }
}
