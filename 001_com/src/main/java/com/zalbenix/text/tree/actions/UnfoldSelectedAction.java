/*
 * Action that expands each selected path of the event's tree or, failing that, of the focused
 * tree; with no tree or no selection it does nothing.
 */
package com.zalbenix.text.tree.actions;

import com.zalbenix.text.tree.XMLTree;

import java.awt.event.ActionEvent;

import javax.swing.tree.TreePath;

public class UnfoldSelectedAction extends TreeAction {

	public UnfoldSelectedAction() {
		super ("unfoldaction-tree");
	}

	public void actionPerformed (ActionEvent evt) {
		XMLTree xmlTree = getTree (evt);
		if ( xmlTree == null ) {
			return;
		}
		TreePath[] paths =
			xmlTree.getSelectionModel().getSelectionPaths();
		for ( int i=0; paths != null && i<paths.length; i++ ) {
			xmlTree.expandPath (paths[i]);
		}
	}
}
