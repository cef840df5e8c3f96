package com.steadystate.css;

import org.w3c.dom.css.CSSImportRule;
import org.w3c.dom.css.CSSStyleSheet;
import org.w3c.dom.stylesheets.MediaList;

/**
 * An @import rule. The imported sheet is read on first use, from the absolute href when one was
 * set, else from the href through the parser's entity resolver.
 */
public class ASTImportRule extends AbstractRule implements CSSImportRule
{
	private String href;
	private String absoluteHref;
	private ASTStyleSheet styleSheet;

	public ASTImportRule(int id)
	{
		super(id);
	}

	public short getType()
	{
		return IMPORT_RULE;
	}

	public void setHref(String href)
	{
		this.href = href;
	}

	public String getHref()
	{
		return href;
	}

	public void setAbsoluteHref(String absoluteHref)
	{
		this.absoluteHref = absoluteHref;
	}

	public MediaList getMedia()
	{
		ASTMediaList media = child(ASTMediaList.class);
		return media != null ? media : new ASTMediaList(AbstractCSS2ParserTreeConstants.JJTMEDIALIST);
	}

	/**
	 * The imported sheet, or null when it cannot be read.
	 */
	public CSSStyleSheet getStyleSheet()
	{
		if (styleSheet == null)
		{
			try
			{
				AbstractCSS2Parser parser = _parser.createNewParser(absoluteHref != null ? absoluteHref : href, _parser.getEntityResolver());
				try
				{
					styleSheet = parser.styleSheet();
				}
				finally
				{
					parser.closeReader();
				}
				styleSheet.setParentStyleSheet(getParentStyleSheet());
				styleSheet.setOwnerRule(this);
			}
			catch (Exception e)
			{
				return null;
			}
		}
		return styleSheet;
	}

	public String getCssText()
	{
		String media = getMedia().getMediaText();
		return "@import url(" + href + ")" + (media.length() > 0 ? " " + media : "") + ";";
	}
}
