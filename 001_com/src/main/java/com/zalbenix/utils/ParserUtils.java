/*
 * Trims a string and strips one pair of matching surrounding single or double quotes.
 */
package com.zalbenix.utils;

public class ParserUtils {


    public static String withoutQuotes(String s) {
        String tempStr = s.trim();
        // A lone quote character stays, since length must exceed 1.
        if (tempStr.length() > 1 && ((tempStr.startsWith("\"") && tempStr.endsWith("\"")) ||
            (tempStr.startsWith("'") && tempStr.endsWith("'"))))
            tempStr = tempStr.substring(1, tempStr.length() - 1);

        return tempStr;
    }
}
