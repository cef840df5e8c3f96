// Stand-in for the Wintertree SSCE spelling engine (commercial, served by no registry): scores
// words by their typing distance (letters inserted, deleted, replaced or swapped).
package com.wintertree.ssce;

public class TypographicalComparator implements WordComparator {
    private boolean caseSensitive;

    public TypographicalComparator(boolean caseSensitive) {
        this.caseSensitive = caseSensitive;
    }

    public int compare(String word, String candidate) {
        if (!caseSensitive) {
            word = word.toLowerCase();
            candidate = candidate.toLowerCase();
        }
        int n = word.length(), m = candidate.length();
        if (n == 0 || m == 0)
            return (n == m) ? 100 : 0;
        // d[i][j]: edits turning the first i letters of word into the first j of candidate
        int[][] d = new int[n + 1][m + 1];
        for (int i = 0; i <= n; i++)
            d[i][0] = i;
        for (int j = 0; j <= m; j++)
            d[0][j] = j;
        for (int i = 1; i <= n; i++) {
            for (int j = 1; j <= m; j++) {
                int cost = (word.charAt(i - 1) == candidate.charAt(j - 1)) ? 0 : 1;
                d[i][j] = Math.min(Math.min(d[i - 1][j] + 1, d[i][j - 1] + 1), d[i - 1][j - 1] + cost);
                if (i > 1 && j > 1 && word.charAt(i - 1) == candidate.charAt(j - 2)
                        && word.charAt(i - 2) == candidate.charAt(j - 1))
                    d[i][j] = Math.min(d[i][j], d[i - 2][j - 2] + 1);
            }
        }
        return Math.max(0, 100 - 100 * d[n][m] / Math.max(n, m));
    }
}
