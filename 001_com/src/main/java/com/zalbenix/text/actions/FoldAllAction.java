/*
 * Folds everything by passing FOLD_ALL to the shared folding helper; any exception is only printed
 * to standard error.
 */
package com.zalbenix.text.actions;

import com.zalbenix.text.event.FoldEvent;

import java.awt.event.ActionEvent;

public final class FoldAllAction
	extends FoldingActionBase {

	public FoldAllAction() {
		super("foldallaction");
	}

	public void actionPerformed(ActionEvent evt) {
		System.err.println("fold all");
		try{
			fireFolding(FoldEvent.FoldingOption.FOLD_ALL,evt);
		}catch(Exception e){
			System.err.println("Exception in FoldAllAction "+e);
		}
	}
}
