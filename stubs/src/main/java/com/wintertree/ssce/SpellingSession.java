// Stand-in for the Wintertree SSCE spelling engine (commercial, served by no registry): checks the
// words of a WordParser against its lexicons, in their order, and suggests close words from them.
package com.wintertree.ssce;

import java.util.Enumeration;

public class SpellingSession {
    // options, as the program sets them
    static final int CASE_SENSITIVE = 1, IGNORE_ALL_CAPS = 2, IGNORE_CAPPED = 4, IGNORE_MIXED_CASE = 8,
        IGNORE_MIXED_DIGITS = 16, IGNORE_NON_ALPHA = 32, REPORT_DOUBLED = 64, REPORT_MIXED_CASE = 128,
        REPORT_MIXED_DIGITS = 256, REPORT_UNCAPPED = 1024, SPLIT_CONTRACTED = 2048,
        SPLIT_HYPHENATED = 4096, SPLIT_WORDS = 8192, STRIP_POSSESSIVES = 16384, SUGGEST_SPLIT = 32768,
        IGNORE_DOMAIN_NAMES = 65536;
    // check results, bits the program tests
    static final int OK = 0, AUTO_CHANGE = 0x1, CONDITIONAL_CHANGE = 0x2, DOUBLED_WORD = 0x4,
        END_OF_TEXT = 0x8, MISSPELLED = 0x10, MIXED_CASE = 0x20, MIXED_DIGITS = 0x40, UNCAPPED = 0x80;
    private static final int SUGGESTION_SCORE = 50;

    private Lexicon[] lexicons;
    private int options;

    public Lexicon[] getLexicons() {
        return lexicons;
    }

    public void setLexicons(Lexicon[] lexicons) {
        this.lexicons = lexicons;
    }

    public void setOption(int option, boolean on) {
        options = on ? (options | option) : (options & ~option);
    }

    public boolean getOption(int option) {
        return (options & option) == option;
    }

    /** "John's" gives "John", "boys'" gives "boys". */
    public static String stripPossessives(String word) {
        String w = word.replace('\u2019', '\'');
        if (w.endsWith("'s") || w.endsWith("'S"))
            return word.substring(0, word.length() - 2);
        if (w.endsWith("s'"))
            return word.substring(0, word.length() - 1);
        return word;
    }

    /**
     * Checks the words of parser from its current word on, and stops on the first word with a
     * problem, returning its result bits with the word to put instead in replacement; returns
     * END_OF_TEXT when every word passed.
     */
    public int check(WordParser parser, StringBuffer replacement) {
        while (parser.hasMoreElements()) {
            replacement.setLength(0);
            if (getOption(REPORT_DOUBLED) && parser.isDoubledWord(getOption(CASE_SENSITIVE)))
                return DOUBLED_WORD;
            int result = checkWord(parser.getWord(), replacement);
            if (result != OK)
                return result;
            parser.nextWord();
        }
        return END_OF_TEXT;
    }

    int checkWord(String word, StringBuffer replacement) {
        String w = getOption(STRIP_POSSESSIVES) ? stripPossessives(word) : word;
        boolean letters = false, digits = false, upper = false, lowerAfterFirst = false, upperAfterFirst = false;
        for (int i = 0; i < w.length(); i++) {
            char c = w.charAt(i);
            letters |= Character.isLetter(c);
            digits |= Character.isDigit(c);
            if (i == 0)
                upper = Character.isUpperCase(c);
            else if (Character.isLowerCase(c))
                lowerAfterFirst = true;
            else if (Character.isUpperCase(c))
                upperAfterFirst = true;
        }
        if (!letters)
            return getOption(IGNORE_NON_ALPHA) ? OK : lookUp(w, replacement);
        if (digits && getOption(IGNORE_MIXED_DIGITS))
            return OK;
        if (digits && getOption(REPORT_MIXED_DIGITS))
            return MIXED_DIGITS;
        if (upper && !lowerAfterFirst && w.length() > 1 && getOption(IGNORE_ALL_CAPS))
            return OK;
        if (upper && !upperAfterFirst && getOption(IGNORE_CAPPED))
            return OK;
        if (lowerAfterFirst && upperAfterFirst && getOption(IGNORE_MIXED_CASE))
            return OK;
        if (lowerAfterFirst && upperAfterFirst && getOption(REPORT_MIXED_CASE))
            return MIXED_CASE;
        if (getOption(IGNORE_DOMAIN_NAMES) && (w.indexOf('@') > 0 || w.matches(".*\\w\\.\\w.*")))
            return OK;
        int result = lookUp(w, replacement);
        if (result == MISSPELLED && getOption(SPLIT_HYPHENATED) && w.indexOf('-') > 0)
            result = checkParts(w.split("-"));
        if (result == MISSPELLED && getOption(SPLIT_CONTRACTED) && w.indexOf('\'') > 0)
            result = checkParts(w.split("'"));
        if (result == MISSPELLED && getOption(SPLIT_WORDS) && splitPoint(w) > 0)
            result = OK;
        return result;
    }

    private int checkParts(String[] parts) {
        for (int i = 0; i < parts.length; i++) {
            if (parts[i].length() > 0 && checkWord(parts[i], new StringBuffer()) != OK)
                return MISSPELLED;
        }
        return OK;
    }

    /** Where w splits into two accepted words, or -1. */
    private int splitPoint(String w) {
        for (int i = 1; i < w.length(); i++) {
            if (lookUp(w.substring(0, i), new StringBuffer()) == OK && lookUp(w.substring(i), new StringBuffer()) == OK)
                return i;
        }
        return -1;
    }

    private int lookUp(String w, StringBuffer replacement) {
        int code = find(w, true, replacement);
        // a capitalised or all-capitals word also matches its capitalised or lower-case entry
        if (code == 0 && w.length() > 0 && Character.isUpperCase(w.charAt(0)))
            code = find(w.substring(0, 1) + w.substring(1).toLowerCase(), true, replacement);
        if (code == 0 && w.length() > 0 && Character.isUpperCase(w.charAt(0)))
            code = find(w.toLowerCase(), true, replacement);
        if (code == 0 && !getOption(CASE_SENSITIVE))
            code = find(w, false, replacement);
        if (code == 0 && getOption(REPORT_UNCAPPED) && find(w, false, replacement) != 0) {
            replacement.setLength(0);
            replacement.append(Character.toUpperCase(w.charAt(0))).append(w.substring(1));
            return UNCAPPED;
        }
        switch (code) {
        case 'i':
            return OK;
        case 'A':
        case 'a':
            return AUTO_CHANGE;
        case 'C':
        case 'c':
            return CONDITIONAL_CHANGE;
        default:
            replacement.setLength(0);
            return MISSPELLED;
        }
    }

    private int find(String w, boolean caseSensitive, StringBuffer other) {
        for (int i = 0; lexicons != null && i < lexicons.length; i++) {
            int code = lexicons[i].findWord(w, caseSensitive, other);
            if (code != 0)
                return code;
        }
        return 0;
    }

    /**
     * Adds to suggestions at most depth accepted words of the lexicons that comparator finds close
     * to word, and with SUGGEST_SPLIT the two words it splits into.
     */
    public void suggest(String word, int depth, WordComparator comparator, SuggestionSet suggestions) {
        SuggestionSet found = new SuggestionSet(depth);
        for (int i = 0; lexicons != null && i < lexicons.length; i++) {
            for (Enumeration e = lexicons[i].words(); e.hasMoreElements();) {
                String candidate = (String) e.nextElement();
                int score = comparator.compare(word, candidate);
                if (score >= SUGGESTION_SCORE && lexicons[i].findWord(candidate, true, null) != 'e')
                    found.add(candidate, score);
            }
        }
        int split = getOption(SUGGEST_SPLIT) ? splitPoint(word) : -1;
        if (split > 0)
            found.add(word.substring(0, split) + " " + word.substring(split), 100);
        for (int i = 0; i < found.size(); i++)
            suggestions.add(found.wordAt(i), 100 - i);
    }
}
