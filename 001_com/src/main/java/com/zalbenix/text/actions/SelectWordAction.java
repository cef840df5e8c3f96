package com.zalbenix.text.actions;

import java.awt.event.ActionEvent;

import javax.swing.Action;

/**
 * Selects a whole word.
 */
public final class SelectWordAction extends EditorAction {
	
    private Action caretAction =
        new BeginWordAction("pigdog", false);
    private Action extendAction =
        new EndWordAction("pigdog", true);

	public SelectWordAction() {
		super("select-word");
	}

	/** A very simple implementation by invoking the WordCaret and ExtendWord actions */
	public void actionPerformed(ActionEvent evt) {
        // Moves to the word start without extending, then extends to the next boundary, so the
        // whole word is selected.
        caretAction.actionPerformed(evt);
        extendAction.actionPerformed(evt);
	}
}
