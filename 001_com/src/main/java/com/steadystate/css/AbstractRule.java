package com.steadystate.css;

import org.w3c.dom.DOMException;
import org.w3c.dom.css.CSSRule;
import org.w3c.dom.css.CSSStyleSheet;

/**
 * What the rule nodes share. A rule that the parser did not give a sheet, such as one inserted
 * later, belongs to the sheet and the rule above it in the tree.
 */
abstract class AbstractRule extends SimpleNode implements CSSRule
{
	private CSSStyleSheet parentStyleSheet;

	AbstractRule(int id)
	{
		super(id);
	}

	public void setParentStyleSheet(CSSStyleSheet sheet)
	{
		parentStyleSheet = sheet;
	}

	public CSSStyleSheet getParentStyleSheet()
	{
		SimpleNode node = this;
		while (parentStyleSheet == null && node != null && !(node instanceof CSSStyleSheet))
		{
			node = node.parent;
		}
		return parentStyleSheet != null ? parentStyleSheet : (CSSStyleSheet) node;
	}

	public CSSRule getParentRule()
	{
		return ancestorRule(this);
	}

	static CSSRule ancestorRule(SimpleNode node)
	{
		for (node = node.parent; node != null && !(node instanceof CSSRule); node = node.parent)
		{
		}
		return (CSSRule) node;
	}

	public void setCssText(String cssText)
	{
		throw new DOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR, cssText);
	}

	public String toString()
	{
		return getCssText();
	}

	/**
	 * The line separator the parser writes with.
	 */
	static String eol()
	{
		return AbstractCSS2Parser.getEndOfLine();
	}
}
