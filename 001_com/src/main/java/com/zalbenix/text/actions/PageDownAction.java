package com.zalbenix.text.actions;

import com.zalbenix.ui.GuiUtils;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;

import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.JTextComponent;

/**
 * Scrolls down by the visible height and moves the caret as far, keeping its column.
 */
public final class PageDownAction extends EditorAction {

	public PageDownAction() {
		super(DefaultEditorKit.pageDownAction);
	}

	public void actionPerformed(ActionEvent e) {
		final JTextComponent target = getTextComponent(e);
		if (target == null) {
			return;
		}
		try {
			Rectangle vis = target.getVisibleRect();
			Rectangle caret = target.modelToView(target.getCaretPosition());
			if (caret == null) {
				return;
			}
			int y = caret.y + vis.height;
			vis.y = Math.max(0, Math.min(target.getHeight() - vis.height, vis.y + vis.height));
			target.scrollRectToVisible(vis);
			int offs = target.viewToModel(new Point(caret.x, Math.max(0, Math.min(target.getHeight() - 1, y))));
			if (offs >= 0) {
				target.setCaretPosition(offs);
			}
		} catch (BadLocationException ble) {
			GuiUtils.beep2();
		}
	}
}
