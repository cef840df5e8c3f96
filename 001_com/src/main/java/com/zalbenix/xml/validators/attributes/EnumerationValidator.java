/*
 * Accepts a value only if it equals one of the declaration's enumerated values. Returns 1 for null
 * or empty, 2 for no match and 0 for a match, keeping a localized message for getMessage.
 */
package com.zalbenix.xml.validators.attributes;

import com.zalbenix.share.utils.ResourcesSource;
import com.zalbenix.text.EditorDocument;
import com.zalbenix.text.XmlEditorModel;
import com.zalbenix.xml.AttributeDecl;

import java.util.Enumeration;

public class EnumerationValidator
        implements AttributeValidator {
  private String message;

  public EnumerationValidator()
  {
  }

  public int validate(EditorDocument doc, String attributeValue, XmlEditorModel xmleditormodel,
                      AttributeDecl attributedecl) {
    // Starts at 2 so that running out of enumerated values without a match reports an invalid
    // value.
    int errorCode=2;
    if (attributeValue == null || attributeValue.equals("")) {
      errorCode=1;
    }
    else {
      // Expects a non-null Enumeration, since hasMoreElements is called on it directly.
      Enumeration enumValues = attributedecl.getEnumeration();
      while (enumValues.hasMoreElements()) {
        Object enumValue = enumValues.nextElement();
        // String.equals is exact and case sensitive, and it matches only String elements: with the
        // values left and right, "Left" returns 2.
        if (attributeValue.equals(enumValue)) {
          errorCode=0;
          break;
        }
      }


    }

    ResourcesSource resources = doc.getResources();
    if (errorCode==1) {
      message = resources.getResourceAsString("attributeframe.emptynotallowedmessage");
    } else if (errorCode==2) {
      message = resources.getResourceAsString("attributeframe.nonexistingenumvalue");
    } else {
      message = "";
    }
    return errorCode;
  }

  public String getMessage() {
    return message;
  }
}
