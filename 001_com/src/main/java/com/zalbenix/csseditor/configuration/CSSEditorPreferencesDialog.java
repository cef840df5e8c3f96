/*
 * Preferences dialog for the CSS editor, parented on the editor's frame. Its commit runs the base
 * dialog's commit first and then has the editor save its properties, so each commit ends with a
 * save.
 */
package com.zalbenix.csseditor.configuration;

import com.zalbenix.configuration.PreferencesDialog;
import com.zalbenix.csseditor.CSSEditor;
import com.zalbenix.share.utils.ResourcesSource;

import javax.help.HelpBroker;

public class CSSEditorPreferencesDialog extends PreferencesDialog {

  public CSSEditorPreferencesDialog(CSSEditor editor, 
                               String dialogTitle, 
                               boolean resizable,
                               ResourcesSource messages, 
                               HelpBroker hb) {
    super(editor.getFrame(), dialogTitle, resizable, messages, hb);
    this.editor = editor;
  }

  protected void commit() {
    super.commit();
    editor.saveProperties();
  }
  
  CSSEditor editor;
}
