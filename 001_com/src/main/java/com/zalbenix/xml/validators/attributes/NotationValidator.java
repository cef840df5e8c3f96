/*
 * Accepts a value only when the document's validator reports a notation of that name through
 * hasNotation. Returns 1 for null or empty, 2 for an unknown notation and 0 otherwise, keeping a
 * localized message for getMessage.
 */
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

  public int validate(EditorDocument doc, String attributeValue, XmlEditorModel xmleditormodel,
                      AttributeDecl attributedecl) {
    int errorCode= 0;
    if (attributeValue == null || attributeValue.equals("")) {
      errorCode=1;
    } else {
      // The value is looked up as a single notation name, and doc.getValidator() is dereferenced
      // without a null check.
      if (!doc.getValidator().hasNotation(attributeValue)) {
        errorCode=2;
      }
    }
    ResourcesSource resources = doc.getResources();
    if (errorCode==1) {
      message = resources.getResourceAsString("attributeframe.emptynotallowedmessage");
    } else if (errorCode==2) {
      message = resources.getResourceAsString("attributeframe.nonexistingnotation");
    } else {
      message = "";
    }
    return errorCode;
  }

  public String getMessage() {
    return message;
  }
}
