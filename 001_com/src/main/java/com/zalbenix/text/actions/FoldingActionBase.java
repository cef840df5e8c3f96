/*
 * Base for folding actions: it turns a folding option into a FoldEvent and hands it to the editor
 * pane, and it finds the view that renders the pane's current editable element. Subclasses call
 * fireFolding from their handlers, and the navigation actions start from getCurrentView.
 */
package com.zalbenix.text.actions;

import com.zalbenix.text.AbstractXMLEditorPane;
import com.zalbenix.text.EditableElement;
import com.zalbenix.text.XmlElement;
import com.zalbenix.text.event.FoldEvent;
import com.zalbenix.text.views.CompositeView;
import com.zalbenix.text.views.ViewNavigator;

import java.awt.event.ActionEvent;

import javax.swing.text.View;

public	abstract	class FoldingActionBase
	extends EditorAction {

	public FoldingActionBase(String name) {
		super(name);
	}

	protected void fireFolding(FoldEvent.FoldingOption foldingOption,ActionEvent evt) {
		// Level -1 is passed because only the FOLDING_LEVEL option reads the level.
		fireFoldingAtLevel(foldingOption,-1,evt);
	}

	protected void fireFoldingAtLevel(FoldEvent.FoldingOption foldingOption,int level, ActionEvent evt) {
		System.err.println("fireFoldingEvent");
		AbstractXMLEditorPane textpane =
			getEditorView(evt);
		if(textpane==null) return;

		if (textpane.getXmlDocument() == null) return;
		FoldEvent foldingEvent=null;
		// Whole-document options carry no element and FOLDING_LEVEL carries only the level; every
		// other option targets the current element.
		if(foldingOption==FoldEvent.FoldingOption.FOLD_ALL || foldingOption==FoldEvent.FoldingOption.UNFOLD_ALL){
			foldingEvent=new FoldEvent(foldingOption);
		}else if(foldingOption==FoldEvent.FoldingOption.FOLDING_LEVEL){
			foldingEvent=new FoldEvent(level);
		}else{
			// fold a part of the document
		   XmlElement startingNode =
		       textpane.getCurrentElement();
		   System.err.println(startingNode.getTagName());
		   // An element whose line number is 2 is replaced by its parent before the event is
		   // built.
		   if (startingNode.getLineNumber() == 2) {
			   startingNode = (XmlElement) startingNode.getParentElement();
			   System.err.println(startingNode.getTagName());
		   }
			foldingEvent=new FoldEvent(startingNode,foldingOption);
		}
		textpane.processFoldingEvent(foldingEvent);
	}

	protected View getCurrentView(ActionEvent evt) {
		System.err.println("getCurrentView");

		AbstractXMLEditorPane textpane = getEditorView(evt);
		if(textpane==null) return null;

		CompositeView rootElement = (CompositeView)textpane.getRootView();
		if(rootElement==null) return null;

		EditableElement currentElement = textpane.getEditableElement();
		if(currentElement==null) return null;

		// Returns null when there is no pane, no root view or no current editable element.
		View view = ViewNavigator.findViewForElement(currentElement, rootElement);
		return view;
	}


}
