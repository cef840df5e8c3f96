/*
 * Runs search and replace through the real dialog. open puts the text in a new source pane of the
 * shared editor, selects a range and runs "searchandreplace". run fills the dialog's two combo
 * boxes and two check boxes, found by walking its components, and clicks a button by its label.
 * The editor starts once for the class, and after each test close disposes the dialog and closes
 * the selected document. The tests cover Replace All from the caret on, regular expression groups,
 * Replace acting only on a matching selection, and an upward search that passes a match that can't
 * be edited.
 */
package com.zalbenix.xmleditor.dialogs;

import static org.junit.Assert.assertEquals;

import com.zalbenix.chooser.HistoryInfo;
import com.zalbenix.text.DocumentInfo;
import com.zalbenix.ui.SmartComboBox;
import com.zalbenix.xmleditor.XMLEditor;
import com.zalbenix.xmleditor.XMLEditorFixture;
import com.zalbenix.xmleditor.actions.ActionRegistry;
import com.zalbenix.xmleditor.model.DocumentContexts;
import com.zalbenix.xmleditor.sourceview.XMLSourceDocument;
import com.zalbenix.xmleditor.sourceview.XMLSourceEditor;

import java.awt.Component;
import java.awt.Container;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Search and replace as the Edit menu runs it, on a source pane of the started editor: the dialog
 * is opened by the "searchandreplace" action and driven through its own fields and buttons.
 */
public class SearchReplaceDialogTest {
    /**
     * Started once in start and shared by every test in the class.
     */
    static XMLEditor editor;
    XMLSourceEditor pane;
    SearchReplaceDialog dialog;
    /** When set, open shows a pane whose text from this offset on cannot be edited, as hidden content. */
    int readOnlyFrom = -1;

    @BeforeClass
    public static void start() throws Exception {
        editor = XMLEditorFixture.start();
    }

    /** Opens text in a source pane, selects from..to and opens the dialog with the menu action. */
    void open(final String text, final int from, final int to) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                try {
                    // When readOnlyFrom is set, an anonymous pane treats offsets at or beyond it
                    // as not editable, on top of its usual rule; otherwise the editor builds the
                    // pane.
                    pane = readOnlyFrom < 0 ? editor.createXMLSourcePane() : new XMLSourceEditor() {
                        public boolean isOffsetEditable(int offset) {
                            return offset < readOnlyFrom && super.isOffsetEditable(offset);
                        }
                    };
                    XMLSourceDocument document = new XMLSourceDocument();
                    DocumentInfo info = new DocumentInfo();
                    // The document gets its settings, with a chooser entry named search.xml,
                    // before the text is inserted.
                    info.setChooser(new HistoryInfo(null, "search.xml", "2"));
                    document.setEditorSettings(info);
                    document.insertString(0, text, null);
                    pane.setDocument(document);
                    editor.addEditingPane(pane, "search.xml");
                    pane.select(from, to);
                    // The action runs inside the same event-thread task, after the selection is
                    // set, so the dialog opens on this pane with from..to selected.
                    ActionRegistry.getAction("searchandreplace").actionPerformed(null);
                    dialog = editor.getDialogDirector().getSearchDialog();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    @After
    public void close() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                if (dialog != null)
                    dialog.dispose();
                editor.closeDoc(DocumentContexts.getSelectedId());
            }
        });
    }

    /**
     * Searches depth first for the skip-th component of the given type, also matching a button's
     * text when text is given; the cast means text may only be given for button types. skip is an
     * int passed by value, so a match inside a child container lowers only that child's copy. A
     * SmartComboBox is never searched into, so its own inner components are not counted.
     */
    static Component find(Container in, Class type, String text, int skip) {
        Component[] children = in.getComponents();
        for (int i = 0; i < children.length; i++) {
            if (type.isInstance(children[i])
                    && (text == null || text.equals(((AbstractButton) children[i]).getText())) && skip-- == 0)
                return children[i];
            if (children[i] instanceof Container && !(children[i] instanceof SmartComboBox)) {
                Component c = find((Container) children[i], type, text, skip);
                if (c != null)
                    return c;
            }
        }
        return null;
    }

    /** Enters the search and replace texts, ticks the boxes as given and presses a button. */
    void run(final String search, final String replace, final boolean regexp, final boolean matchCase,
            final String button) throws Exception {
        // Skip 0 finds the search box and skip 1 the replacement box; the check boxes and the
        // button are found by their labels.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                ((SmartComboBox) find(dialog.getContentPane(), SmartComboBox.class, null, 0)).setSelectedItem(search);
                ((SmartComboBox) find(dialog.getContentPane(), SmartComboBox.class, null, 1)).setSelectedItem(replace);
                ((AbstractButton) find(dialog.getContentPane(), AbstractButton.class, "Regular expression", 0)).setSelected(regexp);
                ((AbstractButton) find(dialog.getContentPane(), AbstractButton.class, "Match case", 0)).setSelected(matchCase);
                ((AbstractButton) find(dialog.getContentPane(), AbstractButton.class, button, 0)).doClick();
            }
        });
    }

    @Test
    public void replaceAllReplacesEachPlainMatchAfterTheCaret() throws Exception {
        open("<p>one <b>One</b> one</p>", 0, 0);
        // With match case on and the caret at 0, both lowercase "one" become 1 and "One" is kept.
        run("one", "1", false, true, "Replace All");
        assertEquals("<p>1 <b>One</b> 1</p>", pane.getText());
        // Replace All searches from the caret on, and the caret now sits past "One", so even
        // without match case nothing changes.
        run("ONE", "1", false, false, "Replace All");
        assertEquals("<p>1 <b>One</b> 1</p>", pane.getText());
        // Moving the caret back to 0 lets the case-insensitive run reach "One".
        pane.select(0, 0);
        run("ONE", "1", false, false, "Replace All");
        assertEquals("<p>1 <b>1</b> 1</p>", pane.getText());
    }

    @Test
    public void replaceAllWithARegularExpressionSubstitutesGroups() throws Exception {
        open("<p>one onne oe</p>", 0, 0);
        // $1 is the n+ group: "one" gives [n], "onne" gives [nn], and "oe" has no n, so it stays.
        run("o(n+)e", "[$1]", true, true, "Replace All");
        assertEquals("<p>[n] [nn] oe</p>", pane.getText());
    }

    @Test
    public void replaceChangesOnlyASelectionThatMatchesThenFindNextMovesOn() throws Exception {
        // Offsets 3 to 6 select "two", which doesn't match "one", so Replace leaves the text as it
        // is.
        open("<p>two one ONE</p>", 3, 6);
        assertEquals("two", pane.getSelectedText());
        run("one", "1", false, false, "Replace");
        assertEquals("<p>two one ONE</p>", pane.getText());
        // Find Next selects the "one" at offset 7, and the next Replace changes that selection.
        run("one", "1", false, false, "Find Next");
        assertEquals(7, pane.getSelectionStart());
        run("one", "1", false, false, "Replace");
        assertEquals("<p>two 1 ONE</p>", pane.getText());
        // Without match case, the next Find Next selects "ONE", which Replace then changes.
        run("one", "1", false, false, "Find Next");
        run("one", "1", false, false, "Replace");
        assertEquals("<p>two 1 1</p>", pane.getText());
    }

    @Test(timeout = 30000)
    public void searchingUpwardsPassesAMatchThatCannotBeEdited() throws Exception {
        // In "<p>on on</p>" the matches start at 3 and 6, so only the first "on" stays editable.
        readOnlyFrom = 6; // the second "on"
        // Offset 12 is the end of the text, so the upward search starts after both matches.
        open("<p>on on</p>", 12, 12);
        // as Find Next searches with the direction up (0)
        assertEquals(3, pane.findText("on", -1, 0, true));
        assertEquals("on", pane.getSelectedText());
    }
}
