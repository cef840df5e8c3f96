/*
 * Writes real files under a JUnit temporary folder, then an autosave list naming three
 * directories, and checks that LocalSaveList.load turns the list into entity maps per directory.
 * Two directories hold their doc.xml and one names a directory that was never created, so the test
 * covers both a present and a missing file.
 */
package com.zalbenix.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.util.Hashtable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LocalSaveListTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Parent directories are created first because the temporary folder starts empty and
     * FileWriter does not create them.
     */
    void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        try (FileWriter out = new FileWriter(file)) {
            out.write(text);
        }
    }

    @Test
    public void eachSavedDirectoryMapsOnlyItsOwnFiles() throws Exception {
        File base = folder.getRoot();
        write(new File(base, "a/doc.xml"), "<a/>");
        write(new File(base, "b/doc.xml"), "<b/>");
        File list = new File(base, "list.xml");
        write(list, "<autosave version=\"1.0\">"
                + "<file dir=\"a\"><main name=\"doc.xml\" systemid=\"http://x/a.xml\"/></file>"
                + "<file dir=\"b\"><main name=\"doc.xml\" systemid=\"http://x/b.xml\"/></file>"
                + "<file dir=\"gone\"><main name=\"doc.xml\" systemid=\"http://x/c.xml\"/></file>"
                + "</autosave>");
        // The base directory and the list file are passed as paths, and each dir attribute in the
        // list is resolved under the base.
        LocalSaveList saves = LocalSaveList.load(base.getPath(), list.getPath());

        Hashtable a = saves.getEntityMap("a");
        Hashtable b = saves.getEntityMap("b");
        assertEquals(1, a.size());
        assertEquals(1, b.size());
        // The map is keyed by a newline followed by the system id, and the value points at the
        // file inside directory b, not at the same-named file in a.
        assertTrue(b.get("\nhttp://x/b.xml").toString().endsWith("/b/doc.xml"));
        // an entry whose file is missing is not taken over
        assertEquals(0, saves.getEntityMap("gone").size());
    }
}
