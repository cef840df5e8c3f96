/*
 * Checks a value for an ID attribute in two stages. First it must be an XML name according to
 * XMLUtils.isXMLName. Then it must be either free in the document's ElementIdRegistry or already
 * registered to this same element. Returns 0, 1 for null or empty, 2 for a bad name or 3 for an id
 * owned elsewhere, each with its own resource message.
 */
package com.zalbenix.xml.validators.attributes;

import com.zalbenix.share.utils.ResourcesSource;
import com.zalbenix.text.EditorDocument;
import com.zalbenix.text.ElementIdRegistry;
import com.zalbenix.text.XmlEditorModel;
import com.zalbenix.xml.AttributeDecl;
import com.zalbenix.xml.XMLUtils;

public class IdValidator
        implements AttributeValidator {
  private String message;

  public IdValidator()
  {
  }

  public int validate(EditorDocument doc, String attributeValue, XmlEditorModel xmleditormodel,
                      AttributeDecl attributedecl) {
    int errorCode = 0;
    if (attributeValue == null || attributeValue.equals("")) {
      // Attribute was not typed in
      errorCode = 1;
    }
    else {
      ElementIdRegistry registry = doc.getDomMapper();
      // The name check runs first, so a malformed value reports 2 even if it is also in use.
      if (!XMLUtils.isXMLName(attributeValue)) {
        // error code 2: not a valid XML-name
        errorCode = 2;
      }
      else if (registry.isIdAvailable(attributeValue) || registry.getElementById(attributeValue) == xmleditormodel) {
        // The id is free or already belongs to this element
        errorCode = 0;
      }
      else {
        // error code: 3: id is not available
        errorCode = 3;
      }
    }

    // Set the message
    ResourcesSource resources = doc.getResources();
    switch (errorCode) {
      case 1:
        message = resources.getResourceAsString("attributeframe.id.noemptymessage");
        break;
      case 2:
        message = resources.getResourceAsString("attributeframe.id.notvalidmessage");
        break;
      case 3:
        message = resources.getResourceAsString("attributeframe.id.inusemessage");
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
