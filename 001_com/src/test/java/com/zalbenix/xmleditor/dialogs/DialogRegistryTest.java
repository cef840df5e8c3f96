/*
 * Registers a plain action and a bare JDialog under the same class name, then checks that the
 * registry keeps the action's "dialog_active" value in step with the dialog's visibility. Once
 * both are registered, showing or hiding the dialog sets the value to TRUE or FALSE, and
 * unregistering the name stops that. The other tests check which action is kept when a name is
 * given two, that a dialog already visible when registered sets the value to TRUE at once, and
 * what one unregister does after the same dialog was registered twice.
 */
package com.zalbenix.xmleditor.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The registry links a menu action to its dialog by name: "dialog_active" follows the dialog.
 */
public class DialogRegistryTest {

    /**
     * The action does nothing when run, so only the registry changes its "dialog_active" value.
     */
    static Action action() {
        return new AbstractAction("toggle") {
            public void actionPerformed(ActionEvent e) {
            }
        };
    }

    /** Shows or hides the dialog and waits until the action's value is the expected one. */
    static Object setVisible(final JDialog dialog, final boolean visible, Action action, Object expected)
            throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                dialog.setVisible(visible);
            }
        });
        // Each round runs an empty task on the event thread and then sleeps 20 ms, so visibility
        // events queued by setVisible are handled before the value is read again. The != test
        // compares references, which works for the Boolean constants and for null. After 50 rounds
        // the current value is returned even if it never matched.
        for (int i = 0; i < 50 && expected != action.getValue("dialog_active"); i++) {
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                }
            });
            Thread.sleep(20);
        }
        return action.getValue("dialog_active");
    }

    @Test
    public void theActionFollowsItsDialogUntilTheDialogIsUnregistered() throws Exception {
        DialogRegistry registry = new DialogRegistry();
        Action action = action();
        registry.register("com.zalbenix.xmleditor.dialogs.XPathDialog", action);
        // Registering the action alone already sets its value to FALSE, before any dialog exists.
        assertEquals(Boolean.FALSE, action.getValue("dialog_active"));
        JDialog dialog = new JDialog();
        registry.register("com.zalbenix.xmleditor.dialogs.XPathDialog", dialog);
        assertEquals(Boolean.TRUE, setVisible(dialog, true, action, Boolean.TRUE));
        assertEquals(Boolean.FALSE, setVisible(dialog, false, action, Boolean.FALSE));

        registry.unregister("com.zalbenix.xmleditor.dialogs.XPathDialog");
        // Once the name is unregistered, showing the dialog leaves the value FALSE, so the wait
        // runs its full 50 rounds.
        assertEquals(Boolean.FALSE, setVisible(dialog, true, action, Boolean.TRUE));
        dialog.dispose();
    }

    @Test
    public void theFirstActionOfANameIsKeptAndADialogShownBeforeRegisteringCounts() throws Exception {
        DialogRegistry registry = new DialogRegistry();
        Action first = action();
        Action second = action();
        JDialog dialog = new JDialog();
        // Nothing is registered yet, so the action's value is null and the expected null ends the
        // wait at once; this only makes the dialog visible ahead of registration.
        setVisible(dialog, true, first, null);
        registry.register("com.zalbenix.xmleditor.dialogs.HistoryDialog", first);
        registry.register("com.zalbenix.xmleditor.dialogs.HistoryDialog", second);
        registry.register("com.zalbenix.xmleditor.dialogs.HistoryDialog", dialog);
        assertEquals(Boolean.TRUE, first.getValue("dialog_active"));
        // The second action under the same name is never given a value: the registry keeps the
        // first action of a name and ignores later ones.
        assertNull(second.getValue("dialog_active"));
        dialog.dispose();
    }

    @Test
    public void aDialogRegisteredAgainIsNoLongerFollowedOnceUnregistered() throws Exception {
        DialogRegistry registry = new DialogRegistry();
        Action action = action();
        registry.register("com.zalbenix.xmleditor.dialogs.XPathDialog", action);
        JDialog dialog = new JDialog();
        registry.register("com.zalbenix.xmleditor.dialogs.XPathDialog", dialog);
        registry.register("com.zalbenix.xmleditor.dialogs.XPathDialog", dialog);
        // A single unregister, after the same dialog was registered twice, is enough to stop the
        // action following it.
        registry.unregister("com.zalbenix.xmleditor.dialogs.XPathDialog");
        assertEquals(Boolean.FALSE, setVisible(dialog, true, action, Boolean.TRUE));
        dialog.dispose();
    }
}
