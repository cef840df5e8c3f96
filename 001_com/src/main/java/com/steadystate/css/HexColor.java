/*
 * Parses the hex digits once, in the constructor, into three ints; the int getters return them,
 * the others wrap them as CSS numbers, and toString gives back the text as passed.
 */
package com.steadystate.css;

import org.w3c.dom.css.CSSPrimitiveValue;
import org.w3c.dom.css.RGBColor;

/**
 * The colour of a hexadecimal notation such as "#f80" or "#ff8000". A component that cannot be
 * read is -1.
 */
public class HexColor implements RGBColor
{
	private final String text;
	private final int red;
	private final int green;
	private final int blue;

	public HexColor(String text)
	{
		this.text = text;
		String digits = text.startsWith("#") ? text.substring(1) : text;
		if (digits.length() == 3)
		{
			// Doubles each digit of the short form, so "#f80" becomes "ff8800": red 255, green
			// 136, blue 0.
			digits = digits.replaceAll("(.)", "$1$1");
		}
		red = component(digits, 0);
		green = component(digits, 2);
		blue = component(digits, 4);
	}

	private static int component(String digits, int i)
	{
		int high = digits.length() == 6 ? Character.digit(digits.charAt(i), 16) : -1;
		int low = digits.length() == 6 ? Character.digit(digits.charAt(i + 1), 16) : -1;
		// Any digit count but six, or a character in the pair that is no hex digit, gives -1.
		return high < 0 || low < 0 ? -1 : high * 16 + low;
	}

	public int getRGBRed()
	{
		return red;
	}

	public int getRGBGreen()
	{
		return green;
	}

	public int getRGBBlue()
	{
		return blue;
	}

	public CSSPrimitiveValue getRed()
	{
		// A component that could not be read comes back as the number -1.
		return new CSSValueImpl(CSSPrimitiveValue.CSS_NUMBER, Float.valueOf(red));
	}

	public CSSPrimitiveValue getGreen()
	{
		return new CSSValueImpl(CSSPrimitiveValue.CSS_NUMBER, Float.valueOf(green));
	}

	public CSSPrimitiveValue getBlue()
	{
		return new CSSValueImpl(CSSPrimitiveValue.CSS_NUMBER, Float.valueOf(blue));
	}

	public String toString()
	{
		return text;
	}
}
