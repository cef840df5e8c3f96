package com.zalbenix.sourceview;

/**
 * A token type of a family that lists its members in tokens and counts them in tokenCount
 * (XmlToken); a token created after them keeps them in all and max.
 */
public class Token extends TokenType {

    protected static Token[] tokens;
    protected static int tokenCount;

    protected Token(String name, int id) {
        super(name, id);
        all = tokens;
        max = tokenCount - 1;
    }

    public static class Special extends Token {
        public Special(String name, int id) {
            super(name, id);
        }
    }

    public static class Data extends Token {
        public Data(String name, int id) {
            super(name, id);
        }
    }
}
