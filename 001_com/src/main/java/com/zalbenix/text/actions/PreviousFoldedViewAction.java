/*
 * Moves the selection to the start of the nearest folded view before the view that shows the
 * current element.
 */
package com.zalbenix.text.actions;

import com.zalbenix.text.AbstractXMLEditorPane;
import com.zalbenix.text.views.FoldingView;
import com.zalbenix.text.views.ViewNavigator;

import java.awt.event.ActionEvent;

import javax.swing.text.View;

/**
 * Moves the selection to the previous folded view.
 */
public final class PreviousFoldedViewAction
	extends FoldingActionBase {

	public PreviousFoldedViewAction() {
		super("previousfoldedviewaction");
	}

	public void actionPerformed(ActionEvent evt) {
		System.err.println("PreviousFoldedView");

		View currentView = getCurrentView(evt);
		if(currentView==null) return;

		// The search begins at the previous sibling, or an ancestor's previous sibling, so the
		// current view itself is skipped even when it is folded.
		currentView = ViewNavigator.previousSiblingOrAncestorSibling(currentView);
		if(currentView==null) return;

		FoldingView previousFoldedView = ViewNavigator.previousFoldedView(currentView);
		if(previousFoldedView!=null){
			AbstractXMLEditorPane textpane = getEditorView(evt);
			// The selection moves to the folded view element's start offset.
			textpane.setSelectionOffset(previousFoldedView.getElement().getStartOffset());
		}
	}
}
