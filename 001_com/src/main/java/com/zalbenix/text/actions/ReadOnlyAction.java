/*
 * Turns off editing in the text component that getTextComponent finds for the event, registered
 * under Swing's read-only action name.
 */
package com.zalbenix.text.actions;

import java.awt.event.ActionEvent;

import javax.swing.text.DefaultEditorKit;
import javax.swing.text.JTextComponent;

/**
 * Makes the editor read-only.
 */
public final class ReadOnlyAction extends EditorAction {

	public ReadOnlyAction() {
		super(DefaultEditorKit.readOnlyAction);
	}

	public void actionPerformed(ActionEvent e) {
		final JTextComponent target = getTextComponent(e);
		// With no component found, nothing happens.
		if (target != null) {
			target.setEditable(false);
		}
	}
}
