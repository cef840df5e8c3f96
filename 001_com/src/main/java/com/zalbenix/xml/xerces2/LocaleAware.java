/*
 * Describes an attribute declaration that holds only a numeric attribute type. The name, default
 * value, enumeration and namespace parts report null or false, and the default type is always the
 * not-fixed constant.
 */
package com.zalbenix.xml.xerces2;

import com.zalbenix.share.xml.XMLAttributeDecl;
import com.zalbenix.xml.AttributeDecl;

import java.util.Enumeration;

public
class LocaleAware implements AttributeDecl {

	int         attributeType;

	public LocaleAware(int attributeType) {
		this.attributeType = attributeType;
	}
	
	public String getName() {
		return null;
	}

	public int getAttributeType() {
		return attributeType;
	}

    /**
     * Turns the type number into text by indexing XMLAttributeDecl.names; an out-of-range value
     * such as -1 yields an empty string.
     */
    public String getTypeString() {
            String result  = "";
            int aType = getAttributeType();

            if (aType >= 0 &&
                (aType < XMLAttributeDecl.names.length)) {
                result = XMLAttributeDecl.names[aType];
            } 

            return result;
    }


	public int getDefaultValueType() {
		return DEFAULTTYPE_NOTFIXED;
	}

	public String getDefaultValue() {
		return null;
	}

    public boolean hasEnumeration() {
		return false;
	}

    public Enumeration getEnumeration() {
		return null;
	}

    public boolean isTypeID() {
		return false;
	}

	public boolean isFixed() {
		return false;
	}

	public String getNamespaceURI() {
		return null;
	}

    public String getLocalName() {
		return null;
	}

    public String getPrefix() {
		return null;
	}
}
