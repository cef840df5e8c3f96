/*
 * Unfolds at the current element by passing UNFOLD to the folding helper, which builds the event
 * around that element; exceptions are only printed.
 */
package com.zalbenix.text.actions;

import com.zalbenix.text.event.FoldEvent;

import java.awt.event.ActionEvent;

public final class UnfoldAction
	extends FoldingActionBase {

	public UnfoldAction() {
		super("unfoldaction");
	}

	public void actionPerformed(ActionEvent evt) {
		System.err.println("unfold");
		try{
			fireFolding(FoldEvent.FoldingOption.UNFOLD,evt);
		}catch(Exception e){
			System.err.println("Exception in UnfoldAction "+e);
		}
	}
}
