/*
 * Drives the SAX replay of a loaded document through a SAXDriver from XMLLibraryFactory and checks
 * which events reach the handlers. Each test writes an XML string into the temporary folder with
 * Documents.load, registers one handler object through the dedicated setters or through the
 * standard SAX property ids, calls generateSAXEvents once and compares the strings the callbacks
 * recorded. The expected lists fix both which events arrive and their order.
 */
package com.zalbenix.xml.xerces2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalbenix.share.xml.SAXDriver;
import com.zalbenix.xml.Documents;
import com.zalbenix.xml.XMLLibraryFactory;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.xml.sax.Attributes;
import org.xml.sax.ext.DefaultHandler2;

public class DtdEventDelivererTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void replaysTheDocumentWithItsDeclarationsAsSax() throws Exception {
        SAXDriver driver = XMLLibraryFactory.createSaxDriver(Documents.load(folder.getRoot(), "<?xml version=\"1.0\"?>\n"
            + "<!DOCTYPE memo [\n<!ELEMENT memo (to+)>\n<!ATTLIST memo p (a|b) \"a\" q CDATA #REQUIRED>\n"
            + "<!ELEMENT to (#PCDATA)>\n<!ENTITY me \"Bob\">\n<!NOTATION gif SYSTEM \"viewer\">\n]>\n"
            + "<memo q=\"1\"><to>&me;</to></memo>\n"));
        // Each callback appends one compact string, so a single list records both the kind and the
        // order of events across the content, declaration, DTD and lexical handlers.
        final List events = new ArrayList();
        DefaultHandler2 handler = new DefaultHandler2() {
            public void elementDecl(String name, String model) { events.add(name + " " + model); }
            // A null mode or value prints as "null", which is how the expected strings tell a
            // plain default (value "a" with no mode) from #REQUIRED with no value.
            public void attributeDecl(String element, String name, String type, String mode, String value) {
                events.add(element + "@" + name + " " + type + " " + mode + " " + value);
            }
            public void internalEntityDecl(String name, String value) { events.add("&" + name + " " + value); }
            public void notationDecl(String name, String publicId, String systemId) { events.add(name + " " + systemId); }
            public void startElement(String uri, String local, String name, Attributes atts) {
                events.add("<" + name + " " + atts.getLength());
            }
            // startEntity is a lexical event, so "&me;" is recorded only because the same object
            // is also set as the lexical handler below.
            public void startEntity(String name) { events.add("&" + name + ";"); }
        };
        driver.setContentHandler(handler);
        driver.setDeclHandler(handler);
        driver.setDTDHandler(handler);
        driver.setLexicalHandler(handler);
        // The expected order puts the gif notation before the me entity, although the DTD declares
        // the entity first, and all declarations come before the first startElement.
        driver.generateSAXEvents();
        // the memo element carries q and the default of p, as a validating parser reports them
        assertEquals(List.of("memo (to+)", "memo@p a|b null \"a\"", "memo@q CDATA #REQUIRED null", "to (#PCDATA)",
            "gif viewer", "&me Bob", "<memo 2", "<to 0", "&me;"), events);
    }

    @Test
    public void replaysThePrefixedNamespaceDeclarationsOfASchemaDocument() throws Exception {
        SAXDriver driver = XMLLibraryFactory.createSaxDriver(Documents.load(folder.getRoot(), "<m:memo xmlns:m=\"urn:test:memo\""
            + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"urn:test:memo memo.xsd\">"
            + "<m:to>Ann</m:to><m:from>Bob</m:from><m:sign><m:name>Bob</m:name></m:sign></m:memo>"));
        final List events = new ArrayList();
        driver.setContentHandler(new DefaultHandler2() {
            public void startElement(String uri, String local, String name, Attributes atts) {
                for (int i = 0; i < atts.getLength(); i++)
                    events.add(name + " " + atts.getQName(i) + "=" + atts.getValue(i));
            }
        });
        // With namespace-prefixes on, xmlns declarations are passed to startElement as ordinary
        // attributes, which is how the handler sees xmlns:m on m:memo; contains is used because
        // the xsi attributes are listed as well.
        driver.setFeature("http://xml.org/sax/features/namespace-prefixes", true);
        driver.generateSAXEvents();
        assertTrue(events.toString(), events.contains("m:memo xmlns:m=urn:test:memo"));
    }

    @Test
    public void takesItsHandlersThroughTheStandardSaxPropertyIds() throws Exception {
        SAXDriver driver = XMLLibraryFactory.createSaxDriver(Documents.load(folder.getRoot(), "<?xml version=\"1.0\"?>\n"
            + "<!DOCTYPE memo [\n<!ELEMENT memo (#PCDATA)>\n<!ENTITY me \"Bob\">\n]>\n<memo>&me;</memo>\n"));
        final List events = new ArrayList();
        DefaultHandler2 handler = new DefaultHandler2() {
            public void internalEntityDecl(String name, String value) { events.add("&" + name + " " + value); }
            public void startEntity(String name) { events.add("&" + name + ";"); }
        };
        // No content handler is set, so only the declaration and lexical callbacks can record
        // anything; setting handlers by property id must reach the same callbacks as
        // setDeclHandler and setLexicalHandler do.
        driver.setProperty("http://xml.org/sax/properties/declaration-handler", handler);
        driver.setProperty("http://xml.org/sax/properties/lexical-handler", handler);
        driver.generateSAXEvents();
        assertEquals(List.of("&me Bob", "&me;"), events);
    }
}
