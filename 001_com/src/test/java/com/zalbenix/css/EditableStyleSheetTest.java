/*
 * Loads sheets from temporary files or streams as the editors do, saves them with a fixed
 * end-of-line and compares the exact text. Covers the written form of every kind of rule, recovery
 * from malformed rules with the reported errors, and undo of edits made through the sheet.
 */
package com.zalbenix.css;

import static org.junit.Assert.assertEquals;

import com.zalbenix.chooser.HistoryInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import javax.swing.undo.UndoManager;

import org.junit.Test;
import org.w3c.dom.css.CSSMediaRule;
import org.w3c.dom.css.CSSRuleList;
import org.w3c.dom.css.CSSStyleDeclaration;
import org.w3c.dom.css.CSSStyleRule;

/** A style sheet file loaded as the editors load it and saved as the CSS editor saves it. */
public class EditableStyleSheetTest {

	private static EditableStyleSheet load(String css, String encoding) throws Exception {
		// The temporary file is removed when the JVM exits.
		File file = File.createTempFile("sheet", ".css");
		file.deleteOnExit();
		Files.write(file.toPath(), css.getBytes(encoding));
		return new EditableStyleSheet(new HistoryInfo(file.getPath(), "3"), null);
	}

	private static String save(EditableStyleSheet sheet, String encoding) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A fixed newline keeps the expected texts the same on every platform.
		sheet.setEndOfLine("\n");
		sheet.print(out);
		return out.toString(encoding);
	}

	@Test
	public void readsEveryConstructAndSavesItAsEquivalentText() throws Exception {
		String css = "@charset \"ISO-8859-1\";\n/* top */\n@import url(\"base.css\") print;\n"
				+ "@namespace svg url(http://www.w3.org/2000/svg);\n"
				+ "h1 , svg|rect#a.b[c~=\"d\"]:first-child > em+i:before { content: \"\u00e9\"; color: #f80 !important }\n"
				+ "@media print { /* in */ p { margin: 0 -1em 50% } }\n@page :first { margin: 1in }\n"
				+ "@font-face { font-family: \"X\", serif; src: url(x.ttf) }\n@foo { bar }\n";
		String saved = save(load(css, "ISO-8859-1"), "ISO-8859-1");
		// The saved form drops quotes from the import URL, writes the namespace as a string,
		// spaces combinators and opens each block on its own lines; the unknown @foo rule is kept
		// as written.
		assertEquals("@charset \"ISO-8859-1\";\n/* top */\n@import url(base.css) print;\n"
				+ "@namespace svg \"http://www.w3.org/2000/svg\";\n"
				+ "h1, svg|rect#a.b[c~=\"d\"]:first-child > em + i:before  {\n\tcontent: \"\u00e9\";\n\tcolor: #f80 !important;\n}\n\n"
				+ "@media print {\n\t/* in */\n\tp  {\n\tmargin: 0 -1em 50%;\n}\n\n}\n\n@page :first {\n\tmargin: 1in;\n}\n"
				+ "@font-face {\n\tfont-family: \"X\", serif;\n\tsrc: url(x.ttf);\n}\n@foo { bar }\n", saved);
		// Loading the saved text from a stream and saving again must give the same text.
		EditableStyleSheet again = new EditableStyleSheet(new ByteArrayInputStream(saved.getBytes("ISO-8859-1")), null);
		assertEquals(saved, save(again, "ISO-8859-1"));
	}

	@Test
	public void aMalformedRuleIsReportedAndSkipped() throws Exception {
		// The h2..x rule is skipped whole; in h3 only the declaration without a colon is lost.
		EditableStyleSheet sheet = load("h1 { color: red }\nh2..x { color: blue }\nh3 { color green; margin: 0 }\nem { top: 0 }\n", "UTF-8");
		CSSRuleList rules = sheet.rules;
		// Three rules remain: h1, h3 and em.
		assertEquals(3, rules.getLength());
		assertEquals("em", ((CSSStyleRule) rules.item(2)).getSelectorText());
		CSSStyleRule h3 = (CSSStyleRule) rules.item(1);
		// margin keeps 0 and color is empty, so the joined text is h3 0.
		assertEquals("h3 0", h3.getSelectorText() + " " + h3.getStyle().getPropertyValue("margin") + h3.getStyle().getPropertyValue("color"));
		// Each error gives the text from where parsing failed, then the line number, one line per
		// error.
		assertEquals("..x { color: blue  at line 2\n green; at line 3\n", sheet.getParsingError().replace(System.lineSeparator(), "\n"));
	}

	@Test
	public void aMalformedMediaRuleKeepsTheRulesAfterIt() throws Exception {
		EditableStyleSheet sheet = load("@media print, { h1 { color: red } }\np { margin: 0 }\nem { top: 0 }\n", "UTF-8");
		CSSRuleList rules = sheet.rules;
		// The malformed media list does not cost the rules after it; em is still third.
		assertEquals(3, rules.getLength());
		assertEquals("em", ((CSSStyleRule) rules.item(2)).getSelectorText());
	}

	@Test
	public void undoingAChangeOfAnImportantPropertyRestoresItsValueAndPriority() throws Exception {
		EditableStyleSheet sheet = load("h1 { color: red !important }\n", "UTF-8");
		UndoManager undo = new UndoManager();
		sheet.setUndoableEditListener(undo);
		CSSStyleDeclaration style = ((CSSStyleRule) sheet.rules.item(0)).getStyle();
		// The change goes through the sheet so that it reaches the undo listener.
		sheet.setAttribute("color", "blue", style);
		undo.undo();
		assertEquals("red", style.getPropertyValue("color"));
		// Undo brings back the important priority together with the value.
		assertEquals("important", style.getPropertyPriority("color"));
	}

	@Test
	public void undoingTheRemovalOfAMediaRuleBringsItBackWithItsRules() throws Exception {
		EditableStyleSheet sheet = load("h1 { color: red }\n@media print { h1 { color: black } }\n", "UTF-8");
		UndoManager undo = new UndoManager();
		sheet.setUndoableEditListener(undo);
		sheet.removeMedia("print");
		undo.undo();
		// After undo the media rule is back with its nested h1 rule.
		CSSMediaRule print = (CSSMediaRule) sheet.getMediaRules().elementAt(0);
		assertEquals("print h1", print.getMedia().getMediaText() + " " + ((CSSStyleRule) print.getCssRules().item(0)).getSelectorText());
	}
}
