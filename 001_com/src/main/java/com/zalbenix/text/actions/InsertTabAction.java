package com.zalbenix.text.actions;

import com.zalbenix.ui.GuiUtils;

import java.awt.event.ActionEvent;

import javax.swing.text.DefaultEditorKit;
import javax.swing.text.JTextComponent;

/**
 * Inserts a tab in place of the selection.
 */
public final class InsertTabAction extends EditorAction {

	public InsertTabAction() {
		super(DefaultEditorKit.insertTabAction);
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
		target.replaceSelection("\t");
	}
}
