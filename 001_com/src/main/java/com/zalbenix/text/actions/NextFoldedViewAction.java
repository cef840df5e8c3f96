/*
 * Moves the selection to the start of the next folded view after the view that shows the current
 * element.
 */
package com.zalbenix.text.actions;

import com.zalbenix.text.AbstractXMLEditorPane;
import com.zalbenix.text.views.FoldingView;
import com.zalbenix.text.views.ViewNavigator;

import java.awt.event.ActionEvent;

import javax.swing.text.View;

/** 
 * Moves the selection to the next folded view.
 */
public final class NextFoldedViewAction
	extends FoldingActionBase {

	public NextFoldedViewAction() {
		super("nextfoldedviewaction");
	}

	public void actionPerformed(ActionEvent evt) {
		System.err.println("NextFoldedView");

		View currentView = getCurrentView(evt);
		if(currentView==null) return;

		// The search begins at the next sibling, or an ancestor's next sibling, so the current
		// view itself is skipped even when it is folded.
		currentView = ViewNavigator.nextSiblingOrAncestorSibling(currentView);
		if(currentView==null) return;

		FoldingView nextFoldedView = ViewNavigator.nextFoldedView(currentView);
		if(nextFoldedView!=null){
			AbstractXMLEditorPane textpane = getEditorView(evt);
			// The selection moves to the folded view element's start offset.
			textpane.setSelectionOffset(nextFoldedView.getElement().getStartOffset());
		}
	}
}
