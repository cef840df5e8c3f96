/*
 * A style rule node whose children are a selector list and a declaration block. getSelectorText
 * prints each selector child, and setSelectorText parses new text into a fresh list that takes the
 * old list's place. setCssText parses a whole rule and takes over that rule's children, so this
 * object keeps its identity.
 */
package com.steadystate.css;

import org.w3c.dom.DOMException;
import org.w3c.dom.css.CSSStyleDeclaration;
import org.w3c.dom.css.CSSStyleRule;

/**
 * A style rule: its selector list and its declarations. New text keeps the rule the same object.
 */
public class ASTStyleRule extends AbstractRule implements CSSStyleRule
{
	public ASTStyleRule(int id)
	{
		super(id);
	}

	public short getType()
	{
		return STYLE_RULE;
	}

	public ASTSelectorList getSelectorList()
	{
		return child(ASTSelectorList.class);
	}

	/**
	 * The selectors separated by ", ".
	 */
	public String getSelectorText()
	{
		StringBuilder text = new StringBuilder();
		for (SimpleNode selector : getSelectorList().children)
		{
			// The separator goes in only once text is non-empty, so no comma leads.
			text.append(text.length() > 0 ? ", " : "").append(selector);
		}
		return text.toString();
	}

	public void setSelectorText(String selectorText)
	{
		SimpleNode selectors = parse(selectorText, AbstractCSS2Parser::selectorList);
		// Inserting at the old index keeps the selector list in the same place among the children,
		// relative to the declaration block.
		int index = children.indexOf(getSelectorList());
		children.removeElementAt(index);
		insert(selectors, index);
	}

	public CSSStyleDeclaration getStyle()
	{
		return child(ASTStyleDeclaration.class);
	}

	public void setCssText(String cssText)
	{
		// Only an ASTStyleRule child of the parsed holder is accepted; text of another rule kind
		// throws SYNTAX_ERR.
		SimpleNode rule = parse(cssText, AbstractCSS2Parser::styleSheetRuleSingle).child(ASTStyleRule.class);
		if (rule == null)
		{
			throw new DOMException(DOMException.SYNTAX_ERR, cssText);
		}
		replaceChildren(rule);
	}

	public String getCssText()
	{
		return getSelectorText() + " " + getStyle().getCssText();
	}
}
