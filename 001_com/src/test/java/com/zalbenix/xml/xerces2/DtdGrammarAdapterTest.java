/*
 * Checks the DTD-backed grammar adapter on the memo.dtd test grammar: which elements it offers at
 * a position, which attributes it declares, how it scores validity, how it proposes repairs and
 * how it tells internal from external notations. Element trees are built with the proxies from
 * Elements, so only names and parent links reach the adapter. Most tests share one adapter loaded
 * before the class; the last two load their own documents, whose DTD files are first written into
 * the temporary folder.
 */
package com.zalbenix.xml.xerces2;

import static com.zalbenix.xml.xerces2.Elements.element;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalbenix.share.xml.XMLAttributeDecl;
import com.zalbenix.share.xml.XMLNotation;
import com.zalbenix.text.XmlEditorModel;
import com.zalbenix.xml.Documents;
import com.zalbenix.xml.ElementInfo;
import com.zalbenix.xml.GroupSelector;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DtdGrammarAdapterTest {

    /**
     * Loaded once for the whole class and shared by every test that only queries it.
     */
    static DtdGrammarAdapter dtd;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void loadDtd() throws Exception {
        dtd = (DtdGrammarAdapter) Elements.load("memo.dtd");
    }

    /**
     * Elements get no namespace uri, as a DTD has none; the schema test builds the same trees with
     * its namespace.
     */
    static XmlEditorModel e(String name, Object... children) {
        return element(null, name, children);
    }

    /** Names of the infos, with "!" before those that would not keep the content valid. */
    static List names(Enumeration infos) {
        // Keeps the enumeration's order, so assertions on the result also check the order in which
        // the adapter offers elements.
        List names = new ArrayList();
        while (infos.hasMoreElements()) {
            ElementInfo info = (ElementInfo) infos.nextElement();
            names.add((info.getValid() ? "" : "!") + info.getName());
        }
        return names;
    }

    @Test
    public void offersTheElementsThatFitAPlace() {
        // invalid memo (no sign yet): every child of the model, flagged whether it fits after "from"
        assertEquals(List.of("!to", "!from", "subject", "para", "note", "sign"),
            names(dtd.getInsertableElementNames(e("memo", e("to"), e("from")), 2, 0, true, false)));
        // valid memo: only what keeps it valid
        assertEquals(List.of("subject", "para", "note"),
            names(dtd.getInsertableElementNames(e("memo", e("to"), e("from"), e("sign", e("name"), e("date"))), 2, 0, true, false)));
    }

    @Test
    public void namesTheElementsThatFlowInline() {
        // em is offered by para's mixed content and by no element-only model
        assertEquals(List.of("em"), java.util.Collections.list(dtd.getElementsForInlineStyling("")));
    }

    @Test
    public void listsAttributesAndTheirValues() {
        // The declarations are read by position, so this test relies on priority being listed
        // before id.
        Enumeration decls = dtd.getXMLAttributeDeclarations("memo");
        XMLAttributeDecl priority = (XMLAttributeDecl) decls.nextElement();
        XMLAttributeDecl id = (XMLAttributeDecl) decls.nextElement();
        assertEquals("priority", priority.getName());
        assertEquals(XMLAttributeDecl.DECLAREDTYPE_ENUMERATION, priority.getAttributeType());
        assertEquals(List.of("low", "normal", "high"), java.util.Collections.list(priority.getEnumeration()));
        assertEquals("normal", priority.getDefaultValue());
        assertTrue(id.isTypeID());
    }

    /**
     * Each kind of failure has its own fixed depth, so a change to the adapter's scoring must keep
     * all four numbers below; the text child of note arrives as a nameless element from Elements.
     */
    @Test
    public void tellsValidityAndWhereItFails() {
        assertEquals(0, dtd.getValidity(e("memo", e("to"), e("from"), e("sign", e("name"), e("date")))).depth);
        // sign may not follow "to" directly: child 1 is the place
        assertEquals(5, dtd.getValidity(e("memo", e("to"), e("sign"), e("from"))).depth);
        assertEquals(1, dtd.getValidity(e("memo", e("to"), e("sign"), e("from"))).parentIndex);
        // all children fit but the content is not complete
        assertEquals(4, dtd.getValidity(e("memo", e("to"), e("from"))).depth);
        // EMPTY with a child
        assertEquals(2, dtd.getValidity(e("note", "text")).depth);
    }

    @Test
    public void suggestsHowToRepairAnElement() {
        // memo holds to and then subject; the repair starts at child 1 and its expansion inserts
        // from between them, giving to, from, subject.
        GroupSelector repair = dtd.getValidationInfo(e("memo", e("to"), e("subject")));
        assertEquals(1, repair.getStart());
        assertEquals(List.of("to", "from", "subject"), names(repair.expand().elements()));
        assertEquals(List.of("to", "from", "sign"), names(dtd.getMandatoryElements(e("memo"), null).elements()));
        // a child that fits nowhere is marked for removal, nothing is to be inserted
        GroupSelector removal = dtd.getValidationInfo(e("memo", e("to"), e("date"), e("from"), e("sign", e("name"), e("date"))));
        assertTrue(removal.isFlagged(1));
        assertFalse(removal.isFlagged(0) || removal.isFlagged(2) || removal.isFlagged(3) || removal.hasGroups());
    }

    @Test
    public void tellsTheDocumentsOwnNotationsFromTheExternalOnes() throws Exception {
        // The external DTD is written into the same folder that Documents.load receives, so the
        // relative system id ext.dtd can name it.
        Files.write(new File(folder.getRoot(), "ext.dtd").toPath(), "<!ELEMENT memo (#PCDATA)>\n<!NOTATION png SYSTEM \"png-viewer\">\n".getBytes());
        DtdGrammarAdapter grammar = (DtdGrammarAdapter) Documents.load(folder.getRoot(),
            "<?xml version=\"1.0\"?>\n<!DOCTYPE memo SYSTEM \"ext.dtd\" [\n<!NOTATION gif SYSTEM \"viewer\">\n]>\n<memo>x</memo>\n").getXmlParser();
        List external = new ArrayList();
        // The internal-subset notation is listed first; isExternalNotation is true only for png,
        // declared in ext.dtd.
        for (Enumeration notations = grammar.getNotations(); notations.hasMoreElements();) {
            XMLNotation notation = (XMLNotation) notations.nextElement();
            external.add(notation.getNodeName() + "=" + grammar.isExternalNotation(notation));
        }
        assertEquals(List.of("gif=false", "png=true"), external);
    }

    @Test
    public void offersAnElementThatTheGrammarNamesButDoesNotDeclare() throws Exception {
        // part.dtd names note in memo's content model but never declares it.
        Files.write(new File(folder.getRoot(), "part.dtd").toPath(), "<!ELEMENT memo (to, note?)>\n<!ELEMENT to (#PCDATA)>\n".getBytes());
        DtdGrammarAdapter grammar = (DtdGrammarAdapter) Documents.load(folder.getRoot(),
            "<?xml version=\"1.0\"?>\n<!DOCTYPE memo SYSTEM \"part.dtd\">\n<memo><to>x</to></memo>\n").getXmlParser();
        // Only the last argument differs from the other calls in this class; with it true the
        // undeclared note is offered after to, and unflagged.
        assertEquals(List.of("note"), names(grammar.getInsertableElementNames(e("memo", e("to")), 1, 0, true, true)));
    }
}
