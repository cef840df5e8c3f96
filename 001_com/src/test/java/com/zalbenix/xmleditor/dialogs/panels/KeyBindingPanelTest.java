/*
 * Checks the key binding panel against the editor's menus. A shortcut set in the panel's table and
 * saved goes onto the menu action and into a fresh settings object, and is loaded back from it
 * after the menu is reset. A stored combination that does not parse leaves the action with an
 * undefined key stroke. All panel and menu calls run in one event-thread task, and the original
 * accelerator is put back so the shared menu is left unchanged.
 */
package com.zalbenix.xmleditor.dialogs.panels;

import static org.junit.Assert.assertEquals;

import com.zalbenix.utils.AbstractProperties;
import com.zalbenix.utils.MenuBuilder;
import com.zalbenix.xmleditor.XMLEditor;
import com.zalbenix.xmleditor.XMLEditorFixture;
import com.zalbenix.xmleditor.actions.ActionRegistry;
import com.zalbenix.xmleditor.utils.ResourceManager;

import java.awt.event.KeyEvent;
import java.util.Arrays;

import javax.swing.Action;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import org.junit.Test;

/**
 * The key bindings page of the preferences: a menu shortcut changed in its table is applied to
 * the menu, stored in the settings and applied again from them at the next start; a stored
 * shortcut that cannot be read leaves the command unbound.
 */
public class KeyBindingPanelTest {

    @Test
    public void aChangedMenuShortcutIsAppliedStoredAndReadBack() throws Exception {
        XMLEditor editor = XMLEditorFixture.start();
        final MenuBuilder menus = editor.getMenuManager().getMenuBuilder();
        final Action action = ActionRegistry.getAction("xpathdialog");
        final KeyStroke original = menus.getAccelerator(action);
        final KeyStroke shortcut = KeyStroke.getKeyStroke("ctrl shift X");
        // Two empty anonymous settings objects keep the editor's stored settings out of the test:
        // one receives what the panel saves, the other is filled by hand with a combination that
        // does not parse.
        final AbstractProperties settings = new AbstractProperties() {};
        final AbstractProperties unreadable = new AbstractProperties() {};
        // Names and combos are stored as parallel arrays under the same prefix, so index 0 pairs
        // xpathdialog with "ctrl nokey".
        unreadable.setPropertyAsStringArray("generalActions.names", "generalActions.", ".name", new String[] {"xpathdialog"});
        unreadable.setPropertyAsStringArray("generalActions.combos", "generalActions.", ".combo", new String[] {"ctrl nokey"});
        // The accelerators are copied out of the event-thread task and asserted afterwards on the
        // test thread.
        final KeyStroke[] seen = new KeyStroke[3];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                KeyBindingPanel panel = new KeyBindingPanel(ResourceManager.getInstance(), settings);
                panel.loadTable();
                TableModel table = panel.table.getModel();
                // Column 4 holds the Action object and column 1 its key stroke, so only the row of
                // this very action gets the new shortcut.
                for (int row = 0; row < table.getRowCount(); row++)
                    if (table.getValueAt(row, 4) == action)
                        table.setValueAt(shortcut, row, 1);
                panel.saveBindings();
                seen[0] = menus.getAccelerator(action);
                // Resetting the menu before loading shows that seen[1] comes from the settings and
                // not from the earlier save.
                menus.setAccelerator(action, original);
                KeyBindingPanel.loadBindings(settings);
                seen[1] = menus.getAccelerator(action);
                KeyBindingPanel.loadBindings(unreadable);
                seen[2] = menus.getAccelerator(action);
                // Restores the original shortcut so later tests find the menu as it was.
                menus.setAccelerator(action, original);
            }
        });
        assertEquals(shortcut, seen[0]);
        assertEquals(Arrays.asList("xpathdialog"),
                Arrays.asList(settings.getPropertyAsStringArray("generalActions.names", "generalActions.", ".name")));
        assertEquals(shortcut, seen[1]);
        // The unparseable combination gives VK_UNDEFINED with no modifiers, not the saved or the
        // original shortcut.
        assertEquals(KeyStroke.getKeyStroke(KeyEvent.VK_UNDEFINED, 0), seen[2]);
    }
}
