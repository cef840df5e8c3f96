package com.zalbenix.xmleditor.dialogs;

import static org.junit.Assert.assertTrue;

import com.zalbenix.xmleditor.XMLEditorFixture;
import com.zalbenix.xmleditor.actions.ActionRegistry;
import com.zalbenix.xmleditor.actions.ProcessXslAction;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The "processxsl" command: its preview dialog transforms a document with an XSL style sheet
 * (Saxon 6) and shows the HTML result.
 */
public class XslPreviewDialogTest {

    static File write(File dir, String name, String text) throws Exception {
        File file = new File(dir, name);
        FileWriter w = new FileWriter(file);
        w.write(text);
        w.close();
        return file;
    }

    /** Opens the dialog with the menu action, transforms the files and returns the preview text. */
    static String transform(File xml, File xsl, String expected) throws Exception {
        XMLEditorFixture.start();
        final ProcessXslAction action = (ProcessXslAction) ActionRegistry.getAction("processxsl");
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                action.actionPerformed(null);
            }
        });
        for (int i = 0; i < 100 && (action.getPreviewDialog() == null || !action.getPreviewDialog().isShowing()); i++)
            Thread.sleep(50);
        final XslPreviewDialog dialog = action.getPreviewDialog();
        dialog.setInputFiles(xml.getPath(), xsl.toURI().toString());
        String text = "";
        for (int i = 0; i < 100 && text.indexOf(expected) < 0; i++) {
            Thread.sleep(50);
            text = dialog.html.getDocument().getText(0, dialog.html.getDocument().getLength())
                    + dialog.processorOutput.getText();
        }
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                dialog.dispose();
            }
        });
        return text;
    }

    @Test
    public void theStyleSheetsResultIsShownInThePreview() throws Exception {
        File dir = Files.createTempDirectory("xsl").toFile();
        File xml = write(dir, "list.xml", "<list><item>apples</item><item>pears</item></list>");
        File xsl = write(dir, "list.xsl", "<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'>"
                + "<xsl:template match='/'><html><body><ul><xsl:for-each select='list/item'>"
                + "<li><xsl:value-of select='.'/> (<xsl:value-of select='position()'/>)</li>"
                + "</xsl:for-each></ul></body></html></xsl:template></xsl:stylesheet>");
        String text = transform(xml, xsl, "pears (2)");
        assertTrue(text, text.indexOf("apples (1)") >= 0 && text.indexOf("pears (2)") >= 0);
    }

    @Test
    public void aBrokenStyleSheetIsReportedInTheProcessorOutput() throws Exception {
        File dir = Files.createTempDirectory("xsl").toFile();
        File xml = write(dir, "list.xml", "<list/>");
        File xsl = write(dir, "broken.xsl", "<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'>"
                + "<xsl:template match='/'><xsl:value-of/></xsl:template></xsl:stylesheet>");
        String text = transform(xml, xsl, "Transform ended");
        assertTrue(text, text.indexOf("Failed to compile stylesheet") >= 0);
    }
}
