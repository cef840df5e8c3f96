package com.steadystate.css;

import org.w3c.dom.Node;
import org.w3c.dom.css.CSSRule;
import org.w3c.dom.css.CSSRuleList;
import org.w3c.dom.css.CSSStyleSheet;
import org.w3c.dom.stylesheets.MediaList;
import org.w3c.dom.stylesheets.StyleSheet;

/**
 * A parsed style sheet; its child is the list of its rules. The reference is an object of the
 * caller's (the id of the sheet's source), handed on by the parser.
 */
public class ASTStyleSheet extends SimpleNode implements CSSStyleSheet
{
	private Node ownerNode;
	private StyleSheet parentStyleSheet;
	private CSSRule ownerRule;
	private Object reference;
	private String href;
	private String title;
	private ASTMediaList media;
	private boolean disabled;

	public ASTStyleSheet(int id)
	{
		super(id);
	}

	public void setOwnerNode(Node ownerNode)
	{
		this.ownerNode = ownerNode;
	}

	public void setParentStyleSheet(StyleSheet parentStyleSheet)
	{
		this.parentStyleSheet = parentStyleSheet;
	}

	public void setOwnerRule(CSSRule ownerRule)
	{
		this.ownerRule = ownerRule;
	}

	public void setReference(Object reference)
	{
		this.reference = reference;
	}

	public Object getReference()
	{
		return reference;
	}

	public void setHref(String href)
	{
		this.href = href;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	/**
	 * media is a comma separated list of media names, or null.
	 */
	public void setMedia(String media)
	{
		this.media = null;
		if (media != null)
		{
			this.media = new ASTMediaList(AbstractCSS2ParserTreeConstants.JJTMEDIALIST);
			this.media.setMediaText(media);
		}
	}

	public String getType()
	{
		return "text/css";
	}

	public boolean getDisabled()
	{
		return disabled;
	}

	public void setDisabled(boolean disabled)
	{
		this.disabled = disabled;
	}

	public Node getOwnerNode()
	{
		return ownerNode;
	}

	public StyleSheet getParentStyleSheet()
	{
		return parentStyleSheet;
	}

	public String getHref()
	{
		return href;
	}

	public String getTitle()
	{
		return title;
	}

	public MediaList getMedia()
	{
		return media;
	}

	public CSSRule getOwnerRule()
	{
		return ownerRule;
	}

	public CSSRuleList getCssRules()
	{
		return ruleList();
	}

	private ASTStyleSheetRuleList ruleList()
	{
		return child(ASTStyleSheetRuleList.class, () -> new ASTStyleSheetRuleList(AbstractCSS2ParserTreeConstants.JJTSTYLESHEETRULELIST));
	}

	/**
	 * Parses rule, which may be of any kind, and inserts it at index.
	 */
	public int insertRule(String rule, int index)
	{
		return insertRule(ruleList(), rule, index, AbstractCSS2Parser::styleSheetRuleSingle);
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
}
