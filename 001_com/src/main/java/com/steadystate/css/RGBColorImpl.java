/*
 * Picks each component out of the parsed arguments on every call, skipping the comma operators, so
 * rgb(255, 0, 0) gives red 255; a missing argument gives null.
 */
package com.steadystate.css;

import org.w3c.dom.css.CSSPrimitiveValue;
import org.w3c.dom.css.CSSValue;
import org.w3c.dom.css.RGBColor;

/**
 * The colour of rgb(red, green, blue); value holds the arguments as parsed.
 */
public class RGBColorImpl implements RGBColor
{
	private final CSSValue value;

	public RGBColorImpl(CSSValue value)
	{
		this.value = value;
	}

	public CSSPrimitiveValue getRed()
	{
		return CSSValueImpl.component(value, 0);
	}

	public CSSPrimitiveValue getGreen()
	{
		return CSSValueImpl.component(value, 1);
	}

	public CSSPrimitiveValue getBlue()
	{
		return CSSValueImpl.component(value, 2);
	}

	public String toString()
	{
		return "rgb(" + value.getCssText() + ")";
	}
}
