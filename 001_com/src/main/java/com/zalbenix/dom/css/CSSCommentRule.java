/*
 * Declares no members beyond ExtCSSRule, so it serves only as a type marker.
 */
package com.zalbenix.dom.css;

public interface CSSCommentRule extends ExtCSSRule{
}
