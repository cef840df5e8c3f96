/*
 * Ends the editor once checkAllModified returns true. It then saves settings, unregisters the
 * editor, cleans up temporary files and saves the history. Finally it exits the JVM when
 * standalone, or only disposes the frame when embedded.
 */
package com.zalbenix.csseditor.actions;

import com.zalbenix.csseditor.CSSEditor;
import com.zalbenix.xml.entityresolvers.EntityBroker;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class QuitAction extends AbstractAction
{
    private CSSEditor editor;

    public QuitAction(CSSEditor editor)
    {
       super("quitaction");
       this.editor = editor;
    }

    public void actionPerformed(ActionEvent ae)
    {
      try
      {
        quit();
      }
      catch (IllegalStateException e)
      {
        System.err.println("Quit cancelled");
      }
    }

    public void quit() throws IllegalStateException
    {
     if (editor.getRulesTree()!=null)
     {
      editor.getRulesTree().requestFocus();
     }
     if (editor.checkAllModified())
     {
      editor.saveProperties();
      editor.unRegister();
      CSSEditor.getTemporaryFilesPool().cleanUp();
      editor.getHistoryManager().save();
      if (editor.isStandalone())
      {
        EntityBroker.clearCache();
        System.exit(0);
      }
      else
      {
        editor.getFrame().dispose();
      }
     }
     else
     {
       // A false check means quitting was refused; the exception lets callers of quit detect that,
       // and actionPerformed only logs it.
       throw new IllegalStateException("");
     }
  }



}
