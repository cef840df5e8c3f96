/*
 * Moves focus to the rules tree, unloads the current panel if there is one, and then calls the
 * editor's updateStyle.
 */
package com.zalbenix.csseditor.actions;

import com.zalbenix.csseditor.CSSEditor;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class UpdateStyleAction extends AbstractAction
{
    private CSSEditor editor;

    public UpdateStyleAction(CSSEditor editor)
    {
       super("updatestyleaction");
       this.editor = editor;
    }

    public void actionPerformed(ActionEvent e)
    {
       editor.getRulesTree().requestFocus();
       if (editor.getCurrentPanel() != null)
          editor.getCurrentPanel().unload();
       editor.updateStyle();
    }
}
