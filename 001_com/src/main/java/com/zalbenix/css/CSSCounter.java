/*
 * Holds a CSS counter's identifier, separator and list style as trimmed strings, read through the
 * DOM Counter interface.
 */
package com.zalbenix.css;

import org.w3c.dom.css.Counter;

public class CSSCounter implements Counter
{
	private String identifier = null;
	private String listStyle = null;
	private String separator = null;

	public CSSCounter(String identifier, String separator, String listStyle)
	{
		if (identifier != null)
			this.identifier = identifier.trim();
		if (listStyle != null)
			this.listStyle = listStyle.trim();
		// After trimming, one leading and one trailing double quote are stripped, so "." with its
		// quotes becomes a bare full stop.
		if (separator != null)
		{
			this.separator = separator.trim();
			if (this.separator.startsWith("\""))
			{
				this.separator = this.separator.substring(1);
			}
			if (this.separator.endsWith("\""))
			{
				this.separator = this.separator.substring(0, this.separator.length() - 1);
			}

		}

	}

	public String getIdentifier()
	{
		return identifier;
	}

	public String getListStyle()
	{
		return listStyle;
	}

	public String getSeparator()
	{
		return separator;
	}

}
