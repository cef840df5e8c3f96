package com.zalbenix.xml.validators.attributes;

import com.zalbenix.share.utils.ResourcesSource;
import com.zalbenix.text.EditorDocument;
import com.zalbenix.text.XmlEditorModel;
import com.zalbenix.xml.AttributeDecl;

public class NotationValidator
        implements AttributeValidator {
  private String message;

  public NotationValidator()
  {
  }

  /**
   * Returns 0 if the document's validator declares the notation, 1 for null or empty, 2 if
   * undeclared. The whole value is one notation name.
   */
  public int validate(EditorDocument doc, String s, XmlEditorModel xmleditormodel,
                      AttributeDecl attributedecl) {
    int i= 0;
    if (s == null || s.equals("")) {
      i=1;
    } else {
      if (!doc.getValidator().hasNotation(s)) {
        i=2;
      }
    }
    ResourcesSource resources = doc.getResources();
    if (i==1) {
      message = resources.getResourceAsString("attributeframe.emptynotallowedmessage");
    } else if (i==2) {
      message = resources.getResourceAsString("attributeframe.nonexistingnotation");
    } else {
      message = "";
    }
    return i;
  }

  public String getMessage() {
    return message;
  }
}
