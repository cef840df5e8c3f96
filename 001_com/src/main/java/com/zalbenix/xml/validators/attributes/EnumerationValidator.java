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

  /**
   * Returns 0 on an exact match, 1 for null or empty, 2 otherwise.
   */
  public int validate(EditorDocument doc, String s, XmlEditorModel xmleditormodel,
                      AttributeDecl attributedecl) {
    // Starts as invalid, so a value that matches no entry, or any value when the list is empty,
    // reports 2.
    int i=2;
    if (s == null || s.equals("")) {
      i=1;
    }
    else {
      Enumeration enumValues = attributedecl.getEnumeration();
      while (enumValues.hasMoreElements()) {
        Object enumValue = enumValues.nextElement();
        // Exact, case-sensitive comparison; entries that are not Strings never match.
        if (s.equals(enumValue)) {
          i=0;
          break;
        }
      }


    }

    ResourcesSource resources = doc.getResources();
    if (i==1) {
      message = resources.getResourceAsString("attributeframe.emptynotallowedmessage");
    } else if (i==2) {
      message = resources.getResourceAsString("attributeframe.nonexistingenumvalue");
    } else {
      message = "";
    }
    return i;
  }

  public String getMessage() {
    return message;
  }
}
