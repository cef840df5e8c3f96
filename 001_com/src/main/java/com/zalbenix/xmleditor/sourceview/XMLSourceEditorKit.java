/*
 * Supplies this package's SourceContext styles and XMLSourceDocument as the kit's defaults, and
 * points the shared editor actions at any TextEditorComponent target.
 */
package com.zalbenix.xmleditor.sourceview;

import com.zalbenix.sourceview.SourceStyles;
import com.zalbenix.xmleditor.model.TextEditorComponent;
import com.zalbenix.xmleditor.model.actions.EditorKitActions;

import javax.swing.text.Document;

public class XMLSourceEditorKit extends com.zalbenix.text.sourceview.XMLSourceEditorKit {

  public SourceStyles createSourceContext() {
    return new SourceContext();
  }

  public Document createDefaultDocument() {
    return new XMLSourceDocument();
  }

  /**
   * The superclass handles every target first, and only TextEditorComponent targets also become
   * the editor for the shared actions.
   */
  public void setTargets(Object _target) {
    super.setTargets(_target);
    if (_target instanceof TextEditorComponent) {
      TextEditorComponent editor = (TextEditorComponent) _target;
      EditorKitActions.getInstance().setEditor(editor);
    }
  }

}
