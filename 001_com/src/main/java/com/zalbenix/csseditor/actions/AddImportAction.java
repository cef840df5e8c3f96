/*
 * Swing action that asks the editor for its import-rule dialog and has that dialog add an import
 * rule.
 */
package com.zalbenix.csseditor.actions;

import com.zalbenix.csseditor.CSSEditor;
import com.zalbenix.csseditor.dialogs.ImportRuleDialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class AddImportAction extends AbstractAction {
  private CSSEditor editor;

  public AddImportAction(CSSEditor editor) {
    super("addimportaction");
    this.editor = editor;
  }

  public void actionPerformed(ActionEvent e) {
    ImportRuleDialog dial = editor.getImportDialog();
    // When the editor has no import dialog, the action does nothing.
    if (dial != null) {
      dial.addImportRule();
    }
  }
}
