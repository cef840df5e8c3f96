package com.zalbenix.text.actions;

import java.awt.event.ActionEvent;

import javax.swing.text.DefaultEditorKit;

/**
 * Scrolls down by the visible height and moves the caret as far, keeping its column.
 */
public final class PageDownAction extends EditorAction {

	public PageDownAction() {
		super(DefaultEditorKit.pageDownAction);
	}

	public void actionPerformed(ActionEvent e) {
		PageUpAction.page(getTextComponent(e), 1);
	}
}
