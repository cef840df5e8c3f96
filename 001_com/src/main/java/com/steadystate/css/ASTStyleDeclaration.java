package com.steadystate.css;

import com.zalbenix.dom.css.CSSCommentRule;

import org.w3c.dom.DOMException;
import org.w3c.dom.css.CSSRule;
import org.w3c.dom.css.CSSValue;
import org.w3c.dom.css.CSSStyleDeclaration;

/**
 * The declaration block of a rule. Its children are the declarations and the comments between
 * them, and getLength and item count them all: item gives "" for a comment. Property names
 * compare without case; of two declarations of one property, the later counts.
 */
public class ASTStyleDeclaration extends SimpleNode implements CSSStyleDeclaration
{
	public ASTStyleDeclaration(int id)
	{
		super(id);
	}

	/**
	 * The block written with one declaration or comment a line, inside braces.
	 */
	public String getCssText()
	{
		StringBuilder text = new StringBuilder("{" + AbstractRule.eol());
		for (SimpleNode child : children)
		{
			text.append('\t');
			if (child instanceof ASTDeclaration)
			{
				text.append(((ASTDeclaration) child).getCssText()).append(';');
				for (SimpleNode comment : child.children)
				{
					text.append(' ').append(comment);
				}
			}
			else
			{
				text.append(child);
			}
			text.append(AbstractRule.eol());
		}
		return text.append('}').toString();
	}

	static String text(CSSStyleDeclaration style)
	{
		return style != null ? style.getCssText() : "{ }";
	}

	/**
	 * cssText is the block with or without its braces.
	 */
	public void setCssText(String cssText)
	{
		replaceChildren(parse(block(cssText), AbstractCSS2Parser::styleDeclaration));
	}

	private static String block(String cssText)
	{
		return cssText.trim().startsWith("{") ? cssText : "{" + cssText + "}";
	}

	private ASTDeclaration declaration(String propertyName)
	{
		ASTDeclaration found = null;
		for (SimpleNode child : children)
		{
			if (child instanceof ASTDeclaration && ((ASTDeclaration) child).getName().equalsIgnoreCase(propertyName))
			{
				found = (ASTDeclaration) child;
			}
		}
		return found;
	}

	public String getPropertyValue(String propertyName)
	{
		CSSValue value = getPropertyCSSValue(propertyName);
		return value != null ? value.getCssText() : "";
	}

	public CSSValue getPropertyCSSValue(String propertyName)
	{
		ASTDeclaration declaration = declaration(propertyName);
		return declaration != null ? declaration.getExpression() : null;
	}

	public String removeProperty(String propertyName)
	{
		String value = getPropertyValue(propertyName);
		for (ASTDeclaration declaration; (declaration = declaration(propertyName)) != null; )
		{
			children.remove(declaration);
		}
		return value;
	}

	public String getPropertyPriority(String propertyName)
	{
		ASTDeclaration declaration = declaration(propertyName);
		return declaration != null ? declaration.getPriority() : "";
	}

	/**
	 * value may end with "!important"; a priority of "important" gives the same. The declaration
	 * takes the place of the property's last one, or goes last.
	 */
	public void setProperty(String propertyName, String value, String priority)
	{
		ASTDeclaration declaration = parse(block(propertyName + ": " + value), AbstractCSS2Parser::styleDeclaration).child(ASTDeclaration.class);
		if (declaration == null)
		{
			throw new DOMException(DOMException.SYNTAX_ERR, value);
		}
		if ("important".equalsIgnoreCase(priority))
		{
			declaration.setPriority("important");
		}
		ASTDeclaration old = declaration(propertyName);
		int index = old != null ? children.indexOf(old) : children.size();
		if (old != null)
		{
			children.remove(old);
		}
		insert(declaration, index);
	}

	public int getLength()
	{
		return children.size();
	}

	public String item(int index)
	{
		SimpleNode child = index >= 0 && index < children.size() ? children.elementAt(index) : null;
		return child instanceof ASTDeclaration ? ((ASTDeclaration) child).getName() : "";
	}

	public CSSRule getParentRule()
	{
		return AbstractRule.ancestorRule(this);
	}

	/**
	 * The comments inside the declaration of the property, or null when it is not declared.
	 */
	public CSSCommentRule[] getCommentDeclaration(String propertyName)
	{
		ASTDeclaration declaration = declaration(propertyName);
		return declaration != null ? declaration.children.toArray(new CSSCommentRule[0]) : null;
	}
}
