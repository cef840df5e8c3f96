/*
 * Toggles the selection info dialog, hiding it or showing info for the current editor's current
 * element.
 */
package com.zalbenix.xmleditor.model.actions;

import com.zalbenix.xmleditor.XMLEditor;
import com.zalbenix.xmleditor.model.TextEditorComponent;

import java.awt.event.ActionEvent;

import javax.swing.JDialog;

public class ShowInfoDialogAction extends EditorAction
{

  ShowInfoDialogAction ()
    {
      super ("showinfodialog");
      getDialogStateDirector2().registerAction("com.zalbenix.xmleditor.dialogs.SelectionInfoDialog", this);
    } // constructor


  public void actionPerformed (ActionEvent e)
    {

      TextEditorComponent target = getCurrentEditor();
      // Without a current editor nothing happens, even if the dialog is open.
      if (target == null) return;

      JDialog dialog = XMLEditor.getInstance().getDialogDirector().getSelectionInfoDialog();

      // A visible dialog is disposed; a hidden one is filled from the current element and shown by
      // the dialog manager.
      if (dialog.isVisible())
        dialog.dispose();
      else
        getDialogDirector2().showSelectionInfo(target.getCurrentElement());

    } // actionPerformed


} // class ShowInfoDialogAction
