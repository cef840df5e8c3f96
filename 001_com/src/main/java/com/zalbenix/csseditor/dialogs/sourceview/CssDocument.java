/*
 * Supplies CSS text to the source view: getScanner builds a CssScanner over this document,
 * getLineCount returns the contentLength field, and lineOf answers 0 for every offset.
 */
package com.zalbenix.csseditor.dialogs.sourceview;

import com.zalbenix.sourceview.SourceDocument;

import java.io.IOException;

import com.zalbenix.sourceview.TokenScanner;

public class CssDocument extends SourceDocument {
    int contentLength;

	public int getLineCount() {
        return contentLength;
    }

    public TokenScanner getScanner() {
        CssScanner scanner;
        try {
            scanner = new CssScanner(this);
        } catch (IOException ioe) {
            // A failed construction gives a null scanner instead of an exception.
            scanner = null;
        }
        return scanner;
    }

    public int lineOf(int offset) {
        return 0;
    }

}
