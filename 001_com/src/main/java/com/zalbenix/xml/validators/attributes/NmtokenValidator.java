/*
 * Checks a single NMTOKEN value with XMLUtils.isValidNmtoken. Returns 1 for null or empty, 2 when
 * the check fails and 0 otherwise, with messages from the nmtoken resource keys.
 */
package com.zalbenix.xml.validators.attributes;

import com.zalbenix.share.utils.ResourcesSource;
import com.zalbenix.text.EditorDocument;
import com.zalbenix.text.XmlEditorModel;
import com.zalbenix.xml.AttributeDecl;
import com.zalbenix.xml.XMLUtils;

public class NmtokenValidator
        implements AttributeValidator {

  private String message;

  public NmtokenValidator() {
  }

  public int validate(EditorDocument doc, String attributeValue, XmlEditorModel xmleditormodel,
                      AttributeDecl attributedecl) {
    int errorCode = 0;
    if (attributeValue == null || attributeValue.equals("")) {
      errorCode = 1;
    }
    else if (!XMLUtils.isValidNmtoken(attributeValue)) {
      errorCode = 2;
    }

    // Set the message
    ResourcesSource resources = doc.getResources();
    switch (errorCode) {
      case 1:
        message = resources.getResourceAsString("attributeframe.nmtoken.emptymessage");
        break;
      case 2:
        message = resources.getResourceAsString("attributeframe.nmtoken.invalidmessage");
        break;
      default:
        message = "";
    }
    return errorCode;
  }

  public String getMessage() {
    return message;
  }

}
