/*
 * Carries the CSS text of one stylesheet rule through the clipboard or drag and drop. The
 * constructor copies the rule's text once, so later edits to the rule are not seen by this object.
 * getTransferData serves that text as a String or, for the plain text flavor, as an encoded byte
 * stream. isDataFlavorSupported and getTransferDataFlavors work from the same static flavor array.
 */
package com.zalbenix.csseditor.datatransfer;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

import org.w3c.dom.css.CSSRule;

public class CssRuleTransferable implements Transferable, Serializable, ClipboardOwner {

    public final static DataFlavor CSS_RULE_FLAVOR = new DataFlavor("text/css", "CSS Rule");

    /**
     * getTransferData picks flavors by position in this array (0 and 2 give a String, 1 gives a
     * stream), so reordering it changes what each flavor returns.
     */
    static DataFlavor flavors[] = { DataFlavor.stringFlavor,
                                    DataFlavor.plainTextFlavor,
                                    CSS_RULE_FLAVOR };

    private String cssText = "";

    public CssRuleTransferable(CSSRule rule) {
        // getCssText returns a String, so this is a snapshot of the rule's text at copy time.
        cssText = rule.getCssText();
    }

    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException,
                                                            IOException {
        // All three supported flavors return the same CSS text: the string and CSS rule flavors
        // as a String (PasteAction reads the rule flavor so), the plain text flavor as a stream
        // of encoded bytes. Any other flavor is refused.
        if (flavor.equals(flavors[0])
                || flavor.equals(flavors[2])) {
            return cssText;
        } else {
            if (flavor.equals(flavors[1])) {
                return textStream(flavor);
            } else {
                throw new UnsupportedFlavorException(flavor);
            }
        }
    }

    private InputStream textStream(DataFlavor flavor) throws IOException {
        // The bytes use the charset named in the requested flavor; for the plain text flavor that
        // is the "unicode" charset it declares.
        return new ByteArrayInputStream(cssText.getBytes(flavor.getParameter("charset")));
    }

    public boolean isDataFlavorSupported(DataFlavor flavor) {
        boolean ret = false;
        // Linear scan that stops at the first flavor equal to the requested one.
        for (int i = 0, n = flavors.length; i < n; i++) {
            if (flavor.equals(flavors[i])) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    public DataFlavor[] getTransferDataFlavors() {
        return flavors;
    }

    /**
     * Nothing needs releasing when another owner replaces the clipboard contents.
     */
    public void lostOwnership(Clipboard clipboard, Transferable contents) {

    }

}
