/*
 * Attribute that serves as its own declaration, built from an optional namespace string and a
 * name. It always reports a CDATA, implied, non-fixed type with no default value or enumeration,
 * and its qualified name joins the namespace string and the name with a colon.
 */
package com.zalbenix.xml;

import com.zalbenix.utils.Enumerations;

import java.util.Enumeration;

public class NamespacedAttribute extends com.zalbenix.xml.Attribute implements AttributeDecl
{
    protected String ns;
    protected String name;

    /**
     * Used only by clone, which copies every field afterwards.
     */
    private NamespacedAttribute()
    {
    }

    public NamespacedAttribute(String ns, String name, String value, boolean specified)
    {
        this.ns = ns;
        this.name = name;
        this.value = value;
        this.specified = specified;
    }

    public NamespacedAttribute(String name, String value, boolean specified)
    {
        this(null, name, value, specified);
    }

    public String getNamespace()
    {
        return ns;
    }

    public String getName()
    {
        // With ns "a" and name "b" the result is "a:b"; with ns null it is just "b". The same ns
        // string is returned by getNamespace and getNamespaceURI.
        return ns != null ? new StringBuffer().append(ns).append(":").append(name).toString() : name;
    }

    public String getLocalName()
    {
        return name;
    }

    public AttributeDecl getDeclaration()
    {
        // The attribute is its own declaration, so a clone's declaration is the clone itself.
        return this;
    }

    public Object clone()
    {
        NamespacedAttribute ret = new NamespacedAttribute();

        clone(ret);

        return ret;
    }

    protected void clone(Attribute attr)
    {
        super.clone(attr);

        NamespacedAttribute nsattr = (NamespacedAttribute) attr;

        nsattr.name = this.name;
        nsattr.ns = this.ns;
    }

    public int getAttributeType()
    {
        return DECLAREDTYPE_CDATA;
    }

    public String getTypeString()
    {
        int type = this.getAttributeType();

        // An out-of-range type yields an empty string instead of an index exception.
        if((type >= 0) && (type < com.zalbenix.share.xml.XMLAttributeDecl.names.length))
        {
            return com.zalbenix.share.xml.XMLAttributeDecl.names[type];
        }
        else
        {
            return "";
        }
    }

    public int getDefaultValueType()
    {
        return DEFAULTTYPE_IMPLIED;
    }

    public String getDefaultValue()
    {
        return "";
    }

    public Enumeration getEnumeration()
    {
        return Enumerations.EMPTY;
    }

    public boolean hasEnumeration()
    {
        return false;
    }

    public boolean isTypeID()
    {
        return false;
    }

    public boolean isFixed()
    {
        return false;
    }

    public String getNamespaceURI()
    {
        return getNamespace();
    }
}
