package com.steadystate.css;

/**
 * One selector: its simple selectors from left to right, each holding the combinator that joins
 * it to the next. The name is the selector's text.
 */
public class ASTSelector extends SimpleNode
{
	private String name;

	public ASTSelector(int id)
	{
		super(id);
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String toString()
	{
		return name;
	}
}
