/*
 * Opens the memo as memo.xml in a started editor before each test and closes the selected document
 * afterwards, so every test starts from the same text. The second para holds a title, which para's
 * #PCDATA model forbids, and the fix-wizard test depends on that child. Most steps run inside
 * onEventThread, and each dialog a test opens is disposed before it ends.
 */
package com.zalbenix.xmleditor;

import static com.zalbenix.text.EditingPaneFixture.onEventThread;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalbenix.text.EditorDocument;
import com.zalbenix.text.XmlDocument;
import com.zalbenix.text.XmlElement;
import com.zalbenix.text.dialogs.FixElementWizard;
import com.zalbenix.xml.Documents;
import com.zalbenix.xmleditor.dialogs.XPathDialogTest;
import com.zalbenix.xmleditor.model.DocumentContexts;
import com.zalbenix.xmleditor.model.TextEditorComponent;
import com.zalbenix.xmleditor.model.actions.EditorKitActions;
import com.zalbenix.xmleditor.utils.ResourceManager;
import com.zalbenix.xmleditor.utils.XmlEditorSettings;

import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Editing commands of the started editor on a memo with an internal DTD: uncommenting, the
 * entities and notations dialogs, the character map and the fix-element wizard.
 */
public class EditingCommandsTest {

    /**
     * The body is on one line with no whitespace between elements; the single gif notation is what
     * the notations dialog test expects in its first row.
     */
    static final String MEMO = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<!DOCTYPE memo [\n"
            + "<!ELEMENT memo (title,para+)>\n<!ELEMENT title (#PCDATA)>\n<!ELEMENT para (#PCDATA)>\n"
            + "<!ENTITY co \"Company\">\n<!NOTATION gif SYSTEM \"image/gif\">\n]>\n"
            + "<memo><title>T</title><para>One</para><para>Two<title>x</title></para></memo>";

    XMLEditor editor;
    EditorDocument doc;
    /**
     * Read once after opening; tests reach its children by index.
     */
    XmlElement memo;

    @Before
    public void open() throws Exception {
        editor = XMLEditorFixture.start();
        doc = XPathDialogTest.open(editor, "memo.xml", MEMO);
        memo = doc.getXmlRoot();
        onEventThread(() -> editor.setUIState(2));
    }

    @After
    public void close() throws Exception {
        // Runs after every test, a failing one too, so the memo is not left open for the next
        // test.
        onEventThread(() -> editor.closeDoc(DocumentContexts.getSelectedId()));
    }

    @Test
    public void uncommentingACommentedElementGivesItsMarkupBack() throws Exception {
        onEventThread(() -> {
            TextEditorComponent pane = XMLEditor.getCurrentEditingPane();
            // The text saved before commenting is the reference: commenting and then uncommenting
            // the same element must give it back unchanged.
            String before = Documents.save((XmlDocument) doc);
            pane.getEditor().setSelection(new XmlElement[] {(XmlElement) memo.getElement(1)});
            EditorKitActions.getAction("commentElementAction").actionPerformed(null);
            // The comment takes the element's place at index 1, and the test fixes its line number
            // at 7.
            XmlElement comment = (XmlElement) memo.getElement(1);
            assertEquals(7, comment.getLineNumber());
            pane.getEditor().setSelection(new XmlElement[] {comment});
            EditorKitActions.getAction("uncommentElementAction").actionPerformed(null);
            assertEquals(before, Documents.save((XmlDocument) doc));
        });
    }

    @Test
    public void theInsertMenuOpensTheEntitiesAndNotationsDialogs() throws Exception {
        onEventThread(() -> {
            // The menu and its items are found by their visible text, so the labels must stay as
            // written here.
            JMenu insert = (JMenu) XMLEditorFixture.find(XMLEditorFixture.frame.getJMenuBar(), JMenu.class, "Insert");
            ((AbstractButton) XMLEditorFixture.find(insert, AbstractButton.class, "Entities...")).doClick();
            ((AbstractButton) XMLEditorFixture.find(insert, AbstractButton.class, "Notations...")).doClick();
            Window entities = editor.getDialogDirector().getEntitiesDialog();
            Window notations = editor.getDialogDirector().getNotationsDialog();
            assertTrue(entities.isShowing() && notations.isShowing());
            // The first row of the notations table shows gif, the only notation in the internal
            // subset.
            assertEquals("gif", ((JTable) XMLEditorFixture.find(notations, JTable.class, null)).getValueAt(0, 0));
            entities.dispose();
            notations.dispose();
        });
    }

    @Test
    public void theCharacterMapCopiesAndDragsTheSelectedCharacter() throws Exception {
        onEventThread(() -> {
            EditorKitActions.getAction("showcharmap").actionPerformed(null);
            Window map = editor.getDialogDirector().getCharacterMapDialog();
            JTable table = (JTable) XMLEditorFixture.find(map, JTable.class, null);
            // Selects row 2, column 1; the action bound to Ctrl+C in the table's ancestor input
            // map is then called directly, as the key press would call it.
            table.changeSelection(2, 1, false, false);
            Object copy = table.getInputMap(JTable.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).get(KeyStroke.getKeyStroke("control C"));
            table.getActionMap().get(copy).actionPerformed(new ActionEvent(table, ActionEvent.ACTION_PERFORMED, null));
            // The clipboard must hold exactly the selected cell's value as a string.
            assertEquals(table.getValueAt(2, 1), Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
            assertTrue(table.getDragEnabled());
            // Disposed so the dialog does not stay open into the next test.
            map.dispose();
        });
    }

    @Test
    public void theFixWizardShowsTheElementAsItIsAfterProceed() throws Exception {
        // Index 2 is taken as the second para, the one with the title inside.
        final XmlElement para = (XmlElement) memo.getElement(2);
        final FixElementWizard wizard = new FixElementWizard(XMLEditorFixture.frame, ResourceManager.getInstance(),
                XmlEditorSettings.getInstance());
        // openFor is queued with invokeLater so the test thread is not held while it runs; the
        // loop below instead polls up to 100 times at 50 ms, about five seconds, until the wizard
        // shows.
        SwingUtilities.invokeLater(() -> wizard.openFor((com.zalbenix.text.XmlEditorModel) para));
        for (int i = 0; i < 100 && !wizard.isShowing(); i++)
            Thread.sleep(50);
        onEventThread(() -> {
            ((AbstractButton) XMLEditorFixture.find(wizard.getContentPane(), AbstractButton.class, "Next")).doClick();
            // opened for the first time, the wizard shows the page with the list and Proceed whole
            assertTrue(wizard.getWidth() >= wizard.getPreferredSize().width
                    && wizard.getHeight() >= wizard.getPreferredSize().height);
            ((AbstractButton) XMLEditorFixture.find(wizard.getContentPane(), AbstractButton.class, "Proceed")).doClick();
            // the misplaced title is gone and the page shows nothing left to do
            assertEquals(1, para.getElementCount());
            assertFalse(XMLEditorFixture.find(wizard.getContentPane(), AbstractButton.class, "Proceed").isEnabled());
            wizard.dispose();
        });
    }
}
