/*
 * Base for tree actions: the target tree is the event source when that is an XMLTree, and
 * otherwise whichever tree XMLTree reports as focused.
 */
package com.zalbenix.text.tree.actions;

import com.zalbenix.text.tree.XMLTree;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public abstract class TreeAction extends AbstractAction {

	public TreeAction (String name) {
		super (name);
	}

	protected final XMLTree getTree (ActionEvent evt) {
		if ( evt != null ) {
			Object o = evt.getSource();
			if ( o instanceof XMLTree ) return (XMLTree) o;
		}
		return getDefaultTree();
	}

	protected final XMLTree getDefaultTree () {
		return XMLTree.getFocusedTree ();
	}
}
