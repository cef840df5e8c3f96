/*
 * Mutable holder of start, end and whitespace ints. toString prints all three as wb: s=, e=, ws=.
 */
package com.zalbenix.text;

public class WhitespaceBounds {

    public int start;
    public int end;

    public int whitespace;




    ////// Methods



    public String toString() {
        return "wb: s=" + start + ", e=" + end + ", ws=" + whitespace;
    }
}
