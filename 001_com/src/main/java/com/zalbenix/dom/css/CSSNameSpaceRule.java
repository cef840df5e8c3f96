/*
 * Exposes getters only, adding href, media, style sheet, namespace and prefix to ExtCSSRule.
 */
package com.zalbenix.dom.css;

import org.w3c.dom.css.CSSStyleSheet;
import org.w3c.dom.stylesheets.MediaList;

public interface CSSNameSpaceRule extends ExtCSSRule{

  String getHref();
  MediaList getMedia();
  CSSStyleSheet getStyleSheet();
  String getNamespace();
  String getPrefix();

}
