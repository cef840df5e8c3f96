package com.zalbenix.share.xml;

import java.util.Enumeration;

/**
 *
 *  <p>Description of an attribute declaration.</p>
 *
 */
public interface XMLAttributeDecl
{

    /**
     *
     *  Constants
     *  ---------
     *
     */

    /**
     *
     *  The declared type for this attribute is a string type.
     *
     */
    public static final int DECLAREDTYPE_CDATA                  = 0;        // StringType

    /**
     *
     *  The declared type for this attribute is an <code>ENTITY</code> type.
     *
     */
    public static final int DECLAREDTYPE_ENTITY                 = 1;        // TokenizedType
    /**
     *
     *  The declared type for this attribute is an <code>ENTITIES</code> type.
     *
     */
    public static final int DECLAREDTYPE_ENTITIES               = 2;        // TokenizedType
    /**
     *
     *  The declared type for this attribute is an <code>ID</code> type.
     *
     */
    public static final int DECLAREDTYPE_ID                     = 3;        // TokenizedType
    /**
     *
     *  The declared type for this attribute is an <code>IDREF</code> type.
     *
     */
    public static final int DECLAREDTYPE_IDREF                  = 4;        // TokenizedType
    /**
     *
     *  The declared type for this attribute is an <code>IDREFS</code> type.
     *
     */
    public static final int DECLAREDTYPE_IDREFS                 = 5;        // TokenizedType
    /**
     *
     *  The declared type for this attribute is an <code>ENUMERATION</code> type.
     *
     */
    public static final int DECLAREDTYPE_ENUMERATION            = 6;        // EnumeratedType
    /**
     *
     *  The declared type for this attribute is an <code>NMTOKEN</code> type.
     *
     */
    public static final int DECLAREDTYPE_NMTOKEN                = 7;        // TokenizedType
    /**
     *
     *  The declared type for this attribute is an <code>NMTOKENS</code> type.
     *
     */
    public static final int DECLAREDTYPE_NMTOKENS               = 8;        // TokenizedType
    /**
     *
     *  The declared type for this attribute is an <code>NOTATION</code> type.
     *
     */
    public static final int DECLAREDTYPE_NOTATION               = 9;        // TokenizedType
    /**
     *
     *  This attribute is of an undefined declared type.
     *
     */
    public static final int DECLAREDTYPE_UNKNOWN                = 10;       // UNKNOWN
    /**
     *
     *  This attribute is fixed in its declared type.
     *
     */
    public static final int DEFAULTTYPE_FIXED                   = 11;       // #FIXED   [fixed=true]
    /**
     *
     *  This attribute is not fixed in its declared type.
     *
     */
    public static final int DEFAULTTYPE_NOTFIXED                = 12;       // #NOTFIXED[fixed=false]
    /**
     *
     *  This attribute is implied in the declared model.
     *
     */
    public static final int DEFAULTTYPE_IMPLIED                 = 13;       // #IMPLIED [fixed=false]
    /**
     *
     *  This attribute is required as part of the declared model.
     *
     */
    public static final int DEFAULTTYPE_REQUIRED                = 14;       // #REQUIRE [fixed=true]
    /**
     *
     *  This attribute is prohibited in the document.
     *
     */
    public static final int DEFAULTTYPE_PROHIBITED              = 15;       // #PROHIBITED [fixed=true]

    /*
     *  Special types for newer W3C Schema support
     *  ------------------------------------------
     */
    /**
     *
     *  This is a simple type with a value that is computed based on the
     *  <code>simpleTypeDefinition</code>.
     *
     */
    public static final int DECLAREDTYPE_SIMPLE                 = 16;       // SimpleType from newer W3C schema
    /**
     *
     *  This is a wildcard type with processContents is ANY and a
     *  <code>namespaceDefinition</code> for any namespace.
     *
     */
    public static final int DECLAREDTYPE_ANY_ANY                = 17;       // Wildcard from newer W3C schema
    /**
     *
     *  This is a wildcard type with processContents is ANY and a
     *  <code>namespaceDefinition</code> for any other namespace.
     *
     */
    public static final int DECLAREDTYPE_ANY_OTHER              = 18;       // Wildcard from newer W3C schema
    /**
     *
     *  This is a wildcard type with processContents is ANY and a
     *  <code>namespaceDefinition</code> for a particular namespace or a negated namespace.
     *
     */
    public static final int DECLAREDTYPE_ANY_LIST               = 19;       // Wildcard from newer W3C schema
    /**
     *
     *  This is a string with value that is computed based on the built-in
     *  <i>schema string</i> type.
     *
     */
    public static final int DECLAREDTYPE_STRING                 = 20;       // string
    /**
     *
     *  This is a string with value that is computed based on the built-in
     *  <i>schema boolean</i> type.
     *
     */
    public static final int DECLAREDTYPE_BOOLEAN                = 21;       // boolean
    /**
     *
     *  This is a string with value that is computed based on the built-in
     *  <i>schema decimal</i> type.
     *
     */
    public static final int DECLAREDTYPE_DECIMAL                = 22;       // decimal
    /**
     *
     *  This is a string with value that is computed based on the built-in
     *  <i>schema float</i> type.
     *
     */
    public static final int DECLAREDTYPE_FLOAT                  = 23;       // float
    /**
     *
     *  This is a string with value that is computed based on the built-in
     *  <i>schema double</i> type.
     *
     */
    public static final int DECLAREDTYPE_DOUBLE                 = 24;       // double
    /**
     *
     *  This is a string with value that is computed based on the built-in
     *  <i>schema duration</i> type.
     *
     */
    public static final int DECLAREDTYPE_DURATION               = 25;       // duration
    /**
     *
     *  This is a string with value that is computed based on the built-in
     *  <i>schema dateTime</i> type.
     *
     */
    public static final int DECLAREDTYPE_DATETIME               = 26;       // dateTime
    /**
     *
     *  This is a string with value that is computed based on the built-in
     *  <i>schema time</i> type.
     *
     */
    public static final int DECLAREDTYPE_TIME                   = 27;       // time
    /**
     *
     *  This is a string with value that is computed based on the built-in
     *  <i>schema date</i> type.
     *
     */
    public static final int DECLAREDTYPE_DATE                   = 28;       // date
    /**
     *
     *  This is a string with value that is computed based on the built-in
     *  <i>schema gYearMonth</i> type.
     *
     */
    public static final int DECLAREDTYPE_GYEARMONTH             = 29;       // gYearMonth
    /**
     *
     *  This is a string with value that is computed based on the built-in
     *  <i>schema gYear</i> type.
     *
     */
    public static final int DECLAREDTYPE_GYEAR                  = 30;       // gYear
    /**
     *
     *  This is a string with value that is computed based on the built-in
     *  <i>schema gMonthDay</i> type.
     *
     */
    public static final int DECLAREDTYPE_GMONTHDAY              = 31;       // gMonthDay
    /**
     *
     *  This is a string with value that is computed based on the built-in
     *  <i>schema gDay</i> type.
     *
     */
    public static final int DECLAREDTYPE_GDAY                   = 32;       // gDay
    /**
     *
     *  This is a string with value that is computed based on the built-in
     *  <i>schema gMonth</i> type.
     *
     */
    public static final int DECLAREDTYPE_GMONTH                 = 33;       // gMonth
    /**
     *
     *  This is a string with value that is computed based on the built-in
     *  <i>schema hexBinary</i> type.
     *
     */
    public static final int DECLAREDTYPE_HEXBINARY              = 34;       // hexBinary
    /**
     *
     *  This is a string with value that is computed based on the built-in
     *  <i>schema base64Binary</i> type.
     *
     */
    public static final int DECLAREDTYPE_BASE64BINARY           = 35;       // base64Binary
    /**
     *
     *  This is a string with value that is computed based on the built-in
     *  <i>schema anyURI</i> type.
     *
     */
    public static final int DECLAREDTYPE_ANYURI                 = 36;       // anyURI
    /**
     *
     *  This is a string with value that is computed based on the built-in
     *  <i>schema QName</i> type.
     *
     */
    public static final int DECLAREDTYPE_QNAME                  = 37;       // QName
    /**
     *
     *  This is a string with value that is computed based on the built-in
     *  <i>schema normalizedString</i> type.
     *
     */
    public static final int DECLAREDTYPE_NORMALIZEDSTRING       = 38;       // normalizedString
    /**
     *
     *  This is a string with value that is computed based on the built-in
     *  <i>schema token</i> type.
     *
     */
    public static final int DECLAREDTYPE_TOKEN                  = 39;       // token
    /**
     *
     *  This is a string with value that is computed based on the built-in
     *  <i>schema language</i> type.
     *
     */
    public static final int DECLAREDTYPE_LANGUAGE               = 40;       // language

    /*
     *  From Name on
     */
    /**
     *
     *  This is a string with value that is computed based on the built-in
     *  <i>schema Name</i> type.
     *
     */
    public static final int DECLAREDTYPE_NAME                   = 45;       // Name
    /**
     *
     *  This is a string with value that is computed based on the built-in
     *  <i>schema NCName</i> type.
     *
     */
    public static final int DECLAREDTYPE_NCNAME                 = 46;       // NCName
    /**
     *
     *  This is a string with value that is computed based on the built-in
     *  <i>schema integer</i> type.
     *
     */
    public static final int DECLAREDTYPE_INTEGER                = 50;       // integer
    /**
     *
     *  This is a string with value that is computed based on the built-in
     *  <i>schema nonPositiveInteger</i> type.
     *
     */
    public static final int DECLAREDTYPE_NONPOSITIVEINTEGER     = 51;       // nonPositiveInteger
    /**
     *
     *  This is a string with value that is computed based on the built-in
     *  <i>schema negativeInteger</i> type.
     *
     */
    public static final int DECLAREDTYPE_NEGATIVEINTEGER        = 52;       // negativeInteger
    /**
     *
     *  This is a string with value that is computed based on the built-in
     *  <i>schema long</i> type.
     *
     */
    public static final int DECLAREDTYPE_LONG                   = 53;       // long
    /**
     *
     *  This is a string with value that is computed based on the built-in
     *  <i>schema int</i> type.
     *
     */
    public static final int DECLAREDTYPE_INT                    = 54;       // int
    /**
     *
     *  This is a string with value that is computed based on the built-in
     *  <i>schema short</i> type.
     *
     */
    public static final int DECLAREDTYPE_SHORT                  = 55;       // short
    /**
     *
     *  This is a string with value that is computed based on the built-in
     *  <i>schema byte</i> type.
     *
     */
    public static final int DECLAREDTYPE_BYTE                   = 56;       // byte
    /**
     *
     *  This is a string with value that is computed based on the built-in
     *  <i>schema nonNegativeInteger</i> type.
     *
     */
    public static final int DECLAREDTYPE_NONNEGATIVEINTEGER     = 57;       // nonNegativeInteger
    /**
     *
     *  This is a string with value that is computed based on the built-in
     *  <i>schema unsignedLong</i> type.
     *
     */
    public static final int DECLAREDTYPE_UNSIGNEDLONG           = 58;       // unsignedLong
    /**
     *
     *  This is a string with value that is computed based on the built-in
     *  <i>schema unsignedInt</i> type.
     *
     */
    public static final int DECLAREDTYPE_UNSIGNEDINT            = 59;       // unsignedInt
    /**
     *
     *  This is a string with value that is computed based on the built-in
     *  <i>schema unsignedShort</i> type.
     *
     */
    public static final int DECLAREDTYPE_UNSIGNEDSHORT          = 60;       // unsignedShort
    /**
     *
     *  This is a string with value that is computed based on the built-in
     *  <i>schema unsignedByte</i> type.
     *
     */
    public static final int DECLAREDTYPE_UNSIGNEDBYTE           = 61;       // unsignedByte
    /**
     *
     *  This is a string with value that is computed based on the built-in
     *  <i>schema unsignedInteger</i> type.
     *
     */
    public static final int DECLAREDTYPE_UNSIGNEDINTEGER        = 62;       // unsignedInteger
    /**
     *
     *  This is a string with value that is computed based on the built-in
     *  <i>schema positiveInteger</i> type.
     *
     */
    public static final int DECLAREDTYPE_POSITIVEINTEGER        = 63;       // positiveInteger


    /**
     * The array is indexed by the constant values above, so names[c] is the label for constant c.
     * For example, names[DECLAREDTYPE_ENUMERATION] is names[6], "ENUMERATION", and
     * names[DECLAREDTYPE_NAME] is names[45], "NAME". Valid indices run from 0 to 63, 64 entries in
     * all. Declared types and default types share this one numbering. Values 0 to 10 and 16 and up
     * are declared types, and 11 to 15 are default types. The constants skip 41 to 44 and 47 to
     * 49, so those slots are filled with repeated labels (IDREFS, ENTITIES, NMTOKEN, NMTOKENS, ID,
     * IDREF, ENTITY) only to keep the later entries in line. Without them, NAME, NCNAME and every
     * integer type from 50 up would shift to the wrong label. A new constant needs its label at
     * exactly the same index. Reordering or removing an entry silently mislabels every constant
     * after it, and a constant above 63 has no label.
     */
    public static String[]  names   = new String[]
    {
        /*
         *  DTD NAMES
         */
        "CDATA"                 ,               // DECLAREDTYPE_CDATA
        "ENTITY"                ,               // DECLAREDTYPE_ENTITY
        "ENTITIES"              ,               // DECLAREDTYPE_ENTITIES
        "ID"                    ,               // DECLAREDTYPE_ID
        "IDREF"                 ,               // DECLAREDTYPE_IDREF
        "IDREFS"                ,               // DECLAREDTYPE_IDREFS
        "ENUMERATION"           ,               // DECLAREDTYPE_ENUMERATION
        "NMTOKEN"               ,               // DECLAREDTYPE_NMTOKEN
        "NMTOKENS"              ,               // DECLAREDTYPE_NMTOKENS
        "NOTATION"              ,               // DECLAREDTYPE_NOTATION
        "UNKNOWN"               ,               // DECLAREDTYPE_UNKNOWN
        "FIXED"                 ,               // DEFAULTTYPE_FIXED
        "NOTFIXED"              ,               // DEFAULTTYPE_NOTFIXED
        "IMPLIED"               ,               // DEFAULTTYPE_IMPLIED
        "REQUIRED"              ,               // DEFAULTTYPE_REQUIRED
        "PROHIBITED"            ,               // DEFAULTTYPE_PROHIBITED
        /*
         *  XML Schema names
         */
        "TYPE_SIMPLE",                          // DECLAREDTYPE_SIMPLE
        "TYPE_ANY_ANY",                         // DECLAREDTYPE_ANY_ANY
        "TYPE_ANY_OTHER",                       // DECLAREDTYPE_ANY_OTHER
        "TYPE_ANY_LIST",                        // DECLAREDTYPE_ANY_LIST
        "STRING",                               // DECLAREDTYPE_STRING
        "BOOLEAN",                              // DECLAREDTYPE_BOOLEAN
        "DECIMAL",                              // DECLAREDTYPE_DECIMAL
    	"FLOAT",                                // DECLAREDTYPE_FLOAT
	    "DOUBLE",                               // DECLAREDTYPE_DOUBLE
	    "DURATION",                             // DECLAREDTYPE_DURATION
	    "DATETIME",                             // DECLAREDTYPE_DATETIME
      	"TIME",                                 // DECLAREDTYPE_TIME
      	"DATE",                                 // DECLAREDTYPE_DATE
        "GYEARMONTH",                           // DECLAREDTYPE_GYEARMONTH
	    "GYEAR",                                // DECLAREDTYPE_GYEAR
	    "GMONTHDAY",                            // DECLAREDTYPE_GMONTHDAY
	    "GDAY",                                 // DECLAREDTYPE_GDAY
    	"GMONTH",                               // DECLAREDTYPE_GMONTH
    	"HEXBINARY",                            // DECLAREDTYPE_HEXBINARY
    	"BASE64BINARY",                         // DECLAREDTYPE_BASE64BINARY
    	"ANYURI",                               // DECLAREDTYPE_ANYURI
    	"QNAME",                                // DECLAREDTYPE_QNAME
        "NORMALIZEDSTRING",                     // DECLAREDTYPE_NORMALIZEDSTRING
        "TOKEN",                                // DECLAREDTYPE_TOKEN
        "LANGUAGE",                             // DECLAREDTYPE_LANGUAGE

        "IDREFS",                               // schema IDREFS (index 41)
        "ENTITIES",                             // schema ENTITIES (index 42)
        "NMTOKEN",                              // schema NMTOKEN (index 43)
        "NMTOKENS",                             // schema NMTOKENS (index 44)
        "NAME",                                 // DECLAREDTYPE_NAME
        "NCNAME",                               // DECLAREDTYPE_NCNAME
        "ID",                                   // schema ID (index 47)
        "IDREF",                                // schema IDREF (index 48)
        "ENTITY",                               // schema ENTITY (index 49)
        "INTEGER",                              // DECLAREDTYPE_INTEGER
        "NONPOSITIVEINTEGER",                   // DECLAREDTYPE_NONPOSITIVEINTEGER
        "NEGATIVEINTEGER",                      // DECLAREDTYPE_NEGATIVEINTEGER
        "LONG",                                 // DECLAREDTYPE_LONG
        "INT",                                  // DECLAREDTYPE_INT
        "SHORT",                                // DECLAREDTYPE_SHORT
        "BYTE",                                 // DECLAREDTYPE_BYTE
        "NONNEGATIVEINTEGER",                   // DECLAREDTYPE_NONNEGATIVEINTEGER
        "UNSIGNEDLONG",                         // DECLAREDTYPE_UNSIGNEDLONG
        "UNSIGNEDINT",                          // DECLAREDTYPE_UNSIGNEDINT
        "UNSIGNEDSHORT",                        // DECLAREDTYPE_UNSIGNEDSHORT
        "UNSIGNEDBYTE",                         // DECLAREDTYPE_UNSIGNEDBYTE
        "UNSIGNEDINTEGER",                      // DECLAREDTYPE_UNSIGNEDINTEGER
        "POSITIVEINTEGER"                       // DECLAREDTYPE_POSITIVEINTEGER
    };


    /*
     *  Public interface
     *  ----------------
     */
    /**
     *
     *  <p>Get the name of this attribute.</p>
     *
     *  @return     The name of the attribute.
     *
     */
    public String   getName();

    /**
     *
     *  <p>Get the type of this attribute.</p>
     *
     *  @return     The type of the attribute.
     *
     */
    public int      getAttributeType();

    /**
     *
     *  <p>Get the string type to use for this attribute.</p>
     *
     *  @return     The string to use for the type for this attribute.
     *
     */
    public String   getTypeString();

    /**
     *
     *  <p>Get the default value type to use for this attribute.</p>
     *
     *  @return     The default value type for this attribute.
     *
     */
    public int      getDefaultValueType();

    /**
     *
     *  <p>Get the default value to use for this attribute.</p>
     *
     *  @return     The default value for this attribute.
     *
     */
    public String   getDefaultValue();

    /**
     *
     *  <p>Does this attribute use an enumeration as its type?</p>
     *
     *  @return     Has this attribute an enumeration as its type?
     *
     */
    public boolean  hasEnumeration();

    /**
     *
     *  <p>Get the enumerator for this attribute type instance if it has an enumeration.</p>
     *
     *  @return     The enumerator for this attribute type instance. It may be empty.
     *
     */
    public Enumeration  getEnumeration();

    /**
     *
     *  <p>Is the value of type ID within the document in its value?</p>
     *
     *  @return     Is the value of type ID within the document in its value?
     *
     */
    public boolean  isTypeID();

    /**
     *
     *  <p>Is the value fixed and may it not be changed?</p>
     *
     *  @return     Is the value fixed?
     *
     */
    public boolean  isFixed();

    /**
     * <p>Return the namespace URI of this node.</p>
     *
     * @return the namespace URI of this node
     *
     */
    public String getNamespaceURI();

    /**
     * <p>Return the local name part of this node.</p>
     *
     * @return the local name part of this node
     *
     */
    public String getLocalName();

    /**
     * <p>Return the prefix part of this node.</p>
     *
     * @return the prefix part of this node
     *
     */
    public String   getPrefix();
}
