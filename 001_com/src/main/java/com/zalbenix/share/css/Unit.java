/*
 * Holds a CSS2 unit code, renders it as its suffix, tells relative units from absolute ones and
 * converts numbers to points. convertToPt works from the short codes. getScale takes the suffix
 * text and applies its own factors.
 */
package com.zalbenix.share.css;

public class Unit{

		// CSS2 units
	public static final short UNKNOWN    = 0;
	public static final short NUMBER	   = 1; 
	public static final short PERCENTAGE = 2;
	public static final short EMS        = 3;
	public static final short EXS        = 4;
	public static final short PX         = 5;
    public static final short CM    	   = 6;
    public static final short MM         = 7;
    public static final short IN         = 8;
    public static final short PT         = 9;
    public static final short PC        = 10;
    public static final short DEG       = 11;
    public static final short RAD       = 12;
    public static final short GRAD      = 13;
    public static final short MS        = 14;
    public static final short S         = 15;
    public static final short HZ        = 16;
    public static final short KHZ       = 17;

    public static final short RECT      = 24;

	/**
	 * Stays UNKNOWN when the no-argument constructor is used.
	 */
	private short type = UNKNOWN;

	Unit(){}

	Unit(short type){
		this.type = type;
	}

	public short getType(){
		return type;
	}

	public String toString(){
		switch(type){
			case PC: return "pc";
			case PT: return "pt";
			case EMS: return "em";
			// A plain number renders as a single space. RECT and UNKNOWN fall through to the empty
			// string.
			case NUMBER: return " ";
			case PERCENTAGE: return "%";
			case MM: return "mm";
			case CM: return "cm";
			case IN: return "in";
			case PX: return "px";
			case EXS: return "ex";
			case MS: return "ms";
			case DEG: return "deg";
			case RAD: return "rad";
			case GRAD: return "grad";
			case S: return "s";
			case HZ: return "hz";
			case KHZ: return "khz";
		}
		return "";
	}

	public boolean isRelative(){
		// Only em, ex and percentage count as relative. Every other code, known or not, is treated
		// as absolute.
		switch(type){
			case EMS:
			case PERCENTAGE:
			case EXS:
				return true;
			case PT:
			case PX:
			case IN: // inches
			case CM:
			case MM:
			case PC:
			case UNKNOWN:
			default:
				return false;
		}
	}

	//==================== utils for scale pt ============================================
	public static Float convertToPt(Float value, short type){
		return new Float(convertToPt(value.floatValue(), type));
	}
	public static float convertToPt(float value, short type){
		switch( type ) {
			case PT:          return value;
			case EMS:
			// em and ex both count as 12 points per unit, so 2em becomes 24.
			case EXS:         return 12*value;
			// The factors work out so that 10px is about 7.94pt, 1in is 72pt, 1cm is about
			// 28.35pt, 1mm is about 2.83pt and 1pc is 12pt.
			case PX:          return value * 0.7937008f;
			case IN:          return value * 90.71428f * 0.7937008f;
			case CM:          return value / 0.028f * 0.7937008f;
			case MM:          return value / 0.28f * 0.7937008f;
			case PC:          return value * 15.119047f * 0.7937008f;
			case PERCENTAGE:  return value * 0.12f; // percentages are taken relative to a 12pt size
		}
		// Codes with no case, such as deg, ms or NUMBER, come back unchanged.
		return value;
	}
	public static float getScale(String unit){
		if (unit.equals("pc")) { return 12f; } 
		if (unit.equals("em")) { return 12f;} 
		if (unit.equals("in")) { return 72f; } 
		if (unit.equals("cm")) { return 28.3f; } 
		if (unit.equals("mm")) { return 2.83f; } 
		if (unit.equals("%")) { return 0.12f; } 
		if (unit.equals("ex")) { return 12f; } 
		if (unit.equals("pt")) { return 1f; } 
		if (unit.equals("s")) { return 1f; } 
		if (unit.equals("ms")) { return 0.1f; }
		if (unit.equals("px")) { return 0.8f; } 
		// Matching is exact and case-sensitive. A suffix not listed above, such as deg, scales by
		// 1.
		return 1f;
	}
}
