/*
 * An @font-face rule node whose declarations live in its ASTStyleDeclaration child; getCssText
 * puts the keyword before that block.
 */
package com.steadystate.css;

import org.w3c.dom.css.CSSFontFaceRule;
import org.w3c.dom.css.CSSStyleDeclaration;

public class ASTFontFaceRule extends AbstractRule implements CSSFontFaceRule
{
	public ASTFontFaceRule(int id)
	{
		super(id);
	}

	public short getType()
	{
		return FONT_FACE_RULE;
	}

	public CSSStyleDeclaration getStyle()
	{
		return child(ASTStyleDeclaration.class);
	}

	public String getCssText()
	{
		// When getStyle gives null, text writes "{ }" in its place.
		return "@font-face " + ASTStyleDeclaration.text(getStyle());
	}
}
