/*
 * Reads each side from the parsed arguments on every call, by its position among the items that
 * are not operators: top, right, bottom, then left. A missing argument gives null, and a value
 * that is no list serves only as the top.
 */
package com.steadystate.css;

import org.w3c.dom.css.CSSPrimitiveValue;
import org.w3c.dom.css.CSSValue;
import org.w3c.dom.css.Rect;

/**
 * The shape of rect(top, right, bottom, left); value holds the arguments as parsed.
 */
public class RectImpl implements Rect
{
	private final CSSValue value;

	public RectImpl(CSSValue value)
	{
		this.value = value;
	}

	public CSSPrimitiveValue getTop()
	{
		return CSSValueImpl.component(value, 0);
	}

	public CSSPrimitiveValue getRight()
	{
		return CSSValueImpl.component(value, 1);
	}

	public CSSPrimitiveValue getBottom()
	{
		return CSSValueImpl.component(value, 2);
	}

	public CSSPrimitiveValue getLeft()
	{
		return CSSValueImpl.component(value, 3);
	}

	public String toString()
	{
		return "rect(" + value.getCssText() + ")";
	}
}
