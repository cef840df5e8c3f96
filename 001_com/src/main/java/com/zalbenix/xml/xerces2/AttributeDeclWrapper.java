/*
 * Adapts a Xerces schema attribute declaration, plus an optional attribute use, to the editor's
 * AttributeDecl interface. The constructor caches the declaration's simple type, and every type
 * query (getAttributeType, hasEnumeration, getEnumeration, isTypeID) reads that cached type. The
 * default and fixed queries ask the attribute use first and fall back to the declaration when
 * there is no use or the use carries no value constraint. getDumpString and getTypeString both
 * derive their text from getAttributeType.
 */
package com.zalbenix.xml.xerces2;

import com.zalbenix.share.xml.XMLAttributeDecl;
import com.zalbenix.xml.AttributeDecl;

import java.util.Enumeration;

import org.apache.xerces.impl.dv.xs.XSSimpleTypeAccess;
import org.apache.xerces.impl.dv.xs.XSSimpleTypeDecl;
import org.apache.xerces.impl.xs.SchemaSymbols;
import org.apache.xerces.impl.xs.XSAttributeDecl;
import org.apache.xerces.impl.xs.XSAttributeUseImpl;
import org.apache.xerces.impl.xs.psvi.XSConstants;

/**
 * Xerces wrapper.
 */
public class AttributeDeclWrapper implements AttributeDecl {

	private XSAttributeDecl    attributeDecl;
	/**
	 * May be null; every method that reads it checks for null first and then relies on the
	 * declaration alone.
	 */
	private XSAttributeUseImpl attributeUse;
	private XSSimpleTypeDecl   typeDecl;
	
	public AttributeDeclWrapper( XSAttributeDecl attributeDecl, XSAttributeUseImpl attributeUse) {
		this.attributeDecl = attributeDecl;
		// The cast assumes the attribute's type definition is an XSSimpleTypeDecl; any other type
		// definition makes the constructor throw ClassCastException.
		typeDecl = (XSSimpleTypeDecl) attributeDecl.getTypeDefinition();
		this.attributeUse = attributeUse;
	}
	
	XSAttributeDecl getAttributeDecl() {
		return attributeDecl;
	}
	
	public XSSimpleTypeDecl getTypeDecl() {
	    return typeDecl;
	}
	
	/**
	 * Get the attribute's name.
	 */
	public String getName() {
		return attributeDecl.getName();
	}
	
	/**
	 * Get the attribute's local name.
	 */
	public String getLocalName() {
		return attributeDecl.getName();
	}

	/**
	 * Get the attribute's namespace URI.
	 */
	public String getNamespaceURI() {
		return attributeDecl.getNamespace();
	}

	/**
	 * Get the attribute's prefix.
	 */
	public String getPrefix() {
		// Always null: the wrapper keeps the namespace URI but no prefix.
		return null;
	}
	
	/**
	 * Builds a one-line debug description such as "Xerces2SchemaAttributeDecl, name=id, type=ID"
	 * from getName and getAttributeType.
	 */
	public String getDumpString() {
		StringBuffer buffer = new StringBuffer();

		buffer.append( "Xerces2SchemaAttributeDecl");
		buffer.append( ", name="+getName());
		
		buffer.append( ", type=");
		String sType = null;
		// DECLAREDTYPE_UNKNOWN, and any code not listed here, falls to the default and prints
		// "UNKNOWN".
		switch (getAttributeType()) {
			case DECLAREDTYPE_CDATA: {
				sType = "CDATA";
				break;
			}
			case DECLAREDTYPE_ENTITY: { 
				sType = "ENTITY";
				break;
			}
			case DECLAREDTYPE_ENTITIES: {
				sType = "ENTITIES";
				break;
			}
			case DECLAREDTYPE_ID: {
				sType = "ID";
				break;
			}
			case DECLAREDTYPE_IDREF: {
				sType = "IDREF";
				break;
			}
			case DECLAREDTYPE_IDREFS: {
				sType = "IDREFS";
				break;
			}
			case DECLAREDTYPE_ENUMERATION: {
				sType = "ENUMERATION";
				break;
			}
			case DECLAREDTYPE_NMTOKEN: {
				sType = "NMTOKEN";
				break;
			}
			case DECLAREDTYPE_NMTOKENS: {
				sType = "NMTOKENS";
				break;
			}
			case DECLAREDTYPE_NOTATION: {
				sType = "NOTATION";
				break;
			}
			case DECLAREDTYPE_BOOLEAN: {
			    sType = "BOOLEAN";
			    break;
			}
			default: {
				sType = "UNKNOWN";
				break;
			}
		}
		
		buffer.append( sType);
		return buffer.toString();
	}

	/**
	 * Get the attribute's type.
	 */
	public int getAttributeType() {
		// The enumeration check comes first, so a type with enumeration facets reports ENUMERATION
		// even when its base would map to NMTOKEN or CDATA.
		if (hasEnumeration()) {
			// ENUMERATION
			return DECLAREDTYPE_ENUMERATION;
		}
		// A list type has a non-null item type, and the primitive kind is then taken from the item
		// type; a list of IDREF items becomes IDREFS instead of IDREF.
		boolean isList = typeDecl.getItemType() != null;
		int type = XSSimpleTypeAccess.getRealPrimitiveKind(isList ? (XSSimpleTypeDecl) typeDecl.getItemType() : typeDecl);
		// Map the schema primitive kind to the attribute type codes used by getDumpString()
		switch (type) {
			case 1: {
				return DECLAREDTYPE_CDATA;
			}
			case 2: {
		        return DECLAREDTYPE_BOOLEAN;
		    }
			case 19: {
				return DECLAREDTYPE_NOTATION;
			}
			case 20: {
				return DECLAREDTYPE_ID;
			}
			case 21: {
				return isList ? DECLAREDTYPE_IDREFS : DECLAREDTYPE_IDREF;
			}
			case 22: {
				return isList ? DECLAREDTYPE_ENTITIES : DECLAREDTYPE_ENTITY;
			}
			case 26: {
				return isList ? DECLAREDTYPE_NMTOKENS : DECLAREDTYPE_NMTOKEN;
			}
			default: {
				return DECLAREDTYPE_UNKNOWN;
			}
		}
	}

	public String getTypeString() {
        int type = getAttributeType();
        // The range check keeps the array lookup in bounds; a negative or too-large code yields ""
        // instead of an exception.
        if (type >= 0 && type < XMLAttributeDecl.names.length) {
            return XMLAttributeDecl.names[type];
        }
        return "";
	}
	
	/**
	 * Get the attribute's default value type, from the attribute use
	 * and, failing that, from the value constraint.
	 */
	public int getDefaultValueType() {
	    // Only required and prohibited are taken from the use itself; an optional use falls
	    // through to the value-constraint lookup below.
	    if (attributeUse != null) {
		    switch (attributeUse.fUse) {
		        case SchemaSymbols.USE_REQUIRED: 
		            return DEFAULTTYPE_REQUIRED;
		        case SchemaSymbols.USE_PROHIBITED:
		            return DEFAULTTYPE_PROHIBITED;
		        default:
		            break;
		    }
	    }
	    short constraintType = XSConstants.VC_NONE;
	    if (attributeUse != null) {
	        constraintType = attributeUse.getConstraintType();
	    }
	    // The use's constraint wins whenever it is not VC_NONE. For example, a use fixed to "a"
	    // over a declaration defaulting to "b" gives DEFAULTTYPE_FIXED.
	    if (constraintType == XSConstants.VC_NONE) {
	        constraintType = attributeDecl.getConstraintType();
	    }
    	switch (constraintType) {
	        // Having no constraint and having a plain default both count as not fixed.
	        case XSConstants.VC_NONE: {
    		    return DEFAULTTYPE_NOTFIXED;
    		}
	        case XSConstants.VC_DEFAULT: {
    		    return DEFAULTTYPE_NOTFIXED;
    		}
	        case XSConstants.VC_FIXED: {
    		    return DEFAULTTYPE_FIXED;
    		}
    		default: {
			    return 10;
    		}
    	}
	}
	
	/**
	 * Get the attribute's default value.
	 */
	public String getDefaultValue() {
        // The use's value is preferred; null from the use falls back to the declaration, and the
        // result is null when neither has one.
        String defValue = null;
        if (attributeUse != null) {
            defValue = attributeUse.getConstraintValue();
        }
        if (defValue == null) {
            defValue = attributeDecl.getConstraintValue();
        }
        return defValue;
	}
	
	public boolean hasEnumeration() {
		// A null lexical enumeration means the type has no enumeration facets.
		return typeDecl.getLexicalEnumeration() != null;
	}
	
	public Enumeration getEnumeration() {
		// The returned Enumeration reads the type's StringList lazily by index.
		return GrammarLoader.toEnumeration( typeDecl.getLexicalEnumeration());
	}

	public boolean isTypeID() {
		return typeDecl.isIDType();
	}

	/**
	 * Is attribute fixed?
	 */
	public boolean isFixed() {
        // Uses the same use-then-declaration lookup as getDefaultValueType but ignores required
        // and prohibited, so a required attribute with a fixed value is fixed here while
        // getDefaultValueType reports REQUIRED.
        short constraintType = XSConstants.VC_NONE;
        if (attributeUse != null) {
            constraintType = attributeUse.getConstraintType();
        }
        if (constraintType == XSConstants.VC_NONE) {
            constraintType = attributeDecl.getConstraintType();
        }
        return constraintType == XSConstants.VC_FIXED;
	}
}
