/*
 * Base class for the editor's actions. Its helpers fetch the current pane and the dialog managers
 * from the XMLEditor singleton, so each action looks up its target when it runs rather than
 * keeping one.
 */
package com.zalbenix.xmleditor.model.actions;

import com.zalbenix.xmleditor.XMLEditor;
import com.zalbenix.xmleditor.dialogs.DialogRegistry;
import com.zalbenix.xmleditor.dialogs.DialogManager;
import com.zalbenix.xmleditor.model.TextEditorComponent;
import com.zalbenix.xmleditor.model.XMLEditorPane;

import javax.swing.text.TextAction;

/**
 * Base class for the editor's text actions.
 */
public abstract class EditorAction
			  extends TextAction {

  public EditorAction(String name)
    {
      super(name);
    }


  /**
   * May be null when no pane is editing; the actions here return early in that case.
   */
  public TextEditorComponent getCurrentEditor ()
    {
      return XMLEditor.getInstance().getCurrentEditingPane();
    }


  /**
   * Null unless the current pane is a structured XMLEditorPane.
   */
  public XMLEditorPane getCurrentStructuredEditor()
    {
      // instanceof is false for null, so a missing pane also yields null.
      if (XMLEditor.getInstance().getCurrentEditingPane() instanceof XMLEditorPane) {
        return (XMLEditorPane) XMLEditor.getInstance().getCurrentEditingPane();
      }
      return null;
    }


  public DialogManager getDialogDirector2()
  {
     return XMLEditor.getInstance().getDialogDirector();
  }


  /**
   * Several actions use this registry in their constructors to register themselves under a dialog
   * class name.
   */
  public DialogRegistry getDialogStateDirector2()
  {
     return XMLEditor.getInstance().getDialogStateDirector();
  }



}
