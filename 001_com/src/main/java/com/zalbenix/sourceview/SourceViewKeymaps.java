/*
 * Builds three public tables of key bindings, each entry pairing a pressed key and modifier mask
 * with the name of a DefaultEditorKit action. Every entry comes from bind, and the two masks are
 * combined with a bitwise or for chords such as Ctrl+Shift+Home. The tables only name actions; the
 * text component's action map supplies the action behind each name.
 */
package com.zalbenix.sourceview;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.JTextComponent.KeyBinding;

/**
 * The key bindings of the source panes. SourcePaneUI installs no look-and-feel input map, so these
 * tables hold every editing key: basic caret movement and editing, whole-document and clipboard
 * keys, and word movement.
 */
public class SourceViewKeymaps
{
    /**
     * Wraps one key chord and an action name in a KeyBinding.
     */
    static KeyBinding bind(int key, int modifiers, String action)
    {
	// getKeyStroke with a key code and modifiers gives a key-pressed stroke, so each binding fires
	// when the key goes down.
	return new KeyBinding(KeyStroke.getKeyStroke(key, modifiers), action);
    }

    /**
     * Modifier masks for the tables; CTRL | SHIFT means both keys are held.
     */
    static final int SHIFT = InputEvent.SHIFT_MASK;
    static final int CTRL = InputEvent.CTRL_MASK;

    /**
     * Arrows move the caret, and the same arrows with Shift extend the selection. Backspace
     * deletes backward with or without Shift.
     */
    public static KeyBinding[] basicKeyBindings = {
	bind(KeyEvent.VK_LEFT, 0, DefaultEditorKit.backwardAction),
	bind(KeyEvent.VK_RIGHT, 0, DefaultEditorKit.forwardAction),
	bind(KeyEvent.VK_UP, 0, DefaultEditorKit.upAction),
	bind(KeyEvent.VK_DOWN, 0, DefaultEditorKit.downAction),
	bind(KeyEvent.VK_LEFT, SHIFT, DefaultEditorKit.selectionBackwardAction),
	bind(KeyEvent.VK_RIGHT, SHIFT, DefaultEditorKit.selectionForwardAction),
	bind(KeyEvent.VK_UP, SHIFT, DefaultEditorKit.selectionUpAction),
	bind(KeyEvent.VK_DOWN, SHIFT, DefaultEditorKit.selectionDownAction),
	bind(KeyEvent.VK_BACK_SPACE, 0, DefaultEditorKit.deletePrevCharAction),
	bind(KeyEvent.VK_BACK_SPACE, SHIFT, DefaultEditorKit.deletePrevCharAction),
	bind(KeyEvent.VK_DELETE, 0, DefaultEditorKit.deleteNextCharAction),
	bind(KeyEvent.VK_ENTER, 0, DefaultEditorKit.insertBreakAction),
	bind(KeyEvent.VK_TAB, 0, DefaultEditorKit.insertTabAction),
    };

    /**
     * Ctrl+Home and Ctrl+End go to the document's start and end, and Ctrl+Shift with them selects
     * to there. The dedicated Copy, Cut and Paste keys are bound alongside Ctrl+C, Ctrl+X and
     * Ctrl+V.
     */
    public static KeyBinding[] fullKeyBindings = {
	bind(KeyEvent.VK_HOME, 0, DefaultEditorKit.beginLineAction),
	bind(KeyEvent.VK_END, 0, DefaultEditorKit.endLineAction),
	bind(KeyEvent.VK_HOME, SHIFT, DefaultEditorKit.selectionBeginLineAction),
	bind(KeyEvent.VK_END, SHIFT, DefaultEditorKit.selectionEndLineAction),
	bind(KeyEvent.VK_HOME, CTRL, DefaultEditorKit.beginAction),
	bind(KeyEvent.VK_END, CTRL, DefaultEditorKit.endAction),
	bind(KeyEvent.VK_HOME, CTRL | SHIFT, DefaultEditorKit.selectionBeginAction),
	bind(KeyEvent.VK_END, CTRL | SHIFT, DefaultEditorKit.selectionEndAction),
	bind(KeyEvent.VK_PAGE_UP, 0, DefaultEditorKit.pageUpAction),
	bind(KeyEvent.VK_PAGE_DOWN, 0, DefaultEditorKit.pageDownAction),
	bind(KeyEvent.VK_A, CTRL, DefaultEditorKit.selectAllAction),
	bind(KeyEvent.VK_C, CTRL, DefaultEditorKit.copyAction),
	bind(KeyEvent.VK_X, CTRL, DefaultEditorKit.cutAction),
	bind(KeyEvent.VK_V, CTRL, DefaultEditorKit.pasteAction),
	bind(KeyEvent.VK_COPY, 0, DefaultEditorKit.copyAction),
	bind(KeyEvent.VK_CUT, 0, DefaultEditorKit.cutAction),
	bind(KeyEvent.VK_PASTE, 0, DefaultEditorKit.pasteAction),
    };

    /**
     * Ctrl+arrows move by word and Ctrl+Shift+arrows select by word; Ctrl+Backspace and
     * Ctrl+Delete delete a word.
     */
    public static KeyBinding[] wordKeyBindings = {
	bind(KeyEvent.VK_LEFT, CTRL, DefaultEditorKit.previousWordAction),
	bind(KeyEvent.VK_RIGHT, CTRL, DefaultEditorKit.nextWordAction),
	bind(KeyEvent.VK_LEFT, CTRL | SHIFT, DefaultEditorKit.selectionPreviousWordAction),
	bind(KeyEvent.VK_RIGHT, CTRL | SHIFT, DefaultEditorKit.selectionNextWordAction),
	bind(KeyEvent.VK_BACK_SPACE, CTRL, DefaultEditorKit.deletePrevWordAction),
	bind(KeyEvent.VK_DELETE, CTRL, DefaultEditorKit.deleteNextWordAction),
    };

    /** Key bindings that keymaps take as filters; the source panes have none. */
    public static KeyBinding[] noFilters = {};
}
