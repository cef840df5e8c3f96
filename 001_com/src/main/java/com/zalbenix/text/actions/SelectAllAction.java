/*
 * Selects all text of the event's text component, under Swing's select-all action name.
 */
package com.zalbenix.text.actions;

import java.awt.event.ActionEvent;

import javax.swing.text.DefaultEditorKit;
import javax.swing.text.JTextComponent;

/**
 * Selects the whole document, leaving the caret at its end.
 */
public final class SelectAllAction extends EditorAction {

	public SelectAllAction() {
		super(DefaultEditorKit.selectAllAction);
	}

	public void actionPerformed(ActionEvent e) {
		final JTextComponent target = getTextComponent(e);
		if (target != null) {
			// Setting the caret at 0 places the mark there, so moving the dot to the length then
			// selects the whole text.
			target.setCaretPosition(0);
			target.moveCaretPosition(target.getDocument().getLength());
		}
	}
}
