/*
 * Checks a list of name tokens: each whitespace-separated token must pass XMLUtils.isValidNmtoken.
 * Returns 1 for null or empty, 2 at the first bad token and 0 otherwise, appending the bad token
 * to the message.
 */
package com.zalbenix.xml.validators.attributes;

import com.zalbenix.share.utils.ResourcesSource;
import com.zalbenix.text.EditorDocument;
import com.zalbenix.text.XmlEditorModel;
import com.zalbenix.xml.AttributeDecl;
import com.zalbenix.xml.XMLUtils;

import java.util.StringTokenizer;

public class NmtokensValidator
        implements AttributeValidator {

  /**
   * The token that failed most recently, appended to the code 2 message.
   */
  protected String token;
  private String message;

  public NmtokensValidator() {
  }

  public int validate(EditorDocument doc, String attributeValue, XmlEditorModel xmleditormodel,
                      AttributeDecl attributedecl) {
    int errorCode = 0;
    if (attributeValue == null || attributeValue.equals("")) {
      errorCode = 1;
    }
    else {
      // Splits on whitespace, so a value of only blanks yields no tokens and returns 0.
      StringTokenizer tokens = new StringTokenizer(attributeValue);
      while (tokens.hasMoreTokens()) {
        String current = tokens.nextToken();
        if (!XMLUtils.isValidNmtoken(current)) {
          token = current;
          errorCode = 2;
          // Stops at the first bad token; for "ok x!y z" with x!y rejected, the message ends with
          // " [x!y]" and z is never checked.
          break;
        }
      }
    }
    ResourcesSource resources = doc.getResources();
    switch (errorCode) {
      case 1:
        message = resources.getResourceAsString("attributeframe.nmtoken.emptymessage");
        break;
      case 2:
        message = resources.getResourceAsString("attributeframe.nmtoken.invalidmessage") + " [" + token + "]";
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
