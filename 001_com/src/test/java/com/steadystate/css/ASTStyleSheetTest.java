/*
 * Edits a parsed sheet through the DOM CSS interfaces: rules and comments inserted and removed by
 * index, rule and declaration text replaced, and properties set with a priority. A rejected edit
 * has to throw a DOMException with SYNTAX_ERR and leave the sheet as it was, which the tests check
 * by reading the sheet again afterwards.
 */
package com.steadystate.css;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.zalbenix.cssparser.CSSParser;

import java.io.StringReader;

import org.junit.Test;
import org.w3c.dom.DOMException;
import org.w3c.dom.css.CSSMediaRule;
import org.w3c.dom.css.CSSStyleDeclaration;
import org.w3c.dom.css.CSSStyleRule;

/** The editing of a parsed sheet that the CSS editor does: rules, selectors and properties. */
public class ASTStyleSheetTest {

	private static ASTStyleSheet sheet(String css) throws Exception {
		return new CSSParser(new StringReader(css)).styleSheet();
	}

	/**
	 * Returning normally fails the test; only a DOMException with SYNTAX_ERR passes, and any other
	 * exception escapes and fails it too.
	 */
	private static void assertSyntaxError(Runnable edit) {
		try {
			edit.run();
			fail();
		} catch (DOMException e) {
			assertEquals(DOMException.SYNTAX_ERR, e.code);
		}
	}

	@Test
	public void rulesAndCommentsAreInsertedAndDeletedByIndex() throws Exception {
		ASTStyleSheet sheet = sheet("@media print { h1 { color: red } }");
		// insertRule returns the index the rule landed at; with one rule present, index 1 appends.
		assertEquals(1, sheet.insertRule("h2 { margin: 0 }", 1));
		sheet.insertComment("/* c */", 0);
		assertEquals("/* c */", sheet.getCssRules().item(0).getCssText());
		// Deleting index 0 removes the comment just inserted, so the media rule is first again.
		sheet.deleteRule(0);
		CSSMediaRule media = (CSSMediaRule) sheet.getCssRules().item(0);
		media.insertRule("em { x: y }", 1);
		// A rule inserted into the media rule takes it as parent and still reports the top sheet.
		assertSame(media, media.getCssRules().item(1).getParentRule());
		assertSame(sheet, media.getCssRules().item(1).getParentStyleSheet());
		assertEquals("@media print {\n\th1 {\n\t\tcolor: red;\n\t}\n\tem {\n\t\tx: y;\n\t}\n}",
				media.getCssText().replace(AbstractCSS2Parser.getEndOfLine(), "\n"));
		assertSyntaxError(() -> sheet.insertRule("h1{{ }", 0));
		assertSyntaxError(() -> media.insertRule("@import \"a.css\";", 0));
		// Neither rejected insert changed the sheet, so only the media rule and h2 remain.
		assertEquals(2, sheet.getCssRules().getLength());
	}

	@Test
	public void newTextKeepsTheRuleAndIsCheckedFirst() throws Exception {
		CSSStyleRule rule = (CSSStyleRule) sheet("h1 { color: red }").getCssRules().item(0);
		rule.setSelectorText("h2 >em, p");
		// The combinator gets spaces on both sides when the selector is written back.
		assertEquals("h2 > em, p", rule.getSelectorText());
		assertSyntaxError(() -> rule.setSelectorText("h2 {"));
		rule.setCssText("h3 { margin: 0 }");
		assertEquals("h3", rule.getSelectorText());
		assertEquals("0", rule.getStyle().getPropertyValue("margin"));
		assertSyntaxError(() -> rule.setCssText("h3 { margin 0 }"));
		// The declaration text may include its braces, and property lookup ignores case.
		rule.getStyle().setCssText("{ top: 1px; left: 2px }");
		assertEquals("2px", rule.getStyle().getPropertyValue("LEFT"));
		assertSyntaxError(() -> rule.getStyle().setCssText("top 1px"));
		// The rejected edits left the selector from the last accepted one.
		assertEquals("h3", rule.getSelectorText());
	}

	@Test
	public void propertiesAreSetInPlaceWithTheirPriority() throws Exception {
		CSSStyleDeclaration style = ((CSSStyleRule) sheet("p { color: red; /* note */ margin: 0; color: blue }")
				.getCssRules().item(0)).getStyle();
		assertEquals("blue", style.getPropertyValue("color"));
		assertEquals(4, style.getLength());
		// The comment counts as an item with an empty name and both color declarations count,
		// giving four items.
		assertEquals("", style.item(1));
		// A priority written in the value and one passed as the third argument both read back as
		// important.
		style.setProperty("margin", "1px !important", null);
		style.setProperty("border", "thin", "important");
		assertEquals("important", style.getPropertyPriority("margin"));
		// Setting margin replaces it where it stood instead of appending it.
		assertEquals("margin", style.item(2));
		assertEquals("important", style.getPropertyPriority("border"));
		// Removing color returns the later value and drops both declarations, as the final text
		// shows.
		assertEquals("blue", style.removeProperty("color"));
		assertEquals("", style.getPropertyValue("color"));
		// An empty value is refused as a syntax error.
		assertSyntaxError(() -> style.setProperty("top", "", null));
		assertEquals("{\n\t/* note */\n\tmargin: 1px !important;\n\tborder: thin !important;\n}",
				style.getCssText().replace(AbstractCSS2Parser.getEndOfLine(), "\n"));
	}
}
