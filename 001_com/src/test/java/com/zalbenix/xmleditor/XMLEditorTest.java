/*
 * Tests the started editor's frame and main behaviour through the shared fixture. It covers menus
 * and toolbar from the resource bundle, the look-and-feel menu, plug-ins found in the fixture's
 * plug-in folder, exit with and without unsaved documents, the recently-used list, the saved
 * history, UI states and closing tabs. Changes to editor state are made on the event thread. Tests
 * that add documents close them again, and tests that exit reset the fixture's recorded exit code
 * to -1, because the editor and frame are shared with the other test classes in the JVM.
 */
package com.zalbenix.xmleditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalbenix.chooser.HistoryInfo;
import com.zalbenix.chooser.HistoryManager;
import com.zalbenix.text.DocumentInfo;
import com.zalbenix.xmleditor.dialogs.UnsavedChangesDialog;
import com.zalbenix.xmleditor.model.DocumentContexts;
import com.zalbenix.xmleditor.sourceview.XMLSourceDocument;
import com.zalbenix.xmleditor.sourceview.XMLSourceEditor;
import com.zalbenix.xmleditor.utils.ResourceManager;

import java.awt.Window;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

public class XMLEditorTest {
    /**
     * The fixture's editor and frame, shared by all tests here.
     */
    static XMLEditor editor;
    static XMLEditorFrame frame;

    @BeforeClass
    public static void start() throws Exception {
        editor = XMLEditorFixture.start();
        frame = XMLEditorFixture.frame;
    }

    static AbstractButton menuItem(String menu, String label) {
        // Finds the named menu in the menu bar, then the first button in it whose text equals the
        // label.
        return (AbstractButton) XMLEditorFixture.find((JMenu) XMLEditorFixture.find(frame.getJMenuBar(), JMenu.class, menu), AbstractButton.class, label);
    }

    @Test
    public void frameComesUpWithTheMenusOfTheBundle() {
        JMenuBar bar = frame.getJMenuBar();
        assertTrue(frame.isVisible());
        assertEquals("File", bar.getMenu(0).getText());
        assertEquals("Help", bar.getMenu(bar.getMenuCount() - 1).getText());
        assertTrue(menuItem("File", "Open...").isEnabled());
        // Save is disabled while no document is open, which this test expects at its start.
        assertFalse(menuItem("File", "Save").isEnabled());
        assertEquals(KeyStroke.getKeyStroke("control O"), ((JMenuItem) menuItem("File", "Open...")).getAccelerator());
        assertTrue(XMLEditorFixture.find(editor.getToolbar(), AbstractButton.class, null) != null);
        assertEquals("XML Editor (no document)", frame.getTitle());
    }

    @Test
    public void theLookAndFeelMenuTicksTheOneInUse() {
        JMenu menu = (JMenu) XMLEditorFixture.find(frame.getJMenuBar(), JMenu.class, "Look and Feel");
        boolean ticked = false;
        // ORs every item's selected state; at least one item must be ticked.
        for (int i = 0; i < menu.getItemCount(); i++)
            ticked |= menu.getItem(i).isSelected();
        assertTrue(ticked);
    }

    @Test
    public void pluginsAreFoundAndInstalled() {
        // RecordingPlugIn.install sets this property to "true" only when it got a non-null editor.
        assertEquals("true", System.getProperty("recordingplugin.installed"));
        assertTrue(menuItem("Plug-ins", "Recording plug-in") != null);
    }

    @Test
    public void aPluginWhoseClassHoldsALambdaIsFoundToo() {
        // LambdaPlugIn's class file holds method handle and invokedynamic constant pool entries;
        // its menu item shows the loader still finds and installs it.
        assertTrue(menuItem("Plug-ins", "Lambda plug-in") != null);
    }

    @Test
    public void quittingWithAnUnsavedDocumentAsks() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // A source pane built by hand, whose document's settings name unsaved.xml, added
                // with the flag true; the test then expects exiting to ask about it.
                XMLSourceEditor pane = new XMLSourceEditor();
                XMLSourceDocument document = new XMLSourceDocument();
                DocumentInfo info = new DocumentInfo();
                info.setChooser(new HistoryInfo(null, "unsaved.xml", "2"));
                document.setEditorSettings(info);
                pane.setDocument(document);
                editor.addEditingPane(pane, "unsaved.xml", true);
            }
        });
        // getDocumentLoaded finds the document by an equal entry and must give the selected id.
        assertEquals(DocumentContexts.getSelectedId(), editor.getDocumentLoaded(new HistoryInfo(null, "unsaved.xml", "2")));
        // invokeLater, not invokeAndWait: the exit action puts up a question, and the test thread
        // must stay free to find and answer it.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                editor.performExitAction();
            }
        });
        UnsavedChangesDialog dialog = null;
        // Polls up to 100 × 100 ms = 10 s for the visible question.
        for (int i = 0; i < 100 && dialog == null; i++) {
            Thread.sleep(100);
            Window[] windows = Window.getWindows();
            for (int j = 0; j < windows.length; j++)
                if (windows[j] instanceof UnsavedChangesDialog && windows[j].isVisible())
                    dialog = (UnsavedChangesDialog) windows[j];
        }
        assertTrue("no question", dialog != null);
        // No exit has been recorded while the question is open.
        assertEquals(-1, XMLEditorFixture.exitCode[0]);
        // The question lists the document by a label that begins with its name.
        assertTrue(((String) dialog.getCheckedLabels().elementAt(0)).startsWith("unsaved.xml"));
        final AbstractButton cancel = (AbstractButton) XMLEditorFixture.find(dialog.getContentPane(), AbstractButton.class, "Cancel");
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                cancel.doClick();
            }
        });
        // After Cancel the test expects exit code 0, waiting up to 50 × 100 ms = 5 s for it.
        for (int i = 0; i < 50 && XMLEditorFixture.exitCode[0] != 0; i++)
            Thread.sleep(100);
        assertEquals(0, XMLEditorFixture.exitCode[0]);
        // Reset so later tests read -1 until they exit themselves; the frame lives on because exit
        // is overridden.
        XMLEditorFixture.exitCode[0] = -1;
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // Closes the added document so later tests start with none open.
                editor.closeDoc(DocumentContexts.getSelectedId());
            }
        });
    }

    @Test
    public void quittingWithoutChangesDoesNotAsk() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // With no document open, no question comes up, so exit(0) is recorded by the time
                // invokeAndWait returns.
                editor.performExitAction();
            }
        });
        assertEquals(0, XMLEditorFixture.exitCode[0]);
        XMLEditorFixture.exitCode[0] = -1;
    }

    @Test
    public void recentlyUsedKeepsEachDocumentOnceAndAtMostTheSetNumber() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // Seven entries doc0 to doc6, then doc3 again. With the list capped at 5, the
                // newest five are doc6 to doc2; re-adding doc3 moves it to the front without a
                // duplicate, giving doc3, doc6, doc5, doc4, doc2, the order the last five File
                // items must show.
                for (int i = 0; i < 7; i++)
                    editor.addToRecentlyUsed(new HistoryInfo(null, "file:/doc" + i + ".xml", "2"));
                editor.addToRecentlyUsed(new HistoryInfo(null, "file:/doc3.xml", "2"));
            }
        });
        assertEquals(5, editor.recentlyUsed.size());
        JMenu file = frame.getJMenuBar().getMenu(0);
        assertTrue(file.getItem(file.getItemCount() - 5).getText().endsWith("doc3.xml"));
        assertTrue(file.getItem(file.getItemCount() - 1).getText().endsWith("doc2.xml"));
    }

    @Test
    public void twoDocumentsOfOneStyleSheetBothKeepItInTheSavedHistory() throws Exception {
        HistoryManager history = editor.getHistoryManager();
        HistoryInfo first = new HistoryInfo(null, "file:/first.xml", "2");
        HistoryInfo second = new HistoryInfo(null, "file:/second.xml", "2");
        // The two documents get equal but separate style sheet entries; the saved history must
        // still tie the first document to the sheet.
        history.addEntry(first);
        first.setCss(new HistoryInfo(null, "file:/shared.css", "3"), history);
        history.addEntry(second);
        second.setCss(new HistoryInfo(null, "file:/shared.css", "3"), history);
        history.save();
        // A new manager, so the lookups below go through the saved history rather than the live
        // one.
        HistoryManager reloaded = new HistoryManager(ResourceManager.getInstance());
        // Finds first.xml by system id, then its style sheet by the stored id.
        assertEquals("file:/shared.css", reloaded.findById(reloaded.findBySystemId("file:/first.xml").getCssId()).getSystemID());
    }

    @Test
    public void aDocumentWhoseNameHasAnAccentIsReadBackFromTheSavedHistory() throws Exception {
        HistoryManager history = editor.getHistoryManager();
        HistoryInfo doc = new HistoryInfo(null, "file:/caf\u00e9.xml", "2");
        history.addEntry(doc);
        history.save();
        HistoryManager reloaded = new HistoryManager(ResourceManager.getInstance());
        // Removed from the live history after the reload, so later saves don't keep it; the
        // reloaded manager still holds it.
        history.removeEntry(doc);
        assertTrue(reloaded.findBySystemId("file:/caf\u00e9.xml") != null);
    }

    @Test
    public void statesEnableTheActionsTheyAllow() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // State 2 must enable Save and Close, and state 5 must disable Open and Close and
                // show "Loading...".
                editor.setUIState(2);
            }
        });
        assertTrue(menuItem("File", "Save").isEnabled());
        assertTrue(menuItem("File", "Close").isEnabled());
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                editor.setUIState(5);
            }
        });
        assertFalse(menuItem("File", "Open...").isEnabled());
        assertFalse(menuItem("File", "Close").isEnabled());
        assertEquals("Loading...", editor.getStatusBar().getStatusText());
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // Leaves the editor in state 4 rather than the loading state 5.
                editor.setUIState(4);
            }
        });
    }

    @Test
    public void closingADocumentThatIsNotSelectedKeepsTheSelectedOne() throws Exception {
        final int[] ids = new int[2];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                for (int i = 0; i < 2; i++) {
                    XMLSourceEditor pane = new XMLSourceEditor();
                    XMLSourceDocument document = new XMLSourceDocument();
                    DocumentInfo info = new DocumentInfo();
                    info.setChooser(new HistoryInfo(null, "tab" + i + ".xml", "2"));
                    document.setEditorSettings(info);
                    pane.setDocument(document);
                    // Each added pane becomes the selected document, so its id is recorded right
                    // after adding.
                    editor.addEditingPane(pane, "tab" + i + ".xml");
                    ids[i] = DocumentContexts.getSelectedId();
                }
                // Selects the first tab again, so the close below hits a document that isn't
                // selected.
                editor.documentPane.selectPanel(ids[0]);
            }
        });
        try {
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    editor.closeDoc(ids[1]);
                }
            });
            assertEquals(ids[0], DocumentContexts.getSelectedId());
            // The closed document is no longer found, so -1.
            assertEquals(-1, editor.getDocumentLoaded(new HistoryInfo(null, "tab1.xml", "2")));
        } finally {
            // Cleanup closes both ids whatever the try did, so later tests start with no document
            // open.
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    editor.closeDoc(ids[1]);
                    editor.closeDoc(ids[0]);
                }
            });
        }
    }
}
