/*
 * Exercises XmlDocument end to end: documents are parsed either from the book.xml resource or from
 * text written beside a copy of book.dtd, changed through the document's operations or its DOM
 * view, and checked by saving them to a string. The helpers load, save, undoManager and child
 * serve every test. undoManager must be attached before the edits it should record, and save reads
 * the current model on each call, so comparing the saved text with BOOK after undoing proves the
 * model is back exactly to its loaded state.
 */
package com.zalbenix.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalbenix.chooser.HistoryInfo;
import com.zalbenix.utils.AbstractProperties;
import com.zalbenix.utils.MorphonResources;
import com.zalbenix.utils.SignificantUndoManager;
import com.zalbenix.xml.entityresolvers.EntityBroker;

import java.io.File;
import java.io.FileWriter;
import java.io.StringWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The document model driven as the editor drives it: loaded through an EntityBroker, edited
 * through its operations, undone through the editor's undo manager and saved by its writer.
 */
public class XmlDocumentTest {

    /**
     * Saving book.xml unchanged yields exactly this text, which is why tests build their expected
     * output from it by string replacement; &pub; is the entity declared in book.dtd.
     */
    static final String BOOK = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<!DOCTYPE book SYSTEM \"book.dtd\">\n"
            + "<book lang=\"en\">\n"
            + "  <title>A Small Book</title>\n"
            + "  <chapter id=\"c1\">\n"
            + "    <title>First</title>\n"
            + "    <para>Some <em>short</em> text by &pub;.</para>\n"
            + "  </chapter>\n"
            + "</book>\n";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Each call builds its own EntityBroker over a fresh, empty AbstractProperties, so settings
     * never carry over from one document to the next.
     */
    static XmlDocument load(String url) {
        AbstractProperties settings = new AbstractProperties() {};
        MorphonResources resources = MorphonResources.getInstance();
        EntityBroker broker = EntityBroker.createBroker(resources, null, null, null, settings);
        return new XmlDocument(broker, new HistoryInfo(url, "xml"), null, null, null, settings, resources);
    }

    static XmlDocument loadBook() throws Exception {
        return load(XmlDocumentTest.class.getResource("book.xml").toURI().toString());
    }

    /** The document in a file beside a copy of book.dtd. */
    XmlDocument loadText(String xml) throws Exception {
        // The DOCTYPE names book.dtd by a relative system id, so the copy must sit beside the
        // document; Files.copy and newFile both throw if their file already exists, so this helper
        // can run only once per test.
        java.nio.file.Files.copy(XmlDocumentTest.class.getResourceAsStream("book.dtd"),
                new File(folder.getRoot(), "book.dtd").toPath());
        File file = folder.newFile("book.xml");
        try (FileWriter out = new FileWriter(file)) {
            out.write(xml);
        }
        return load(file.toURI().toString());
    }

    static String save(XmlDocument doc) throws Exception {
        StringWriter out = new StringWriter();
        // Serializes through the edit context's writer with the document's current view state, so
        // the string includes the XML declaration, the DOCTYPE and any settings processing
        // instruction.
        doc.getEditContext().writeToWriter(doc.getViewState(), doc, out);
        return out.toString();
    }

    /** Records the document's edits as the editor's undo handler does (a null event only notifies). */
    static SignificantUndoManager undoManager(XmlDocument doc) {
        SignificantUndoManager undo = new SignificantUndoManager();
        // Each non-null event's edit is handed to the manager, so the manager's grouping, not the
        // listener, decides how many undo steps a sequence of changes becomes.
        doc.addUndoableEditListener(e -> {
            if (e != null) undo.addEdit(e.getEdit());
        });
        return undo;
    }

    static XmlElement child(XmlElement e, int i) {
        // Text leaves and entity references are XmlElements too, so this cast also holds for the
        // mixed-content children checked below.
        return (XmlElement) e.getElement(i);
    }

    @Test
    public void loadsTheDocumentWithItsDtdIntoTheElementTree() throws Exception {
        XmlDocument doc = loadBook();
        XmlEditorModel book = (XmlEditorModel) doc.getDefaultRootElement();
        assertEquals("book", book.getName());
        assertEquals(3, book.getLineNumber());
        assertEquals("book", doc.getXmlParser().getName());
        // element content (book, chapter) keeps no whitespace text
        XmlElement chapter = child(book, 1);
        assertEquals(2, book.getElementCount());
        assertEquals("chapter", chapter.getName());
        assertEquals(2, chapter.getElementCount());
        // mixed content keeps text, elements and the reference to the DTD's entity
        XmlElement para = child(chapter, 1);
        String kinds = "";
        // Appends the value for each of para's five children in order, so one comparison checks
        // the text, em, text, entity reference, text sequence at once.
        for (int i = 0; i < para.getElementCount(); i++) kinds += child(para, i).getLineNumber();
        assertEquals("21242", kinds);
        assertEquals("pub", child(para, 3).getName());
        // Each text leaf is followed by a newline, and the entity reference contributes the
        // replacement text from the DTD as a leaf of its own.
        assertEquals("A Small Book\nFirst\nSome \nshort\n text by \nZed Press\n.\n",
                doc.getText(0, doc.getLength()));
        // the DOM view of the same tree
        org.w3c.dom.Element root = doc.getDomDocument().getDocumentElement();
        assertEquals("en", root.getAttribute("lang"));
        // The root's last child is chapter, whose id attribute reports itself as an ID.
        assertTrue(((org.w3c.dom.Element) root.getLastChild()).getAttributeNode("id").isId());
        // getTextContent joins the text with no separators, unlike the model's text, which puts a
        // newline after every leaf.
        assertEquals("A Small BookFirstSome short text by Zed Press.", root.getTextContent());
    }

    @Test
    public void editsThroughTheDocumentUndoAndRedo() throws Exception {
        XmlDocument doc = loadBook();
        SignificantUndoManager undo = undoManager(doc);
        XmlEditorModel book = (XmlEditorModel) doc.getDefaultRootElement();
        XmlEditorModel chapter = (XmlEditorModel) child(book, 1);

        // Offset 2 into the title is just after "A ", so the title becomes "A very Small Book".
        doc.insertString(child(book, 0).getStartOffset() + 2, "very ", null);
        // Adds an empty para at index 2 of chapter, after its title and para.
        doc.appendNode(chapter, 2, doc.getNodeValue(chapter, "", "para"));
        // Renames chapter's title to para while keeping its text "First".
        doc.renameElement((XmlEditorModel) child(chapter, 0), doc.getNodeValue(chapter, "", "para"));
        // Replaces book's lang value "en" with "de".
        doc.setNodeContent(book, doc.createNodeWithAttributes(book, "", "lang", null, "de", true));
        // Inserts an empty comment at index 1 of book, between title and chapter.
        doc.insertCommentElement(book, 1);
        // Applies each of the five edits to BOOK as a string; the empty comment is written as
        // <!----> on its own indented line.
        String edited = BOOK.replace("A Small", "A very Small").replace("\"en\"", "\"de\"")
                .replace("  <chapter", "  <!---->\n  <chapter")
                .replace("<title>First</title>", "<para>First</para>")
                .replace("</para>\n  </chapter>", "</para>\n    <para></para>\n  </chapter>");
        assertEquals(edited, save(doc));

        int steps = 0;
        while (undo.canUndo()) {
            undo.undo();
            steps++;
        }
        // Five edits give five undo steps, so none of these operations is merged with another.
        assertEquals(5, steps);
        assertEquals(BOOK, save(doc));
        while (undo.canRedo()) undo.redo();
        assertEquals(edited, save(doc));
    }

    @Test
    public void saveWritesTheEditsWithTheChosenIndentAndLineEnds() throws Exception {
        XmlDocument doc = loadBook();
        // The inserted characters are markup characters, so the writer has to escape them as
        // &lt;&amp;&gt; in the title.
        doc.insertString(child((XmlElement) doc.getDefaultRootElement(), 0).getStartOffset(), "<&> ", null);
        DocumentSettings layout = doc.getLayoutEngine();
        layout.setProperty(DocumentSettings.DOCUMENT_XML_WHITESPACES_AMOUNT, "4");
        // End-of-line type 1 gives CRLF: every line break in the expected text becomes \r\n.
        layout.setIntProperty(DocumentSettings.DOCUMENT_ENDOFLINE_TYPE, 1);
        // With the settings marked as set, the saved text carries them in a processing instruction
        // ahead of the DOCTYPE, which the reload below reads back.
        layout.setSet(true);
        String saved = save(doc);
        // Replacing every two spaces with four doubles each indent level, e.g. the four spaces
        // before <title>First</title> become eight.
        assertEquals(BOOK.replace("  ", "    ").replace("<title>A", "<title>&lt;&amp;&gt; A")
                .replace("\n<!DOCTYPE", "\n<?morphon-document-settings\n"
                        + "  morphon.document.settings.whitespaces.amount=\"4\"\n"
                        + "  morphon.document.settings.print.fixed.attributes=\"false\"\n"
                        + "  morphon.document.settings.stylesheetpi.autoupdate=\"false\"\n"
                        + "  morphon.document.settings.print.defaultvalues.attributes=\"false\"\n"
                        + "  morphon.document.settings.relative.systemids=\"-1\"\n"
                        + "  morphon.document.settings.endofline.type=\"1\"\n"
                        + "  morphon.document.settings.print.empty.tags=\"false\"\n"
                        + "  morphon.document.settings.print.attributes.sorted=\"false\"\n"
                        + "?>\n<!DOCTYPE").replace("\n", "\r\n"), saved);

        // the settings travel with the document
        DocumentSettings reloaded = loadText(saved).getLayoutEngine();
        assertTrue(reloaded.isSet());
        assertEquals(4, reloaded.getPropertyAsInt(DocumentSettings.DOCUMENT_XML_WHITESPACES_AMOUNT));
        assertEquals(1, reloaded.getPropertyAsInt(DocumentSettings.DOCUMENT_ENDOFLINE_TYPE));
    }

    @Test
    public void typingOnAtTheEndOfTheLastInsertIsOneUndoStep() throws Exception {
        XmlDocument doc = loadBook();
        SignificantUndoManager undo = undoManager(doc);
        // The title starts at offset 0, so at is just after "A", between it and the space.
        int at = child((XmlElement) doc.getDefaultRootElement(), 0).getStartOffset() + 1;
        doc.insertString(at, "x", null);
        // Typing at at + 1 continues exactly where "x" ended, giving "Axy Small".
        doc.insertString(at + 1, "y", null);
        // Typing back at at does not continue the last insert, so "z" becomes a separate step:
        // "Azxy Small".
        doc.insertString(at, "z", null);
        assertEquals("Azxy Small", doc.getText(0, 10));
        // The first undo removes only "z"; the second removes "xy" at once, and then nothing is
        // left to undo.
        undo.undo();
        assertEquals("Axy Small", doc.getText(0, 9));
        undo.undo();
        assertEquals("A Small B", doc.getText(0, 9));
        assertFalse(undo.canUndo());
    }

    @Test
    public void removedTextComesBackWithItsPositionsOnUndo() throws Exception {
        XmlDocument doc = loadBook();
        SignificantUndoManager undo = undoManager(doc);
        // Offset 2 is the start of "Small", inside the text about to be removed.
        javax.swing.text.Position small = doc.createPosition(2);
        // Removing six characters from offset 1 deletes " Small".
        doc.remove(1, 6);
        assertEquals("A Book", doc.getText(0, 6));
        undo.undo();
        assertEquals("A Small Book", doc.getText(0, 12));
        // Without restoring positions, the position would stay collapsed at the removal start,
        // offset 1; undo puts it back at 2.
        assertEquals(2, small.getOffset());
    }

    @Test
    public void anInsertedExternalEntityShowsTheContentOfItsFile() throws Exception {
        // The entity's file is written beside the document, because the declaration below names it
        // by a relative system id.
        java.nio.file.Files.write(new File(folder.getRoot(), "ch.xml").toPath(),
                "<?xml version=\"1.0\"?>\n<para>From a file</para>".getBytes("UTF-8"));
        // The internal subset declares ch as an external entity next to the DTD reference.
        XmlDocument doc = loadText(BOOK.replace("\"book.dtd\">", "\"book.dtd\" [\n<!ENTITY ch SYSTEM \"ch.xml\">\n]>"));
        XmlEditorModel chapter = (XmlEditorModel) child((XmlElement) doc.getDefaultRootElement(), 1);
        // Inserting the reference at index 2 of chapter puts the file's para text after the
        // existing para, at the end of the document text.
        doc.insertNode(chapter, doc.getEntityStore().getEntity("ch"), 2);
        assertEquals("A Small Book\nFirst\nSome \nshort\n text by \nZed Press\n.\nFrom a file\n",
                doc.getText(0, doc.getLength()));
    }

    @Test
    public void replacingTextOfTheSameLengthAcrossTheLastInsertKeepsTheTextAround() throws Exception {
        XmlDocument doc = loadBook();
        // The title starts at offset 0, so at + 2 is just after "A ".
        int at = child((XmlElement) doc.getDefaultRootElement(), 0).getStartOffset();
        doc.insertString(at + 2, "x", null);
        // After the insert the title reads "A xSmall Book"; replacing the four characters " xSm"
        // from at + 1 with "1234" gives "A1234all Book", still 13 characters.
        doc.replaceText(at + 1, 4, "1234");
        assertEquals("A1234all Book", doc.getText(at, 13));
    }

    @Test
    public void entityContentCountsAmongTheChildrenOfItsElement() throws Exception {
        XmlElement para = child(child((XmlElement) loadBook().getDefaultRootElement(), 1), 1);
        XmlElement entity = child(para, 3);
        XmlElement inEntity = child(entity, 0);
        // Counting the entity's content in place of the reference gives the same total as counting
        // the reference, because this reference holds one child.
        assertEquals(5, para.getElementCount());
        assertEquals(5, para.getChildCount2());
        // Index 3 returns the entity's content rather than the reference, and the sibling links
        // below skip over the reference the same way.
        assertEquals(inEntity, para.getChildNodeAt(3));
        assertEquals(3, para.indexOfChild(inEntity));
        assertEquals(inEntity, child(para, 2).getNextSibling());
        assertEquals(child(para, 4), inEntity.getNextSibling());
        assertEquals(inEntity, child(para, 4).getPreviousSibling());
        assertEquals(para, inEntity.getOwnerElement());
        // The content's owner is the para, while its document source is the entity it came from.
        assertEquals(entity, inEntity.getDocumentSource());
    }

    @Test
    public void theDomViewFollowsAttributeChangesOfTheModel() throws Exception {
        XmlDocument doc = loadBook();
        XmlEditorModel book = (XmlEditorModel) doc.getDefaultRootElement();
        org.w3c.dom.Element root = doc.getDomDocument().getDocumentElement();
        assertEquals("en", root.getAttribute("lang"));
        // The model change shows up in the same DOM element obtained before it, so the DOM view
        // reads the model live rather than a copy.
        doc.setNodeContent(book, doc.createNodeWithAttributes(book, "", "lang", null, "de", true));
        assertEquals("de", root.getAttribute("lang"));
        // After this call the DOM element has no lang attribute at all, so removal reaches the DOM
        // as well.
        doc.setNodeAttribute(book, "", "lang");
        assertFalse(root.hasAttribute("lang"));
    }

    @Test
    public void settingTheTextOfAMixedElementThroughTheDomReplacesAllOfIt() throws Exception {
        XmlDocument doc = loadBook();
        org.w3c.dom.Element root = doc.getDomDocument().getDocumentElement();
        // The root's last child is chapter and its last child is the para, so its text, the em
        // element and the entity reference are all replaced by one text node.
        root.getLastChild().getLastChild().setTextContent("Plain");
        assertEquals(BOOK.replace("Some <em>short</em> text by &pub;.", "Plain"), save(doc));
    }

    @Test
    public void aNewElementKeepsTheLastValueSetForAnAttribute() throws Exception {
        XmlDocument doc = loadBook();
        org.w3c.dom.Document dom = doc.getDomDocument();
        // The new element is not part of the model until it is appended below.
        org.w3c.dom.Element chapter = dom.createElement("chapter");
        chapter.setAttribute("id", "c2");
        assertEquals("c2", chapter.getAttribute("id"));
        // Setting id again replaces the value, so only c3 is written.
        chapter.setAttribute("id", "c3");
        chapter.appendChild(dom.createElement("title")).appendChild(dom.createTextNode("Second"));
        // Appended after the existing chapter, the new element is written with the same
        // indentation as the loaded one.
        dom.getDocumentElement().appendChild(chapter);
        assertEquals(BOOK.replace("</chapter>\n", "</chapter>\n  <chapter id=\"c3\">\n    <title>Second</title>\n  </chapter>\n"),
                save(doc));
    }

    @Test
    public void aChildAppendedAgainToANewElementMovesToItsEnd() throws Exception {
        XmlDocument doc = loadBook();
        org.w3c.dom.Document dom = doc.getDomDocument();
        org.w3c.dom.Element para = dom.createElement("para");
        org.w3c.dom.Node one = para.appendChild(dom.createElement("em"));
        one.appendChild(dom.createTextNode("one"));
        para.appendChild(dom.createElement("em")).appendChild(dom.createTextNode("two"));
        // Appending a node that is already a child first removes it, so "one" moves after "two".
        para.appendChild(one);
        dom.getDocumentElement().getLastChild().appendChild(para);
        assertEquals(BOOK.replace(".</para>\n", ".</para>\n    <para><em>two</em><em>one</em></para>\n"), save(doc));
    }

    @Test
    public void commentingOutElementsKeepsTheirXmlAndUndoes() throws Exception {
        XmlDocument doc = loadBook();
        SignificantUndoManager undo = undoManager(doc);
        XmlElement chapter = child((XmlElement) doc.getDefaultRootElement(), 1);
        // deleteElements turns the para into a comment holding its XML rather than removing it, so
        // chapter still has a child at index 1.
        doc.deleteElements(new XmlElement[] {child(chapter, 1)});
        assertEquals(7, child(chapter, 1).getLineNumber());
        assertTrue(save(doc).contains("<!--<para>Some <em>short</em> text by &pub;.</para>"));
        // The whole commenting out is one undo step.
        undo.undo();
        assertEquals(BOOK, save(doc));
    }

    @Test
    public void textAcrossAnInlineElementIsReplacedAsAWhole() throws Exception {
        XmlDocument doc = loadBook();
        String text = doc.getText(0, doc.getLength());
        // from inside "Some " over <em>short</em> into " text by "
        int at = text.indexOf("me "), length = text.indexOf("xt by") - at;
        assertTrue(doc.canReplace(at, length, "X"));
        doc.replaceText(at, length, "X");
        // The em element inside the range disappears with the text, leaving "SoX" joined to "xt
        // by".
        assertEquals(BOOK.replace("Some <em>short</em> text", "SoXxt"), save(doc));
    }

    @Test
    public void aRemovedIdIsNoLongerAmongTheIds() throws Exception {
        XmlDocument doc = loadBook();
        XmlEditorModel chapter = (XmlEditorModel) child((XmlElement) doc.getDefaultRootElement(), 1);
        assertEquals("[c1]", doc.getDomMapper().getOrderedIds().toString());
        // Removing chapter's id attribute also removes c1 from the ordered ids.
        doc.setNodeAttribute(chapter, "", "id");
        assertEquals("[]", doc.getDomMapper().getOrderedIds().toString());
    }

    @Test
    public void theDomFindsThePrefixAnXmlnsAttributeBindsToAUri() throws Exception {
        // This text has no DOCTYPE, so it loads without the copied DTD.
        XmlDocument doc = loadText("<?xml version=\"1.0\"?>\n<book xmlns:x=\"urn:x\"><x:title>A</x:title></book>\n");
        org.w3c.dom.Element root = doc.getDomDocument().getDocumentElement();
        // The prefix is bound on book but found from its child, so lookupPrefix searches the
        // ancestors' declarations.
        assertEquals("x", root.getFirstChild().lookupPrefix("urn:x"));
    }

    @Test
    public void theDomTellsAFollowingNodeAndADescendantByTheirDomBits() throws Exception {
        org.w3c.dom.Element root = loadBook().getDomDocument().getDocumentElement();
        org.w3c.dom.Node title = root.getFirstChild();
        // title comes before chapter, so chapter follows it.
        assertEquals(org.w3c.dom.Node.DOCUMENT_POSITION_FOLLOWING, title.compareDocumentPosition(root.getLastChild()));
        // The root contains title, so both the contained and the following bits are set.
        assertEquals(org.w3c.dom.Node.DOCUMENT_POSITION_CONTAINED_BY | org.w3c.dom.Node.DOCUMENT_POSITION_FOLLOWING,
                root.compareDocumentPosition(title));
        // A node compared with itself gives no bits.
        assertEquals(0, title.compareDocumentPosition(title));
    }

    @Test(expected = XmlEditException.class)
    public void aMalformedDocumentIsRefused() throws Exception {
        // Dropping the title's end tag leaves the title unclosed, so the text is not well-formed
        // and loading throws.
        loadText(BOOK.replace("</title>\n  <chapter", "\n  <chapter"));
    }
}
