/*
 * Holds four static tables that pair keystrokes with editor action names. Three are arrays of
 * Swing KeyBinding, and one is an array of MultiKeyBinding for fold, scroll and element-choice
 * commands. The class has no methods, so code in the same package reads the arrays directly and
 * decides which tables to install and in what order. Most action names come from DefaultEditorKit,
 * while the plain string names must match actions registered elsewhere under exactly that text.
 * When JTextComponent.loadKeymap installs a table, a binding whose name matches no action of the
 * component is skipped, and a later binding for the same keystroke replaces an earlier one.
 */
package com.zalbenix.text;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.JTextComponent.KeyBinding;

import com.zalbenix.ui.MultiKeyBinding;

/**
 *
 * Mapping of key bindings to cross-platform based lists with alternative default bindings schemes.
 *
 */
public class DefaultKeyBindings {

    /**
     * Minimal set of ten bindings. Backspace and Delete map to named delete actions, bare Left and
     * Right move the caret one character, and Alt with an arrow maps to four navigation actions.
     * Adding Shift to Alt+Up or Alt+Down picks the extend variant, so Alt+Shift+Up runs
     * "upnavigationextendaction" rather than "upnavigationaction". Bare Up, Down, Home and End are
     * absent, so a keymap built from this table alone leaves those keys unbound.
     */
    static KeyBinding[] basicKeyBindings = {
        // Deletions
        new KeyBinding(KeyStroke.getKeyStroke(
                KeyEvent.VK_BACK_SPACE, 0), "delete-previous"),
        new KeyBinding(KeyStroke.getKeyStroke(
                KeyEvent.VK_DELETE, 0), "deletenextcharorselection"),
        // Motion Commands
        new KeyBinding(KeyStroke.getKeyStroke(
                KeyEvent.VK_RIGHT, 0), DefaultEditorKit.forwardAction),
        new KeyBinding(KeyStroke.getKeyStroke(
                KeyEvent.VK_LEFT, 0), DefaultEditorKit.backwardAction),
        new KeyBinding(KeyStroke.getKeyStroke(
                KeyEvent.VK_LEFT, KeyEvent.ALT_MASK), "leftnavigationaction"),
        new KeyBinding(KeyStroke.getKeyStroke(
                KeyEvent.VK_RIGHT, KeyEvent.ALT_MASK), "rightnavigationaction"),
        new KeyBinding(KeyStroke.getKeyStroke(
                KeyEvent.VK_UP, KeyEvent.ALT_MASK), "upnavigationaction"),
        new KeyBinding(KeyStroke.getKeyStroke(
                KeyEvent.VK_DOWN, KeyEvent.ALT_MASK), "downnavigationaction"),
        new KeyBinding(KeyStroke.getKeyStroke(
                KeyEvent.VK_UP, KeyEvent.ALT_MASK | KeyEvent.SHIFT_MASK), "upnavigationextendaction"),
        new KeyBinding(KeyStroke.getKeyStroke(
                KeyEvent.VK_DOWN, KeyEvent.ALT_MASK | KeyEvent.SHIFT_MASK), "downnavigationextendaction"),
    };

    /**
     * Bindings for a single-line field: Ctrl+C, Ctrl+V and Ctrl+X for the clipboard, Shift or Ctrl
     * arrows for character and word moves and selection, Ctrl+A, and Home and End with their Shift
     * forms. Each arrow binding appears twice, once by key code and once through the string form
     * for the keypad arrow. For example, "control shift KP_LEFT" sits beside VK_LEFT with Ctrl and
     * Shift, so both keys run selectionPreviousWordAction. Enter maps to "notify-field-accept"
     * instead of inserting a line break, and no Up, Down or page keys are bound.
     */
    static KeyBinding[] selectionKeyBindings = {
        //Standard Cut copy and paste
        new KeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK),
                DefaultEditorKit.copyAction),
        new KeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_MASK),
                DefaultEditorKit.pasteAction),
        new KeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_MASK),
                DefaultEditorKit.cutAction),
        //Motion Commands
        new KeyBinding(KeyStroke.getKeyStroke(
                KeyEvent.VK_LEFT, InputEvent.SHIFT_MASK),
                DefaultEditorKit.selectionBackwardAction),
        new KeyBinding(KeyStroke.getKeyStroke(
                "shift KP_LEFT"),
                DefaultEditorKit.selectionBackwardAction),
        new KeyBinding(KeyStroke.getKeyStroke(
                KeyEvent.VK_RIGHT, InputEvent.SHIFT_MASK),
                DefaultEditorKit.selectionForwardAction),
        new KeyBinding(KeyStroke.getKeyStroke(
                "shift KP_RIGHT"), DefaultEditorKit.selectionForwardAction),
        new KeyBinding(KeyStroke.getKeyStroke(
                KeyEvent.VK_LEFT, InputEvent.CTRL_MASK),
                DefaultEditorKit.previousWordAction),
        new KeyBinding(KeyStroke.getKeyStroke(
                "control KP_LEFT"),
                DefaultEditorKit.previousWordAction),
        new KeyBinding(KeyStroke.getKeyStroke(
                KeyEvent.VK_RIGHT, InputEvent.CTRL_MASK),
                DefaultEditorKit.nextWordAction),
        new KeyBinding(KeyStroke.getKeyStroke(
                "control KP_RIGHT"),
                DefaultEditorKit.nextWordAction),
        new KeyBinding(KeyStroke.getKeyStroke(
                KeyEvent.VK_LEFT, InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK),
                DefaultEditorKit.selectionPreviousWordAction),
        new KeyBinding(KeyStroke.getKeyStroke(
                "control shift KP_LEFT"),
                DefaultEditorKit.selectionPreviousWordAction),
        new KeyBinding(KeyStroke.getKeyStroke(
                KeyEvent.VK_RIGHT, InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK),
                DefaultEditorKit.selectionNextWordAction),
        new KeyBinding(KeyStroke.getKeyStroke(
                "control shift KP_RIGHT"),
                DefaultEditorKit.selectionNextWordAction),
        new KeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.CTRL_MASK),
                DefaultEditorKit.selectAllAction),
        new KeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_HOME, 0),
                DefaultEditorKit.beginLineAction),
        new KeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_END, 0),
                DefaultEditorKit.endLineAction),
        new KeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_HOME, InputEvent.SHIFT_MASK),
                DefaultEditorKit.selectionBeginLineAction),
        new KeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_END, InputEvent.SHIFT_MASK),
                DefaultEditorKit.selectionEndLineAction),
        // Notify that the user has finished with this field
        new KeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
                "notify-field-accept"),
    };

    /**
     * Bindings for a multi-line editor. The first twenty entries repeat selectionKeyBindings up to
     * its Enter entry, in the same order. The rest add Up and Down with keypad twins, Page Up and
     * Page Down, Shift Up and Down for selection, Tab, Ctrl+Backslash for "unselect", and
     * Ctrl+Home or Ctrl+End for the document start and end, plus Shift forms that select. Enter
     * here inserts a break, so if this table and selectionKeyBindings are both loaded into one
     * keymap, Enter runs whichever was loaded later. Ctrl+Up and Ctrl+Down are left to
     * foldKeyBindings, which uses them for scrolling.
     */
    static KeyBinding[] defaultKeyBindings = {
        new KeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK),
                DefaultEditorKit.copyAction),
        new KeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_MASK),
                DefaultEditorKit.pasteAction),
        new KeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_MASK),
                DefaultEditorKit.cutAction),
        //Motion Commands
        new KeyBinding(KeyStroke.getKeyStroke(
                KeyEvent.VK_LEFT, InputEvent.SHIFT_MASK),
                DefaultEditorKit.selectionBackwardAction),
        new KeyBinding(KeyStroke.getKeyStroke(
                "shift KP_LEFT"),
                DefaultEditorKit.selectionBackwardAction),
        new KeyBinding(KeyStroke.getKeyStroke(
                KeyEvent.VK_RIGHT, InputEvent.SHIFT_MASK),
                DefaultEditorKit.selectionForwardAction),
        new KeyBinding(KeyStroke.getKeyStroke(
                "shift KP_RIGHT"), DefaultEditorKit.selectionForwardAction),
        new KeyBinding(KeyStroke.getKeyStroke(
                KeyEvent.VK_LEFT, InputEvent.CTRL_MASK),
                DefaultEditorKit.previousWordAction),
        new KeyBinding(KeyStroke.getKeyStroke(
                "control KP_LEFT"),
                DefaultEditorKit.previousWordAction),
        new KeyBinding(KeyStroke.getKeyStroke(
                KeyEvent.VK_RIGHT, InputEvent.CTRL_MASK),
                DefaultEditorKit.nextWordAction),
        new KeyBinding(KeyStroke.getKeyStroke(
                "control KP_RIGHT"),
                DefaultEditorKit.nextWordAction),
        new KeyBinding(KeyStroke.getKeyStroke(
                KeyEvent.VK_LEFT, InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK),
                DefaultEditorKit.selectionPreviousWordAction),
        new KeyBinding(KeyStroke.getKeyStroke(
                "control shift KP_LEFT"),
                DefaultEditorKit.selectionPreviousWordAction),
        new KeyBinding(KeyStroke.getKeyStroke(
                KeyEvent.VK_RIGHT, InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK),
                DefaultEditorKit.selectionNextWordAction),
        new KeyBinding(KeyStroke.getKeyStroke(
                "control shift KP_RIGHT"),
                DefaultEditorKit.selectionNextWordAction),
        new KeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.CTRL_MASK),
                DefaultEditorKit.selectAllAction),
        new KeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_HOME, 0),
                DefaultEditorKit.beginLineAction),
        new KeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_END, 0),
                DefaultEditorKit.endLineAction),
        new KeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_HOME, InputEvent.SHIFT_MASK),
                DefaultEditorKit.selectionBeginLineAction),
        new KeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_END, InputEvent.SHIFT_MASK),
                DefaultEditorKit.selectionEndLineAction),
        new KeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0),
                DefaultEditorKit.upAction),
        new KeyBinding(KeyStroke.getKeyStroke(
                "KP_UP"), DefaultEditorKit.upAction),
        new KeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0),
                DefaultEditorKit.downAction),
        new KeyBinding(KeyStroke.getKeyStroke(
                "KP_DOWN"), DefaultEditorKit.downAction),
        new KeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, 0),
                DefaultEditorKit.pageUpAction),
        new KeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, 0),
                DefaultEditorKit.pageDownAction),
        new KeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_UP, InputEvent.SHIFT_MASK),
                DefaultEditorKit.selectionUpAction),
        new KeyBinding(KeyStroke.getKeyStroke(
                "shift KP_UP"), DefaultEditorKit.selectionUpAction),
        new KeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, InputEvent.SHIFT_MASK),
                DefaultEditorKit.selectionDownAction),
        new KeyBinding(KeyStroke.getKeyStroke(
                "shift KP_DOWN"), DefaultEditorKit.selectionDownAction),
        new KeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
                DefaultEditorKit.insertBreakAction),
        new KeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0),
                DefaultEditorKit.insertTabAction),
        new KeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SLASH, InputEvent.CTRL_MASK),
                "unselect"),
        new KeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_HOME, InputEvent.CTRL_MASK),
                DefaultEditorKit.beginAction),
        new KeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_END, InputEvent.CTRL_MASK),
                DefaultEditorKit.endAction),
        new KeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_HOME, InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK),
                DefaultEditorKit.selectionBeginAction),
        new KeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_END, InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK),
                DefaultEditorKit.selectionEndAction),
    };

    /**
     * Fold, scroll and element-choice bindings, each built from either one keystroke or an array
     * of two. Among the single strokes, Ctrl with = or keypad + unfolds and Ctrl with - or keypad
     * - folds; adding Shift gives the fold-all or unfold-all form. Every two-stroke entry starts
     * with Alt+F, and the second stroke picks the action. Alt+A folds all and Alt+U unfolds all.
     * Bare F and U fold or unfold one element, N and P move between folded views, and digits 1 to
     * 9 select foldlevelaction1 to foldlevelaction9. So Alt+F then U unfolds one element, while
     * Alt+F then Alt+U unfolds everything.
     */
    static MultiKeyBinding[] foldKeyBindings = {
        // Scrolling
        new MultiKeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_UP, InputEvent.CTRL_MASK),
                "scroll-up-action"),
        new MultiKeyBinding(KeyStroke.getKeyStroke(
                KeyEvent.VK_DOWN, InputEvent.CTRL_MASK),
                "scroll-down-action"),
        // Extra fold keystrokes
        new MultiKeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_EQUALS, InputEvent.CTRL_MASK),
                "unfoldaction"),
        new MultiKeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_ADD, InputEvent.CTRL_MASK),
                "unfoldaction"),
        new MultiKeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_MINUS, InputEvent.CTRL_MASK),
                "foldaction"),
        new MultiKeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_SUBTRACT, InputEvent.CTRL_MASK),
                "foldaction"),
        // Extra fold all keystrokes
        new MultiKeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_MINUS, InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK),
                "foldallaction"),
        new MultiKeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_SUBTRACT, InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK),
                "foldallaction"),
        new MultiKeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_ADD, InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK),
                "unfoldallaction"),
        new MultiKeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_EQUALS, InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK),
                "unfoldallaction"),
        // Folding everything
        new MultiKeyBinding(new KeyStroke[]{
            KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.ALT_MASK),
            KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.ALT_MASK),}, "foldallaction"),
        //Unfolding everything
        new MultiKeyBinding(new KeyStroke[]{
            KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.ALT_MASK),
            KeyStroke.getKeyStroke(KeyEvent.VK_U, InputEvent.ALT_MASK),}, "unfoldallaction"),
        //Folding just one element
        new MultiKeyBinding(new KeyStroke[]{
            KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.ALT_MASK),
            KeyStroke.getKeyStroke(KeyEvent.VK_F, 0),}, "foldaction"),
        //Unfolding just one element
        new MultiKeyBinding(new KeyStroke[]{
            KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.ALT_MASK),
            KeyStroke.getKeyStroke(KeyEvent.VK_U, 0),}, "unfoldaction"),
        //Moving the folding view
        new MultiKeyBinding(new KeyStroke[]{
            KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.ALT_MASK),
            KeyStroke.getKeyStroke(KeyEvent.VK_N, 0),}, "nextfoldedviewaction"),
        new MultiKeyBinding(new KeyStroke[]{
            KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.ALT_MASK),
            KeyStroke.getKeyStroke(KeyEvent.VK_P, 0),}, "previousfoldedviewaction"),
        //Specific levels of unfolding
        new MultiKeyBinding(new KeyStroke[]{
            KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.ALT_MASK),
            KeyStroke.getKeyStroke(KeyEvent.VK_1, 0),}, "foldlevelaction1"),
        new MultiKeyBinding(new KeyStroke[]{
            KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.ALT_MASK),
            KeyStroke.getKeyStroke(KeyEvent.VK_2, 0),}, "foldlevelaction2"),
        new MultiKeyBinding(new KeyStroke[]{
            KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.ALT_MASK),
            KeyStroke.getKeyStroke(KeyEvent.VK_3, 0),}, "foldlevelaction3"),
        new MultiKeyBinding(new KeyStroke[]{
            KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.ALT_MASK),
            KeyStroke.getKeyStroke(KeyEvent.VK_4, 0),}, "foldlevelaction4"),
        new MultiKeyBinding(new KeyStroke[]{
            KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.ALT_MASK),
            KeyStroke.getKeyStroke(KeyEvent.VK_5, 0),}, "foldlevelaction5"),
        new MultiKeyBinding(new KeyStroke[]{
            KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.ALT_MASK),
            KeyStroke.getKeyStroke(KeyEvent.VK_6, 0),}, "foldlevelaction6"),
        new MultiKeyBinding(new KeyStroke[]{
            KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.ALT_MASK),
            KeyStroke.getKeyStroke(KeyEvent.VK_7, 0),}, "foldlevelaction7"),
        new MultiKeyBinding(new KeyStroke[]{
            KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.ALT_MASK),
            KeyStroke.getKeyStroke(KeyEvent.VK_8, 0),}, "foldlevelaction8"),
        new MultiKeyBinding(new KeyStroke[]{
            KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.ALT_MASK),
            KeyStroke.getKeyStroke(KeyEvent.VK_9, 0),}, "foldlevelaction9"),
        //Choose other tag
        new MultiKeyBinding(KeyStroke.getKeyStroke(
                KeyEvent.VK_SPACE, KeyEvent.ALT_MASK), "showelementchoicesactionname"),
        };


}
