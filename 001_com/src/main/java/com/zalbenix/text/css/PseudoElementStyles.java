/*
 * Holds one CssAttributeSet per pseudo-element slot, keyed by the bit codes 1 (normal), 2 (before)
 * and 4 (after); getStyle and setStyle share that mapping, and any other code reads as null and is
 * ignored on write.
 */
package com.zalbenix.text.css;

public class PseudoElementStyles {
    CssAttributeSet normalStyle;
    CssAttributeSet beforeStyle;
    CssAttributeSet afterStyle;
    
    CssAttributeSet getStyle(int pseudoStyle) {
        switch(pseudoStyle) {
            case 2: return beforeStyle;
            case 4: return afterStyle;
            case 1: return normalStyle;
        }
        return null;
    }

    public void setStyle(CssAttributeSet styleTile, int pseudoStyle) {
        switch(pseudoStyle) {
            case 2: beforeStyle = styleTile; break;
            case 4: afterStyle = styleTile; break;
            case 1: normalStyle = styleTile; break;
        }
    }
}
