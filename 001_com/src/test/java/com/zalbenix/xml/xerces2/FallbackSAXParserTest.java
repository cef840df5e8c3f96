/*
 * Loads memo documents that name their schema with xsi:schemaLocation and checks that the schema
 * adapter is chosen and how such documents are saved: with no doctype, with a single line end
 * after an empty element, and with element prefixes kept.
 */
package com.zalbenix.xml.xerces2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalbenix.text.XmlDocument;
import com.zalbenix.xml.Documents;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FallbackSAXParserTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void findsTheSchemaNamedByXsiSchemaLocation() throws Exception {
        XmlDocument doc = Documents.load(folder.getRoot(), "<memo xmlns=\"urn:test:memo\""
            + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"urn:test:memo memo.xsd\">"
            + "<to>Ann</to><from>Bob</from><sign><name>Bob</name><date>2020-01-01</date></sign></memo>");
        // A document with no doctype but an xsi:schemaLocation pair gets the schema adapter, and
        // since it has no DTD the saved text must carry no doctype either.
        assertTrue(doc.getXmlParser() instanceof SchemaValidatorAdapter);
        assertEquals(1, doc.getXmlParser().getGrammarType());
        assertFalse(Documents.save(doc).contains("<!DOCTYPE"));
    }

    @Test
    public void anEmptyElementIsFollowedByOneLineEnd() throws Exception {
        String saved = Documents.save(Documents.load(folder.getRoot(), "<memo xmlns=\"urn:test:memo\""
            + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"urn:test:memo memo.xsd\" id=\"m\">"
            + "<to>Ann</to><from>Bob</from><note ref=\"m\"/><sign><name>Bob</name></sign></memo>"));
        // The self-closed note must be followed by one newline and then the two-space indent of
        // sign, with no blank line between.
        assertTrue(saved, saved.contains("<note ref=\"m\"/>\n  <sign>"));
    }

    @Test
    public void prefixedElementsAreSavedWithTheirPrefix() throws Exception {
        String saved = Documents.save(Documents.load(folder.getRoot(), "<m:memo xmlns:m=\"urn:test:memo\""
            + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"urn:test:memo memo.xsd\">"
            + "<m:to>Ann</m:to><m:from>Bob</m:from><m:sign><m:name>Bob</m:name></m:sign></m:memo>"));
        // The schemaLocation value is expected back with two spaces between the namespace and the
        // file name.
        assertTrue(saved, saved.contains("<m:memo") && saved.contains("<m:to>Ann</m:to>")
            && saved.contains("<m:name>Bob</m:name>") && saved.contains("urn:test:memo  memo.xsd"));
    }
}
