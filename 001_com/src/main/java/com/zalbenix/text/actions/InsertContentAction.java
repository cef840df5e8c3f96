package com.zalbenix.text.actions;

import com.zalbenix.ui.GuiUtils;

import java.awt.event.ActionEvent;

import javax.swing.text.DefaultEditorKit;
import javax.swing.text.JTextComponent;

/**
 * Inserts the text of the action command in place of the selection.
 */
public final class InsertContentAction extends EditorAction {

	public InsertContentAction() {
		super(DefaultEditorKit.insertContentAction);
	}

	public void actionPerformed(ActionEvent e) {
		final JTextComponent target = getTextComponent(e);
		if (target == null) {
			return;
		}
		// A read-only or disabled component gets a beep instead of an insertion.
		if (!target.isEditable() || !target.isEnabled()) {
			GuiUtils.beep2();
			return;
		}
		// The text to insert comes as the command of the event.
		String content = (e != null) ? e.getActionCommand() : null;
		if (content != null) {
			target.replaceSelection(content);
		} else {
			GuiUtils.beep2();
		}
	}
}
