/*
 * Drives the XSL preview dialog of the running editor through its menu action and checks what it
 * produces. The helper write puts test files in a temporary directory. The helper show fires the
 * "processxsl" action on the event thread and polls until the action's preview dialog is showing.
 * The helper transform gives that dialog an XML file and a style sheet, then polls the HTML pane
 * and the processor output until an expected string appears. The third test also changes the
 * shared browser settings and opens an editor document, and restores both in a finally block.
 */
package com.zalbenix.xmleditor.dialogs;

import static org.junit.Assert.assertTrue;

import com.zalbenix.xmleditor.XMLEditor;
import com.zalbenix.xmleditor.XMLEditorFixture;
import com.zalbenix.xmleditor.actions.ActionRegistry;
import com.zalbenix.xmleditor.actions.ProcessXslAction;
import com.zalbenix.xmleditor.model.DocumentContexts;
import com.zalbenix.xmleditor.utils.XmlEditorSettings;

import java.io.File;
import java.io.FileWriter;
import java.net.URL;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The "processxsl" command: its preview dialog transforms a document with an XSL style sheet
 * (Saxon 6) and shows the HTML result.
 */
public class XslPreviewDialogTest {

    /**
     * Writes with the default character encoding, overwriting any file of that name; the texts
     * written here are plain ASCII.
     */
    static File write(File dir, String name, String text) throws Exception {
        File file = new File(dir, name);
        FileWriter w = new FileWriter(file);
        w.write(text);
        w.close();
        return file;
    }

    /** Opens the dialog with the menu action. */
    static XslPreviewDialog show() throws Exception {
        XMLEditorFixture.start();
        // The registry hands back a plain Action; the cast gives access to getPreviewDialog, which
        // the polling below reads.
        final ProcessXslAction action = (ProcessXslAction) ActionRegistry.getAction("processxsl");
        // invokeLater returns at once, so the test thread is free to poll for the dialog while the
        // event thread runs the action.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                action.actionPerformed(null);
            }
        });
        // Polls at most 100 times 50 ms, about five seconds, until the action has made the dialog
        // and it is on screen; after that time the result may be null or a dialog not yet showing.
        for (int i = 0; i < 100 && (action.getPreviewDialog() == null || !action.getPreviewDialog().isShowing()); i++)
            Thread.sleep(50);
        return action.getPreviewDialog();
    }

    /** Opens the dialog, transforms the files and returns the preview text. */
    static String transform(File xml, File xsl, String expected) throws Exception {
        final XslPreviewDialog dialog = show();
        // The XML goes in as a plain path and the style sheet as a file: URI.
        dialog.setInputFiles(xml.getPath(), xsl.toURI().toString());
        String text = "";
        // The result arrives after the call returns, so the loop rereads the pane and the output
        // together until the expected string is in either, for about five seconds at most.
        for (int i = 0; i < 100 && text.indexOf(expected) < 0; i++) {
            Thread.sleep(50);
            // Joining the HTML pane's text and the processor output lets one search find both a
            // successful result and a reported error.
            text = dialog.html.getDocument().getText(0, dialog.html.getDocument().getLength())
                    + dialog.processorOutput.getText();
        }
        // Disposing on the event thread and waiting for it means the next test does not meet this
        // dialog still open.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                dialog.dispose();
            }
        });
        return text;
    }

    @Test
    public void theStyleSheetsResultIsShownInThePreview() throws Exception {
        // Each test writes into its own new temporary directory, so file names never clash between
        // tests.
        File dir = Files.createTempDirectory("xsl").toFile();
        File xml = write(dir, "list.xml", "<list><item>apples</item><item>pears</item></list>");
        File xsl = write(dir, "list.xsl", "<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'>"
                + "<xsl:template match='/'><html><body><ul><xsl:for-each select='list/item'>"
                + "<li><xsl:value-of select='.'/> (<xsl:value-of select='position()'/>)</li>"
                + "</xsl:for-each></ul></body></html></xsl:template></xsl:stylesheet>");
        // Waiting for "pears (2)", the last item, makes sure the whole list is rendered;
        // position() numbers the items 1 and 2 in document order.
        String text = transform(xml, xsl, "pears (2)");
        assertTrue(text, text.indexOf("apples (1)") >= 0 && text.indexOf("pears (2)") >= 0);
    }

    @Test
    public void aBrokenStyleSheetIsReportedInTheProcessorOutput() throws Exception {
        File dir = Files.createTempDirectory("xsl").toFile();
        File xml = write(dir, "list.xml", "<list/>");
        File xsl = write(dir, "broken.xsl", "<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'>"
                + "<xsl:template match='/'><xsl:value-of/></xsl:template></xsl:stylesheet>");
        // "Transform ended" marks the end of a run in the output; by then the xsl:value-of without
        // a select attribute must have given the compile failure.
        String text = transform(xml, xsl, "Transform ended");
        assertTrue(text, text.indexOf("Failed to compile stylesheet") >= 0);
    }

    /**
     * With a browser command set, the preview button transforms the current document into an HTML
     * file and hands its URL to the command, here one that records it; the export button writes
     * the result to the chosen file; without the command the preview shows in the dialog. All find
     * the document's relative DTD beside it.
     */
    @Test
    public void theCurrentDocumentGoesToTheBrowserCommandAndToTheExportFile() throws Exception {
        final XMLEditor editor = XMLEditorFixture.start();
        File dir = Files.createTempDirectory("xsl").toFile();
        final File xsl = write(dir, "items.xsl", "<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'>"
                + "<xsl:template match='item'><b><xsl:value-of select='.'/></b></xsl:template></xsl:stylesheet>");
        File url = new File(dir, "url.txt");
        // The browser command is a shell script that writes its first argument into url.txt, so
        // the test can read back the URL the dialog passed on.
        File browser = write(dir, "browser.sh", "#!/bin/sh\necho \"$1\" > " + url.getPath() + "\n");
        browser.setExecutable(true);
        XmlEditorSettings settings = XmlEditorSettings.getInstance();
        // Choosing the command browser, with {url} in its command line, sends the preview to the
        // script instead of the dialog's pane.
        settings.setProperty("xmleditor.ini.browser", "xmleditor.ini.commandbrowser");
        settings.setProperty("xmleditor.ini.commandbrowser.command", browser.getPath() + " {url}");
        // The finally block puts the internal browser back and closes the document even when an
        // assertion fails, since the settings instance outlives this test.
        try {
            // The DTD beside list.xml declares the entity fruit; &fruit; can only expand to plums
            // if the relative system identifier is resolved against the document's directory.
            write(dir, "list.dtd", "<!ELEMENT list (item)*><!ELEMENT item (#PCDATA)><!ENTITY fruit 'plums'>");
            XPathDialogTest.open(editor, write(dir, "list.xml", "<!DOCTYPE list SYSTEM 'list.dtd'><list><item>&fruit;</item></list>"));
            final XslPreviewDialog dialog = show();
            // Both clicks go in one event-thread task: the preview click runs the browser command,
            // and the export click opens the file chooser answered further down.
            SwingUtilities.invokeLater(() -> {
                dialog.styleSheet.setText(xsl.toURI().toString());
                dialog.previewButton.doClick();
                dialog.exportButton.doClick();
            });
            // a DTD that is not found stops the transform at the editor's question where it is
            for (int i = 0; i < 100 && url.length() == 0; i++)
                Thread.sleep(50);
            // The script's line is trimmed of its newline and opened as a URL; the page must hold
            // the entity's value inside the bold element made by the item template.
            String html = new String(new URL(new String(Files.readAllBytes(url.toPath())).trim()).openStream().readAllBytes());
            assertTrue(html, html.contains("<b>plums</b>"));

            final File export = new File(dir, "export.html");
            // The export click stores its chooser in the static _filechooser; the loop waits until
            // it is showing before choosing a file.
            for (int i = 0; i < 100 && (XslPreviewDialog._filechooser == null || !XslPreviewDialog._filechooser.isShowing()); i++)
                Thread.sleep(50);
            // Setting the file and approving it on the event thread does what the user's OK would.
            SwingUtilities.invokeAndWait(() -> {
                XslPreviewDialog._filechooser.setSelectedFile(export);
                XslPreviewDialog._filechooser.approveSelection();
            });
            html = "";
            // The file is written after approval, so the loop rereads it until the closing tag
            // appears, treating a file not yet there as empty.
            for (int i = 0; i < 100 && !html.contains("</b>"); i++) {
                Thread.sleep(50);
                html = export.exists() ? new String(Files.readAllBytes(export.toPath())) : "";
            }
            assertTrue(html, html.contains("<b>plums</b>"));

            // With the internal browser chosen, the same preview button shows the result in the
            // dialog's HTML pane.
            settings.setProperty("xmleditor.ini.browser", "xmleditor.ini.internalbrowser");
            SwingUtilities.invokeLater(() -> dialog.previewButton.doClick());
            // The pane's plain text, trimmed, ends with plums once the preview has been rendered.
            for (int i = 0; i < 100 && !html.endsWith("plums"); i++) {
                Thread.sleep(50);
                html = dialog.html.getDocument().getText(0, dialog.html.getDocument().getLength()).trim();
            }
            assertTrue(html, html.endsWith("plums"));
            SwingUtilities.invokeAndWait(() -> dialog.dispose());
        } finally {
            settings.setProperty("xmleditor.ini.browser", "xmleditor.ini.internalbrowser");
            // The selected document is the list.xml opened above.
            SwingUtilities.invokeAndWait(() -> editor.closeDoc(DocumentContexts.getSelectedId()));
        }
    }
}
