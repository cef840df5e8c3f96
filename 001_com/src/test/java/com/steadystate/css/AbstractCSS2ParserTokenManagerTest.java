/*
 * Runs the token manager alone on short inputs and writes each token as its kind and image, so one
 * expected list pins both the kind numbers and the image text. Covers dimensions and units,
 * at-keywords, url( bodies and strings, symbols and names, and comments, which are not returned as
 * tokens but hang off the next token as special tokens.
 */
package com.steadystate.css;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The token kinds the parser's tables expect, as "kind:image", white space left out. */
public class AbstractCSS2ParserTokenManagerTest {

	private static AbstractCSS2ParserTokenManager manager(String css) {
		return new AbstractCSS2ParserTokenManager(new SimpleCharStream(new StringReader(css), 1, 1));
	}

	private static List<String> tokens(String css) {
		AbstractCSS2ParserTokenManager manager = manager(css);
		List<String> tokens = new ArrayList<String>();
		// The loop ends at kind 0, the kind of the end-of-input token, and skips kind 1, the kind
		// the space after x produces in the comment test.
		for (Token token = manager.getNextToken(); token.kind != 0; token = manager.getNextToken()) {
			if (token.kind != 1) {
				tokens.add(token.kind + ":" + token.image);
			}
		}
		return tokens;
	}

	@Test
	public void numbersGiveTheirUnitAsKindAndOnlyTheNumberAsImage() {
		// For 3zz only the number comes as image and no token follows for the letters; in 7.x the
		// dot is not part of the number, so 7, the dot and x come separately.
		assertEquals(Arrays.asList("46:1", "47:2", "48:3", "49:4", "50:5", "51:6", "52:7", "53:8", "54:9", "55:10",
				"56:11", "57:12", "58:13", "59:14", "60:15", "61:3", "62:50", "63:.5", "63:7", "15:.", "68:x"),
				tokens("1em 2EX 3px 4cm 5mm 6in 7pt 8pc 9deg 10rad 11grad 12ms 13s 14Hz 15kHz 3zz 50% .5 7.x"));
	}

	@Test
	public void atKeywordsIgnoreCaseAndUnknownAtRulesAreOneToken() {
		// At-keywords match in any case; an unknown at-rule is one token through its semicolon or
		// through its whole block, nested braces included, while @q inside braces stops before the
		// closing brace.
		assertEquals(Arrays.asList("38:@import", "39:@NAMESPACE", "40:@page", "41:@Media", "42:@font-face", "43:@charset",
				"10:@foo bar;", "11:@baz { a { b: c } }", "68:x", "12:{", "10:@q ", "13:}"),
				tokens("@import @NAMESPACE @page @Media @font-face @charset @foo bar; @baz { a { b: c } } x { @q }"));
	}

	@Test
	public void afterUrlComesABodyOrAStringWithoutQuotesUpToTheParenthesis() {
		// After url( an unquoted body is trimmed of spaces and a quoted one loses its quotes but
		// keeps inner spaces; a string outside url( keeps its quotes.
		assertEquals(Arrays.asList("64:url(", "31:a/b.png", "33:)", "64:URL(", "32:q r.css", "33:)", "32:\"s\"",
				"67:attr(", "68:x", "33:)", "65:rgb(", "66:rect("),
				tokens("url( a/b.png ) URL(\"q r.css\") \"s\" attr(x) rgb( rect("));
	}

	@Test
	public void symbolsNamesAndKeywords() {
		// A ! followed by a space and important is one token, a lone ! gets another kind, and an
		// unclosed quote shares that kind and ends at the newline so x is read next.
		assertEquals(Arrays.asList("12:{", "13:}", "14:,", "15:.", "16:;", "17::", "18:*", "19:/", "20:+", "21:-",
				"22:=", "23:>", "24:|", "25:[", "26:]", "34:<!--", "35:-->", "36:~=", "37:|=", "30:#f80",
				"44:! important", "45:Inherit", "71:U+00A0-00FF", "71:u+4??", "68:-moz-box", "68:a\\:b",
				"93:!", "93:'open", "68:x"),
				tokens("{},.;:*/+-=>|[] <!-- --> ~= |= #f80 ! important Inherit U+00A0-00FF u+4?? -moz-box a\\:b ! 'open\nx"));
	}

	@Test
	public void commentsComeAsSpecialTokensOfTheTokenAfterThem() {
		AbstractCSS2ParserTokenManager manager = manager("/* a *//* b */x /* c */");
		Token x = manager.getNextToken();
		assertEquals("x", x.image);
		assertEquals("/* b */", x.specialToken.image);
		assertEquals("/* a */", x.specialToken.specialToken.image);
		// Comments before a token chain backwards through specialToken and forwards through next.
		assertSame(x.specialToken, x.specialToken.specialToken.next);
		assertEquals(1, manager.getNextToken().kind);
		Token end = manager.getNextToken();
		assertEquals(0, end.kind);
		// A comment at the end of input hangs off the end token.
		assertEquals("/* c */", end.specialToken.image);
	}
}
