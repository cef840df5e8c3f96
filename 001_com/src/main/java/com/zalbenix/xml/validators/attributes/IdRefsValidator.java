/*
 * Checks a list of id references: each whitespace-separated token must map to an element through
 * the ElementIdRegistry from getDomMapper. Returns 1 for null or empty, 2 at the first unknown id
 * and 0 otherwise, appending the failing id to the message.
 */
package com.zalbenix.xml.validators.attributes;

import com.zalbenix.share.utils.ResourcesSource;
import com.zalbenix.text.EditorDocument;
import com.zalbenix.text.ElementIdRegistry;
import com.zalbenix.text.XmlEditorModel;
import com.zalbenix.xml.AttributeDecl;

import java.util.StringTokenizer;

public class IdRefsValidator
        implements AttributeValidator {

  /**
   * The id that most recently failed lookup; used only in the code 2 message.
   */
  protected String idName;
  private String message;

  public IdRefsValidator() {
  }

  public int validate(EditorDocument doc, String attributeValue, XmlEditorModel xmleditormodel,
                      AttributeDecl attributedecl) {
    int errorCode = 0;
    if (attributeValue == null || attributeValue.equals("")) {
      errorCode = 1;
    }
    else {
      ElementIdRegistry registry = doc.getDomMapper();
      // Splits on whitespace; a value of only blanks produces no tokens and returns 0.
      StringTokenizer tokens = new StringTokenizer(attributeValue);
      while (tokens.hasMoreTokens()) {
        String current = tokens.nextToken();
        if (registry.getElementById(current) == null) {
          idName = current;
          errorCode = 2;
          // Stops at the first missing id; for "a b c" with b unknown, the message ends with "
          // [b]" and c is never checked.
          break;
        }
      }
    }
    ResourcesSource resources = doc.getResources();
    if (errorCode == 1) {
      message = resources.getResourceAsString("attributeframe.emptynotallowedmessage");
    }
    else if (errorCode == 2) {
      message = resources.getResourceAsString("attributeframe.idref.nonexistingid") + " [" + idName + "]";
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
