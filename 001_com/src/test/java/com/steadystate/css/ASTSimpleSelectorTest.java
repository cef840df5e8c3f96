/*
 * Parses single selectors through the full sheet parser and checks how a simple selector keeps its
 * parts: element name, namespace prefix, id, classes, attribute conditions, pseudo-classes and the
 * separator to the next simple selector. Each test rebuilds the selector text and compares it with
 * the written form, both with escapes kept and with escapes resolved.
 */
package com.steadystate.css;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zalbenix.cssparser.CSSParser;

import java.io.StringReader;

import org.junit.Test;

/** Selectors as the parser builds them and the XML editor's style rules match them. */
public class ASTSimpleSelectorTest {

	/**
	 * The selector gets an empty rule body so the text parses as a whole sheet; the first selector
	 * of the first rule's list is returned.
	 */
	private static ASTSelector selector(String text) throws Exception {
		ASTStyleSheet sheet = new CSSParser(new StringReader(text + " { }")).styleSheet();
		return (ASTSelector) ((ASTStyleRule) sheet.getCssRules().item(0)).getSelectorList().jjtGetChild(0);
	}

	private static ASTSimpleSelector simple(ASTSelector selector, int i) {
		return (ASTSimpleSelector) selector.jjtGetChild(i);
	}

	@Test
	public void combinatorsAreKeptOnTheSimpleSelectorInFrontOfThem() throws Exception {
		ASTSelector selector = selector("div > p+em  strong");
		// The rebuilt text has one space per gap: the double space before strong shrinks and the +
		// gains spaces.
		assertEquals("div > p + em strong", selector.toString());
		int[] separators = new int[4];
		for (int i = 0; i < 4; i++) {
			separators[i] = simple(selector, i).getSeparator();
		}
		// The four separators are compared as one array, one value for each simple selector.
		assertArrayEquals(new int[] {2, 3, 1, 1}, separators);
	}

	@Test
	public void partsOfASimpleSelector() throws Exception {
		ASTSimpleSelector simple = simple(selector("svg|rect#main.big[ width = \"2\" ][lang|=en]:first-child:HOVER"), 0);
		assertEquals("svg", simple.getNameSpacePrefix());
		assertEquals("rect", simple.getName());
		assertEquals("main", simple.getID());
		// Classes and attribute conditions keep their written order, and spaces inside the
		// brackets are dropped.
		assertArrayEquals(new String[] {".big", "[width=\"2\"]", "[lang|=en]"}, simple.getAttrClassListWithoutEscape());
		assertTrue(simple.isFirstChild() && simple.isHover());
		assertFalse(simple.isBefore() || simple.isLang());
		// Pseudo-classes keep the case they were written in, so HOVER stays upper case.
		assertEquals("svg|rect#main.big[width=\"2\"][lang|=en]:first-child:HOVER", simple.toStringBase());
	}

	@Test
	public void withoutElementNameASelectorAppliesToAnyElement() throws Exception {
		ASTSimpleSelector simple = simple(selector(".note:lang(fr):before"), 0);
		// With no element name written, the name reads as the universal selector and no prefix is
		// set.
		assertEquals("*", simple.getNameWithoutEscape());
		assertNull(simple.getNameSpacePrefix());
		assertTrue(simple.isLang() && simple.isBefore());
		assertEquals(".note:lang(fr):before", simple.toStringBase());
		// A bar with nothing before it gives an empty prefix, unlike the null given when no bar is
		// written.
		assertEquals("", simple(selector("|p"), 0).getNameSpacePrefix());
		assertEquals("*|*", simple(selector("*|*"), 0).toStringBase());
	}

	@Test
	public void escapesAreKeptInTheTextAndResolvedForMatching() throws Exception {
		ASTSimpleSelector simple = simple(selector("x\\:chapter[a\\-b=c]"), 0);
		assertEquals("x\\:chapter", simple.getName());
		assertEquals("x:chapter", simple.getNameWithoutEscape());
		assertEquals("[a-b=c]", simple.getAttrClassListWithoutEscape()[0]);
		// A CSS hex escape ends at the space after it, so \41 and \31 resolve to A and 1 with no
		// space left between.
		assertEquals("A1", simple(selector("\\41 \\31"), 0).getNameWithoutEscape());
	}
}
