package com.steadystate.css;

import org.w3c.dom.css.CSSUnknownRule;

/**
 * An at-rule the parser does not know, kept as its whole text.
 */
public class ASTUnknownRule extends AbstractRule implements CSSUnknownRule
{
	private String text;

	public ASTUnknownRule(int id)
	{
		super(id);
	}

	public void setText(String text)
	{
		this.text = text;
	}

	public short getType()
	{
		return UNKNOWN_RULE;
	}

	public String getCssText()
	{
		return text;
	}
}
