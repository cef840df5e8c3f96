package com.steadystate.css;

import java.io.StringReader;
import java.util.Vector;

import org.w3c.dom.DOMException;
import org.w3c.dom.css.CSSPrimitiveValue;
import org.w3c.dom.css.CSSValue;
import org.w3c.dom.css.CSSValueList;
import org.w3c.dom.css.Counter;
import org.w3c.dom.css.RGBColor;
import org.w3c.dom.css.Rect;

/**
 * A property value: one primitive value, or a list of them made with the no-argument
 * constructor. Numbers are Floats; strings and URIs keep the text they were written with (a
 * string its quotes), which getStringValue gives without quotes. An operator between the items
 * of a list (a "," or "/") is an item of type OPERATOR, written back as ",".
 */
public class CSSValueImpl implements CSSPrimitiveValue, CSSValueList
{
	/** Type of the operator items of a list. */
	public static final short OPERATOR = 254;
	private static final String[] UNITS = {"", "", "%", "em", "ex", "px", "cm", "mm", "in", "pt", "pc", "deg", "rad", "grad", "ms", "s", "Hz", "kHz", ""};

	AbstractCSS2Parser _parser;
	private short type;
	private Object value;
	private Vector<CSSValue> list;

	public CSSValueImpl()
	{
		list = new Vector<CSSValue>();
	}

	public CSSValueImpl(short type, Object value)
	{
		this.type = type;
		this.value = value;
	}

	void addValue(CSSValue item)
	{
		list.add(item);
	}

	public short getCssValueType()
	{
		if (list != null)
		{
			return CSS_VALUE_LIST;
		}
		return value instanceof String && ((String) value).equalsIgnoreCase("inherit") ? CSS_INHERIT : CSS_PRIMITIVE_VALUE;
	}

	public String getCssText()
	{
		if (list != null)
		{
			StringBuilder text = new StringBuilder();
			for (CSSValue item : list)
			{
				boolean operator = item instanceof CSSPrimitiveValue && ((CSSPrimitiveValue) item).getPrimitiveType() == OPERATOR;
				text.append(operator ? "," : (text.length() > 0 ? " " : "") + item.getCssText());
			}
			return text.toString();
		}
		if (value instanceof Float)
		{
			float number = ((Float) value).floatValue();
			return (number == (int) number ? Integer.toString((int) number) : Float.toString(number)) + UNITS[type];
		}
		if (type == OPERATOR)
		{
			return ",";
		}
		return type == CSS_URI ? "url(" + value + ")" : String.valueOf(value);
	}

	/**
	 * Takes the value of cssText, parsed as a property value.
	 */
	public void setCssText(String cssText)
	{
		try
		{
			CSSValueImpl parsed = (CSSValueImpl) _parser.createNewParser(new StringReader(cssText)).expr();
			type = parsed.type;
			value = parsed.value;
			list = parsed.list;
		}
		catch (ParseException e)
		{
			throw new DOMException(DOMException.SYNTAX_ERR, cssText);
		}
	}

	public short getPrimitiveType()
	{
		return type;
	}

	public void setFloatValue(short unitType, float floatValue)
	{
		type = unitType;
		value = Float.valueOf(floatValue);
	}

	/**
	 * The number in its own unit, whatever unitType asks.
	 */
	public float getFloatValue(short unitType)
	{
		return ((Float) as(Float.class)).floatValue();
	}

	public void setStringValue(short stringType, String stringValue)
	{
		type = stringType;
		value = stringValue;
	}

	public String getStringValue()
	{
		String text = (String) as(String.class);
		boolean quoted = (type == CSS_STRING || type == CSS_URI) && text.length() > 1
			&& (text.charAt(0) == '"' || text.charAt(0) == '\'') && text.charAt(text.length() - 1) == text.charAt(0);
		return quoted ? text.substring(1, text.length() - 1) : text;
	}

	public Counter getCounterValue()
	{
		return (Counter) as(Counter.class);
	}

	public Rect getRectValue()
	{
		return (Rect) as(Rect.class);
	}

	public RGBColor getRGBColorValue()
	{
		return (RGBColor) as(RGBColor.class);
	}

	private Object as(Class<?> kind)
	{
		if (!kind.isInstance(value))
		{
			throw new DOMException(DOMException.INVALID_ACCESS_ERR, "not a " + kind.getSimpleName() + " value: " + getCssText());
		}
		return value;
	}

	public int getLength()
	{
		return list != null ? list.size() : 0;
	}

	public CSSValue item(int index)
	{
		return list != null && index >= 0 && index < list.size() ? list.elementAt(index) : null;
	}

	/**
	 * The n-th item of value that is not an operator; a value that is no list is its own first
	 * item.
	 */
	static CSSPrimitiveValue component(CSSValue value, int n)
	{
		if (value.getCssValueType() != CSS_VALUE_LIST)
		{
			return n == 0 ? (CSSPrimitiveValue) value : null;
		}
		CSSValueList items = (CSSValueList) value;
		for (int i = 0; i < items.getLength(); i++)
		{
			CSSPrimitiveValue item = (CSSPrimitiveValue) items.item(i);
			if (item.getPrimitiveType() != OPERATOR && n-- == 0)
			{
				return item;
			}
		}
		return null;
	}

	public String toString()
	{
		return getCssText();
	}
}
