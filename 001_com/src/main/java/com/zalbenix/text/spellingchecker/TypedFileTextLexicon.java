package com.zalbenix.text.spellingchecker;

import com.wintertree.ssce.FileFormatException;
import com.wintertree.ssce.FileTextLexicon;
import com.wintertree.ssce.LexiconUpdateException;

import java.io.IOException;

/**
 * FileTextLexicon that records whether it is a main or a user lexicon
 */
public class TypedFileTextLexicon extends FileTextLexicon {

    /**
     * 0 marks a main lexicon and 1 a user lexicon; installLexicons and getUserLexicons group
     * lexicons by this value.
     */
    int lexiconType = 0;

    public TypedFileTextLexicon(String name, int lexiconType)
        throws IOException, FileFormatException, LexiconUpdateException {
        super(name);
        this.lexiconType = lexiconType;
    }

    /**
     * @returns 0 for main, 1 for user
     */
    public int getLexiconType() {
        return lexiconType;
    }
}
