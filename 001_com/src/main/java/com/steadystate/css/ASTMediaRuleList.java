package com.steadystate.css;

/**
 * The rules inside a media rule, comments among them.
 */
public class ASTMediaRuleList extends ASTStyleSheetRuleList
{
	public ASTMediaRuleList(int id)
	{
		super(id);
	}
}
