package com.steadystate.css;

import com.zalbenix.dom.css.CSSNameSpaceRule;

import org.w3c.dom.css.CSSStyleSheet;
import org.w3c.dom.stylesheets.MediaList;

/**
 * An @namespace rule: an optional prefix and the namespace URI. A namespace given as url(...)
 * is its href too; the rule has no media and no sheet of its own.
 */
public class ASTNameSpaceRule extends AbstractRule implements CSSNameSpaceRule
{
	private String prefix;
	private String namespace;
	private String href;

	public ASTNameSpaceRule(int id)
	{
		super(id);
	}

	public short getType()
	{
		return NAMESPACE_RULE;
	}

	public void setPrefix(String prefix)
	{
		this.prefix = prefix;
	}

	public String getPrefix()
	{
		return prefix;
	}

	public void setNamespace(String namespace)
	{
		this.namespace = namespace;
	}

	public String getNamespace()
	{
		return namespace;
	}

	public void setHref(String href)
	{
		this.href = href;
	}

	public String getHref()
	{
		return href;
	}

	public MediaList getMedia()
	{
		return null;
	}

	public CSSStyleSheet getStyleSheet()
	{
		return null;
	}

	public String getCssText()
	{
		return "@namespace " + (prefix != null ? prefix + " " : "") + "\"" + namespace + "\";";
	}
}
