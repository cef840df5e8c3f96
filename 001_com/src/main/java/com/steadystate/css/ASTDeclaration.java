package com.steadystate.css;

import org.w3c.dom.css.CSSValue;

/**
 * One property declaration: name, value and priority ("important" or none). Comments that
 * stood inside it are its children.
 */
public class ASTDeclaration extends SimpleNode
{
	private String name;
	private CSSValue expression;
	private String priority = "";

	public ASTDeclaration(int id)
	{
		super(id);
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	public void setExpression(CSSValue expression)
	{
		this.expression = expression;
	}

	public CSSValue getExpression()
	{
		return expression;
	}

	public void setPriority(String priority)
	{
		this.priority = priority;
	}

	public String getPriority()
	{
		return priority;
	}

	public String getCssText()
	{
		return name + ": " + expression.getCssText() + (priority.length() > 0 ? " !" + priority : "");
	}
}
