/*
 * Checks which scripting languages a ScriptingManager registers and how it maps a file name to a
 * language, with one instance shared by both tests.
 */
package com.zalbenix.xmleditor.pluginsupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

public class ScriptingManagerTest {

    static ScriptingManager manager = new ScriptingManager();

    @Test
    public void onlyLanguagesWhoseEngineLoadsAreRegisteredAndNeverXslt() {
        Vector languages = manager.getRegisteredLanguages();
        assertTrue(languages.contains("javascript"));
        assertTrue(languages.contains("beanshell"));
        // listed by BSF, but no Jython on the class path
        assertFalse(languages.contains("jython"));
        // xslt must stay out of the list of registered languages.
        assertFalse(languages.contains("xslt"));
    }

    @Test
    public void theLanguageFollowsTheFileExtensionAndUnknownOnesGiveNull() {
        // The mapping looks only at the extension, so a file: URL with directories maps like a
        // bare file name.
        assertEquals("javascript", manager.languageFromFilename("file:/scripts/count.js"));
        assertEquals("beanshell", manager.languageFromFilename("count.bsh"));
        // An extension with no registered language gives null.
        assertNull(manager.languageFromFilename("count.txt"));
    }
}
