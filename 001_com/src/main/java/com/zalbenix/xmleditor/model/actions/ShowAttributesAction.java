/*
 * Toggles the attributes dialog: it disposes the dialog if visible, otherwise asks the dialog
 * manager to refresh attributes for the caret.
 */
package com.zalbenix.xmleditor.model.actions;

import com.zalbenix.xmleditor.XMLEditor;

import java.awt.event.ActionEvent;

import javax.swing.JDialog;

public class ShowAttributesAction extends EditorAction
{

  ShowAttributesAction ()
    {
      super ("showattributesdialog");
      // Registers this action with the dialog registry under the attributes dialog's class name.
      getDialogStateDirector2().registerAction("com.zalbenix.xmleditor.dialogs.ShowAttributesDialog", this);
    } // constructor


  public void actionPerformed (ActionEvent e)
    {

      // Without a current editor nothing happens, even if the dialog is open.
      if (getCurrentEditor() == null) return;

      JDialog dialog = XMLEditor.getInstance().getDialogDirector().getAttributesDialog();
      if (dialog.isVisible())
        dialog.dispose();
      else
	XMLEditor.getInstance().getDialogDirector().refreshAttributesForCaret();

    } // actionPerformed


} // class ShowAttributesAction
