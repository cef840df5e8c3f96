package com.steadystate.css;

/**
 * Holds the one rule parsed on its own, with the comments that came with it.
 */
public class ASTStyleSheetRuleSingle extends SimpleNode
{
	public ASTStyleSheetRuleSingle(int id)
	{
		super(id);
	}
}
