/*
 * Runs the source view commands of the running editor on one document and reads back what they
 * report. The helper run fires a command through its registered action, scans the showing dialogs
 * for an option pane message or a text area log, returns that text and disposes the dialog. The
 * helper setText replaces the source pane's text in one event-thread task. The test opens a memo
 * with an internal DTD, switches to the source view and waits for its text, then edits it twice
 * and compares the parse and validate reports.
 */
package com.zalbenix.xmleditor.sourceview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalbenix.xmleditor.XMLEditor;
import com.zalbenix.xmleditor.XMLEditorFixture;
import com.zalbenix.xmleditor.actions.ActionRegistry;
import com.zalbenix.xmleditor.dialogs.XPathDialogTest;
import com.zalbenix.xmleditor.model.DocumentContexts;

import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.text.Document;

import org.junit.Test;

/**
 * The source view of a document in the started editor: "viewsource" shows its XML text, "parsesource"
 * reports a well-formedness error of the text with its line in the parser messages, and
 * "validatesource" checks the text against its DTD, reporting an invalid element there.
 */
public class XMLSourceEditorTest {

    static final String DTD = "<?xml version=\"1.0\"?>\n<!DOCTYPE memo [\n<!ELEMENT memo (title, para+)>\n"
            + "<!ELEMENT title (#PCDATA)>\n<!ELEMENT para (#PCDATA)>\n]>\n";

    /** Runs the command as its menu item does; returns the text of the window it shows, closing it. */
    static String run(final String command) throws Exception {
        SwingUtilities.invokeLater(() -> ActionRegistry.getAction(command).actionPerformed(null));
        // Polls about five seconds for a dialog with text and returns null when none appears.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(50);
            for (Window w : Window.getWindows()) {
                // Only showing JDialogs are looked at, so the main frame and hidden windows are
                // skipped.
                if (!(w instanceof JDialog) || !w.isShowing())
                    continue;
                JOptionPane message = (JOptionPane) XMLEditorFixture.find(((JDialog) w).getContentPane(), JOptionPane.class, null);
                JTextArea log = (JTextArea) XMLEditorFixture.find(((JDialog) w).getContentPane(), JTextArea.class, null);
                // An option pane's message is taken before a text area's log; a dialog with
                // neither stays open and is looked at again on the next pass.
                String text = message != null ? String.valueOf(message.getMessage()) : log != null ? log.getText() : null;
                if (text != null) {
                    SwingUtilities.invokeAndWait(() -> w.dispose());
                    return text;
                }
            }
        }
        return null;
    }

    static void setText(final XMLSourceEditor source, final String xml) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            try {
                Document doc = source.getDocument();
                // Removing everything and inserting the new text inside one event-thread task
                // means no command sees half-replaced text.
                doc.remove(0, doc.getLength());
                doc.insertString(0, xml, null);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    @Test
    public void parseReportsTheErrorWithItsLineAndValidateChecksTheGrammar() throws Exception {
        final XMLEditor editor = XMLEditorFixture.start();
        XPathDialogTest.open(editor, "memo.xml", DTD + "<memo><title>Note</title><para>Text</para></memo>\n");
        SwingUtilities.invokeAndWait(() -> ActionRegistry.getAction("viewsource").actionPerformed(null));
        XMLSourceEditor source = null;
        // The view switch fills the source pane later, so the loop waits until the current pane is
        // a source editor with a source document and some text.
        for (int i = 0; i < 100 && (source == null || source.getXMLSourceDocument() == null
                || source.getDocument().getLength() == 0); i++) {
            Thread.sleep(50);
            source = (XMLSourceEditor) XMLEditor.getCurrentEditingPane();
        }
        try {
            String shown = source.getDocument().getText(0, source.getDocument().getLength());
            assertTrue(shown, shown.contains("<title>Note</title>"));
            // The untouched memo matches its DTD, so validation gives a plain message and not a
            // log.
            assertEquals("The document is valid.", run("validatesource"));

            setText(source, DTD + "<memo>\n<title>Note</title>\n<para>Text</title>\n</memo>\n");
            String log = run("parsesource");
            assertTrue(log, log.startsWith("Fatal errors"));
            assertTrue(log, log.contains("[line 9,"));
            assertTrue(log, log.contains("\"para\""));

            setText(source, DTD + "<memo>\n<title>Note</title>\n<para>Text</para>\n<note/>\n</memo>\n");
            assertEquals("The document is well-formed.", run("parsesource"));
            log = run("validatesource");
            assertTrue(log, log.startsWith("Errors"));
            assertTrue(log, log.contains("[line 10,"));
            assertTrue(log, log.contains("\"note\""));
        } finally {
            SwingUtilities.invokeAndWait(() -> editor.closeDoc(DocumentContexts.getSelectedId()));
        }
    }
}
