/*
 * Toggles the insert element dialog: it disposes the dialog if visible, otherwise opens the
 * chooser for the current editor's editable element.
 */
package com.zalbenix.xmleditor.model.actions;

import com.zalbenix.text.XmlElement;
import com.zalbenix.xmleditor.dialogs.InsertElementDialog;
import com.zalbenix.xmleditor.dialogs.DialogManager;
import com.zalbenix.xmleditor.model.TextEditorComponent;

import java.awt.event.ActionEvent;

/**
 * An action that will toggle the visibility of the insert
 * element dialog window.
 *
 */
public class ToggleInsertDialogAction extends EditorAction
{
  
  public ToggleInsertDialogAction()
  {
    super ("toggleinsertdiag");
    // Registered under the chooser dialog's class name, although it toggles the insert element
    // dialog.
    getDialogStateDirector2().registerAction("com.zalbenix.xmleditor.dialogs.ChooseElementDialog", this);
  } // constructor
  
  
  public void actionPerformed (ActionEvent e)
  {

    DialogManager dirr = getDialogDirector2();
    InsertElementDialog dialog = dirr.getInsertElementDialog();
    // Visibility is checked before the editor, so the dialog can be closed with no editor open.
    if (dialog.isVisible())
      dialog.dispose();
    else {
      TextEditorComponent currentEditor = getCurrentEditor();
      if (currentEditor != null) {
	XmlElement n = currentEditor.getEditableElement();
	dirr.showChooseElementDialog(n);
      } else {
	// With no editor the chooser is still opened, with a null context element.
	dirr.showChooseElementDialog(null);
      }
    }
    
  } // actionPerformed
  
  
} // class ToggleInsertDialogAction
