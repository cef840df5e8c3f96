package com.zalbenix.text;

import com.zalbenix.text.actions.CopySelectionAction;
import com.zalbenix.text.actions.CutSelectionAction;
import com.zalbenix.text.actions.FixElementWizardAction;
import com.zalbenix.text.actions.FoldAction;
import com.zalbenix.text.actions.FoldAllAction;
import com.zalbenix.text.actions.NextFoldedViewAction;
import com.zalbenix.text.actions.PreviousFoldedViewAction;
import com.zalbenix.text.actions.ScrollDownAction;
import com.zalbenix.text.actions.ScrollUpAction;
import com.zalbenix.text.actions.ShowElementChoicesAction;
import com.zalbenix.text.actions.UnfoldAction;
import com.zalbenix.text.actions.UnfoldAllAction;

import java.util.Hashtable;

import javax.swing.Action;

/**
 * The folding, scrolling, selection clipboard, element choice and repair actions of the editor,
 * shared by every kit and the tree and fetched by name.
 */
public class EditorActions {

	private static final Action[] actions = { new FoldAction(), new UnfoldAction(),
			new FoldAllAction(), new UnfoldAllAction(), new NextFoldedViewAction(),
			new PreviousFoldedViewAction(), new CopySelectionAction(), new CutSelectionAction(),
			new ScrollUpAction(), new ScrollDownAction(), new ShowElementChoicesAction(),
			new FixElementWizardAction() };

	private static Hashtable actionsByName = new Hashtable();
	static {
		for (int i = 0; i < actions.length; i++)
			actionsByName.put(actions[i].getValue(Action.NAME), actions[i]);
	}

	public static Action[] getActions() {
		return actions;
	}

	/**
	 * Null when no action has that name.
	 */
	public static Action getAction(String name) {
		return (Action) actionsByName.get(name);
	}
}
