/*
 * Checks that an IDREF value names an element registered under that id in the ElementIdRegistry
 * from getDomMapper. Returns 1 for null or empty, 2 when getElementById finds nothing and 0
 * otherwise, keeping a localized message for getMessage.
 */
package com.zalbenix.xml.validators.attributes;

import com.zalbenix.share.utils.ResourcesSource;
import com.zalbenix.text.EditorDocument;
import com.zalbenix.text.ElementIdRegistry;
import com.zalbenix.text.XmlEditorModel;
import com.zalbenix.xml.AttributeDecl;

public class IdRefValidator
        implements AttributeValidator {
  private String message;

  public IdRefValidator()
  {
  }

  public int validate(EditorDocument doc, String attributeValue, XmlEditorModel xmleditormodel,
                      AttributeDecl attributedecl) {
    int errorCode = 0;
    if (attributeValue == null || attributeValue.equals("")) {
      errorCode = 1;
    }
    else {
      ElementIdRegistry registry = doc.getDomMapper();
      // The whole value is looked up as one id; only IdRefsValidator splits a value into several
      // ids.
      if (registry.getElementById(attributeValue) == null) {
        errorCode = 2;
      }
    }

    // Set the message
    ResourcesSource resources = doc.getResources();
    if (errorCode == 1) {
      message = resources.getResourceAsString("attributeframe.emptynotallowedmessage");
    }
    else if (errorCode == 2) {
      message = resources.getResourceAsString("attributeframe.idref.nonexistingid");
    }
    else {
      message = "";
    }
    return errorCode;
  }

  public String getMessage() {
    return message;
  }
}
