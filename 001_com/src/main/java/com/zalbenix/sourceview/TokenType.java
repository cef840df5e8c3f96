package com.zalbenix.sourceview;

/**
 * A kind of token that a TokenScanner reports, with the id the scanner returns for it. A family
 * of token types (CssTokenType) sets types and maxId in its static block and then creates a
 * sentinel, which keeps them in all and max for SourceStyles.
 */
public class TokenType {

    /** The style attribute under which SourceStyles stores the token type. */
    public static final Object attribute = "token";

    protected static TokenType[] types;
    protected static int maxId;

    public TokenType[] all;
    public int max;

    protected String name;
    protected int id;

    protected TokenType(String name, int id) {
        this.name = name;
        this.id = id;
        all = types;
        max = maxId;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    public int getIndex() {
        return id;
    }

    public int getStyleKey() {
        return id;
    }

    public String toString() {
        return name;
    }

    /** Punctuation of the language: tag delimiters and the like. */
    public static class Special extends TokenType {
        public Special(String name, int id) {
            super(name, id);
        }
    }

    /** Text of the language: names, values, comments. */
    public static class Data extends TokenType {
        public Data(String name, int id) {
            super(name, id);
        }
    }
}
