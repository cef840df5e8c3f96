package com.zalbenix.xmleditor.sourceview;

import com.zalbenix.text.css.StyleResolver;
import com.zalbenix.xmleditor.actions.ActionRegistry;
import com.zalbenix.xmleditor.actions.ParserMessagesAction;

public class XMLSourceDocument extends com.zalbenix.text.sourceview.XMLSourceDocument {

  public void showParserMessages() {
    // The parser log is shown only when hasDeclarations is true.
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
      if (styleSheetUrl == null && stylesheet == null) {
        return new StyleResolver(chooser, getText2().getResolver());
      }
      if (styleSheetUrl == null && stylesheet != null) {
        return null;
      }
      if (styleSheetUrl != null && stylesheet == null) {
        return null;
      }
      // Both values are non-null here, and the match is exact string equality.
      if (!styleSheetUrl.equals(stylesheet)) {
        return null;
      }
      return new StyleResolver(chooser, getText2().getResolver());
    } catch (Exception e) {
      return null;
    }
  }

}
