/*
 * Adapts a Xerces DTD attribute declaration to the editor's AttributeDecl interface by loading its
 * values into this XMLAttributeDecl subclass. The name getters read parts of the inherited name
 * QName. The type, default and enumeration getters translate the inherited simpleType codes into
 * AttributeDecl constants. getTypeString and getDumpString build on getAttributeType and
 * getDefaultValueType.
 */
package com.zalbenix.xml.xerces2;

import com.zalbenix.xml.AttributeDecl;

import java.util.Enumeration;
import java.util.Vector;

import org.apache.xerces.impl.dtd.XMLAttributeDecl;
import org.apache.xerces.impl.dtd.XMLSimpleType;

public class AttributeDeclAdapter extends XMLAttributeDecl implements AttributeDecl {

  public AttributeDeclAdapter(XMLAttributeDecl decl) {
    // Reads the fields of decl directly, so decl must not be null; its name, simple type and
    // optional flag are handed to the inherited setValues.
    this.setValues(decl.name,decl.simpleType,decl.optional);
  }
  
  public AttributeDeclAdapter() {
  }
  
  public String getName() {
    return this.name.rawname;
  }

  public String getLocalName() {
    return name.localpart;
  }

  public String getNamespaceURI() {
    return name.uri;
  }

  public String getPrefix() {
    return name.prefix;
  }

  public String toString() {
    return getDumpString();
  }

  public String getDumpString() {
    StringBuffer sb = new StringBuffer();
    sb.append("Xerces2AttributeDecl");
    sb.append(", name="+getName());
    sb.append(", type="+getTypeString());
    sb.append(", defaultType=");
    // A default type outside the listed cases appends nothing, leaving the string ending in
    // "defaultType=".
    switch (getDefaultValueType()) {
    case DEFAULTTYPE_FIXED: sb.append("FIXED"); break;
    case DEFAULTTYPE_NOTFIXED: sb.append("NOTFIXED"); break;
    case DEFAULTTYPE_IMPLIED: sb.append("IMPLIED"); break;
    case DEFAULTTYPE_REQUIRED: sb.append("REQUIRED"); break;
    case 10: sb.append("UNKNOWN");
    }
    return sb.toString();
  }

  /**
   * Maps the xerces simple type to the attribute type index used in
   * com.zalbenix.share.xml.XMLAttributeDecl.names.
   */
  public int getAttributeType() {
    // The list flag chooses between singular and plural forms: TYPE_IDREF with list true gives
    // DECLAREDTYPE_IDREFS, with list false DECLAREDTYPE_IDREF. Any unlisted Xerces type maps to
    // DECLAREDTYPE_UNKNOWN.
    switch(simpleType.type) {
    case XMLSimpleType.TYPE_CDATA:
      return DECLAREDTYPE_CDATA;
    case XMLSimpleType.TYPE_ENTITY:
      if (simpleType.list) {
	return DECLAREDTYPE_ENTITIES;
      } else {
	return DECLAREDTYPE_ENTITY;
      }
    case XMLSimpleType.TYPE_ENUMERATION:
      return DECLAREDTYPE_ENUMERATION;
    case XMLSimpleType.TYPE_ID:
      return DECLAREDTYPE_ID;
    case XMLSimpleType.TYPE_IDREF:
      if (simpleType.list) {
	return DECLAREDTYPE_IDREFS;
      } else {
	return DECLAREDTYPE_IDREF;
      }
    case XMLSimpleType.TYPE_NMTOKEN:
      if (simpleType.list) {
	return DECLAREDTYPE_NMTOKENS;
      } else {
	return DECLAREDTYPE_NMTOKEN;
      }
    case XMLSimpleType.TYPE_NOTATION:
      return DECLAREDTYPE_NOTATION;
    default:
      return DECLAREDTYPE_UNKNOWN;
    }
  }

  public String getTypeString() {
    int type = getAttributeType();
    // Guards the array lookup so that a type index outside the bounds of names yields an empty
    // string instead of an index exception.
    if (type<0 || type>= com.zalbenix.share.xml.XMLAttributeDecl.names.length) {
      return "";
    } else {
      return com.zalbenix.share.xml.XMLAttributeDecl.names[type];
    }
  }
	
  /**
   * Returns 14 for required, 11 for fixed, 13 for implied and 12 otherwise.
   */
  public int getDefaultValueType() {
    switch (simpleType.defaultType) {
    case XMLSimpleType.DEFAULT_TYPE_REQUIRED:
      return DEFAULTTYPE_REQUIRED;
    case XMLSimpleType.DEFAULT_TYPE_FIXED:
      return DEFAULTTYPE_FIXED;
    case XMLSimpleType.DEFAULT_TYPE_DEFAULT:
      return DEFAULTTYPE_NOTFIXED;
    case XMLSimpleType.DEFAULT_TYPE_IMPLIED:
      return DEFAULTTYPE_IMPLIED;
    }
    // A Xerces default type not matched above falls back to NOTFIXED, the same result as
    // DEFAULT_TYPE_DEFAULT.
    return DEFAULTTYPE_NOTFIXED;
  }

  public String getDefaultValue() {
    return simpleType.defaultValue;
  }

  public boolean hasEnumeration() {
    // Only NOTATION and ENUMERATION types can report values, and only when the enumeration array
    // is present.
    if (simpleType.type==XMLSimpleType.TYPE_NOTATION || 
	simpleType.type==XMLSimpleType.TYPE_ENUMERATION) {
      if (simpleType.enumeration!=null) {
	return true;
      }
    }
    return false;
  }

  public Enumeration getEnumeration() {
    // A fresh Vector is built on each call, so the enumeration is empty for other types or a null
    // array.
    Vector vect = new Vector();
    if (simpleType.type==XMLSimpleType.TYPE_NOTATION || 
	simpleType.type==XMLSimpleType.TYPE_ENUMERATION) {
      if (simpleType.enumeration!=null) {
	String[] tmp = 
	  simpleType.enumeration;
	for (int i=0;i< tmp.length;i++) {
	  vect.addElement(tmp[i]);
	}
      }
    }
    return vect.elements();
  }

  public boolean isTypeID() {
    return simpleType.type==XMLSimpleType.TYPE_ID;
  }

  public boolean isFixed() {
    return simpleType.defaultType==XMLSimpleType.DEFAULT_TYPE_FIXED;
  }

}
