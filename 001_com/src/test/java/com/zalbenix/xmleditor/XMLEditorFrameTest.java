/*
 * Checks XMLEditorFrame's command-line handling. parseArguments turns "-name value" pairs into a
 * table keyed by the name without its dash and takes a lone argument as the file. It gives null
 * for the refused combinations. A frame built with an unknown option prints usage to standard
 * error and calls exit with 0, which the anonymous subclass records instead of ending the JVM.
 */
package com.zalbenix.xmleditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Hashtable;

import org.junit.Test;

public class XMLEditorFrameTest {

    @Test
    public void wrongArgumentPrintsUsageAndEnds() {
        final int[] exitCode = {-1};
        PrintStream err = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Standard error is swapped for a buffer so the usage text can be read; finally puts the
        // real stream back.
        System.setErr(new PrintStream(out, true));
        try {
            new XMLEditorFrame(new String[] {"-bogus", "x"}) {
                public void exit(int code) {
                    exitCode[0] = code;
                }
            }.dispose();
        } finally {
            System.setErr(err);
        }
        assertTrue(out.toString(), out.toString().startsWith("usage: XMLEditor"));
        assertEquals(0, exitCode[0]);
    }

    @Test
    public void optionsTakeTheirValues() {
        Hashtable h = XMLEditorFrame.parseArguments(new String[] {"-dtd", "a.dtd", "-rootelement", "r", "-style", "s.css"});
        assertEquals("a.dtd", h.get("dtd"));
        assertEquals("r", h.get("rootelement"));
        assertEquals("s.css", h.get("style"));
        assertEquals(0, XMLEditorFrame.parseArguments(new String[0]).size());
    }

    @Test
    public void loneArgumentIsTheFile() {
        assertEquals("-odd.xml", XMLEditorFrame.parseArguments(new String[] {"-odd.xml"}).get("file"));
    }

    @Test
    public void refusedArguments() {
        // A file together with a dtd, an option with no value, and "--help" are all refused.
        assertNull(XMLEditorFrame.parseArguments(new String[] {"-file", "a.xml", "-dtd", "a.dtd"}));
        assertNull(XMLEditorFrame.parseArguments(new String[] {"-file", "a.xml", "-style"}));
        assertNull(XMLEditorFrame.parseArguments(new String[] {"--help", "x"}));
    }
}
