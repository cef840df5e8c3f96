/*
 * Runs XPath expressions through the XPath dialog on a document with an internal DTD and a
 * prefixed attribute. Each result is read from the dialog's list as text, one entry per row. open
 * writes the given XML to a file in a new temp directory and loads it through XMLFactory with an
 * entity broker built from the editor and its settings. It then adds the document to the editor in
 * a SimpleEditorPane; the namespaces and publish tests reuse it. Before any expression runs, the
 * test presses "Load from Document" so the dialog picks up the document's prefixes.
 */
package com.zalbenix.xmleditor.dialogs;

import static org.junit.Assert.assertEquals;

import com.zalbenix.chooser.HistoryInfo;
import com.zalbenix.text.EditorDocument;
import com.zalbenix.text.XmlElement;
import com.zalbenix.ui.SmartComboBox;
import com.zalbenix.xml.entityresolvers.EntityBroker;
import com.zalbenix.xmleditor.XMLEditor;
import com.zalbenix.xmleditor.XMLEditorFixture;
import com.zalbenix.xmleditor.actions.ActionRegistry;
import com.zalbenix.xmleditor.model.DocumentContexts;
import com.zalbenix.xmleditor.model.SimpleEditorPane;
import com.zalbenix.xmleditor.utils.ResourceManager;
import com.zalbenix.xmleditor.utils.XmlEditorSettings;
import com.zalbenix.xmleditor.xml.XMLFactory;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The "xpathdialog" command on a document of the started editor: an expression, with a prefix
 * taken from the document's own declarations, lists the nodes it selects.
 */
public class XPathDialogTest {

    /**
     * Sets the expression, presses Execute and reads the list in one event-thread task, so the
     * list holds this expression's result. Each entry is written as getTagName for an XmlElement
     * or its string form otherwise, followed by a semicolon; an empty list gives the empty string.
     */
    static String run(final XPathDialog dialog, final String expression) throws Exception {
        final StringBuffer result = new StringBuffer();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                ((SmartComboBox) XMLEditorFixture.find(dialog.getContentPane(), SmartComboBox.class, null)).setSelectedItem(expression);
                ((AbstractButton) XMLEditorFixture.find(dialog.getContentPane(), AbstractButton.class, "Execute")).doClick();
                ListModel list = ((JList) XMLEditorFixture.find(dialog.getContentPane(), JList.class, null)).getModel();
                for (int i = 0; i < list.getSize(); i++) {
                    Object node = list.getElementAt(i);
                    result.append(node instanceof XmlElement ? ((XmlElement) node).getTagName() : String.valueOf(node))
                            .append(';');
                }
            }
        });
        return result.toString();
    }

    /** Loads the text as the editor loads a file named by its path and opens it in a pane of the started editor. */
    public static EditorDocument open(final XMLEditor editor, String name, String xml) throws Exception {
        // Each call makes a new temp directory, so the file keeps the given name without clashing
        // with files from earlier calls.
        File file = new File(Files.createTempDirectory("doc").toFile(), name);
        FileWriter w = new FileWriter(file);
        w.write(xml);
        w.close();
        return open(editor, file);
    }

    public static EditorDocument open(final XMLEditor editor, final File file) throws Exception {
        // The model is built on the calling thread; only creating and adding the pane runs on the
        // event thread.
        final EditorDocument doc = XMLFactory.createModel(
                EntityBroker.createBroker(ResourceManager.getInstance(), editor.getFrame(), editor, null,
                        XmlEditorSettings.getInstance()),
                new HistoryInfo(null, file.getPath(), "2"), null, null, null);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                SimpleEditorPane pane = new SimpleEditorPane();
                pane.setDocument(doc);
                editor.addEditingPane(pane, file.getName());
            }
        });
        return doc;
    }

    @Test
    public void anExpressionListsTheNodesItSelects() throws Exception {
        final XMLEditor editor = XMLEditorFixture.start();
        open(editor, "library.xml", "<!DOCTYPE library [<!ELEMENT library (book*)><!ELEMENT book (title, note?)>"
                + "<!ATTLIST book d:year CDATA #IMPLIED><!ELEMENT title (#PCDATA)><!ELEMENT note EMPTY>]>\n"
                + "<library xmlns:d='urn:dates'>\n  <book d:year='1999'><title>Old</title></book>\n"
                + "  <book d:year='2004'>\n    <title>New</title><note/></book>\n</library>");
        final XPathDialog[] dialog = new XPathDialog[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                ActionRegistry.getAction("xpathdialog").actionPerformed(null);
                // The dialog comes from the director after the action has run. "Load from
                // Document" brings in the d prefix declared on the root, which the attribute test
                // below needs.
                dialog[0] = editor.getDialogDirector().getXPathDialog();
                ((AbstractButton) XMLEditorFixture.find(dialog[0].getContentPane(), AbstractButton.class, "Load from Document")).doClick();
            }
        });
        try {
            assertEquals("/library/book[1];/library/book[2];", run(dialog[0], "/library/book"));
            // Only the second book's year, 2004, is above 2000, so one title is listed.
            assertEquals("/library/book[2]/title;", run(dialog[0], "//book[@d:year > 2000]/title"));
            // The first book has one child (title) and the second two (title, note), giving 3.
            assertEquals("Number 3.0;", run(dialog[0], "count(//book/*)"));
            // The descendants of library are two books, two titles and one note, giving 5.
            assertEquals("Number 5.0;", run(dialog[0], "count(/library/descendant::*)"));
            // A text node has no descendants, so the count is 0.
            assertEquals("Number 0.0;", run(dialog[0], "count(//title/text()/descendant::node())"));
            // An expression that doesn't parse leaves the list empty.
            assertEquals("", run(dialog[0], "//book["));
        } finally {
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    // The action runs a second time, toggling the dialog, before the document is
                    // closed.
                    ActionRegistry.getAction("xpathdialog").actionPerformed(null);
                    editor.closeDoc(DocumentContexts.getSelectedId());
                }
            });
        }
    }
}
