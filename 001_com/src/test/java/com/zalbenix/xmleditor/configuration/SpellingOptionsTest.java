/*
 * Runs the spelling-options action and polls for a showing ConfigurationDialog whose LexiconsPanel
 * page is showing. It then disposes the dialog on the event thread and asserts on what it found.
 */
package com.zalbenix.xmleditor.configuration;

import static org.junit.Assert.assertTrue;

import com.zalbenix.xmleditor.XMLEditorFixture;
import com.zalbenix.xmleditor.actions.ActionRegistry;
import com.zalbenix.xmleditor.dialogs.panels.LexiconsPanel;

import java.awt.Component;
import java.awt.Window;

import javax.swing.SwingUtilities;

import org.junit.Test;

/** Tools > Spelling Options... opens the preferences of the started editor on their spelling page. */
public class SpellingOptionsTest {

    @Test
    public void theOptionsOpenOnTheSpellingPage() throws Exception {
        XMLEditorFixture.start();
        // Queued with invokeLater, so the test thread stays free to look for the dialog while the
        // action runs.
        SwingUtilities.invokeLater(() -> ActionRegistry.getAction("displaydicooption").actionPerformed(null));
        Window dialog = null;
        Component page = null;
        // Polls up to 100 × 50 ms = 5 s; the page is searched again each round, since the dialog
        // may show before its page does.
        for (int i = 0; i < 100 && (page == null || !page.isShowing()); i++) {
            Thread.sleep(50);
            for (Window w : Window.getWindows())
                if (w instanceof ConfigurationDialog && w.isShowing())
                    dialog = w;
            page = dialog == null ? null : XMLEditorFixture.find((ConfigurationDialog) dialog, LexiconsPanel.class, null);
        }
        // Read before the dispose, which hides the page.
        boolean showing = page != null && page.isShowing();
        final Window shown = dialog;
        SwingUtilities.invokeAndWait(() -> shown.dispose());
        assertTrue(showing);
    }
}
