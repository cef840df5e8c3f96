/*
 * Default table of keystrokes and action names for the XML editor pane. XMLEditorPaneUI loads this
 * table into its shared keymap when that class initializes, and reads it again to list the strokes
 * bound to an action.
 */
package com.zalbenix.xmleditor.plaf.Default;

import com.zalbenix.ui.MultiKeyBinding;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

public class DefaultKeyBindings {
		/**
		 * Each entry pairs a keystroke with an action name, so Enter maps to five names depending
		 * on modifiers. Adding SHIFT_MASK and CTRL_MASK equals a bitwise OR, since they are
		 * distinct single bits.
		 */
		static MultiKeyBinding[] bindings =
		{
			new MultiKeyBinding(
				KeyStroke.getKeyStroke(
					KeyEvent.VK_ENTER,
					0),
				"enterpressed"),
			new MultiKeyBinding(
				KeyStroke.getKeyStroke(
					KeyEvent.VK_ENTER,
					InputEvent.ALT_MASK),
				"showinsertelementdialogusingkeys"),
			new MultiKeyBinding(
				KeyStroke.getKeyStroke(
					KeyEvent.VK_ENTER,
					InputEvent.CTRL_MASK),
				"show-insert-dialog"),
			new MultiKeyBinding(
				KeyStroke.getKeyStroke(
					KeyEvent.VK_ENTER,
					InputEvent.SHIFT_MASK),
				"follow-up-element"),
			new MultiKeyBinding(
				KeyStroke.getKeyStroke(
					KeyEvent.VK_ENTER,
					InputEvent.SHIFT_MASK + InputEvent.CTRL_MASK),
				"copycurrentelement"),
			new MultiKeyBinding(
				KeyStroke.getKeyStroke(
					KeyEvent.VK_DELETE,
					0),
				"deletenextcharorselection"),
			new MultiKeyBinding(
				KeyStroke.getKeyStroke(
					KeyEvent.VK_SPACE,
					InputEvent.CTRL_MASK),
				"showinsertdialogmodalactionname"),
			new MultiKeyBinding(
				KeyStroke.getKeyStroke(
					KeyEvent.VK_K,
					InputEvent.SHIFT_MASK + InputEvent.CTRL_MASK),
				"checkspellingonword")};
}
