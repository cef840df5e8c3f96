/*
 * Action that calls expandAll on the tree from the event, or else the focused tree, and does
 * nothing when no tree is found.
 */
package com.zalbenix.text.tree.actions;

import com.zalbenix.text.tree.XMLTree;

import java.awt.event.ActionEvent;

public class UnfoldAllAction extends TreeAction {

	public UnfoldAllAction() {
		super ("unfoldallaction-tree");
	}

	public void actionPerformed (ActionEvent evt) {
		XMLTree xmlTree = getTree (evt);
		if ( xmlTree == null ) {
			return;
		}
		xmlTree.expandAll();
	}
}
