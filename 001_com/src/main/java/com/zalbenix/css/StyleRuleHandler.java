/*
 * Callback receiving parsed CSS rules, with or without a style declaration, plus their declaration
 * text.
 */
package com.zalbenix.css;

import org.w3c.dom.css.CSSRule;
import org.w3c.dom.css.CSSStyleDeclaration;

public interface StyleRuleHandler
{
	public void handleStyle(
		CSSRule rule,
		CSSStyleDeclaration cssStyle,
		String declaration
	);
	
	public void handleRule(
		CSSRule rule,
		String declaration
	);

}
