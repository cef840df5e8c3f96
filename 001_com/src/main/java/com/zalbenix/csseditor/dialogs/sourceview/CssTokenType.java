package com.zalbenix.csseditor.dialogs.sourceview;

import com.zalbenix.sourceview.TokenType;

/**
 * CSS token types.
 */
public class CssTokenType extends TokenType {
    
    static CssTokenType sentinel;
    
    public static CssTokenType getSentinel() {
        return sentinel;
    }

    CssTokenType(String name, int id) {
        super(name, id);
    }

    /**
     * Ids must match the numbers CssScanner.getToken() returns and the positions in types below.
     */
    public static final TokenType TAG_START = new Special("Tag Start", 0);

	/** Used for the end of a block */
    public static final TokenType TAG_END = new Special("Tag End", 1);
   
	/** Used for text without a more specific type */
    public static final TokenType DATA = new Data("DATA", 2);
	
	/** Used for selectors */
	public static final TokenType IDENTIFIER = new Data("IDENTIFIER", 3);
	
	/** Used for comments */
	public static final TokenType COMMENT = new Data("COMMENT", 4);
    
    /** Used for property names */
    public static final TokenType PROPERTY = new Data("PROPERTY", 5);
    
    /** Used for property values and the rest of at-rules */
    public static final TokenType PROPERTY_VALUE = new Data("PROPERTY_VALUE", 6);
    
    /** Used for at-keywords such as @import and @charset */
    public static final TokenType KEYWORD = new Data("KEYWORD", 7);
    
    /** Used to show errors */
    public static final TokenType ERROR = new Data("ERROR", 8);

    static {
        // This block runs after the constants above are created, so the array holds no nulls.
        // types and maxId are inherited static fields, set here for the CSS tokens.
        types = new TokenType[] {
            TAG_START, TAG_END, DATA, IDENTIFIER, COMMENT, 
            PROPERTY, PROPERTY_VALUE, KEYWORD, ERROR
        };
        // The highest id in types.
        maxId = 8;
        // Id -1 lies outside the real token ids; CssSourceContext passes this sentinel to
        // SourceStyles.
        sentinel = new CssTokenType("dummy", -1);
    }
}
