/*
 * Represents an attribute whose name parts and namespace come either from an existing declaration
 * or from explicit prefix, local name and URI strings. In the second case it builds an inner
 * declaration that reads this wrapper's own fields, so the attribute and its declaration report
 * the same names. Cloning copies the name fields and gives the copy its own inner declaration
 * instead of sharing the original's.
 */
package com.zalbenix.xml;

import com.zalbenix.utils.Enumerations;

import java.util.Enumeration;

public class AttributeWrapper extends Attribute
{
    AttributeDecl declaration;
    String namespaceUri;
    String prefix;
    String localName;
    String qualifiedName;

    /**
     * Used only by clone, which fills every field afterwards.
     */
    private AttributeWrapper()
    {
    }

    public AttributeWrapper(AttributeDecl declaration, String value, boolean specified)
    {
        this.declaration = declaration;
        this.value = value;
        this.specified = specified;

        // The name parts are copied once here, so later changes to the declaration reach getName,
        // which reads the declaration, but not getPrefix, getLocalName or getNamespace.
        this.qualifiedName = declaration.getName();
        this.localName = declaration.getLocalName();
        this.prefix = declaration.getPrefix();
        this.namespaceUri = declaration.getNamespaceURI();
    }

    public AttributeWrapper(String prefix, String localName, String uri, String value, boolean specified)
    {
        this.prefix = prefix;

        // A null prefix gives an unprefixed name: local name "id" yields "id" with prefix null,
        // and "xs:id" with prefix "xs".
        if(prefix == null)
        {
            this.qualifiedName = localName;
        }
        else
        {
            this.qualifiedName = new StringBuffer().append(prefix).append(":").append(localName).toString();
        }

        this.localName = localName;
        this.prefix = prefix;
        this.namespaceUri = uri;

        this.value = value;
        this.specified = specified;

        // The inner declaration reports this wrapper's names as a CDATA attribute with an implied
        // default.
        this.declaration = new GrammarXMLAttributeDecl();
    }

    public String getName()
    {
        return (declaration != null) ? declaration.getName() : qualifiedName;
    }

    public AttributeDecl getDeclaration()
    {
        return declaration;
    }

    public String getPrefix()
    {
        return prefix;
    }

    public String getLocalName()
    {
        return localName;
    }

    public String getNamespace()
    {
        return namespaceUri;
    }

    public Object clone()
    {
        AttributeWrapper ret = new AttributeWrapper();

        clone(ret);

        return ret;
    }

    protected void clone(Attribute attr)
    {
        super.clone(attr);

        AttributeWrapper wrapper = (AttributeWrapper) attr;

        wrapper.prefix = this.prefix;
        wrapper.qualifiedName = this.qualifiedName;
        wrapper.localName = this.localName;
        wrapper.namespaceUri = this.namespaceUri;

        // An inner declaration is bound to the wrapper that created it, so sharing it would make
        // the copy report the original's names; a new one tied to the copy is created instead. Any
        // other declaration is shared by reference.
        if(declaration instanceof GrammarXMLAttributeDecl)
        {
            wrapper.declaration = wrapper.new GrammarXMLAttributeDecl();
        }
        else
        {
            wrapper.declaration = declaration;
        }
    }

    /**
     * Declaration for attributes created without one; each name query reads the owning wrapper's
     * current fields, and the type data are fixed.
     */
    public class GrammarXMLAttributeDecl implements AttributeDecl
    {
        private final AttributeWrapper owner;

        public GrammarXMLAttributeDecl()
        {
            this.owner = AttributeWrapper.this;
        }

        public String getNamespaceURI()
        {
            return owner.getNamespace();
        }

        public String getName()
        {
            return owner.qualifiedName;
        }

        public String getLocalName()
        {
            return owner.localName;
        }

        public String getPrefix()
        {
            return owner.prefix;
        }

        public int getAttributeType()
        {
            return DECLAREDTYPE_CDATA;
        }

        public String getTypeString()
        {
            int type = this.getAttributeType();

            // Guards the lookup into the shared type-name table; a type outside its range yields
            // an empty string instead of an index exception.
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
    }
}
