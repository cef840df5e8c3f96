/*
 * An @charset rule node holding its encoding name, which getCssText writes back quoted and ended
 * with a semicolon.
 */
package com.steadystate.css;

import org.w3c.dom.css.CSSCharsetRule;

public class ASTCharsetRule extends AbstractRule implements CSSCharsetRule
{
	private String encoding;

	public ASTCharsetRule(int id)
	{
		super(id);
	}

	public short getType()
	{
		return CHARSET_RULE;
	}

	public String getEncoding()
	{
		return encoding;
	}

	public void setEncoding(String encoding)
	{
		this.encoding = encoding;
	}

	public String getCssText()
	{
		// A null encoding comes out as the text null between the quotes.
		return "@charset \"" + encoding + "\";";
	}
}
