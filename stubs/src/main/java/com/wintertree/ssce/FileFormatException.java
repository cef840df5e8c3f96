// Stand-in for the Wintertree SSCE spelling engine (commercial, served by no registry): a lexicon
// file whose lines are not entries.
package com.wintertree.ssce;

public class FileFormatException extends Exception {
    public FileFormatException(String message) {
        super(message);
    }
}
