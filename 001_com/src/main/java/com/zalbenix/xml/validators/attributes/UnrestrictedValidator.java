/*
 * Accepts every value, including null and empty, with an empty message; the factory returns it for
 * declared types that have no specific check and no schema type wrapper.
 */
package com.zalbenix.xml.validators.attributes;

import com.zalbenix.text.EditorDocument;
import com.zalbenix.text.XmlEditorModel;
import com.zalbenix.xml.AttributeDecl;

public class UnrestrictedValidator
        implements AttributeValidator {
  public UnrestrictedValidator()
  {
  }

  public int validate(EditorDocument doc, String attributeValue, XmlEditorModel xmleditormodel,
                      AttributeDecl attributedecl) {
    return 0;
  }

  public String getMessage() {
    return "";
  }
}
