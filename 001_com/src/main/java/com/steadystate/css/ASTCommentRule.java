package com.steadystate.css;

import com.zalbenix.dom.css.CSSCommentRule;

/**
 * A comment among the rules or the declarations, kept with its delimiters.
 */
public class ASTCommentRule extends AbstractRule implements CSSCommentRule
{
	private String text;

	public ASTCommentRule(String text)
	{
		super(-1);
		this.text = text;
	}

	public short getType()
	{
		return COMMENT_RULE;
	}

	public String getCssText()
	{
		return text;
	}

	public void setCssText(String cssText)
	{
		text = cssText;
	}
}
