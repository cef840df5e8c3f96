/*
 * Toggles the character map dialog, hiding it if visible and showing it otherwise.
 */
package com.zalbenix.xmleditor.model.actions;

import java.awt.event.ActionEvent;

import javax.swing.JDialog;

public class ShowCharMapAction extends EditorAction {

  ShowCharMapAction ()
    {
      super ("showcharmap");
      getDialogStateDirector2().registerAction("com.zalbenix.xmleditor.dialogs.CharacterMapDialog", this);

    } // constructor


  public void actionPerformed (ActionEvent e)
    {

      // Unlike most actions here there is no editor check, so it works with no pane open.
      JDialog dialog = getDialogDirector2().getCharacterMapDialog();

      if (dialog.isVisible())
        dialog.dispose();
      else
        dialog.show();

    } // actionPerformed

} // class ShowCharMapAction
