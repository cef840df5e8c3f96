/*
 * Runs the DTD adapter test's queries against the memo.xsd schema, with elements in the
 * urn:test:memo namespace, and expects the same answers for insertion, validity and repair.
 * Attribute declarations are asked for with the element model rather than a name. An extra test
 * covers sign, whose children are accepted in either order.
 */
package com.zalbenix.xml.xerces2;

import static com.zalbenix.xml.xerces2.DtdGrammarAdapterTest.names;
import static com.zalbenix.xml.xerces2.Elements.element;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalbenix.share.xml.XMLAttributeDecl;
import com.zalbenix.text.XmlEditorModel;
import com.zalbenix.xml.GroupSelector;

import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class SchemaValidatorAdapterTest {

    /**
     * Loaded once before the class and shared by all tests.
     */
    static SchemaValidatorAdapter schema;

    @BeforeClass
    public static void loadSchema() throws Exception {
        schema = (SchemaValidatorAdapter) Elements.load("memo.xsd");
    }

    static XmlEditorModel e(String name, Object... children) {
        // Every element carries the schema's namespace uri, which the proxy reports through
        // getLabel.
        return element("urn:test:memo", name, children);
    }

    @Test
    public void offersTheElementsThatFitAPlace() {
        assertEquals(List.of("!to", "!from", "subject", "para", "note", "sign"),
            names(schema.getInsertableElementNames(e("memo", e("to"), e("from")), 2, 0, true, false)));
        assertEquals(List.of("subject", "para", "note"),
            names(schema.getInsertableElementNames(e("memo", e("to"), e("from"), e("sign", e("name"), e("date"))), 2, 0, true, false)));
    }

    @Test
    public void listsAttributesAndTheirValues() {
        XmlEditorModel memo = e("memo");
        XMLAttributeDecl priority = null, id = null;
        // Declarations are picked out by name, so this test does not depend on the order the
        // schema adapter lists them.
        for (Enumeration decls = schema.getXMLAttributeDeclarations(memo); decls.hasMoreElements();) {
            XMLAttributeDecl decl = (XMLAttributeDecl) decls.nextElement();
            if (decl.getName().equals("priority")) priority = decl;
            if (decl.getName().equals("id")) id = decl;
        }
        assertEquals(XMLAttributeDecl.DECLAREDTYPE_ENUMERATION, priority.getAttributeType());
        assertEquals(List.of("low", "normal", "high"), Collections.list(priority.getEnumeration()));
        assertEquals("normal", priority.getDefaultValue());
        assertTrue(id.isTypeID());
    }

    @Test
    public void tellsValidityAndWhereItFails() {
        // These are the same depth and parentIndex values the DTD adapter must give, so the two
        // adapters have to score these cases alike.
        assertEquals(0, schema.getValidity(e("memo", e("to"), e("from"), e("sign", e("name"), e("date")))).depth);
        assertEquals(5, schema.getValidity(e("memo", e("to"), e("sign"), e("from"))).depth);
        assertEquals(1, schema.getValidity(e("memo", e("to"), e("sign"), e("from"))).parentIndex);
        assertEquals(4, schema.getValidity(e("memo", e("to"), e("from"))).depth);
    }

    @Test
    public void suggestsHowToRepairAnElement() {
        GroupSelector repair = schema.getValidationInfo(e("memo", e("to"), e("subject")));
        assertEquals(1, repair.getStart());
        assertEquals(List.of("to", "from", "subject"), names(repair.expand().elements()));
        assertEquals(List.of("to", "from", "sign"), names(schema.getMandatoryElements(e("memo"), null).elements()));
    }

    @Test
    public void answersForAnAllGroup() {
        XmlEditorModel sign = e("sign", e("date"), e("name"));
        // The memo built here is discarded; building it only sets sign's parent link, so sign is
        // checked as a child of memo.
        e("memo", e("to"), e("from"), sign);
        assertEquals(0, schema.getValidity(sign).depth);
        XmlEditorModel empty = e("sign");
        e("memo", e("to"), e("from"), empty);
        // An empty sign must still get name, while date is offered but not required.
        assertEquals(List.of("name"), names(schema.getMandatoryElements(empty, null).elements()));
        assertEquals(List.of("name", "date"), names(schema.getInsertableElementNames(empty, 0, 0, true, false)));
    }
}
