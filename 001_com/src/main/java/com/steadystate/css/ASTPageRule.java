/*
 * An @page rule node holding an optional page name and pseudo-page as two strings, with its
 * declarations in an ASTStyleDeclaration child. getSelectorText and setSelectorText convert
 * between those fields and text such as "first:left", and getCssText joins the selector with the
 * block.
 */
package com.steadystate.css;

import org.w3c.dom.css.CSSPageRule;
import org.w3c.dom.css.CSSStyleDeclaration;

/**
 * An @page rule: an optional page name and pseudo-page, and its declarations.
 */
public class ASTPageRule extends AbstractRule implements CSSPageRule
{
	private String ident;
	private String pseudoPage;

	public ASTPageRule(int id)
	{
		super(id);
	}

	public short getType()
	{
		return PAGE_RULE;
	}

	public void setIdent(String ident)
	{
		this.ident = ident;
	}

	public void setPseudoPage(String pseudoPage)
	{
		this.pseudoPage = pseudoPage;
	}

	public String getSelectorText()
	{
		return (ident != null ? ident : "") + (pseudoPage != null ? ":" + pseudoPage : "");
	}

	/**
	 * selectorText is "name", ":pseudo-page", "name:pseudo-page" or "".
	 */
	public void setSelectorText(String selectorText)
	{
		// The split is at the first colon: "  :left" gives a null ident, because the name is
		// blank, and pseudoPage "left".
		int colon = selectorText.indexOf(':');
		String name = (colon < 0 ? selectorText : selectorText.substring(0, colon)).trim();
		ident = name.length() > 0 ? name : null;
		// A trailing colon leaves pseudoPage as "", which getSelectorText writes back as ":".
		pseudoPage = colon < 0 ? null : selectorText.substring(colon + 1).trim();
	}

	public CSSStyleDeclaration getStyle()
	{
		return child(ASTStyleDeclaration.class);
	}

	public String getCssText()
	{
		String selector = getSelectorText();
		// An empty selector drops the extra space, giving "@page {".
		return "@page " + (selector.length() > 0 ? selector + " " : "") + ASTStyleDeclaration.text(getStyle());
	}
}
