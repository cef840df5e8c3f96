package com.zalbenix.text;

import javax.swing.Action;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.TextAction;

/**
 * Base of the editor kits: the default text actions joined with the shared EditorActions, which
 * replace default actions of the same name.
 */
public class TooltipAction extends DefaultEditorKit {

	public Action[] getActions() {
		return TextAction.augmentList(super.getActions(), EditorActions.getActions());
	}
}
