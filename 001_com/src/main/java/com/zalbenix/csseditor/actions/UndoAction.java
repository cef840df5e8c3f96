/*
 * Undoes the last edit through the current CSS document's undo manager. The action starts
 * disabled, and a CannotUndoException is printed rather than passed on.
 */
package com.zalbenix.csseditor.actions;

import com.zalbenix.csseditor.CSSEditor;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.undo.CannotUndoException;

public class UndoAction extends AbstractAction
{
    private CSSEditor editor;

    public UndoAction(CSSEditor editor)
    {
       super("undoaction");
       this.editor = editor;
       setEnabled(false);
    }

    public void actionPerformed(ActionEvent e)
    {
       try
       {
         // The document is fetched on each call, so undo acts on whichever document is current.
         editor.getCSSDocument().getUndoManager().undo();
       }
       catch (CannotUndoException se)
       {
         System.out.println("Unable to undo: " + se);
         se.printStackTrace();
       }
    }
}
