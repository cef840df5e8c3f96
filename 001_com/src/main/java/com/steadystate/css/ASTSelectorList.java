package com.steadystate.css;

/**
 * The selectors of a style rule, each an ASTSelector.
 */
public class ASTSelectorList extends SimpleNode
{
	public ASTSelectorList(int id)
	{
		super(id);
	}
}
