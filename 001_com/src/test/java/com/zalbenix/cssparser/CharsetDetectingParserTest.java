/*
 * Parses sheets from raw bytes and checks which encoding the parser picks: a byte order mark
 * first, then an @charset rule, then UTF-8. The character é serves as the probe.
 */
package com.zalbenix.cssparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.steadystate.css.ASTStyleSheet;

import java.io.ByteArrayInputStream;

import org.junit.Test;
import org.w3c.dom.css.CSSStyleRule;

/** The encoding of a sheet's bytes: byte order mark, then @charset, then UTF-8. */
public class CharsetDetectingParserTest {

	private static String content(CharsetDetectingParser parser) throws Exception {
		ASTStyleSheet sheet = parser.styleSheet();
		assertEquals(1, sheet.getCssRules().getLength());
		return ((CSSStyleRule) sheet.getCssRules().item(0)).getStyle().getPropertyValue("content");
	}

	private static CharsetDetectingParser parser(String css, String encoding) throws Exception {
		return new CharsetDetectingParser(new ByteArrayInputStream(css.getBytes(encoding)));
	}

	@Test
	public void theCharsetRuleGivesTheEncodingAndIsTakenOutOfTheText() throws Exception {
		// é is a single ISO-8859-1 byte, which reads wrongly unless the declared charset is used.
		CharsetDetectingParser parser = parser("@charset \"ISO-8859-1\";\np { content: \"\u00e9\" }\n", "ISO-8859-1");
		assertEquals("\"\u00e9\"", content(parser));
		assertEquals("@charset \"ISO-8859-1\";", parser.getCharsetRule());
		assertFalse(parser.isCharsetFromSource());
	}

	@Test
	public void aByteOrderMarkComesFirstAndUtf8IsTheDefault() throws Exception {
		// The UTF-16BE mark decides the encoding even though the rule names ISO-8859-1, and the
		// rule text is still reported.
		CharsetDetectingParser parser = parser("\ufeff@charset \"ISO-8859-1\";p { content: \"\u00e9\" }", "UTF-16BE");
		assertEquals("\"\u00e9\"", content(parser));
		assertEquals("@charset \"ISO-8859-1\";", parser.getCharsetRule());
		assertEquals("\"\u00e9\"", content(parser("\ufeffp { content: \"\u00e9\" }", "UTF-8")));
		parser = parser("p { content: \"\u00e9\" }", "UTF-8");
		assertEquals("\"\u00e9\"", content(parser));
		assertNull(parser.getCharsetRule());
	}

	@Test
	public void anUnknownCharsetMarksTheSheet() throws Exception {
		// The unknown name is not applied, the bytes still read as UTF-8, and isCharsetFromSource
		// turns true.
		CharsetDetectingParser parser = parser("@charset \"no-such-set\";\np { content: \"\u00e9\" }", "UTF-8");
		assertEquals("\"\u00e9\"", content(parser));
		assertTrue(parser.isCharsetFromSource());
	}
}
