// Stand-in for the Wintertree utility classes that come with the SSCE spelling engine (commercial,
// served by no registry): sorting of word lists.
package com.wintertree.util;

import java.util.Arrays;

public class Sort {
    public static void ascending(String[] words) {
        Arrays.sort(words);
    }
}
