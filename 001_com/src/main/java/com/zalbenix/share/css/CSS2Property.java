/*
 * Describes one CSS2 property: its numeric id, name, whether it is inherited, its default value,
 * an optional XML default and a bit mask of the pseudo-element contexts it applies to. Allowed
 * values come in one at a time through addValue, which binary-searches with a shared comparator so
 * that the list stays in name order. getValuesAsString turns that list into names and always
 * appends the name of CSS2Properties.Inherit, so the array it returns is never empty.
 */
package com.zalbenix.share.css;

import java.util.Vector;

public class CSS2Property {
	private int id;
	private String name;
	private boolean inherited;
	private Value defaultValue;
	private Value xmlDefaultValue=null;
	private Vector values=null;
	/**
	 * Bit mask built from the flags below. For example, BEFORE | AFTER is 6, and each isKind
	 * method tests one bit.
	 */
	private int kind;
	public static final int NORMAL = 1<<0;
	public static final int BEFORE = 1<<1;
	public static final int AFTER = 1<<2;
	public static final int FIRSTLINE = 1<<3;
	public static final int FIRSTLETTER = 1<<4;
	public static final int UNKNOWN_PSEUDO = 1<<5;
	/**
	 * ALL is 31 and leaves out UNKNOWN_PSEUDO. NBA is 7.
	 */
	public static final int ALL = NORMAL | BEFORE | AFTER | FIRSTLINE | FIRSTLETTER;
	public static final int NBA = NORMAL | BEFORE | AFTER;

	CSS2Property(int id, String name, boolean inherited, Value defaultValue, int kind) {
		this.id = id;
		this.name = name;
		this.inherited = inherited;
		this.defaultValue = defaultValue;
		this.kind = kind;
	}

	CSS2Property(int id, String name, boolean inherited, Value defaultValue) {
		this.id = id;
		this.name = name;
		this.inherited = inherited;
		this.defaultValue = defaultValue;
		// Without an explicit kind, the property applies to the element itself and to its before
		// and after contexts.
		this.kind = NBA;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public boolean isInherited() {
		return inherited;
	}

	public Value getDefaultValue() {
		return defaultValue;
	}

	public int getKind(){
		return kind;
	}

	public boolean isKindNormal(){
		return (kind&NORMAL)!=0;
	}

	public boolean isKindBefore(){
		return (kind&BEFORE)!=0;
	}

	public boolean isKindAfter(){
		return (kind&AFTER)!=0;
	}

	/**
	 * @return If the value applies to selectors with the pseudo-element "first-line".
	 */
	public boolean isKindFirstLine(){
		return (kind&FIRSTLINE)!=0;
	}

	/**
	 * @return If the value applies to selectors with the pseudo-element "first-letter".
	 */
	public boolean isKindFirstLetter(){
		return (kind&FIRSTLETTER)!=0;
	}

	/**
	 * Inserts a value, keeping the list sorted by name.
	 */
	void addValue(Value value) {
		// The list is created on the first add, so getValues returns null until then.
		if (values == null)
			values = new Vector();
		int i = findInsertIndex(values, value, comparator);
		// A value whose name equals an existing one goes after it, because the search moves right
		// when the comparison gives zero.
		values.insertElementAt(value, i);
	}

	public Vector getValues() {
		return values;
	}

	public String[] getValuesAsString() {
		if (values == null) {
			// With no values, the result holds only the inherit name.
			String result[] = { CSS2Properties.Inherit.getName()};
			return result;
		}

		String result[] = new String[values.size() + 1];
		for (int i = 0; i < values.size(); i++)
			result[i] = ((Value)values.elementAt(i)).getName();
		// Example: values named auto and none give {auto, none, inherit name}.
		result[values.size()] = CSS2Properties.Inherit.getName();
		return result;
	}

	public String toString() {
		return name;
	}

	void setXMLDefaultValue(Value xmlDefaultValue) {
		this.xmlDefaultValue = xmlDefaultValue;
	}

	public Value getXMLDefaultValue() {
		return xmlDefaultValue;
	}

	/*******************************************************************************************************/
	 /*                           ============ util for Array Vector ================                 */
	private static int findInsertIndex(Vector v, Object target, ValueComparator C) {
		return findInsertIndex(v, target, C, 0, v.size());
	}
	private static int findInsertIndex(Vector v, Object target, ValueComparator C, int start, int end) {
		// Once start reaches the list size, end equals it too, so this returns the append
		// position. On an empty list it returns 0.
		if (start == v.size())
			return end;
		if (start < end) {
			int mid = start + (end - start) / 2;
			// Example: inserting inherit into [auto, none] checks none at mid 1 and sets end to 1.
			// It then checks auto at mid 0 and sets start to 1, so the value goes in at index 1.
			if (C.compare(target, v.elementAt(mid)) >= 0) {
				start = mid + 1;
			} else {
				end = mid;
			}
			return findInsertIndex(v, target, C, start, end);
		} else {
			return start;
		}
	}

	private static ValueComparator comparator = new ValueComparator();
	/**
	 * Compares the text of the two arguments with String.compareTo, so the order is case-sensitive
	 * and by character code. addValue passes Value objects, which compare by getName.
	 */
	private static class ValueComparator {

		public int compare(Object o1, Object o2) {
			String value1 = null;
			String value2 = null;
			if (o1 instanceof String) {
				value1 = (String)o1;
			} else if (o1 instanceof Value) {
				value1 = ((Value)o1).getName();
			} else {
				value1 = o1.toString();
			}
			if (o2 instanceof String) {
				value2 = (String)o2;
			} else if (o1 instanceof Value) {
				value2 = ((Value)o2).getName();
			} else {
				value2 = o2.toString();
			}
			return value1.compareTo(value2);
		}
	}

}
