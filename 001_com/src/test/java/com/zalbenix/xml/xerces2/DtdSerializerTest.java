/*
 * Round-trips a memo with an internal DTD subset through Documents.load and Documents.save and
 * checks the written doctype line, each declaration and the indented body.
 */
package com.zalbenix.xml.xerces2;

import static org.junit.Assert.assertTrue;

import com.zalbenix.xml.Documents;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DtdSerializerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void writesTheDoctypeWithItsInternalSubset() throws Exception {
        // Each string is one declaration exactly as the serializer is expected to write it, line
        // breaks and the two-space ATTLIST indent included; each is checked with contains, so
        // their order in the output is not asserted.
        String[] declarations = {
            "<!ELEMENT memo (to+,from)>\n",
            "<!ATTLIST memo\n  priority (low|high) \"low\"\n  id ID #IMPLIED>\n",
            "<!ELEMENT from (#PCDATA)>\n",
            "<!ELEMENT to (#PCDATA)>\n",
            "<!NOTATION gif SYSTEM \"viewer\">\n",
            "<!ENTITY me \"Bob\">\n"};
        String saved = Documents.save(Documents.load(folder.getRoot(), "<?xml version=\"1.0\"?>\n<!DOCTYPE memo [\n"
            + String.join("", declarations) + "]>\n<memo><to>Ann</to><from>&me;</from></memo>\n"));
        // The expected doctype line has two spaces between the root name and the opening bracket.
        assertTrue(saved, saved.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<!DOCTYPE memo  [\n"));
        for (String declaration : declarations)
            assertTrue(declaration, saved.contains("\n" + declaration));
        // the default of "priority" stays out of the element; the entity reference stays one
        assertTrue(saved, saved.endsWith("]>\n<memo>\n  <to>Ann</to>\n  <from>&me;</from>\n</memo>\n"));
    }
}
