package com.steadystate.css;

/**
 * Holds one rule of the kinds a media rule may contain, parsed on its own.
 */
public class ASTMediaRuleSingle extends SimpleNode
{
	public ASTMediaRuleSingle(int id)
	{
		super(id);
	}
}
