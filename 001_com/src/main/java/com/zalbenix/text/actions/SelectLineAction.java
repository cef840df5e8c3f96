package com.zalbenix.text.actions;

import java.awt.event.ActionEvent;

import javax.swing.Action;

/**
 * Selects a whole line.
 */
public final class SelectLineAction extends EditorAction {
	
    /**
     * Line start without extending sets the anchor, then line end with extending moves the caret,
     * selecting the line.
     */
    private Action lineStartAction =
        new BeginLineAction("pigdog", false);
    private Action lineEndAction =
        new EndLineAction("pigdog", true);

	public SelectLineAction() {
		super("select-line");
	}

	/** A very simple implementation by invoking the LineStart and LineEnd actions */
	public void actionPerformed(ActionEvent evt) {
        // The order matters: the anchor must be placed before the extension.
        lineStartAction.actionPerformed(evt);
        lineEndAction.actionPerformed(evt);
	}
}
