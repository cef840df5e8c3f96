package com.zalbenix.text.actions;

import java.awt.event.ActionEvent;

import javax.swing.text.JTextComponent;

/**
 * Moves the caret to the last offset of the document, optionally extending the selection.
 */
public final class EndAction extends EditorAction {

	private boolean extend;

	public EndAction(String name,boolean extend) {
		super(name);
		this.extend=extend;
	}

	public void actionPerformed(ActionEvent e) {
		final JTextComponent target = getTextComponent(e);
		if (target != null) {
			// The root element ends after the line end that closes the document, so one less is the
			// end of the text: the document length in a source pane, and in the editing pane, whose
			// last text section ends in a line end of its own, the offset before that line end. An
			// empty document gives 0.
			int offs=Math.max(target.getDocument().getDefaultRootElement().getEndOffset()-1, 0);
			if(extend)
				target.moveCaretPosition(offs);
			else
				target.setCaretPosition(offs);
		}
	}
}
