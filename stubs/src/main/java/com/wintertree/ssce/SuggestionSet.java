// Stand-in for the Wintertree SSCE spelling engine (commercial, served by no registry): the best
// scored suggestions for a word, best first.
package com.wintertree.ssce;

import java.util.Vector;

public class SuggestionSet {
    private int capacity;
    private Vector words = new Vector();
    private Vector scores = new Vector();

    public SuggestionSet(int capacity) {
        this.capacity = capacity;
    }

    /** Keeps word when it is among the best capacity words seen; a word already held is kept once. */
    public void add(String word, int score) {
        for (int i = 0; i < words.size(); i++) {
            if (((String) words.elementAt(i)).equalsIgnoreCase(word))
                return;
        }
        int at = 0;
        while (at < scores.size() && ((Integer) scores.elementAt(at)).intValue() >= score)
            at++;
        if (at >= capacity)
            return;
        words.insertElementAt(word, at);
        scores.insertElementAt(Integer.valueOf(score), at);
        if (words.size() > capacity) {
            words.setSize(capacity);
            scores.setSize(capacity);
        }
    }

    public int size() {
        return words.size();
    }

    public String wordAt(int i) {
        return (String) words.elementAt(i);
    }
}
