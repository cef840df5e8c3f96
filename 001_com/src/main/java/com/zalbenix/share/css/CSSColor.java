/*
 * Maps CSS color keywords to AWT colors and formats colors as rgb() text. getColor needs an exact,
 * case-sensitive keyword and returns null otherwise. parseColor adds Color.decode for numeric
 * forms and falls back to black. The String form of getColorStringRepresentation goes through
 * parseColor, so it always has a color to format.
 */
package com.zalbenix.share.css;

import java.awt.Color;
import java.awt.SystemColor;

public class CSSColor extends Color {
	
	/**
	 * The private constructor keeps the class from being instantiated, so it is used only through
	 * its static members.
	 */
	private CSSColor(){
		super(0, 0, 0);
	}

	/**
	 * Returned for transparent. It is an opaque color, not one with zero alpha.
	 */
	public static final Color TransColor = new Color(254,0,0);

	public static final Color navy = new Color(0x000080);

	public static final Color purple = new Color(0x800080);

	public static final Color maroon = new Color(0x800000);

	public static final Color green = new Color(0X008000);

	public static final Color fuchsia = new Color(0xFF00FF);

	public static final Color teal = new Color(0X008080);

	public static final Color lime = new Color(0X00FF00);

	public static final Color olive = new Color(0X808000);

	public static final Color silver = new Color(0XC0C0C0);
	
	public static Color getColor(String name){
		if (name.equals("inherit")) {
			// inherit resolves to the system control color.
			return SystemColor.control;
		} 
		if (name.equals("transparent")) { 		return TransColor; } 
		if (name.equals("aqua"))        { 		return CSSColor.cyan;} 
		if (name.equals("black")) 		{		return CSSColor.black;} 
		if (name.equals("blue")) 		{ 		return CSSColor.blue;} 
		if (name.equals("fuchsia")) 	{ 		return fuchsia; } 
		if (name.equals("gray")) 		{ 		return CSSColor.gray; } 
		if (name.equals("green")) 		{ 		return green; } 
		if (name.equals("lime")) 		{ 		return lime; } 
		if (name.equals("maroon")) 		{ 		return maroon; }
		if (name.equals("navy")) 		{ 		return navy; } 
		if (name.equals("olive")) 		{ 		return olive; }
		if (name.equals("purple")) 		{ 		return purple; } 
		// red, cyan, black and the other colors without a local field come from the constants
		// inherited from java.awt.Color.
		if (name.equals("red")) 		{ 		return red; } 
		if (name.equals("silver")) 		{ 		return silver; }
		if (name.equals("teal")) 		{ 		return teal; } 
		if (name.equals("yellow")) 		{ 		return CSSColor.yellow; } 
		if (name.equals("white")) 		{ 		return CSSColor.white; }
		return null;
	}
	
	public static Color parseColor(String name) {
		Color c = getColor(name);
		if(c!=null) return c;
		try{
			// Example: #000080 decodes to navy, while text that is neither a keyword nor a number
			// gives black.
			c = Color.decode(name);
		}catch(NumberFormatException e){ return Color.black; }
		return c;
	}
	
	public static String getColorStringRepresentation(String name){
		return getColorStringRepresentation(parseColor(name));
	}

	public static String getColorStringRepresentation(Color color){
		// Example: navy yields rgb(0,0,128). Alpha is dropped.
		return  "rgb(" +
		color.getRed() +","+
		color.getGreen()+"," +
		color.getBlue() +")";
	}

}
