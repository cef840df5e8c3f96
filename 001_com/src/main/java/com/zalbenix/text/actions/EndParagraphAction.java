package com.zalbenix.text.actions;

import java.awt.event.ActionEvent;

import javax.swing.text.DefaultEditorKit;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;

/**
 * Moves the caret to the end of the paragraph (the node) it is in, before its final character.
 */
public final class EndParagraphAction extends EditorAction {

	public EndParagraphAction() {
		super(DefaultEditorKit.endParagraphAction);
	}

	public void actionPerformed(ActionEvent e) {
		final JTextComponent target = getTextComponent(e);
		if (target != null) {
			Element line = BeginWordAction.getLineElement(target, target.getCaretPosition());
			if (line != null) {
				target.setCaretPosition(Math.min(line.getEndOffset() - 1, target.getDocument().getLength()));
			}
		}
	}
}
