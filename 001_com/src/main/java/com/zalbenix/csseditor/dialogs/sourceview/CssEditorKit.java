/*
 * Swing editor kit for CSS: it creates CssDocument instances, reports the text/css content type
 * and owns the styles that colour tokens. getStyles builds a CssSourceContext on first use and
 * passes DEFAULT_TOKEN_COLORS to setTokenColors, which sets each token type's style foreground by
 * its id. setTokenColors dereferences sourceContext, so getStyles must have run first.
 */
package com.zalbenix.csseditor.dialogs.sourceview;

import com.zalbenix.sourceview.SourceEditorKit;
import com.zalbenix.sourceview.SourceStyles;
import com.zalbenix.sourceview.TokenType;

import java.awt.Color;

import javax.swing.text.Document;
import javax.swing.text.StyleConstants;

public class CssEditorKit extends SourceEditorKit {

    CssSourceContext sourceContext;
    
    private TokenColor[] tokenColors;
    
    public SourceStyles getStyles() {
        if (sourceContext == null) {
            sourceContext = new CssSourceContext();
            setTokenColors(DEFAULT_TOKEN_COLORS);
        }
        return sourceContext;
    }

    public static class TokenColor {

        public TokenType tokenType;

        public Color color;

        TokenColor(TokenType tokenType, Color color) {
            this.tokenType = tokenType;
            this.color = color;
        }

        /**
         * Only red, green and blue are copied, so the copy is opaque even if the original had
         * alpha; the token type object is shared.
         */
        public Object clone() {
            return new TokenColor(tokenType, new Color(color.getRed(), color.getGreen(), color.getBlue()));
        }

        public String toString() {
            return tokenType.toString() + color;
        }
    }

    public static TokenColor[] DEFAULT_TOKEN_COLORS = new TokenColor[] {
        new TokenColor(CssTokenType.TAG_START, Color.blue),
        new TokenColor(CssTokenType.TAG_END, Color.blue),
        new TokenColor(CssTokenType.DATA, Color.black),
        new TokenColor(CssTokenType.COMMENT, Color.green),
        new TokenColor(CssTokenType.PROPERTY, Color.orange),
        new TokenColor(CssTokenType.PROPERTY_VALUE, Color.gray),
        new TokenColor(CssTokenType.IDENTIFIER, new Color(0xcc0033)),
        new TokenColor(CssTokenType.KEYWORD, Color.pink),
        new TokenColor(CssTokenType.ERROR, Color.red)
    };

    public void setTokenColors(TokenColor[] colors) {
        sourceContext.reset();
        // Keeps the caller's array itself, so the defaults array becomes this field when getStyles
        // applies it.
        tokenColors = colors;
        
        for (int i = 0; i < colors.length; i++) {
            StyleConstants.setForeground(sourceContext.styleFor(colors[i].tokenType.getId()),
                colors[i].color);
        }
    }

    public String getContentType() {
        return "text/css";
    }
    
    public Object clone() {
        CssEditorKit ret = new CssEditorKit();
        // The clone shares this kit's style context, so colours set through either kit change
        // both; its tokenColors stays null.
        ret.sourceContext = sourceContext;
        return ret;
    }

    public Document createDefaultDocument() {
        return new CssDocument();
    }
}
