/*
 * Stand-in for com.macmillan.nmeyers.XClipboard (a native X11 selection reader, not served by any
 * registry): reads the X primary selection through AWT's system selection, and the clipboard where
 * X kept cut buffer 0. It cannot be built where AWT has no system selection (not X11).
 */
package com.macmillan.nmeyers;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;

public class XClipboard {

    protected Clipboard selection;

    public XClipboard() {
        selection = Toolkit.getDefaultToolkit().getSystemSelection();
        if (selection == null)
            throw new UnsupportedOperationException("no X selection on this platform");
    }

    /** The text of the primary selection, or null when it holds none. */
    public String readPrimarySelectionString() {
        return read(selection);
    }

    public byte[] readCutBuffer0() {
        String text = read(Toolkit.getDefaultToolkit().getSystemClipboard());
        return text == null ? new byte[0] : text.getBytes();
    }

    static String read(Clipboard clipboard) {
        try {
            return (String) clipboard.getData(DataFlavor.stringFlavor);
        } catch (Exception e) {
            return null;
        }
    }
}
