package com.zalbenix.dom.css;

import org.w3c.dom.css.CSSRule;

/**
 * DOM 2 namespace implementation uses rule types not (yet?) 
 * in org.w3c.dom.css.CSSRule.
 */
public interface ExtCSSRule extends CSSRule{

  /**
   * CSSRule's standard types stop at 6, so 7 and 8 stay distinct.
   */
  public static final short NAMESPACE_RULE = 8;

  // Fake rule type, for comments
  public static final short COMMENT_RULE = 7;

}
