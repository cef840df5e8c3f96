/*
 * Runs the four window-layout actions through ActionRegistry on the event thread against the
 * shared editor. After each one it checks which component fills the main panel and where the
 * splits put the document split, the chooser panel and the attributes panel. It also checks the
 * layout number stored under xmleditor.display.configuration. The chooser dialog is first shown
 * non-modal, so the first action can be seen to hide it. The default layout runs in finally, so
 * later tests find layout 1.
 */
package com.zalbenix.xmleditor.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import com.zalbenix.xmleditor.XMLEditor;
import com.zalbenix.xmleditor.XMLEditorFixture;
import com.zalbenix.xmleditor.dialogs.DialogManager;
import com.zalbenix.xmleditor.utils.XmlEditorSettings;

import java.awt.Component;

import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The window layouts of the Window menu: each rebuilds the main panel around the document split,
 * shows the chooser and attribute panels where it puts them, hides their floating dialogs and
 * records its number in the settings.
 */
public class WindowLayoutActionsTest {
    static XMLEditor editor;

    static void run(final String action) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // Looks the action up by its registry name and runs it with no event.
                ActionRegistry.getAction(action).actionPerformed(null);
            }
        });
    }

    static Component center() {
        // The main panel's first child, where each layout puts its outermost split.
        return editor.getPanel().getComponent(0);
    }

    static int layout() {
        return XmlEditorSettings.getInstance().getPropertyAsInt("xmleditor.display.configuration");
    }

    @Test
    public void eachLayoutPlacesThePanelsAndHidesTheFloatingChooser() throws Exception {
        editor = XMLEditorFixture.start();
        final DialogManager director = editor.getDialogDirector();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // Made non-modal before it is shown, so setVisible returns instead of blocking the
                // event thread and invokeAndWait.
                director.getChooserFrame().setModal(false);
                director.getChooserFrame().setVisible(true);
            }
        });
        try {
            run("frameswithalldialogsrightaction");
            assertFalse(director.getChooserFrame().isVisible());
            // Layout 4: the outer split has the document split on its left, and the inner split
            // has the chooser above the attributes.
            assertSame(editor.getOuterSplit(), center());
            assertSame(editor.getSplitHor(), editor.getOuterSplit().getLeftComponent());
            assertSame(director.getChooserPanel(), editor.getInnerSplit().getTopComponent());
            assertSame(director.getAttributesPanel(), editor.getInnerSplit().getBottomComponent());
            assertEquals(4, layout());

            // Layout 3 keeps the outer split but swaps the inner order, putting the attributes on
            // top.
            run("frameswithalldialogsaction");
            assertSame(editor.getOuterSplit(), center());
            assertSame(director.getAttributesPanel(), editor.getInnerSplit().getTopComponent());
            assertSame(director.getChooserPanel(), editor.getInnerSplit().getBottomComponent());
            assertEquals(3, layout());

            // Layout 2 has no outer split: the inner split fills the panel, with the document
            // split above the attributes.
            run("frameswithattributedialogaction");
            assertSame(editor.getInnerSplit(), center());
            assertSame(editor.getSplitHor(), editor.getInnerSplit().getTopComponent());
            assertSame(director.getAttributesPanel(), editor.getInnerSplit().getBottomComponent());
            assertEquals(2, layout());
        } finally {
            run("framesdefaultaction");
        }
        assertSame(editor.getSplitHor(), center());
        assertEquals(1, layout());
    }
}
