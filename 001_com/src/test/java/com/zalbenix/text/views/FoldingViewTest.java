/*
 * Shows a memo with a title and two paragraphs in an editing pane before each test and closes it
 * after. Folding is driven the way a user would: key strokes pressed on the pane and the fold
 * level actions looked up by name from TextEditorKit. The tests then inspect the FoldingView of an
 * element, where the pane maps offsets, and how many red pixels a paint yields, since only the em
 * text is red.
 */
package com.zalbenix.text.views;

import static com.zalbenix.text.EditingPaneFixture.memo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalbenix.text.EditingPaneFixture;
import com.zalbenix.text.TextEditorKit;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;

import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.text.Element;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Folding in the editing pane: the fold keys of the pane's keymap and the fold level actions
 * reach the views through the pane's folding listeners; a folded view shows a tab instead of its
 * content.
 */
public class FoldingViewTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    EditingPaneFixture pane;
    Element memo, first, second;

    @Before
    public void show() throws Exception {
        pane = EditingPaneFixture.show(EditingPaneFixture.load(folder.getRoot(), "memo.xml",
                memo("<title>Memo</title><para>Some <em>red</em> words.</para><para>More.</para>"),
                "memo, title, para { display: block }\nem { color: red }\n"));
        // Child 0 of the root is the title, children 1 and 2 are the two paragraphs.
        memo = pane.getDocument().getDefaultRootElement();
        first = memo.getElement(1);
        second = memo.getElement(2);
    }

    @After
    public void close() throws Exception {
        pane.close();
    }

    /**
     * Views must be touched on the event thread; invokeAndWait waits for the runnable and passes
     * its failures back, so a failed assertion still fails the test.
     */
    void onEventThread(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    /**
     * A ClassCastException here means the element's view is not a folding view.
     */
    FoldingView view(Element e) {
        return (FoldingView) StyledViewTest.viewOf(pane.getRootView(), e);
    }

    /**
     * Counts exact RGB matches only, so anti-aliased edges are not counted; tests compare with
     * zero or expect more than zero.
     */
    static int count(BufferedImage image, Color color) {
        int n = 0;
        for (int x = 0; x < image.getWidth(); x++)
            for (int y = 0; y < image.getHeight(); y++)
                if (image.getRGB(x, y) == color.getRGB()) n++;
        return n;
    }

    void level(int level) {
        // The action name is built from the level, e.g. 2 gives "foldlevelaction2"; the repaint
        // lets layout follow the new folds.
        TextEditorKit.getAction("foldlevelaction" + level).actionPerformed(new ActionEvent(pane, 0, null));
        pane.paintImage();
    }

    @Test
    public void foldingHidesAnElementsContentAndUnfoldingShowsIt() throws Exception {
        onEventThread(() -> {
            try {
                // The second paragraph's position before any folding, compared after folding and
                // after unfolding.
                int below = pane.modelToView(second.getStartOffset()).y;
                assertTrue(count(pane.paintImage(), Color.red) > 0);

                // The caret is placed two characters into the first paragraph, so the fold key
                // acts on that element.
                pane.setCaretPosition(first.getStartOffset() + 2);
                // Ctrl+minus folds the element at the caret; Ctrl+equals, pressed further down,
                // unfolds it.
                pane.press(KeyStroke.getKeyStroke(KeyEvent.VK_MINUS, InputEvent.CTRL_MASK));
                BufferedImage folded = pane.paintImage();
                assertTrue(view(first).isFolded());
                assertEquals(0, count(folded, Color.red));
                // every position inside maps to the folded tab, and what follows moves up
                assertTrue(pane.modelToView(first.getStartOffset() + 6) instanceof FoldingView.FoldedShape);
                // With the paragraph folded to a tab, the paragraph after it moves up.
                assertTrue(pane.modelToView(second.getStartOffset()).y < below);

                pane.press(KeyStroke.getKeyStroke(KeyEvent.VK_EQUALS, InputEvent.CTRL_MASK));
                assertTrue(count(pane.paintImage(), Color.red) > 0);
                assertFalse(view(first).isFolded());
                // Unfolding restores the exact earlier position.
                assertEquals(below, pane.modelToView(second.getStartOffset()).y);
            } catch (Exception e) {
                // Runnable cannot throw checked exceptions such as those from modelToView, so they
                // are wrapped.
                throw new RuntimeException(e);
            }
        });
    }

    @Test
    public void foldLevelsFoldFromTheirDepthDownAndFoldAllSparesTheRoot() throws Exception {
        onEventThread(() -> {
            // Level 2 leaves root and paragraphs open; level 1 then folds both paragraphs but not
            // the root.
            level(2);
            assertFalse(view(memo).isFolded());
            assertFalse(view(first).isFolded());
            level(1);
            assertTrue(view(first).isFolded());
            assertTrue(view(second).isFolded());
            assertFalse(view(memo).isFolded());

            // Ctrl+Shift+equals unfolds everything; Ctrl+Shift+minus folds the title and
            // paragraphs but leaves the root memo open.
            pane.press(KeyStroke.getKeyStroke(KeyEvent.VK_EQUALS, InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK));
            assertFalse(view(first).isFolded());
            pane.press(KeyStroke.getKeyStroke(KeyEvent.VK_MINUS, InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK));
            assertTrue(view(first).isFolded());
            assertTrue(view(memo.getElement(0)).isFolded());
            assertFalse(view(memo).isFolded());
        });
    }
}
