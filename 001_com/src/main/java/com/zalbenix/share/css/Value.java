/*
 * Wraps one CSS value: an optional name, a raw value object, an optional unit and an important
 * flag. The getValueAs methods convert the raw object on demand and give null, false or -1 when it
 * is missing or of an unsuitable type. getPointValue passes the number and unit code through
 * Unit.convertToPt. toString joins the name with the unit suffix, and getValueAsVector uses that
 * text to recognise the quote keywords.
 */
package com.zalbenix.share.css;

import java.awt.Color;
import java.util.Vector;

import javax.swing.ImageIcon;

import org.w3c.dom.css.Counter;

public class Value {
	private String name = null;
	private Object value = null;
	private Unit unit = null;
	/**
	 * Shared UNKNOWN unit returned when none was set, so getUnit never returns null and point
	 * conversion leaves the number as it is.
	 */
	private static Unit defaultUnit = new Unit(Unit.UNKNOWN);
	/**
	 * Shared empty value, with name "" and no raw value.
	 */
	public static final Value noValue = new Value();
	
	protected boolean isImportant=false;

	protected Value(String name) {
		// The name doubles as the raw value.
		this(name, name);
	}

	protected Value(String name, Object value) {
		this.name = name;
		this.value = value;
	}
	protected Value(String name, Object value, boolean isImportant) {
		this(name, value);
		this.isImportant = isImportant;
	}
	protected Value(String name, Object value, short type) {
		this(name, value);
		this.unit = new Unit(type);
	}
	protected Value(String name, Object value, short type, boolean isImportant) {
		this(name, value, type);
		this.isImportant = isImportant;
	}


	protected Value(String name, int value) {
		this(name, new Integer(value));
	}

	protected Value(String name, int value, boolean isImportant) {
		this(name, new Integer(value), isImportant);
	}

	protected Value(Object value) {
		this(null, value);
	}

	protected Value(Object value, boolean isImportant) {
		this(null, value);
		this.isImportant = isImportant;
	}

	protected Value(Object value, short type) {
		this(value);
		this.unit = new Unit(type);
	}

	protected Value(Object value, short type, boolean isImportant) {
		this(value, isImportant);
		this.unit = new Unit(type);
	}

	protected Value() {
		this("", null);
	}

	public String getName() {
		if (name == null) {
			// A value built without a name takes the raw value's text on the first call and keeps
			// it.
			name = value.toString();
		}
		return name;
	}

	public Object getValue() {
		return value;
	}

	public Integer getValueAsInteger() {
		if (value == null) {
			return null;
		}
		if (value instanceof Integer) {
			return (Integer)value;
		} 
		if (value instanceof Float) {
			// A Float is truncated toward zero, so 2.7 gives 2.
			return new Integer(((Float)value).intValue());
		} 
		try{
			// A String such as 12px fails to parse and gives null.
			return new Integer((String)value);
		}catch(NumberFormatException e){}
		return null;
	}
	
	public Float getValueAsFloat() {
		if (value == null) {
			return null;
		}
		if (value instanceof Float) {
			return (Float)value;
		} 
		if (value instanceof Integer) {
			return new Float(((Integer)value).floatValue());
		} 
		try{
			return new Float((String)value);
		}catch(NumberFormatException e){}
		return null;
	}

	public boolean getValueAsBoolean() {
		if (value == null) {
			return false;
		}
		if (value instanceof Boolean) {
			return ((Boolean)value).booleanValue();
		}
		// Only a Boolean or the exact string true yields true.
		if (value instanceof String && value.equals("true") ) {
			return true;
		}
		return false;
	}

	public Float getPointValue() {
		if (value == null) {
			return null;
		}
		Float f  = null;
		if (value instanceof Float) {
			f = (Float)value;
		}else if (value instanceof Integer) {
			f = new Float(((Integer)value).floatValue());
		}else {
			// Catching Exception here also turns a raw value of any other type into null.
			try {
				f = new Float((String)value);
			}catch(Exception e){ return null; }
		}
		// Example: a Float 10 with unit PX gives about 7.94. With no unit, the number is returned
		// unchanged.
		return Unit.convertToPt(f, getUnit().getType());
	}

	public String getValueAsString() {
		if (value == null) {
			return null;
		}
		return value.toString();
	}

	public ImageIcon getValueAsIcon() {
		if (value == null)
			return null;

		if (value instanceof ImageIcon) {
			return (ImageIcon)value;
		}

		return null;
	}

	public Color getValueAsColor() {
		if (value == null)
			return null;

		if (value instanceof Color) {
			return (Color)value;
		}

		return null;
	}

	public Vector getValueAsVector() {
		if (value == null)
			return null;

		if (value instanceof Vector) {
			return (Vector)value;
		}else{
			Vector result = new Vector();
			// The quote keywords become one-character strings. Any other non-Vector value is
			// wrapped as the only element.
			if(toString().equals("open-quote")){ result.addElement("`"); } 
			else if(toString().equals("close-quote")){ result.addElement("'"); }
			else {result.addElement(this);}
			return result;
		}
	}

	public int getValueAsInt() {
		Integer val = getValueAsInteger();
		if (val == null) {
			// -1 signals that no integer could be derived.
			return -1;
		}
		return val.intValue();
	}

	public Unit getUnit() {
		if (unit == null)
			return defaultUnit;
		return unit;
	}

	public Counter getValueAsCounter() {
		if (value instanceof Counter) {
			return (Counter)value;
		}
		return null;
	}
	public boolean isImportant(){
		return isImportant;
	}

	public void setImportant(boolean isImportant){
		this.isImportant = isImportant;
	}

	public boolean isRelative() {
		// The larger and smaller font-size keywords count as relative whatever the unit.
		if (value != null && value.equals(CSS2Properties.FontSizeValues.Larger.getValue())) {
			return true;
		}
		if (value != null && value.equals(CSS2Properties.FontSizeValues.Smaller.getValue())) {
			return true;
		}
		return getUnit().isRelative();
	}

	public String toString() {
		if (unit != null) {
			// Example: name 12 with unit PX gives 12px. With unit NUMBER, a space is appended
			// instead.
			return getName() + unit.toString();
		} else {
			return getName();
		}
	}
}
