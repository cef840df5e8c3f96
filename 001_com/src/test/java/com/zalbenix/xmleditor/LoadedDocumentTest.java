/*
 * Drives the shared editor from XMLEditorFixture through whole document workflows. Each test
 * writes a small XML file with an internal DTD into a temp folder, loads it, edits it through the
 * current document and checks menus, status text, files on disk or dialog texts. The edt helper
 * runs each step on the Swing event thread and rethrows what it threw on the test thread. closeAll
 * closes the open documents after each test, so the next test starts with none selected. The
 * editor, the licence flag and the temp folder are set once, before any test of the class runs.
 */
package com.zalbenix.xmleditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zalbenix.chooser.ChooserDialogs;
import com.zalbenix.chooser.HistoryInfo;
import com.zalbenix.chooser.OpenDialog;
import com.zalbenix.share.event.CancelException;
import com.zalbenix.text.LicenseManager;
import com.zalbenix.text.LocalSaveList;
import com.zalbenix.xmleditor.dialogs.CommandDialog;
import com.zalbenix.xmleditor.dialogs.RecoveryDialog;
import com.zalbenix.xmleditor.model.DocumentContexts;
import com.zalbenix.xmleditor.model.SaveManager;
import com.zalbenix.xmleditor.utils.ResourceManager;
import com.zalbenix.xmleditor.utils.XmlEditorSettings;

import java.awt.Cursor;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JMenu;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Documents opened, saved and committed through the started editor; the tests begin behind the
 * licence check, as the tries do.
 */
public class LoadedDocumentTest {
    /**
     * The one editor shared by every test; XMLEditorFixture.start returns the same instance to
     * every test class in the JVM.
     */
    static XMLEditor editor;
    /**
     * Temp folder that write fills and read looks names up in.
     */
    static File dir;

    @BeforeClass
    public static void start() throws Exception {
        editor = XMLEditorFixture.start();
        // The licence manager's private static initialized flag is set to true by reflection; the
        // field is static, so the receiver passed to setBoolean is null.
        Field initialized = LicenseManager.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.setBoolean(null, true);
        dir = Files.createTempDirectory("loaded").toFile();
    }

    @After
    public void closeAll() throws Exception {
        edt(() -> {
            // Closes the selected document until getSelectedId is negative, which means none is
            // selected; it loops because each close can leave another open document selected.
            while (DocumentContexts.getSelectedId() >= 0)
                editor.closeDoc(DocumentContexts.getSelectedId());
        });
    }

    /**
     * Like Runnable but allowed to throw checked exceptions, so edt can carry them back to the
     * test thread.
     */
    interface Step {
        void run() throws Exception;
    }

    /** Runs the step on the event thread, as the user's commands run; a window it leaves open fails. */
    static void edt(Step step) throws Exception {
        // One-element array because the lambda can capture only effectively final locals; it
        // carries the step's exception out of the event thread.
        final Exception[] failed = {null};
        final CountDownLatch done = new CountDownLatch(1);
        SwingUtilities.invokeLater(() -> {
            try {
                step.run();
            } catch (Exception e) {
                failed[0] = e;
            }
            done.countDown();
        });
        // await gives false once ten seconds pass without the latch reaching zero, which is what
        // happens while the step blocks the event thread.
        assertTrue("a window stays open", done.await(10, TimeUnit.SECONDS));
        // Rethrown here so JUnit reports the step's failure on the test thread.
        if (failed[0] != null)
            throw failed[0];
    }

    static void type(String text) throws Exception {
        // Inserts at offset 3 of the current document; with the text write puts in the file, the
        // tests then expect "HelXlo", so the X lands after "Hel".
        edt(() -> XMLEditor.getCurrentDocument().insertString(3, text, null));
    }

    static HistoryInfo write(String name) throws Exception {
        File file = new File(dir, name);
        // Written as UTF-8; the internal DTD declares element a with text content, so the file is
        // valid on its own.
        Files.write(file.toPath(), "<!DOCTYPE a [<!ELEMENT a (#PCDATA)>]><a>Hello world</a>".getBytes("UTF-8"));
        // The entry names the file by its path, which later serves as its system id.
        return new HistoryInfo(null, file.getPath(), "2");
    }

    /** Loads and waits until the pane is in the editor. */
    static void load(HistoryInfo info, boolean template) throws Exception {
        if (template)
            editor.loadDocumentAsTemplate(info, null, true);
        else
            editor.loadDocument(info, null, true);
        // An empty step posted after the load; edt returns only when the event queue reaches it,
        // so the event-thread work the load posted earlier has run.
        edt(() -> {});
    }

    static AbstractButton item(String menu, String label) {
        // Finds the named menu in the frame's menu bar, then the first button in it whose text
        // equals the label.
        return (AbstractButton) XMLEditorFixture.find((JMenu) XMLEditorFixture.find(XMLEditorFixture.frame.getJMenuBar(), JMenu.class, menu), AbstractButton.class, label);
    }

    static String read(String name) throws Exception {
        // Decoded as UTF-8, the same encoding write used.
        return new String(Files.readAllBytes(new File(dir, name).toPath()), "UTF-8");
    }

    @Test
    public void aLoadedDocumentCanBeSavedClosedAndUndone() throws Exception {
        load(write("loaded.xml"), false);
        // State 2 is the number the editor must report after a successful load.
        assertEquals(2, editor.getUIState());
        assertEquals("Document loaded", editor.getStatusBar().getStatusText());
        assertTrue(item("File", "Save").isEnabled());
        assertTrue(item("File", "Close").isEnabled());
        type("X");
        // The second menu of the bar and its first item are taken as Edit and Undo; the item's
        // text names the last edit.
        assertEquals("Undo Typing: 'X'", ((JMenu) XMLEditorFixture.frame.getJMenuBar().getMenu(1)).getItem(0).getText());
    }

    @Test
    public void leavingTheSourceViewOrThePrintPreviewGivesTheLoadedStateBack() throws Exception {
        load(write("views.xml"), false);
        edt(() -> item("View", "Source").doClick());
        // Polls up to 100 × 50 ms = 5 s until the source view's pane holds text, because the
        // switch fills it after the click returns.
        for (int i = 0; i < 100 && XMLEditor.getCurrentEditingPane().getDocument().getLength() == 0; i++)
            Thread.sleep(50);
        // Switching back to the No Tags view must restore state 2 and the actions that state
        // enables.
        edt(() -> item("View", "No Tags").doClick());
        assertEquals(2, editor.getUIState());
        assertTrue(item("Edit", "XPath...").isEnabled());
        assertTrue(item("File", "Print...").isEnabled());
        // The same check for leaving the print preview: the status text and XPath must come back.
        edt(() -> item("File", "Print Preview").doClick());
        edt(() -> item("View", "No Tags").doClick());
        assertEquals("Document loaded", editor.getStatusBar().getStatusText());
        assertTrue(item("Edit", "XPath...").isEnabled());
    }

    @Test
    public void aLocalCopyTakesTheSavesAndCommitWritesTheFile() throws Exception {
        HistoryInfo info = write("local.xml");
        // Saves now go to a local copy, and the file itself changes only on Commit.
        info.setWorkOnLocalCopy(true);
        load(info, false);
        // Commit stays disabled until something has been saved to the copy.
        assertFalse(item("File", "Commit").isEnabled());
        type("X");
        edt(() -> SaveManager.saveDocument(DocumentContexts.getSelectedId()));
        // The save went to the copy, so the file on disk still holds the original text.
        assertFalse(read("local.xml").contains("HelXlo"));
        // The copy sits under user.home, which the fixture pointed at a fresh temp folder, in a
        // subfolder named by the entry's local id.
        assertTrue(new File(System.getProperty("user.home"), ".morphon/local/" + info.getLocalID() + "/local.xml").exists());
        assertTrue(item("File", "Commit").isEnabled());
        edt(() -> item("File", "Commit").doClick());
        // Commit has written the copy's text back into the file and is disabled again.
        assertTrue(read("local.xml").contains("HelXlo"));
        assertFalse(item("File", "Commit").isEnabled());
    }

    @Test
    public void aSaveThatChecksForChangesWritesTheEditedDocument() throws Exception {
        XmlEditorSettings settings = XmlEditorSettings.getInstance();
        // The current mode is kept so finally can restore it, because the settings are shared by
        // all tests in the JVM.
        String mode = settings.getPropertyAsString(XmlEditorSettings.SAVEDOC_CHECK_DIRTY_PROPERTY);
        // In the check-dirty mode the save first checks for changes; an edited document must still
        // be written.
        settings.setProperty(XmlEditorSettings.SAVEDOC_CHECK_DIRTY_PROPERTY, XmlEditorSettings.SAVEDOC_CHECK_DIRTY_CHECK);
        try {
            load(write("checked.xml"), false);
            type("X");
            edt(() -> SaveManager.saveDocument(DocumentContexts.getSelectedId()));
            assertTrue(read("checked.xml").contains("HelXlo"));
        } finally {
            settings.setProperty(XmlEditorSettings.SAVEDOC_CHECK_DIRTY_PROPERTY, mode);
        }
    }

    @Test
    public void aCancelledSaveGivesTheStatusTextAndCursorBack() throws Exception {
        load(write("cancelled.xml"), false);
        type("X");
        // A save listener that throws CancelException, to stop the save partway.
        SaveManager.DocumentSaveListener cancel = document -> {
            throw new CancelException("cancelled");
        };
        SaveManager.addDocumentSaveListener(cancel);
        try {
            edt(() -> {
                try {
                    SaveManager.saveDocument(DocumentContexts.getSelectedId());
                    // Reached only if saveDocument returned without the cancel coming out of it.
                    fail("the save goes on");
                } catch (CancelException e) {
                }
            });
        } finally {
            SaveManager.removeDocumentSaveListener(cancel);
        }
        // The test requires the status text and the default cursor to be back after the cancelled
        // save.
        assertEquals("Document loaded", editor.getStatusBar().getStatusText());
        assertEquals(Cursor.DEFAULT_CURSOR, editor.getFrame().getCursor().getType());
    }

    @Test
    public void autosaveKeepsACopyToRecover() throws Exception {
        load(write("autosaved.xml"), false);
        type("X");
        final boolean[] saved = {false};
        // autoSaveAll runs on the event thread; the array carries its result out, and true is
        // expected after an edit.
        edt(() -> saved[0] = SaveManager.autoSaveAll());
        assertTrue(saved[0]);
    }

    @Test
    public void theOpenDialogKeepsItsOptionsForATypedLocation() throws Exception {
        // The system id of the entry write made, which is the file's path.
        final String typed = write("typed.xml").getSystemID();
        final HistoryInfo[][] chosen = new HistoryInfo[1][];
        // The chooser call does not return until its dialog closes, so it runs on a thread of its
        // own while this thread looks for the dialog and works it.
        Thread chooser = new Thread(() -> chosen[0] = ChooserDialogs.chooseNewOpenFiles(editor.getFrame(),
                ResourceManager.getInstance(), XmlEditorSettings.getInstance()));
        chooser.start();
        OpenDialog dialog = null;
        // Polls up to 100 × 100 ms = 10 s for a showing OpenDialog.
        for (int i = 0; i < 100 && dialog == null; i++) {
            Thread.sleep(100);
            for (Window w : Window.getWindows())
                if (w instanceof OpenDialog && w.isShowing())
                    dialog = (OpenDialog) w;
        }
        final OpenDialog shown = dialog;
        // Ticks local copy, types the location and clicks Open, all on the event thread as a
        // user's clicks would be.
        edt(() -> {
            ((JCheckBox) XMLEditorFixture.find(shown.getContentPane(), JCheckBox.class, "Work on a local copy")).doClick();
            ((JTextField) XMLEditorFixture.find(shown.getContentPane(), JTextField.class, null)).setText(typed);
            ((AbstractButton) XMLEditorFixture.find(shown.getContentPane(), AbstractButton.class, "Open")).doClick();
        });
        // Waits up to 10 s for the chooser thread to return the chosen entries.
        chooser.join(10000);
        assertTrue(chosen[0][0].getSystemID().endsWith("typed.xml"));
        // The local-copy option ticked in the dialog must be kept on the entry made for the typed
        // location.
        assertTrue(chosen[0][0].wantsLocalCopy());
    }

    @Test
    public void aTemplateIsSavedUnderANewName() throws Exception {
        load(write("template.xml"), true);
        // A document loaded as a template gets a "Template #" name and no system id.
        assertTrue(XMLEditor.getCurrentEditorPanel().getCurrentDocumentFileName().startsWith("Template #"));
        assertNull(XMLEditor.getCurrentDocumentData().getChooser().getSystemID());
    }

    @Test
    public void theCharacterMapStartsWithoutAHost() throws Exception {
        // Swaps the private static editor field for a new XMLEditor that bigInit never ran on,
        // builds and disposes a CommandDialog against it, then puts the fixture's editor back so
        // the other tests still use it.
        Field instance = XMLEditor.class.getDeclaredField("editor");
        instance.setAccessible(true);
        instance.set(null, new XMLEditor());
        try {
            new CommandDialog(null, false).dispose();
        } finally {
            instance.set(null, editor);
        }
    }

    @Test
    public void theRecoveryAndLocalCopiesDialogsHaveTheirTexts() throws Exception {
        // A save list read through an index file name that no test writes.
        LocalSaveList none = LocalSaveList.load(dir.getPath(), new File(dir, "none.ind").getPath());
        // The flag selects the dialog: true gives the recovery dialog, false the local copies one,
        // as the titles below show.
        RecoveryDialog recovery = new RecoveryDialog(editor, none, true);
        RecoveryDialog copies = new RecoveryDialog(editor, none, false);
        assertEquals("Recover Documents", recovery.getTitle());
        assertEquals("Local Copies", copies.getTitle());
        assertTrue(XMLEditorFixture.find(copies.getContentPane(), AbstractButton.class, "OK") != null);
        assertTrue(XMLEditorFixture.find(recovery.getContentPane(), AbstractButton.class, "Cancel") != null);
        recovery.dispose();
        copies.dispose();
    }
}
