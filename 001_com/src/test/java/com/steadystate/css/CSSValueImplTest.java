/*
 * Parses a value through a one-property rule and checks the DOM value objects built for it:
 * primitive types and units, operator items in lists, strings and URIs without quotes, colours and
 * rectangles. Reading a value as the wrong kind must throw INVALID_ACCESS_ERR, and getCssText
 * shows how each value is written back.
 */
package com.steadystate.css;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.zalbenix.cssparser.CSSParser;

import java.io.StringReader;

import org.junit.Test;
import org.w3c.dom.DOMException;
import org.w3c.dom.css.CSSPrimitiveValue;
import org.w3c.dom.css.CSSStyleRule;
import org.w3c.dom.css.CSSValue;
import org.w3c.dom.css.CSSValueList;
import org.w3c.dom.css.RGBColor;

/** Property values and units as the parser builds them and the editors read and write them. */
public class CSSValueImplTest {

	private static CSSValue value(String text) throws Exception {
		// The value is wrapped as property p of a rule on x and read back as a CSSValue.
		ASTStyleSheet sheet = new CSSParser(new StringReader("x { p: " + text + " }")).styleSheet();
		return ((CSSStyleRule) sheet.getCssRules().item(0)).getStyle().getPropertyCSSValue("p");
	}

	private static CSSPrimitiveValue item(CSSValue list, int i) {
		return (CSSPrimitiveValue) ((CSSValueList) list).item(i);
	}

	@Test
	public void numbersAndUnitsAreWrittenBackAsWritten() throws Exception {
		CSSValue list = value("-1.5em 0 +12px 50% 2s 300ms 10deg 1.25in");
		// A leading plus sign is dropped; every other number and unit comes back as written.
		assertEquals("-1.5em 0 12px 50% 2s 300ms 10deg 1.25in", list.getCssText());
		assertEquals(CSSPrimitiveValue.CSS_EMS, item(list, 0).getPrimitiveType());
		// A zero delta demands the exact float.
		assertEquals(-1.5f, item(list, 0).getFloatValue(CSSPrimitiveValue.CSS_EMS), 0);
		assertEquals(CSSPrimitiveValue.CSS_PERCENTAGE, item(list, 3).getPrimitiveType());
	}

	@Test
	public void operatorsBetweenItemsAreItemsOfTheirOwn() throws Exception {
		CSSValue list = value("\"Times New Roman\",serif");
		// The comma is an item of its own, so two font names give three items.
		assertEquals(3, ((CSSValueList) list).getLength());
		assertEquals(CSSValueImpl.OPERATOR, item(list, 1).getPrimitiveType());
		assertEquals("Times New Roman", item(list, 0).getStringValue());
		// The string gets its quotes back and the comma gains a space after it.
		assertEquals("\"Times New Roman\", serif", list.getCssText());
	}

	@Test
	public void stringsAndUrisAreReadWithoutQuotes() throws Exception {
		CSSPrimitiveValue uri = (CSSPrimitiveValue) value("url( 'img/a b.png' )");
		assertEquals(CSSPrimitiveValue.CSS_URI, uri.getPrimitiveType());
		assertEquals("img/a b.png", uri.getStringValue());
		// The URI is written back without quotes, spaces inside kept.
		assertEquals("url(img/a b.png)", uri.getCssText());
		// The attr() string value keeps the function form with the spaces around the name removed.
		assertEquals("attr(title)", ((CSSPrimitiveValue) value("attr( title )")).getStringValue());
		// inherit gives the value type CSS_INHERIT instead of a primitive.
		assertEquals(CSSValue.CSS_INHERIT, value("inherit").getCssValueType());
	}

	@Test
	public void aValueOfOneKindDoesNotGiveAnother() throws Exception {
		// An identifier read as a length throws.
		try {
			((CSSPrimitiveValue) value("red")).getFloatValue(CSSPrimitiveValue.CSS_PX);
			fail();
		} catch (DOMException e) {
			assertEquals(DOMException.INVALID_ACCESS_ERR, e.code);
		}
		try {
			((CSSPrimitiveValue) value("12px")).getStringValue();
			fail();
		} catch (DOMException e) {
			assertEquals(DOMException.INVALID_ACCESS_ERR, e.code);
		}
	}

	@Test
	public void colorsAndRectanglesGiveTheirComponents() throws Exception {
		RGBColor rgb = ((CSSPrimitiveValue) value("rgb(255, 50%, 0)")).getRGBColorValue();
		// A percentage component keeps its unit, reading 50 as a percentage.
		assertEquals(50f, rgb.getGreen().getFloatValue(CSSPrimitiveValue.CSS_PERCENTAGE), 0);
		// The rgb text gains a space after each comma.
		assertEquals("rgb(255, 50%, 0)", value("rgb(255,50%,0)").getCssText());
		HexColor hex = (HexColor) ((CSSPrimitiveValue) value("#f80")).getRGBColorValue();
		// Each digit of the short hex form is doubled: f becomes ff = 255, 8 becomes 88 = 136, 0
		// stays 0.
		assertEquals("255 136 0", hex.getRGBRed() + " " + hex.getRGBGreen() + " " + hex.getRGBBlue());
		// Five digits or a non-hex digit gives -1 for red.
		assertEquals(-1, new HexColor("#12345").getRGBRed());
		assertEquals(-1, new HexColor("#gg0000").getRGBRed());
		// rect lists top, right, bottom and left, so left is the fourth value, 4px.
		assertEquals(4f, ((CSSPrimitiveValue) value("rect(1px, 2px, 3px, 4px)")).getRectValue().getLeft().getFloatValue(CSSPrimitiveValue.CSS_PX), 0);
	}
}
