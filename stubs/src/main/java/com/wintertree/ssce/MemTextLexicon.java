// Stand-in for the Wintertree SSCE spelling engine (commercial, served by no registry): a word list
// kept in memory only, for the words ignored or changed during a session.
package com.wintertree.ssce;

public class MemTextLexicon extends WordListLexicon {
}
