/*
 * Requests folding of the FOLDING_LEVEL kind at the level fixed at construction, passing the event
 * along after logging that level to standard error.
 */
package com.zalbenix.text.actions;

import com.zalbenix.text.event.FoldEvent;

import java.awt.event.ActionEvent;

public final class ElementEditAction
	extends FoldingActionBase {

	int level;

	public ElementEditAction(int level) {
		super("foldlevelaction"+level);
		this.level=level;
	}

	public void actionPerformed(ActionEvent evt) {
		System.err.println("FoldLevel level="+level);
		fireFoldingAtLevel(FoldEvent.FoldingOption.FOLDING_LEVEL,level,evt);
	}
}
