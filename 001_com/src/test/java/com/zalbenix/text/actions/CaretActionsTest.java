/*
 * Opens a memo document in an EditingPaneFixture before each test and closes it after, then
 * presses key strokes through the pane's keymap on the event thread and checks caret offsets,
 * element selections and the resulting text. A plain SourcePane is driven the same way by running
 * the action its keymap binds to a stroke. Offsets count into the document's flattened text, so
 * every expected number can be traced through the string checked at the start of the first test.
 */
package com.zalbenix.text.actions;

import static com.zalbenix.text.EditingPaneFixture.memo;
import static com.zalbenix.text.EditingPaneFixture.onEventThread;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.zalbenix.sourceview.SourcePane;
import com.zalbenix.text.EditingPaneFixture;
import com.zalbenix.text.XmlElement;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.JFrame;
import javax.swing.KeyStroke;
import javax.swing.text.Element;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The caret, selection and typing actions of TextEditorKit, reached through the key bindings of
 * the editing pane's keymap.
 */
public class CaretActionsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    EditingPaneFixture pane;
    Element memo;

    @Before
    public void show() throws Exception {
        pane = EditingPaneFixture.show(EditingPaneFixture.load(folder.getRoot(), "memo.xml",
                memo("<title>Memo</title><para>Some <em>red</em> words.</para><para>More.</para>"),
                "memo, title, para { display: block }\n"));
        memo = pane.getDocument().getDefaultRootElement();
    }

    @After
    public void close() throws Exception {
        pane.close();
    }

    /**
     * Returns the caret position after the key so each assertion checks where that key left it.
     */
    int press(int key, int modifiers) {
        pane.press(KeyStroke.getKeyStroke(key, modifiers));
        return pane.getCaretPosition();
    }

    /**
     * Looks the stroke's action up in the pane's keymap and runs it with an event whose source is
     * the pane, then reports the caret.
     */
    static int press(SourcePane source, int key, int modifiers) {
        source.getKeymap().getAction(KeyStroke.getKeyStroke(key, modifiers))
                .actionPerformed(new ActionEvent(source, ActionEvent.ACTION_PERFORMED, null));
        return source.getCaretPosition();
    }

    String text() throws Exception {
        return pane.getDocument().getText(0, pane.getDocument().getLength());
    }

    @Test
    public void caretKeysMoveAsTheirBindingsSay() throws Exception {
        onEventThread(() -> {
            // Memo | Some | red | words. | More. : each text leaf ends in a newline
            assertEquals("Memo\nSome \nred\n words.\nMore.\n", text());
            pane.setCaretPosition(7);
            // In "Memo\nSome \nred\n words.\nMore.\n" offset 7 is inside "Some"; End goes to 22,
            // the newline after "words.", because the para's line spans its three leaves.
            assertEquals(22, press(KeyEvent.VK_END, 0));
            // Home goes back to 5, the start of "Some".
            assertEquals(5, press(KeyEvent.VK_HOME, 0));
            // Word moves stop at 11, the start of "red", then at 16, the start of "words",
            // skipping the space at 15.
            assertEquals(11, press(KeyEvent.VK_RIGHT, InputEvent.CTRL_MASK));
            assertEquals(16, press(KeyEvent.VK_RIGHT, InputEvent.CTRL_MASK));
            assertEquals(11, press(KeyEvent.VK_LEFT, InputEvent.CTRL_MASK));
            // Down from 11 lands on 23, the start of "More.".
            assertEquals(23, press(KeyEvent.VK_DOWN, 0));
            // the caret stays before the end of the document
            assertEquals(28, press(KeyEvent.VK_END, InputEvent.CTRL_MASK));
            assertEquals(0, press(KeyEvent.VK_HOME, InputEvent.CTRL_MASK));
            pane.setCaretPosition(7);
            assertEquals(22, press(KeyEvent.VK_END, InputEvent.SHIFT_MASK));
            // Shift+End moves the caret to 22 but leaves the mark at 7, selecting "me \nred\n
            // words.".
            assertEquals(7, pane.getCaret().getMark());
        });
    }

    @Test
    public void endKeysReachTheLastCharacterOfASourcePane() throws Exception {
        onEventThread(() -> {
            SourcePane source = new SourcePane();
            JFrame frame = new JFrame();
            frame.add(source);
            frame.setSize(300, 200);
            frame.setVisible(true);
            try {
                // no line break after the last line
                source.setText("<memo>\n<para>Some words</para></memo>");
                source.setCaretPosition(20);
                // End from 20 reaches 37, the very end, because no line break follows.
                assertEquals(37, press(source, KeyEvent.VK_END, 0));
                source.setCaretPosition(0);
                assertEquals(37, press(source, KeyEvent.VK_END, InputEvent.CTRL_MASK));
            } finally {
                frame.dispose();
            }
        });
        onEventThread(() -> {
            // in the editing pane the selection to the end stops before the last line end
            pane.setCaretPosition(23);
            // From 23 the selection runs to 28 and covers only "More.".
            assertEquals(28, press(KeyEvent.VK_END, InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK));
            press(KeyEvent.VK_DELETE, 0);
            // Deleting that selection leaves the para empty but keeps its newline, so two newlines
            // end the text.
            assertEquals("Memo\nSome \nred\n words.\n\n", text());
        });
    }

    @Test
    public void elementKeysSelectSiblingsParentsAndChildrenAndExtendTheSelection() throws Exception {
        onEventThread(() -> {
            XmlElement title = (XmlElement) memo.getElement(0), first = (XmlElement) memo.getElement(1),
                    second = (XmlElement) memo.getElement(2);
            pane.getEditor().setSelection(new XmlElement[] {first});
            // The lead element is set together with the selection, since the element keys below
            // move from it.
            pane.setLeadSelectionElement(first);
            // Alt+Down moves the selection from the first para to the second; two Alt+Up presses
            // then go back through the first para to title.
            press(KeyEvent.VK_DOWN, InputEvent.ALT_MASK);
            assertArrayEquals(new XmlElement[] {second}, pane.getEditor().getSelectedElements());
            press(KeyEvent.VK_UP, InputEvent.ALT_MASK);
            press(KeyEvent.VK_UP, InputEvent.ALT_MASK);
            assertArrayEquals(new XmlElement[] {title}, pane.getEditor().getSelectedElements());
            // With Shift the selection grows one sibling per press, and Shift+Alt+Up below takes
            // back the last one added.
            press(KeyEvent.VK_DOWN, InputEvent.ALT_MASK | InputEvent.SHIFT_MASK);
            press(KeyEvent.VK_DOWN, InputEvent.ALT_MASK | InputEvent.SHIFT_MASK);
            assertArrayEquals(new XmlElement[] {title, first, second}, pane.getEditor().getSelectedElements());
            press(KeyEvent.VK_UP, InputEvent.ALT_MASK | InputEvent.SHIFT_MASK);
            assertArrayEquals(new XmlElement[] {title, first}, pane.getEditor().getSelectedElements());

            XmlElement em = (XmlElement) first.getElement(1);
            pane.getEditor().setSelection(new XmlElement[] {em});
            pane.setLeadSelectionElement(em);
            // em is the para's child at index 1; Alt+Left selects its parent para, and Alt+Right
            // returns to em, not to the text leaf at index 0.
            press(KeyEvent.VK_LEFT, InputEvent.ALT_MASK);
            assertArrayEquals(new XmlElement[] {first}, pane.getEditor().getSelectedElements());
            press(KeyEvent.VK_RIGHT, InputEvent.ALT_MASK);
            assertArrayEquals(new XmlElement[] {em}, pane.getEditor().getSelectedElements());
        });
    }

    @Test
    public void typingAndDeletingEditTheTextAtTheCaret() throws Exception {
        onEventThread(() -> {
            pane.setCaretPosition(9);
            // The default action inserts the event's command string "x" at offset 9, just after
            // "Some".
            pane.getKeymap().getDefaultAction().actionPerformed(new ActionEvent(pane, 0, "x"));
            assertEquals("Memo\nSomex \nred", text().substring(0, 15));
            // Backspace removes the "x" and leaves the caret at 9.
            assertEquals(9, press(KeyEvent.VK_BACK_SPACE, 0));
            assertEquals("Memo\nSome \nred", text().substring(0, 14));
            // Delete at 9 removes the space after "Some".
            press(KeyEvent.VK_DELETE, 0);
            assertEquals("Memo\nSome\nred", text().substring(0, 13));
            // a selection goes as a whole
            pane.setCaretPosition(5);
            // The selection 5 to 9 covers "Some", and Delete removes all four characters.
            pane.moveCaretPosition(9);
            press(KeyEvent.VK_DELETE, 0);
            assertEquals("Memo\n\nred", text().substring(0, 9));
        });
    }
}
