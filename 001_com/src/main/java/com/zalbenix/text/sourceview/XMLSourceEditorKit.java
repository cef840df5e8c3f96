/*
 * Makes every default document an XMLSourceDocument, so panes using this kit hold one.
 */
package com.zalbenix.text.sourceview;

import javax.swing.text.Document;

/** my EditorKit for XMLSource panes */

public class XMLSourceEditorKit extends com.zalbenix.sourceview.xml.XMLSourceEditorKit {

  public Document createDefaultDocument() {
    return new XMLSourceDocument();
  }

}
