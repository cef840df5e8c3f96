/*
 * Declares the XML token set: sixteen shared constants with ids 0 to 15. Most are Token.Special or
 * Token.Data, while keyword uses the GrammarEntry subclass. A static block lists them in the
 * inherited tokens array and sets tokenCount. A separate dummy token with id -1 is kept outside
 * that list.
 */
package com.zalbenix.sourceview.xml;

import com.zalbenix.sourceview.Token;

public class XmlToken extends Token {

    public static final Token tagStart =
	new Token.Special("Tag Start", 0);
    public static final Token tagEnd =
	new Token.Special("Tag End", 1);
    public static final Token equalSign =
	new Token.Special("Equal sign", 2);
    public static final Token piStart =
	new Token.Special("PI Start", 3);
    public static final Token piEnd =
	new Token.Special("PI End", 4);
    public static final Token keyword =
	new GrammarEntry("Keyword", 5);
    public static final Token specialTagStart =
	new Token.Special("Special Tag Start", 6);
    public static final Token specialTagEnd =
	new Token.Special("Special Tag End", 7);
           
    public static final Token pcdata =
	new Token.Data("#PCDATA", 8);
    public static final Token comment = 
	new Token.Data("COMMENT", 9);
    public static final Token identifier =
	new Token.Data("Identifier", 10);
    public static final Token attributeValue =
	new Token.Data("Attribute Value", 11);
    public static final Token entity =
	new Token.Data("Entity", 12);
    public static final Token cdata =
	new Token.Data("CDATA", 13);
    public static final Token whitespace =
	new Token.Data("WHITESPACE", 14);
    
    public static final Token error =
	new Token.Special("Error", 15);

    public static class GrammarEntry extends XmlToken {
	GrammarEntry(String name, int id) {
	    super(name, id);
	}
    }

    static {
	// The array order follows the ids, so each constant sits at the index equal to its id; for
	// example cdata, id 13, is tokens[13] and error, id 15, is the last of the sixteen.
	tokens = new Token[] {
	    tagStart, tagEnd, equalSign, piStart, piEnd, keyword,
	    specialTagStart, specialTagEnd, pcdata, comment, identifier,
	    attributeValue, entity, cdata, whitespace, error
	};
	tokenCount = tokens.length;
    }

    /**
     * Id -1 matches no index in tokens, and getDummyToken hands out this one shared instance.
     */
    static XmlToken dummyToken = new XmlToken("dummy", -1);
    public static XmlToken getDummyToken() {
	return dummyToken;
    }
    XmlToken(String name, int id) {
	super(name, id);
    }
};
