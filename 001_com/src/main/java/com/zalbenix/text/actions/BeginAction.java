package com.zalbenix.text.actions;

import java.awt.event.ActionEvent;

import javax.swing.text.DefaultEditorKit;
import javax.swing.text.JTextComponent;

/**
 * Moves the caret to the first offset of the document.
 */
public final class BeginAction extends EditorAction {

	public BeginAction() {
		super(DefaultEditorKit.beginAction);
	}

	public void actionPerformed(ActionEvent e) {
		final JTextComponent target = getTextComponent(e);
		if (target != null) {
			target.setCaretPosition(0);
		}
	}
}
