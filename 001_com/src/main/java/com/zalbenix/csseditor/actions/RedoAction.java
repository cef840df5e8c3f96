/*
 * Redoes the last undone edit through the current document's undo manager. It starts disabled, so
 * it cannot fire until setEnabled(true) is called on it.
 */
package com.zalbenix.csseditor.actions;

import com.zalbenix.csseditor.CSSEditor;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.undo.CannotRedoException;

/**
 * The redo action.
 */
public class RedoAction extends AbstractAction {
    private CSSEditor editor;

    public RedoAction( CSSEditor editor_ ) {
	super("redoaction");
	editor = editor_;
	setEnabled(false);
    }

    public void actionPerformed(ActionEvent ae) {
        // A CannotRedoException is printed with its stack trace and otherwise swallowed, so a redo
        // with nothing to redo leaves the document unchanged.
        try {
            // Uses the document's undo manager
            editor.getCSSDocument().getUndoManager().redo();
        } catch (CannotRedoException e) {
            System.out.println("Unable to redo: " + e);
            e.printStackTrace();
        }
    }

}
