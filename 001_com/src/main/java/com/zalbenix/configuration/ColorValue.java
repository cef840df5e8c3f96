package com.zalbenix.configuration;

import com.zalbenix.share.css.CSSColor;

import java.awt.Color;

/**
 * Color option whose choices are the sixteen named CSS colors, after the default entry inherited
 * from the superclass.
 */
public class ColorValue extends ColorItem
{
	/**
	 * The order here is the order in which options are offered. The first entry is the
	 * superclass's default option.
	 */
	Object[] colorNames =
		{
			chooserLabel,
			"aqua",
			"black",
			"blue",
			"fuchsia",
			"gray",
			"green",
			"lime",
			"maroon",
			"navy",
			"olive",
			"purple",
			"red",
			"silver",
			"teal",
			"yellow",
			"white"
		};

	ColorValue(
		String title,
		String property,
		ConfigurationContext colorMapper,
		ConfigurationModel model,
		ConfigurationMaps configurationMaps)
	{

		super(title, property, colorMapper, model, configurationMaps);
	}

	Object[] getOptions()
	{
		return colorNames;
	}

	/**
	 * Maps a color name to its CSS color, with "aqua" giving cyan. Other text is decoded as a
	 * number such as "#FF0000" or "0xFF0000". Text that fails to decode is logged to stderr and
	 * yields black. A null text, such as a property with no value yet, yields null.
	 */
	protected Color parseColor(String text)
	{
		if (text == null)
			return null;
		else if (text.equals("aqua"))
			return CSSColor.cyan;
		else if (text.equals("black"))
			return CSSColor.black;
		else if (text.equals("blue"))
			return CSSColor.blue;
		else if (text.equals("fuchsia"))
			return CSSColor.fuchsia;
		else if (text.equals("gray"))
			return CSSColor.gray;
		else if (text.equals("green"))
			return CSSColor.green;
		else if (text.equals("lime"))
			return CSSColor.lime;
		else if (text.equals("maroon"))
			return CSSColor.maroon;
		else if (text.equals("navy"))
			return CSSColor.navy;
		else if (text.equals("olive"))
			return CSSColor.olive;
		else if (text.equals("purple"))
			return CSSColor.purple;
		else if (text.equals("red"))
			return CSSColor.red;
		else if (text.equals("silver"))
			return CSSColor.silver;
		else if (text.equals("teal"))
			return CSSColor.teal;
		else if (text.equals("yellow"))
			return CSSColor.yellow;
		else if (text.equals("white"))
			return Color.white;
		else {
			try
			{
				return Color.decode(text.toString());
			} catch (NumberFormatException nfe)
			{
				System.err.println("Exception in stringToColor " + nfe);
				return Color.black;
			}
		}
	}

}
