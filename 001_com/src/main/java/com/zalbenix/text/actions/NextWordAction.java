package com.zalbenix.text.actions;

import com.zalbenix.ui.GuiUtils;

import java.awt.event.ActionEvent;

import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.JTextComponent;

/**
 * Moves the caret to the start of the next word, into the next node when the caret ends its node.
 */
public final class NextWordAction extends EditorAction {

	public NextWordAction() {
		super(DefaultEditorKit.nextWordAction);
	}

	public void actionPerformed(ActionEvent e) {
		final JTextComponent target = getTextComponent(e);
		if (target == null) {
			return;
		}
		try {
			int length = target.getDocument().getLength();
			int offs = target.getCaretPosition();
			// Steps over word ends and the blanks after them, at least one position forward.
			do {
				int next = EndWordAction.findWordOffset(target, offs);
				offs = (next > offs) ? next : offs + 1;
			} while (offs < length && Character.isWhitespace(target.getDocument().getText(offs, 1).charAt(0)));
			target.setCaretPosition(Math.min(offs, length));
		} catch (BadLocationException ble) {
			GuiUtils.beep2();
		}
	}
}
