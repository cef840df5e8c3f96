/*
 * Extends the base XML source document with a read-only switch that quietly drops edits. It
 * chooses a CSS model by comparing the document's stylesheet processing instruction with the
 * stored stylesheet. Adapter methods map the editor-settings and language calls onto the
 * superclass's text and stylesheet. Parser messages go to a registered action only when the
 * document has declarations.
 */
package com.zalbenix.xmleditor.sourceview;

import com.zalbenix.text.EditorSettings;
import com.zalbenix.text.css.StyleResolver;
import com.zalbenix.xml.entityresolvers.EntityBroker;
import com.zalbenix.xmleditor.actions.ActionRegistry;
import com.zalbenix.xmleditor.actions.ParserMessagesAction;

public class XMLSourceDocument extends com.zalbenix.text.sourceview.XMLSourceDocument {

  public void reportErrors() {
    // The parser information in xmlInfo is handed to the action registered under the
    // "showparsermessages" key.
    if (hasDeclarations()) {
      ((ParserMessagesAction) ActionRegistry.getAction("showparsermessages"))
          .showParserLog(xmlInfo);
    }
  }

  /**
   * Creates a CSS model when the document's stylesheet PI matches the
   * current stylesheet; returns null otherwise or on any error.
   */
  public StyleResolver createCssModel() {
    try {
      if (chooser == null)
        return null;
      String styleSheetUrl = getStylesheetPI();
      // For example, a PI and stylesheet that are both null, or both "a.css", give a resolver,
      // while PI "a.css" with stylesheet null or "b.css" gives null.
      if (styleSheetUrl == null && stylesheet == null) {
        return new StyleResolver(chooser, getText2().getEntityResolver());
      }
      if (styleSheetUrl == null && stylesheet != null) {
        return null;
      }
      if (styleSheetUrl != null && stylesheet == null) {
        return null;
      }
      // Both values are non-null here, because the three checks above cover every combination that
      // has a null.
      if (!styleSheetUrl.equals(stylesheet)) {
        return null;
      }
      return new StyleResolver(chooser, getText2().getEntityResolver());
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * When true, insertString and remove return without changing the text and without throwing.
   */
  protected boolean readOnly;

  public void setReadOnly(boolean readOnly) {
    this.readOnly = readOnly;
  }

  public void insertString(int offs, String str, javax.swing.text.AttributeSet a)
      throws javax.swing.text.BadLocationException {
    if (!readOnly) super.insertString(offs, str, a);
  }

  public void remove(int offs, int len) throws javax.swing.text.BadLocationException {
    if (!readOnly) super.remove(offs, len);
  }

  /** The view settings, kept as the superclass's text. */
  public EditorSettings getEditorSettings() {
    return getText2();
  }

  public EditorSettings getViewState() {
    return getText2();
  }

  public void setEditorSettings(EditorSettings settings) {
    setText(settings);
  }

  public void setEntityResolver(EntityBroker broker) {
    installResolver(broker);
  }

  /** The xml-stylesheet PI, as EditorDocument.getLanguage gives it. */
  public void setLanguage(String pi) {
    setStylesheet(pi);
  }

}
