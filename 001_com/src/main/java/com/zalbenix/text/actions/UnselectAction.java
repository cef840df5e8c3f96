package com.zalbenix.text.actions;

import java.awt.event.ActionEvent;

import javax.swing.text.Caret;
import javax.swing.text.JTextComponent;

/** Clear selection.
  */

public class UnselectAction extends EditorAction{
	public UnselectAction() {
		super("unselect");
	}

	/**
	 * Clear the selection and put cursor at position mark.
	 * In case of empty selection move cursor to position mark.
	 * 
	 * @param e the source of the action
	 */
	public void actionPerformed(ActionEvent e) {
		final JTextComponent target = getTextComponent(e);
		if (target == null) {
			return;
		}
		target.getDocument();
		Caret caret = target.getCaret();
		int mark = caret.getMark();
		// Setting the caret to the mark moves both dot and mark there, so the selection is cleared
		// and the caret rests at the anchor.
		target.setCaretPosition(mark);
	}
}
