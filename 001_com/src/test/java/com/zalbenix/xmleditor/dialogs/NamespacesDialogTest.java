/*
 * Opens a document whose root element declares two namespace prefixes, runs "editnamespaces" and
 * finds the namespaces dialog by scanning the open windows. The tests then read the dialog's list
 * of declarations and the enabled state of its default button. Each test closes the dialog and the
 * selected document in the same event-thread task, so the shared editor gets back to its earlier
 * state.
 */
package com.zalbenix.xmleditor.dialogs;

import static org.junit.Assert.assertEquals;

import com.zalbenix.xmleditor.XMLEditor;
import com.zalbenix.xmleditor.XMLEditorFixture;
import com.zalbenix.xmleditor.actions.ActionRegistry;
import com.zalbenix.xmleditor.model.DocumentContexts;

import java.awt.Window;

import javax.swing.ListModel;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The "editnamespaces" command opens the namespaces dialog on the element at the caret, listing
 * the namespaces that element declares (the editor keeps them for documents that use XML Schema).
 */
public class NamespacesDialogTest {

    /** Opens a document that declares two namespaces and runs "editnamespaces" on it. */
    static NamespacesDialog open(XMLEditor editor) throws Exception {
        // One prefix is the XML Schema instance namespace, which, as the class comment says, makes
        // the editor keep the declarations for this document.
        XPathDialogTest.open(editor, "dated.xml", "<library xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xmlns:d='urn:dates'>"
                + "<d:year>2004</d:year></library>");
        // The action is queued with invokeLater, so the test thread stays free to look for the
        // dialog among the open windows.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                ActionRegistry.getAction("editnamespaces").actionPerformed(null);
            }
        });
        NamespacesDialog dialog = null;
        // Polls up to 100 times at 50 ms, about five seconds. If no showing NamespacesDialog
        // appears, it returns null and the test fails on first use.
        for (int i = 0; i < 100 && dialog == null; i++) {
            Thread.sleep(50);
            Window[] windows = Window.getWindows();
            for (int j = 0; j < windows.length; j++)
                if (windows[j] instanceof NamespacesDialog && windows[j].isShowing())
                    dialog = (NamespacesDialog) windows[j];
        }
        return dialog;
    }

    @Test
    public void theDialogListsTheDeclarationsOfTheElementAtTheCaret() throws Exception {
        final XMLEditor editor = XMLEditorFixture.start();
        final NamespacesDialog shown = open(editor);
        final StringBuffer rows = new StringBuffer();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                ListModel list = shown.namespacesPanel.getList().getModel();
                for (int i = 0; i < list.getSize(); i++)
                    rows.append(list.getElementAt(i)).append('|');
                shown.closeButton.doClick();
                editor.closeDoc(DocumentContexts.getSelectedId());
            }
        });
        // The rows keep the order of declaration on the root: the prefix, a dash and the URI, each
        // with four leading spaces.
        assertEquals("    xsi - http://www.w3.org/2001/XMLSchema-instance|    d - urn:dates|", rows.toString());
    }

    @Test
    public void aSelectedDeclarationCanBeMadeTheDefault() throws Exception {
        final XMLEditor editor = XMLEditorFixture.start();
        final NamespacesDialog shown = open(editor);
        final boolean[] enabled = new boolean[2];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                enabled[0] = shown.namespacesPanel.toggleDefaultButton.isEnabled();
                shown.namespacesPanel.getList().setSelectedIndex(1);
                enabled[1] = shown.namespacesPanel.toggleDefaultButton.isEnabled();
                shown.closeButton.doClick();
                editor.closeDoc(DocumentContexts.getSelectedId());
            }
        });
        // The button is disabled while no row is selected, and selecting row 1, the second
        // declaration, enables it.
        assertEquals(false, enabled[0]);
        assertEquals(true, enabled[1]);
    }
}
