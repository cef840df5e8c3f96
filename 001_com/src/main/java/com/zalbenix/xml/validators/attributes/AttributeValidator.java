package com.zalbenix.xml.validators.attributes;

import com.zalbenix.text.EditorDocument;
import com.zalbenix.text.XmlEditorModel;
import com.zalbenix.xml.AttributeDecl;

/**
 * Interface for attribute (value) validation
 */
public interface AttributeValidator
{
  /**
   * Validates an attribute
   * @return int validation status:
   * <LI>0: no error
   * <LI>1: no value was given
   * <LI>2: invalid
   * <LI>3: ID already in use
   * <LI>-1: datatype validation failed
   */
  public int validate( EditorDocument doc,
                       String attributeValue,
                       XmlEditorModel element,
                       AttributeDecl attributedecl );

  /**
   * A message describing the result of the validation
   */
  public String getMessage();
}
