/*
 * Per-attribute state for AttributeDialog: the grammar declaration, an optional override
 * declaration, the current and original value, whether the attribute is specified, and validation
 * results. Edits go through addValue, setValue and removeValue, each of which marks the entry
 * modified and the owner dirty, and revert restores the originals. For ID-typed declarations the
 * edits and revert also move the id in the owner's value source, removing one value and
 * registering another. Every getter ending in 2 reads the override declaration when one is set,
 * else the original.
 */
package com.zalbenix.text.dialogs.attributedialog;

import com.zalbenix.text.ElementIdRegistry;
import com.zalbenix.text.XmlEditorModel;
import com.zalbenix.text.EditorDocument;
import com.zalbenix.xml.AttributeDecl;
import com.zalbenix.xml.AttributeWrapper;
import com.zalbenix.xml.NamespaceBindings;
import com.zalbenix.xml.validators.attributes.AttributeValidator;
import com.zalbenix.xml.validators.attributes.AttributeValidatorFactory;

import java.util.Enumeration;

class AttributeInfo  {

    AttributeDecl declaration;
    /**
     * When set, this declaration replaces the original one for every lookup through
     * getEffectiveDeclaration.
     */
    AttributeDecl overrideDeclaration = null;
    String value;
    /**
     * originalValue, originalSpecified and originalValid form the snapshot that revert restores.
     */
    String originalValue;
    boolean specified;
    boolean originalSpecified;
    boolean modified = false;
    /**
     * addValue sets this to 0 and removeValue sets it to 1; otherwise it changes only through
     * setState.
     */
    int state = 0;
    AttributeDialog owner;
    boolean valid;
    boolean originalValid;
    /**
     * When true, validate skips the check that a foreign namespace is among the owner's
     * namespaces.
     */
    boolean namespaceExempt;
    /**
     * Holds the message from the last failed validate, and is null after a passing one.
     */
    String error;
    /**
     * The given value, specified flag and validity also become the originals that revert goes back
     * to.
     */
    AttributeInfo(AttributeDialog owner, AttributeDecl declaration, String value, boolean specified, boolean valid, boolean namespaceExempt) {
        this.owner = owner;
        this.declaration = declaration;
        this.value = value;
        this.specified = specified;
        originalValue = value;
        originalSpecified = specified;
        this.valid = valid;
        this.originalValid = valid;
        this.namespaceExempt = namespaceExempt;
    }


    /**
     * For an ID attribute, the current value's id is removed and the original id registered again
     * before the fields are restored. A BadIDException is only printed, and the fields are
     * restored anyway.
     */
    public void revert() {
        if ( declaration.getAttributeType() == AttributeDecl.DECLAREDTYPE_ID ) { // ID attribute
            try {
                    owner.getValueSource().removeId( owner.getElement(), value );
                    owner.getValueSource().setId( owner.getElement(), originalValue );
            } catch ( ElementIdRegistry.BadIDException ex ) {
                    System.out.println( "AttributeInfo.revert: bad id ..." );
            }
        }
        value = originalValue;
        specified = originalSpecified;
        valid = originalValid;
        modified = false;
    }


    public boolean isModified() {
        return modified;
    }
    /**
     * Makes the given string the new original and marks it specified and unchanged, leaving the
     * current value as it was. Both validity flags drop to false until the next validate.
     */
    public void initialize(String value) {
        originalValue = value;
        originalSpecified = true;
        modified = false;
        valid = false;
        originalValid = false;
    }

    public String toString() {
        return "AttributeInfo " + getName2() + ":" + getValue();
    }


    protected AttributeDecl getEffectiveDeclaration() { // handle override here
        if ( overrideDeclaration != null ) return overrideDeclaration;
        return declaration;
    }

    public String getName2() {
        return getEffectiveDeclaration().getName();
    }

    public String getNamespace() {
        return getEffectiveDeclaration().getNamespaceURI();
    }

    public Object getValue() {
        return value;
    }

    public AttributeDecl getOriginalDeclaration() {
        return declaration;
    }

    public int getState() {
        return state;
    }

    public void setState( int state ) {
        this.state = state;
    }

    /**
     * Unlike setValue, this always applies: null becomes an empty string, the entry is marked
     * specified and modified, and state becomes 0. The field is updated before the id is
     * registered, so a rejected id still leaves the new value in place.
     */
    public void addValue( String value ) {
        owner.setDirty( true );
        if ( value == null ) value = "";
        this.value = value;
        specified = true;
        modified = true;
        state = 0;

        // handle id..
        if ( getEffectiveDeclaration().getAttributeType() == AttributeDecl.DECLAREDTYPE_ID ) {
            try {
                owner.getValueSource().setId( owner.getElement(), value );
            } catch ( ElementIdRegistry.BadIDException ex ) {
                System.out.println( "AttributeInfo.add bad id ..." );
            }
        }

    }

    /**
     * Masks the attribute: it becomes unspecified with a null value and state 1, and counts as a
     * change.
     */
    public void removeValue() { // i.e. mask
        specified = false;
        state = 1;
        modified = true;
        value = null;
        owner.setDirty( true );
    }

    /**
     * A value equal to the current one, including null over null, is ignored, and so is an empty
     * string while the attribute is unspecified. For example, with value null and specified false,
     * setValue("") changes nothing, while setValue("x") marks the entry modified and specified.
     * The old id is dropped and the new one registered before the value is stored.
     */
    public void setValue( String value ) {
        if ( ( value == null && this.value == null ) || ( value != null && value.equals( this.value ) ) )
            return;
        if ( "".equals( value ) ) {
            if ( !specified ) return;
        }
        modified = true;
        owner.setDirty( true );
        specified = true;
        // handle id: remove the old one, register the new one
        if ( getEffectiveDeclaration().getAttributeType() == AttributeDecl.DECLAREDTYPE_ID ) {
            try {
                owner.getValueSource().removeId( owner.getElement(), this.value );
                owner.getValueSource().setId( owner.getElement(), value );
            } catch ( ElementIdRegistry.BadIDException ex ) {
                System.out.println( "AttributeInfo.setValue bad id ..." );
            }
        }
        this.value = value;
    }

    public int getAttributeType2() {
        return getEffectiveDeclaration().getAttributeType();
    }

    public boolean isSpecified() {
        return specified;
    }

    public int getDefaultValueType2() {
        return getEffectiveDeclaration().getDefaultValueType();
    }

    public String getDefaultValue2() {
        return getEffectiveDeclaration().getDefaultValue();
    }

    /**
     * Picks a value to suggest. For an enumeration that is the first allowed value, and for an
     * IDREF it is the first id in the owner's id array when the array is not empty. In every other
     * case it is the declaration's default.
     */
    public String getEffectiveDefault() {
        String dd = getEffectiveDeclaration().getDefaultValue();
        Object pd = null;
        if ( getAttributeType2() == AttributeDecl.DECLAREDTYPE_ENUMERATION ) { // enumerated: first allowed value
            Enumeration en = getEnumeration2();
            if ( en.hasMoreElements() ) pd = en.nextElement();
        } else if ( getAttributeType2() == AttributeDecl.DECLAREDTYPE_IDREF && owner.getValueSource().idArray().length > 0 ) { // id reference: first known id
            pd = owner.getValueSource().idArray()[0];
        }
        if ( pd != null ) dd = pd.toString();
        return dd;
    }

    /** returns a string with the type of the attribute,
     *  followed by (#FIXED) or (#REQUIRED) where that applies
     */
    public String getTypeString2() {
        String s = getEffectiveDeclaration().getTypeString();
        StringBuffer sb = new StringBuffer( s );
        if ( getDefaultValueType2() == AttributeDecl.DEFAULTTYPE_FIXED ||
            getDefaultValueType2() == AttributeDecl.DEFAULTTYPE_REQUIRED ) {
                sb.append( " (" );
                if ( getDefaultValueType2() == AttributeDecl.DEFAULTTYPE_FIXED ) sb.append( "#FIXED" );
                else sb.append( "#REQUIRED" );
                sb.append( ")" );
            }
        return sb.toString();
    }

    public Enumeration getEnumeration2() {
        return getEffectiveDeclaration().getEnumeration();
    }

    /**
     * True only for an unmodified entry whose validity flag is set, so any edit makes the entry
     * inactive until revert clears modified.
     */
    public boolean isActive() {
        if ( modified ) return false;
        return valid;
    }


    /**
     * An unspecified attribute always passes. For a specified one, xsi:type, checked on the
     * original declaration, passes outright, while a missing or GrammarXMLAttributeDecl effective
     * declaration fails as undeclared. A namespaced attribute outside the element's own namespace
     * must then appear in the owner's namespaces unless namespaceExempt, and last the type
     * validator must return 0. Each failure stores its message in error.
     */
    public boolean validate() {
        if ( specified ) {
            EditorDocument doc = owner.getDocument();
            XmlEditorModel el = owner.getElement();
            if ( ( declaration != null && "http://www.w3.org/2001/XMLSchema-instance".equals( declaration.getNamespaceURI() ) && "type".equals( declaration.getName() ) )
            ) {
                return true;
            } else if ( getEffectiveDeclaration() == null || getEffectiveDeclaration() instanceof AttributeWrapper.GrammarXMLAttributeDecl ) {
                error = owner.getResourceString( "showattributes.no.decl.found" ); //"No declaration found";
                return false;
            } else {
                String ns = getEffectiveDeclaration().getNamespaceURI();
                // Attributes with no namespace skip the namespace check.
                if ( !NamespaceBindings.isNullOrEmpty( ns ) ) {
                    if ( !NamespaceBindings.namesEqual( ns, el.getLabel() ) && !namespaceExempt ) {
                        if ( owner.getNamespaces().indexOf( ns ) == -1 ) {
                            error = owner.getResourceString( "showattributes.namespace.not.allowed" ); // "Namespace not allowed"
                            return false;
                        }
                    }
                }
                AttributeValidator av = AttributeValidatorFactory.getValidator( getEffectiveDeclaration());
                int res = av.validate( doc, value, el, getEffectiveDeclaration() );
                // Any nonzero result counts as a failure, and the validator's message becomes the
                // error.
                if ( res != 0 ) {
                    error = av.getMessage();
                    return false;
                }
            }
        }
        error = null;
        return true;
    }

    public String getError() {
        return error;
    }

    /**
     * Passing null drops the override, so lookups return to the original declaration.
     */
    public void setOverrideDeclaration( AttributeDecl newDecl ) {
        overrideDeclaration = newDecl;
    }
    public boolean hasOverrideDeclaration() {
        return overrideDeclaration != null;
    }
}
