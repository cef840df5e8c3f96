package com.zalbenix.text.actions;

import com.zalbenix.text.EditorContext;
import com.zalbenix.ui.GuiUtils;

import java.awt.event.ActionEvent;

import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.Document;

/**
 * Backspace: a selection is removed whole, otherwise the character before the caret; at offset 0
 * with no selection only a beep remains.
 */
public final class DeletePrevCharAction extends EditorAction {

	public DeletePrevCharAction() {
		super(DefaultEditorKit.deletePrevCharAction);
	}

	public void actionPerformed(ActionEvent e) {
		EditorContext target = getTextEditor(e);
		if (target == null) {
			return;
		}
		// The edited XML document is used when there is one, the plain document otherwise.
		Document doc = target.getXmlDocument();
		if (doc == null) {
			doc = target.getDocument();
		}
		if (doc == null) {
			return;
		}
		try {
			int start = target.getSelectionStart();
			int end = target.getSelectionEnd();
			if (start != end) {
				doc.remove(start, end - start);
				return;
			}
			if (start > 0) {
				doc.remove(start - 1, 1);
				return;
			}
		} catch (BadLocationException ble) {
			// A bad location ends in the beep below.
		}
		GuiUtils.beep2();
	}
}
