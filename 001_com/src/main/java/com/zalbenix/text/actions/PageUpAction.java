package com.zalbenix.text.actions;

import com.zalbenix.ui.GuiUtils;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;

import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.JTextComponent;

/**
 * Scrolls up by the visible height and moves the caret as far, keeping its column.
 */
public final class PageUpAction extends EditorAction {

	public PageUpAction() {
		super(DefaultEditorKit.pageUpAction);
	}

	public void actionPerformed(ActionEvent e) {
		page(getTextComponent(e), -1);
	}

	/** Scrolls by the visible height up (-1) or down (1) and moves the caret as far. */
	static void page(JTextComponent target, int direction) {
		if (target == null) {
			return;
		}
		try {
			Rectangle vis = target.getVisibleRect();
			Rectangle caret = target.modelToView(target.getCaretPosition());
			if (caret == null) {
				return;
			}
			int y = caret.y + direction * vis.height;
			vis.y = Math.max(0, Math.min(target.getHeight() - vis.height, vis.y + direction * vis.height));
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
