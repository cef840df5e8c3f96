// Stand-in for the Wintertree SSCE spelling engine (commercial, served by no registry): the word
// list the lexicons share. A list has one entry a line: a word alone is accepted; "word<TAB>code"
// or "word<TAB>code<TAB>other word" gives the word an action code (see Lexicon.findWord).
package com.wintertree.ssce;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

public abstract class WordListLexicon implements EditableLexicon {
    private static final String CODES = "ieAaCc";

    /** word -> {code, other word} */
    private Map entries = new LinkedHashMap();
    /** lower-case word -> word, for look-ups that ignore case */
    private Map folded = new Hashtable();

    protected void read(InputStream in) throws IOException, FileFormatException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.trim().length() == 0)
                    continue;
                String[] parts = line.trim().split("\t");
                int code = (parts.length > 1) ? parts[1].charAt(0) : 'i';
                if (parts.length > 3 || (parts.length > 1 && (parts[1].length() != 1 || CODES.indexOf(code) < 0)))
                    throw new FileFormatException("Not a lexicon entry: " + line);
                put(parts[0], code, (parts.length > 2) ? parts[2] : "");
            }
        } finally {
            reader.close();
        }
    }

    protected void write(Writer out) throws IOException {
        for (Enumeration e = words(); e.hasMoreElements();) {
            String word = (String) e.nextElement();
            Object[] entry = (Object[]) entries.get(word);
            out.write(word);
            if (((Integer) entry[0]).intValue() != 'i')
                out.write("\t" + (char) ((Integer) entry[0]).intValue() + "\t" + entry[1]);
            out.write("\n");
        }
        out.close();
    }

    private void put(String word, int code, String other) {
        entries.put(word, new Object[] {Integer.valueOf(code), other});
        folded.put(word.toLowerCase(), word);
    }

    /** Called after every change; lexicons kept in a file write it here. */
    protected void changed() throws LexiconUpdateException {
    }

    public int findWord(String word, boolean caseSensitive, StringBuffer other) {
        Object[] entry = (Object[]) entries.get(word);
        if (entry == null && !caseSensitive) {
            Object stored = folded.get(word.toLowerCase());
            entry = (stored == null) ? null : (Object[]) entries.get(stored);
        }
        if (entry == null)
            return 0;
        if (other != null) {
            other.setLength(0);
            other.append(entry[1]);
        }
        return ((Integer) entry[0]).intValue();
    }

    public Enumeration words() {
        return new Vector(entries.keySet()).elements();
    }

    public int size() {
        return entries.size();
    }

    public void addWord(String word) throws LexiconUpdateException {
        addWord(word, 'i', "");
    }

    public void addWord(String word, int action, String otherWord) throws LexiconUpdateException {
        if (word == null || word.length() == 0 || CODES.indexOf(action) < 0)
            throw new LexiconUpdateException("Cannot add '" + word + "' with action " + action);
        put(word, action, (otherWord == null) ? "" : otherWord);
        changed();
    }

    public void deleteWord(String word) throws LexiconUpdateException {
        if (entries.remove(word) == null)
            throw new LexiconUpdateException("'" + word + "' is not in the lexicon");
        folded.remove(word.toLowerCase());
        for (Enumeration e = words(); e.hasMoreElements();) {
            String w = (String) e.nextElement();
            if (w.equalsIgnoreCase(word))
                folded.put(w.toLowerCase(), w);
        }
        changed();
    }
}
