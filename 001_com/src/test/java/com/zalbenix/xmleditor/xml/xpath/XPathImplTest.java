/*
 * Checks XPath evaluation over the editor's XML documents. XPathImpl compiles an expression and
 * either selects nodes or evaluates it to a value. The values helper turns selected nodes into
 * strings through the navigator singleton, reading an attribute by its value and any other node as
 * an element. Each test loads a small document into the temporary folder and checks the child,
 * sibling, ancestor, following, preceding and namespace axes.
 */
package com.zalbenix.xmleditor.xml.xpath;

import static org.junit.Assert.assertEquals;

import com.zalbenix.text.XmlDocument;
import com.zalbenix.xml.Documents;

import java.util.ArrayList;
import java.util.List;

import org.jaxen.Navigator;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class XPathImplTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Every node that is not an attribute is read as an element, which covers all the nodes these
     * expressions select.
     */
    static List values(String path, XmlDocument doc) throws Exception {
        Navigator nav = XPathNavigator.getInstance();
        List values = new ArrayList();
        for (Object node : new XPathImpl(path).selectNodes(doc))
            values.add(nav.isAttribute(node) ? nav.getAttributeStringValue(node) : nav.getElementStringValue(node));
        return values;
    }

    @Test
    public void evaluatesOverTheDocument() throws Exception {
        XmlDocument doc = Documents.load(folder.getRoot(),
            "<memo priority=\"high\"><to>Ann</to><to>Carl</to><from>Bob<!-- note --></from></memo>");
        assertEquals(List.of("Ann", "Carl"), values("/memo/to", doc));
        assertEquals(List.of("Ann"), values("//to[. = 'Carl']/preceding-sibling::to", doc));
        assertEquals(List.of("high"), values("/memo/@priority", doc));
        // count gives a Double, so the expected value is 2.0 and not the int 2.
        assertEquals(2.0, new XPathImpl("count(//to)").evaluate(doc));
        // the string value of an element leaves comments out
        assertEquals("Bob", new XPathImpl("string(/memo/from)").evaluate(doc));
    }

    @Test
    public void followsTheAxesFromTheDocumentAndFromAttributes() throws Exception {
        XmlDocument doc = Documents.load(folder.getRoot(),
            "<memo priority=\"high\"><to>Ann</to><from>Bob</from><subject>Hi</subject></memo>");
        assertEquals(List.of("Ann"), values("/descendant::to", doc));
        // An attribute's parent is its element, so the path climbs from priority to memo and then
        // goes down to to.
        assertEquals(List.of("Ann"), values("/memo/@priority/../to", doc));
        // memo is the only element ancestor of the attribute; the document root is not matched by
        // *.
        assertEquals(1.0, new XPathImpl("count(/memo/@priority/ancestor::*)").evaluate(doc));
    }

    @Test
    public void followingAndPrecedingLeaveOutTheContextsDescendants() throws Exception {
        XmlDocument doc = Documents.load(folder.getRoot(),
            "<memo><to>Ann</to><sign><name>Bob</name></sign><date>today</date></memo>");
        // following:: leaves out sign's own child name, so only date is selected; preceding::
        // gives to and not memo, which is an ancestor.
        assertEquals(List.of("today"), values("/memo/sign/following::*", doc));
        assertEquals(List.of("Ann"), values("/memo/sign/preceding::*", doc));
    }

    @Test
    public void namespacesInScopeComeFromTheNearestDeclaration() throws Exception {
        XmlDocument doc = Documents.load(folder.getRoot(),
            "<memo xmlns:a=\"urn:outer\" xmlns:b=\"urn:b\"><to xmlns:a=\"urn:inner\">Ann</to></memo>");
        // The declaration of a on to overrides the one on memo, while b is inherited from memo
        // unchanged.
        assertEquals("urn:inner", new XPathImpl("string(/memo/to/namespace::a)").evaluate(doc));
        assertEquals("urn:b", new XPathImpl("string(/memo/to/namespace::b)").evaluate(doc));
    }
}
