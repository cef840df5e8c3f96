package com.zalbenix.text.spellingchecker;

import com.wintertree.ssce.FileTextLexicon;

/**
 * The spell checker of a document, as its dictionary dialogs see it.
 */
public interface SpellChecker {

    /**
     * The user dictionaries the checker reads, which the user may edit.
     */
    FileTextLexicon[] getUserDictionary();
}
