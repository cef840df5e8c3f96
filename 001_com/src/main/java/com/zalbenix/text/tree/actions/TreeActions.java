/*
 * Static registry of the tree view's actions: four fold and unfold actions defined here plus four
 * shared editor actions fetched by name, built once when the class loads and indexed by their NAME
 * value.
 */
package com.zalbenix.text.tree.actions;

import com.zalbenix.text.EditorActions;

import java.util.Hashtable;

import javax.swing.Action;

public class TreeActions {

	private final static Action[] actions = {
		new FoldSelectedAction(),
		new UnfoldSelectedAction(),
		new FoldAllAction (),
		new UnfoldAllAction (),
		EditorActions.getAction ("previousfoldedviewaction"),
		EditorActions.getAction ("nextfoldedviewaction"),
		EditorActions.getAction ("copyselection"),
		EditorActions.getAction ("cutselection"),
	};

	private static Hashtable actionsByName = new Hashtable();

	static {
		for (int i=0; i<actions.length; i++) {
			actionsByName.put (actions[i].getValue (Action.NAME), actions[i]);
		}
	}

	public static Action[] getActions () {
		return actions;
	}
}
