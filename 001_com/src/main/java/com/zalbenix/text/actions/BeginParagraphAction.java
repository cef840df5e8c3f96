package com.zalbenix.text.actions;

import java.awt.event.ActionEvent;

import javax.swing.text.DefaultEditorKit;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;

/**
 * Moves the caret to the start of the paragraph (the node) it is in.
 */
public final class BeginParagraphAction extends EditorAction {

	public BeginParagraphAction() {
		super(DefaultEditorKit.beginParagraphAction);
	}

	public void actionPerformed(ActionEvent e) {
		final JTextComponent target = getTextComponent(e);
		if (target != null) {
			Element line = BeginWordAction.getLineElement(target, target.getCaretPosition());
			if (line != null) {
				target.setCaretPosition(line.getStartOffset());
			}
		}
	}
}
