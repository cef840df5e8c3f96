// Stand-in for the Wintertree SSCE spelling engine (commercial, served by no registry): a lexicon
// whose words can be added and deleted.
package com.wintertree.ssce;

public interface EditableLexicon extends Lexicon {

    void addWord(String word) throws LexiconUpdateException;

    void addWord(String word, int action, String otherWord) throws LexiconUpdateException;

    void deleteWord(String word) throws LexiconUpdateException;

    int size();
}
