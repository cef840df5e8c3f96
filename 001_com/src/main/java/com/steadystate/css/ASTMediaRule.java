package com.steadystate.css;

import org.w3c.dom.css.CSSMediaRule;
import org.w3c.dom.css.CSSRuleList;
import org.w3c.dom.stylesheets.MediaList;

/**
 * An @media rule: its media list and, when the block is not empty, its rule list.
 */
public class ASTMediaRule extends AbstractRule implements CSSMediaRule
{
	public ASTMediaRule(int id)
	{
		super(id);
	}

	public short getType()
	{
		return MEDIA_RULE;
	}

	public MediaList getMedia()
	{
		return child(ASTMediaList.class);
	}

	public CSSRuleList getCssRules()
	{
		return ruleList();
	}

	private ASTMediaRuleList ruleList()
	{
		return child(ASTMediaRuleList.class, () -> new ASTMediaRuleList(AbstractCSS2ParserTreeConstants.JJTMEDIARULELIST));
	}

	/**
	 * Parses rule, a style, page or unknown rule, and inserts it at index.
	 */
	public int insertRule(String rule, int index)
	{
		return insertRule(ruleList(), rule, index, AbstractCSS2Parser::mediaRuleSingle);
	}

	public void deleteRule(int index)
	{
		ruleList().children.removeElementAt(index);
	}

	/**
	 * Inserts a comment, given with its delimiters, at position among the rules.
	 */
	public void insertComment(String comment, int position)
	{
		ruleList().insert(new ASTCommentRule(comment), position);
	}

	public String getCssText()
	{
		StringBuilder text = new StringBuilder("@media " + getMedia().getMediaText() + " {" + eol());
		CSSRuleList rules = getCssRules();
		for (int i = 0; i < rules.getLength(); i++)
		{
			text.append('\t').append(rules.item(i).getCssText().replace(eol(), eol() + '\t')).append(eol());
		}
		return text.append("}").toString();
	}
}
