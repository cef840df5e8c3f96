/*
 * Maps an attribute declaration's declared type to one of eleven validator instances that are
 * created once in a static array and shared by every caller. getValidator switches on
 * getAttributeType and returns the array slot for that type. Types without a case fall back to the
 * datatype validator when the declaration is an AttributeDeclWrapper, and to the unrestricted
 * validator otherwise.
 */
package com.zalbenix.xml.validators.attributes;

import com.zalbenix.xml.AttributeDecl;
import com.zalbenix.xml.xerces2.AttributeDeclWrapper;

public class AttributeValidatorFactory
{
  /**
   * The slot order matters because getValidator refers to these positions by index; for example,
   * slot 3 is IdRefsValidator for DECLAREDTYPE_IDREFS. The instances keep their last message in a
   * field, so read getMessage right after validate on the same returned object.
   */
  static AttributeValidator[] validators = {
    new UnrestrictedValidator(),
    new IdValidator(),
    new IdRefValidator(),
    new IdRefsValidator(),
    new NmtokenValidator(),
    new NmtokensValidator(),
    new EntityValidator(),
    new EntitiesValidator(),
    new NotationValidator(),
    new EnumerationValidator(),
    new DatatypeValidator()
  };
  public AttributeValidatorFactory()
  {
  }

  public static AttributeValidator getValidator( AttributeDecl attr )
  {
    switch( attr.getAttributeType() )
    {
      case AttributeDecl.DECLAREDTYPE_ENTITY:
        return validators[6];
      case AttributeDecl.DECLAREDTYPE_ENTITIES:
        return validators[7];
      case AttributeDecl.DECLAREDTYPE_ID:
        return validators[1];
      case AttributeDecl.DECLAREDTYPE_IDREF:
        return validators[2];
      case AttributeDecl.DECLAREDTYPE_IDREFS:
        return validators[3];
      case AttributeDecl.DECLAREDTYPE_ENUMERATION:
        return validators[9];
      case AttributeDecl.DECLAREDTYPE_NMTOKEN:
        return validators[4];
      case AttributeDecl.DECLAREDTYPE_NMTOKENS:
        return validators[5];
      case AttributeDecl.DECLAREDTYPE_NOTATION:
        return validators[8];
      default:
          // DatatypeValidator casts its declaration to AttributeDeclWrapper, so it is handed out
          // only here, after the instanceof check.
          if (attr instanceof AttributeDeclWrapper) {
              return validators[10];
          }
          return validators[0];
    }
  }
}
