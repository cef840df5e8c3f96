/*
 * Copies and cuts elements with TextEditorKit actions in a shown pane, reads the system clipboard
 * back as a DOM fragment, inserts it into a second document and compares the saved memo bodies. A
 * second test builds a ClipboardTransferable directly and checks which flavors it serves and which
 * inputs give no fragment. Both tests share the system clipboard, so each paste must come right
 * after the copy or cut whose content it expects.
 */
package com.zalbenix.text.datatransfer;

import static com.zalbenix.text.EditingPaneFixture.memo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zalbenix.text.EditingPaneFixture;
import com.zalbenix.text.TextEditorKit;
import com.zalbenix.text.XmlDocument;
import com.zalbenix.text.XmlEditorModel;
import com.zalbenix.text.XmlElement;
import com.zalbenix.utils.ClipboardUtils;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.io.StringWriter;

import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.DocumentFragment;

/**
 * XML copied and cut from one document onto the clipboard and pasted into another, as the
 * editor's copy, cut and paste do it.
 */
public class ClipboardTransferableTest {

    static final String CSS = "memo, title, para { display: block }\n";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    XmlDocument load(String name, String body) throws Exception {
        return EditingPaneFixture.load(folder.getRoot(), name, memo(body), CSS);
    }

    static String save(XmlDocument doc) throws Exception {
        StringWriter out = new StringWriter();
        doc.getEditContext().writeToWriter(doc.getViewState(), doc, out);
        return out.toString();
    }

    /**
     * Cutting at <memo> drops the declaration and DOCTYPE, so only the element tree is compared.
     */
    static String body(XmlDocument doc) throws Exception {
        String xml = save(doc);
        return xml.substring(xml.indexOf("<memo>"));
    }

    /** Selects the element in a pane showing its document and runs the kit's action on it. */
    static void run(String action, XmlElement selected) throws Exception {
        // Each action gets its own pane on the element's document, closed again once the clipboard
        // is set.
        EditingPaneFixture pane = EditingPaneFixture.show((XmlDocument) selected.getDocument());
        SwingUtilities.invokeAndWait(() -> {
            pane.getEditor().setSelection(new XmlElement[] {selected});
            TextEditorKit.getAction(action).actionPerformed(new ActionEvent(pane, 0, null));
        });
        // the clipboard is set on the event thread, after the action
        SwingUtilities.invokeAndWait(() -> {});
        pane.close();
    }

    static void paste(XmlDocument doc, int index) {
        DocumentFragment fragment = ClipboardTransferable.toDocumentFragment(ClipboardUtils.getClipboardContents(null));
        XmlEditorModel root = (XmlEditorModel) doc.getDefaultRootElement();
        // The insert check is asserted first so a refused paste fails here rather than inside
        // insertFragmentAt.
        assertTrue(doc.canInsertFragment(root, index, fragment));
        doc.insertFragmentAt(root, index, fragment, true);
    }

    @Test
    public void copiedAndCutXmlIsPastedIntoAnotherDocument() throws Exception {
        XmlDocument from = load("from.xml", "<title>From</title><para>Some <em>red</em> words.</para>"
                + "<para>Cut me.</para>");
        XmlDocument to = load("to.xml", "<title>To</title><para>Last.</para>");
        XmlElement memo = (XmlElement) from.getDefaultRootElement();

        // The copied para goes in at index 1 of the target's memo, just after its title.
        run("copyselection", (XmlElement) memo.getElement(1));
        paste(to, 1);
        // The cut para is also pasted at index 1, so it lands before the para pasted first, and
        // the cut removes it from the source document.
        run("cutselection", (XmlElement) memo.getElement(2));
        paste(to, 1);

        assertEquals("<memo>\n  <title>From</title>\n  <para>Some <em>red</em> words.</para>\n</memo>\n",
                body(from));
        assertEquals("<memo>\n  <title>To</title>\n  <para>Cut me.</para>\n"
                + "  <para>Some <em>red</em> words.</para>\n  <para>Last.</para>\n</memo>\n", body(to));
    }

    @Test
    public void theClipboardHoldsTextAndXmlAndRefusesOtherFlavors() throws Exception {
        XmlElement memo = (XmlElement) load("from.xml", "<title>T</title><para>Some <em>red</em> words.</para>")
                .getDefaultRootElement();
        ClipboardTransferable copied = new ClipboardTransferable(new XmlElement[] {(XmlElement) memo.getElement(1)});
        // The string flavor carries only the text, with the em markup dropped.
        assertEquals("Some red words.", copied.getTransferData(DataFlavor.stringFlavor));
        String xml = (String) copied.getTransferData(TransferFlavors.applicationXmlFlavor);
        // The XML flavor wraps the element, and stripClipboardWrapper leaves exactly the para's
        // markup.
        assertEquals("<para>Some <em>red</em> words.</para>", ClipboardTransferable.stripClipboardWrapper(xml));
        assertTrue(ClipboardTransferable.isSupportedFlavor(copied));
        try {
            copied.getTransferData(DataFlavor.imageFlavor);
            // Reached only if no exception was thrown, and then it fails the test.
            assertTrue(false);
        } catch (UnsupportedFlavorException expected) {
        }
        // plain text is no XML to paste, and an empty copy does not parse
        Transferable text = new StringSelection("<para>");
        assertFalse(ClipboardTransferable.isSupportedFlavor(text));
        assertNull(ClipboardTransferable.toDocumentFragment(text));
        // A transferable built from a null array yields no fragment.
        assertNull(ClipboardTransferable.toDocumentFragment(new ClipboardTransferable(null)));
    }
}
