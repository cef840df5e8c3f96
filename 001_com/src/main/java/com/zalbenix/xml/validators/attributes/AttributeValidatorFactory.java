package com.zalbenix.xml.validators.attributes;

import com.zalbenix.xml.AttributeDecl;
import com.zalbenix.xml.xerces2.AttributeDeclWrapper;

public class AttributeValidatorFactory
{
  /**
   * One shared instance per type, so read getMessage right after validate. The switch below relies
   * on this index order.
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
    // Maps type codes to array indexes, for example 6 (enumeration) to index 9.
    switch( attr.getAttributeType() )
    {
      case 1: // ENTITY
        return validators[6];
      case 2: // ENTITIES
        return validators[7];
      case 3: // ID
        return validators[1];
      case 4: // IDREF
        return validators[2];
      case 5: // IDREFS
        return validators[3];
      case 6: // enumeration
        return validators[9];
      case 7: // NMTOKEN
        return validators[4];
      case 8: // NMTOKENS
        return validators[5];
      case 9: // NOTATION
        return validators[8];
      // Other codes use schema datatype checking when the declaration wraps a schema type,
      // otherwise accept anything.
      default:
          if (attr instanceof AttributeDeclWrapper) {
              return validators[10];
          }
          return validators[0];
    }
  }
}
