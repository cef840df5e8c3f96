package com.zalbenix.text.actions;

import com.zalbenix.ui.GuiUtils;

import java.awt.event.ActionEvent;

import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.JTextComponent;

/**
 * Moves the caret to the start of the word before it, into the previous node when the caret
 * starts its node.
 */
public final class PreviousWordAction extends EditorAction {

	public PreviousWordAction() {
		super(DefaultEditorKit.previousWordAction);
	}

	public void actionPerformed(ActionEvent e) {
		final JTextComponent target = getTextComponent(e);
		if (target == null) {
			return;
		}
		try {
			int offs = target.getCaretPosition();
			// Steps back over blanks, then to the start of the word reached.
			while (offs > 0 && Character.isWhitespace(target.getDocument().getText(offs - 1, 1).charAt(0))) {
				offs--;
			}
			if (offs > 0) {
				int start = BeginWordAction.findWordStart(target, offs - 1);
				offs = (start >= 0 && start < offs) ? start : offs - 1;
			}
			target.setCaretPosition(offs);
		} catch (BadLocationException ble) {
			GuiUtils.beep2();
		}
	}
}
