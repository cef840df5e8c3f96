/*
 * Checks how the dialog director compares two element selections, and that the history menu
 * action, on a started editor, reports its dialog shown and then hidden through the action's
 * "dialog_active" value. The comparison test builds its elements as dynamic proxies, so it needs
 * no document. The toggle test starts the shared editor fixture first, so the action can be looked
 * up by name.
 */
package com.zalbenix.xmleditor.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalbenix.text.XmlElement;
import com.zalbenix.xmleditor.XMLEditorFixture;
import com.zalbenix.xmleditor.actions.ActionRegistry;

import java.lang.reflect.Proxy;

import javax.swing.Action;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The dialog director: the selection comparison its refreshes rest on, and the registry link of
 * the dialogs it builds to the menu actions that toggle them.
 */
public class DialogManagerTest {

    /**
     * Each call returns a new proxy whose every method returns null, so two calls give two
     * distinct elements with no content.
     */
    static XmlElement element() {
        return (XmlElement) Proxy.newProxyInstance(XmlElement.class.getClassLoader(),
                new Class[] {XmlElement.class}, (proxy, method, args) -> null);
    }

    @Test
    public void aSelectionChangesUnlessTheSameElementsStandInTheSameOrder() {
        DialogManager director = new DialogManager();
        XmlElement a = element();
        XmlElement b = element();
        // Two nulls count as unchanged, but null against an empty array counts as changed in
        // either direction.
        assertFalse(director.hasSelectionChanged(null, null));
        assertTrue(director.hasSelectionChanged(null, new XmlElement[0]));
        assertTrue(director.hasSelectionChanged(new XmlElement[0], null));
        assertFalse(director.hasSelectionChanged(new XmlElement[] {a, b}, new XmlElement[] {a, b}));
        // The same elements in swapped order count as changed, and so does a longer array, so the
        // comparison follows position as well as membership.
        assertTrue(director.hasSelectionChanged(new XmlElement[] {a, b}, new XmlElement[] {b, a}));
        assertTrue(director.hasSelectionChanged(new XmlElement[] {a}, new XmlElement[] {a, b}));
        // A bare proxy element makes scheduleRefresh return false here.
        assertFalse(director.scheduleRefresh(a));
    }

    /** Runs the menu action and waits until its "dialog_active" value is the expected one. */
    static Object toggle(final Action action, Object expected) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                action.actionPerformed(null);
            }
        });
        // The value can be set after invokeAndWait returns, so this polls up to 50 times at 20 ms,
        // about one second. It returns whatever value stands at the end, so a failed assertion
        // shows the last state.
        for (int i = 0; i < 50 && !expected.equals(action.getValue("dialog_active")); i++)
            Thread.sleep(20);
        return action.getValue("dialog_active");
    }

    @Test
    public void theHistoryMenuActionTogglesTheDialogTheDirectorRegistered() throws Exception {
        XMLEditorFixture.start();
        Action action = ActionRegistry.getAction("showhistoryaction");
        assertEquals(Boolean.TRUE, toggle(action, Boolean.TRUE));
        assertEquals(Boolean.FALSE, toggle(action, Boolean.FALSE));
    }
}
