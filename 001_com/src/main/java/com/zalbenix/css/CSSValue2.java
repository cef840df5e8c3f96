/*
 * Adds no behaviour to Value: each constructor passes its arguments unchanged to the matching
 * superclass constructor, so every Value construction form, with or without the important flag, is
 * available under this type.
 */
package com.zalbenix.css;

import com.zalbenix.share.css.Value;

public class CSSValue2 extends Value
{
	public CSSValue2(String s)
	{
		super(s);
	}

	public CSSValue2(String s, Object value)
	{
		super(s, value);
	}

	public CSSValue2(String s, Object value, short valueType)
	{
		super(s, value, valueType);
	}

	public CSSValue2(String s, int type)
	{
		super(s, type);
	}

	public CSSValue2(Object value)
	{
		super(value);
	}

	public CSSValue2(Object value, short valueType)
	{
		super(value, valueType);
	}

	public CSSValue2()
	{
		super();
	}

	public CSSValue2(String s, Object value, boolean important)
	{
		super(s, value, important);
	}
	
	public CSSValue2(String s, Object value, short valueType, boolean important)
	{
		super(s, value, valueType, important);
	}

	public CSSValue2(String s, int type, boolean important)
	{
		super(s, type, important);
	}

	public CSSValue2(Object value, boolean important)
	{
		super(value, important);
	}
	
	public CSSValue2(Object value, short valueType, boolean important)
	{
		super(value, valueType, important);
	}
}
