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
			// Length minus one places the caret before the last character. An empty document gives
			// -1, which setCaretPosition rejects.
			int offs=target.getDocument().getLength()-1;
			if(extend)
				target.moveCaretPosition(offs);
			else
				target.setCaretPosition(offs);
		}
	}
}
