/*
 * setPattern and setSource set what to find and where. Each search call rebuilds the skip tables
 * through prepare only when the pattern changed, then scans with them. search and searchIgnoreCase
 * use text, then textChars, then source, whichever is non-null first, and setSource clears the
 * other two. Every scan method returns the match start or -1.
 */
package com.zalbenix.utils;

/**
 * Skip-table based substring search over a string, a char array or a source.
 * A direction of 1 searches forward, 0 searches backward.
 */
public class StringSearcher {
    private String pattern;
    private String lastPattern;
    private char[] patternChars;
    private String text;
    private char[] textChars;
    private CharArraySegment source;
    /**
     * Both tables have 256 entries indexed by the low byte of a char, so chars that share that
     * byte share a shift; sharing can only make a shift shorter.
     */
    private int[] backwardSkip;
    private int[] forwardSkip;

    public void setSource(CharArraySegment source) {
        if (source == null)
            throw new NullPointerException();

        this.source = source;
        textChars = null;
        text = null;
    }

    /**
     * Only stores the pattern; the next search rebuilds the tables.
     */
    public void setPattern(String pattern) {
        if (pattern == null)
            throw new NullPointerException();

        this.pattern = pattern;
    }

    // builds the skip tables, only when the pattern changed
    private final void prepare() {
        if (pattern.equals(lastPattern))
            return;

        int plen = pattern.length();

        patternChars = pattern.toCharArray();

        if (backwardSkip == null)
            backwardSkip = new int[256];
        if (forwardSkip == null)
            forwardSkip = new int[256];

        // A char absent from the pattern shifts the window by the full pattern length.
        for (int i = 0; i < 256; i++) {
            backwardSkip[i] = plen;
            forwardSkip[i] = plen;
        }

        // The backward shift is the leftmost index, ignoring index 0, where the char occurs, so it
        // is at least 1. For abcab, b gives 1, c gives 2 and a gives 3.
        for (int i = plen - 1; i > 0; i--)
            backwardSkip[(patternChars[i]) & 0xFF] = i;

        // The forward shift is the distance from the rightmost occurrence, ignoring the last char,
        // to the end. For abcab, a gives 1, c gives 2, and b gives 3 because its final b is
        // excluded.
        for (int i = 0; i < plen - 1; i++)
            forwardSkip[(patternChars[i]) & 0xFF] = plen - i - 1;

        lastPattern = pattern;
    }

    public final int search(int offset, int dir) {
        if (text != null) {
            return searchText(offset, dir);
        } else if (textChars != null) {
            return searchChars(offset, dir);
        } else {
            return searchSource(offset, dir);
        }
    }

    private final int searchText(int offset, int dir) {
        char ch, pc;
        int tlen = text.length();
        // Requires a non-empty pattern, because the first and last pattern chars are read
        // directly.
        int plen = pattern.length();
        int tend = 0;
        int i, k, j;

        prepare();

        if (dir == 1) {
            tend = plen - 1;
            pc = patternChars[plen - 1];

            // j indexes the text char under the last pattern char, so the first window starts at
            // offset. After each window, the scan shifts by the table entry for that text char,
            // whether or not it matched.
            for (j = tend + offset; j < tlen;
                 j += forwardSkip[ch & 0xFF]) {
                ch = text.charAt(j);

                if (ch == pc) {
                    // Compares the remaining chars right to left; i dropping below 0 means every
                    // char matched.
                    for (k = j - 1, i = plen - 2; i >= 0; i--) {
                        if (text.charAt(k) != patternChars[i])
                            break;
                        k--;
                    }
                    // Converts the window end back to its start.
                    if (i < 0)
                        return (j - plen + 1);
                }
            }
        } else if (dir == 0) {
            tend = 0;
            pc = patternChars[0];

            // j is the window start, chosen so the first window ends at offset. The scan finds
            // matches ending at or before offset, moving left by the entry for text[j] until j
            // falls below 0.
            for (j = tend - plen + 1 + offset; j >= 0;
                 j -= backwardSkip[ch & 0xFF]) {
                ch = text.charAt(j);
                if (ch == pc) {
                    // Compares left to right from the second pattern char.
                    for (k = j + 1, i = 1; i < plen; i++) {
                        if (text.charAt(k) != patternChars[i])
                            break;
                        k++;
                    }
                    if (i >= plen)
                        return j;
                }
            }
        }

        // Reached when the scan leaves the text bounds, or at once when dir is neither 0 nor 1.
        return -1;
    }

    /**
     * Same scan as searchText over the char array, bounded by its length.
     */
    private final int searchChars(int offset, int dir) {
        char ch, pc;
        int tlen = textChars.length;
        int plen = pattern.length();
        int tend = 0;
        int i, k, j;

        prepare();

        if (dir == 1) {
            tend = plen - 1;
            pc = patternChars[plen - 1];

            for (j = tend + offset; j < tlen;
                 j += forwardSkip[ch & 0xFF]) {
                ch = textChars[j];

                if (ch == pc) {
                    for (k = j - 1, i = plen - 2; i >= 0; i--) {
                        if (textChars[k] != patternChars[i])
                            break;
                        k--;
                    }
                    if (i < 0)
                        return (j - plen + 1);
                }
            }
        } else if (dir == 0) {
            pc = patternChars[0];

            for (j = -plen + 1 + offset; j >= 0;
                 j -= backwardSkip[ch & 0xFF]) {
                ch = textChars[j];
                if (ch == pc) {
                    for (k = j + 1, i = 1; i < plen; i++) {
                        if (textChars[k] != patternChars[i])
                            break;
                        k++;
                    }
                    if (i >= plen)
                        return j;
                }
            }
        }

        return -1;
    }

    /**
     * Same scan over source, bounded by its glyph count and read through charAtIndex.
     */
    private final int searchSource(int offset, int dir) {
        char ch, pc;
        int tlen = source.getGlyphCount();
        int plen = pattern.length();
        int tend = 0;
        int i, k, j;

        prepare();

        if (dir == 1) {
            tend = plen - 1;
            pc = patternChars[plen - 1];

            for (j = tend + offset; j < tlen;
                 j += forwardSkip[ch & 0xFF]) {
                ch = source.charAtIndex(j);

                if (ch == pc) {
                    for (k = j - 1, i = plen - 2; i >= 0; i--) {
                        if (source.charAtIndex(k) != patternChars[i])
                            break;
                        k--;
                    }
                    if (i < 0)
                        return (j - plen + 1);
                }
            }
        } else if (dir == 0) {
            pc = patternChars[0];

            for (j = -plen + 1 + offset; j >= 0;
                 j -= backwardSkip[ch & 0xFF]) {
                ch = source.charAtIndex(j);
                if (ch == pc) {
                    for (k = j + 1, i = 1; i < plen; i++) {
                        if (source.charAtIndex(k) != patternChars[i])
                            break;
                        k++;
                    }
                    if (i >= plen)
                        return j;
                }
            }
        }

        return -1;
    }

    /**
     * Lowers only the text chars. Pattern chars are compared as stored, so a letter in the pattern
     * matches case-insensitively only if it is written in lower case. Shifts use the lowered text
     * char.
     */
    public final int searchIgnoreCase(int offset, int dir) {
        if (text != null) {
            return searchTextIgnoreCase(offset, dir);
        } else if (textChars != null) {
            return searchCharsIgnoreCase(offset, dir);
        } else {
            return searchSourceIgnoreCase(offset, dir);
        }
    }

    private final int searchTextIgnoreCase(int offset, int dir) {
        char ch, pc;
        int tlen = text.length();
        int plen = pattern.length();
        int tend = 0;
        int i, k, j;

        prepare();

        if (dir == 1) {
            tend = plen - 1;
            pc = patternChars[plen - 1];

            for (j = tend + offset; j < tlen;
                 j += forwardSkip[ch & 0xFF]) {
                ch = Character.toLowerCase(text.charAt(j));

                if (ch == pc) {
                    for (k = j - 1, i = plen - 2; i >= 0; i--) {
                        if (Character.toLowerCase(text.charAt(k))
                                != patternChars[i])
                            break;
                        k--;
                    }
                    if (i < 0)
                        return (j - plen + 1);
                }
            }
        } else if (dir == 0) {
            tend = 0;
            pc = patternChars[0];

            for (j = tend - plen + 1 + offset; j >= 0;
                 j -= backwardSkip[ch & 0xFF]) {
                ch = Character.toLowerCase(text.charAt(j));
                if (ch == pc) {
                    for (k = j + 1, i = 1; i < plen; i++) {
                        if (Character.toLowerCase(text.charAt(k))
                                != patternChars[i])
                            break;
                        k++;
                    }
                    if (i >= plen)
                        return j;
                }
            }
        }

        return -1;
    }

    /**
     * Same scan as searchChars, with each text char lowered first.
     */
    private final int searchCharsIgnoreCase(int offset, int dir) {
        char ch, pc;
        int tlen = textChars.length;
        int plen = pattern.length();
        int tend = 0;
        int i, k, j;

        prepare();

        if (dir == 1) {
            tend = plen - 1;
            pc = patternChars[plen - 1];

            for (j = tend + offset; j < tlen;
                 j += forwardSkip[ch & 0xFF]) {
                ch = Character.toLowerCase(textChars[j]);

                if (ch == pc) {
                    for (k = j - 1, i = plen - 2; i >= 0; i--) {
                        if (Character.toLowerCase(textChars[k])
                                != patternChars[i])
                            break;
                        k--;
                    }
                    if (i < 0)
                        return (j - plen + 1);
                }
            }
        } else if (dir == 0) {
            pc = patternChars[0];

            for (j = -plen + 1 + offset; j >= 0;
                 j -= backwardSkip[ch & 0xFF]) {
                ch = Character.toLowerCase(textChars[j]);
                if (ch == pc) {
                    for (k = j + 1, i = 1; i < plen; i++) {
                        if (Character.toLowerCase(textChars[k])
                                != patternChars[i])
                            break;
                        k++;
                    }
                    if (i >= plen)
                        return j;
                }
            }
        }

        return -1;
    }

    /**
     * Same scan as searchSource, with each text char lowered first.
     */
    private final int searchSourceIgnoreCase(int offset, int dir) {
        char ch, pc;
        int tlen = source.getGlyphCount();
        int plen = pattern.length();
        int tend = 0;
        int i, k, j;

        prepare();

        if (dir == 1) {
            tend = plen - 1;
            pc = patternChars[plen - 1];

            for (j = tend + offset; j < tlen;
                 j += forwardSkip[ch & 0xFF]) {
                ch = Character.toLowerCase(source.charAtIndex(j));

                if (ch == pc) {
                    for (k = j - 1, i = plen - 2; i >= 0; i--) {
                        if (Character.toLowerCase(source.charAtIndex(k))
                                != patternChars[i])
                            break;
                        k--;
                    }
                    if (i < 0)
                        return (j - plen + 1);
                }
            }
        } else if (dir == 0) {
            pc = patternChars[0];

            for (j = -plen + 1 + offset; j >= 0;
                 j -= backwardSkip[ch & 0xFF]) {
                ch = Character.toLowerCase(source.charAtIndex(j));
                if (ch == pc) {
                    for (k = j + 1, i = 1; i < plen; i++) {
                        if (Character.toLowerCase(source.charAtIndex(k))
                                != patternChars[i])
                            break;
                        k++;
                    }
                    if (i >= plen)
                        return j;
                }
            }
        }

        return -1;
    }
}
