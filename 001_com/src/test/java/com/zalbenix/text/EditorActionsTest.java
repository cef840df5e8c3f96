package com.zalbenix.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.KeyStroke;

import org.junit.Test;

/**
 * The editor's shared keymap resolves the fold, scroll and default editing keys to actions of
 * the kit, and the kit finds the shared editor actions by name.
 */
public class EditorActionsTest {

    static String boundTo(int key, int modifiers) {
        Action a = XmlTextComponentUI.sharedKeymap.getAction(KeyStroke.getKeyStroke(key, modifiers));
        return a == null ? null : (String) a.getValue(Action.NAME);
    }

    @Test
    public void foldScrollAndEditingKeysResolve() {
        assertEquals("foldaction", boundTo(KeyEvent.VK_MINUS, InputEvent.CTRL_MASK));
        assertEquals("unfoldallaction", boundTo(KeyEvent.VK_ADD, InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK));
        assertEquals("scroll-up-action", boundTo(KeyEvent.VK_UP, InputEvent.CTRL_MASK));
        assertEquals("delete-previous", boundTo(KeyEvent.VK_BACK_SPACE, 0));
    }

    @Test
    public void kitFindsSharedActionsByName() {
        assertNotNull(TextEditorKit.getAction("fixelementwizard"));
        assertNotNull(TextEditorKit.getAction("caret-begin-line"));
    }
}
