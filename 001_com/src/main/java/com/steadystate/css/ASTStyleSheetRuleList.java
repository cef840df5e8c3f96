package com.steadystate.css;

import org.w3c.dom.css.CSSRule;
import org.w3c.dom.css.CSSRuleList;

/**
 * The rules of a style sheet, comments among them, in source order.
 */
public class ASTStyleSheetRuleList extends SimpleNode implements CSSRuleList
{
	public ASTStyleSheetRuleList(int id)
	{
		super(id);
	}

	public int getLength()
	{
		return children.size();
	}

	public CSSRule item(int index)
	{
		return index >= 0 && index < children.size() ? (CSSRule) children.elementAt(index) : null;
	}
}
