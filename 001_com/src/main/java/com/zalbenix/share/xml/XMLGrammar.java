package com.zalbenix.share.xml;

import java.util.Enumeration;

/**
 *
 *  <p>The description of the grammar a particular document, set of documents or DTD can be described in.</p>
 *
 */
public interface XMLGrammar
{

    /*
     *  Constants
     *  ---------
     */

    /**
     *
     *  The element is of content spec type NONE.
     *
     */
    public static final int ELEMENTCONTENTSPECTYPE_NONE                 = 0;//Content spec is not set
    /**
     *
     *  The element is of content spec type EMPTY.
     *
     */
    public static final int ELEMENTCONTENTSPECTYPE_EMPTY                = 1;
    /**
     *
     *  The element is of content spec type ANY.
     *
     */
    public static final int ELEMENTCONTENTSPECTYPE_ANY                  = 2;
    /**
     *
     *  The element is of content spec type ELEMENTS.
     *
     */
    public static final int ELEMENTCONTENTSPECTYPE_ELEMENTS             = 3;      // (a|b|c)+
    /**
     *
     *  The element is of content spec type SIMPLE.
     *
     */
    public static final int ELEMENTCONTENTSPECTYPE_SIMPLE               = 4;      // (#PCDATA)
    /**
     *
     *  The element is of content spec type MIXED.
     *
     */
    public static final int ELEMENTCONTENTSPECTYPE_MIXED                = 5;      // (#PCDATA|a|b|c)+

    /*
     *  Public interface
     *  ----------------
     */

    /**
     *
     *  <p>Get the name of this XMLGrammar.</p>
     *
     *  @return     The name of this XMLGrammar implementation.
     *
     */
    public String       getName();


    /**
     *
     *  <p>Get the system ID of this XMLGrammar.</p>
     *
     *  @return     The system ID of this XMLGrammar implementation.
     *
     */
    public String       getSystemId();


    /**
     *
     *  <p>Get the public ID of this XMLGrammar.</p>
     *
     *  @return     The public ID of this XMLGrammar implementation.
     *
     */
    public String       getPublicId();


    /**
     *
     *  <p>Get the XMLEntityDecl for the entity with name given.</p>
     *
     *  @param  name        The name of the entity to find.
     *
     *  @return             The specified entity.
     *
     */
    public XMLEntityDecl    getXMLEntityDecl(
                                String          name
                                    );


    /**
     *
     *  <p>Get an enumerator for the entity declarations of this document.</p>
     *
     *  @return             The enumerator for the entity declarations.
     *
     */
    public Enumeration      getXMLEntityDeclarations();


    /**
     *
     *  <p>Get an enumerator of attribute declarations for a specific element.</p>
     *  <p>A null value is used if there is no element specified or if all element
     *     declarations should be returned.</p>
     *
     *  @param  element             The element for which to get the attributes.
     *                              <code>null</code> indicates all declarations should be returned.
     *
     *  @return     The enumerator of attribute declarations for a specific element.
     *
     */
    public Enumeration      getXMLAttributeDeclarations(
                                                                String      element      );


    /**
     *
     *  <p>Get an enumerator of element information for a specific element.</p>
     *  <p>A null value is used if there is no element specified or if all element
     *     declarations should be returned.</p>
     *
     *  @param  element             The element for which to get the element information.
     *                              <code>null</code> indicates all declarations should be returned.
     *
     *  @return     The enumerator of element information for a specific element.
     *
     */
    public Enumeration      getElementInfos(
                                                String      element     );


    /**
     *
     *  <p>Get an enumerator of attribute names for a specific element.</p>
     *
     *  @param  element             The element for which to get the attribute names.
     *
     *  @return     The enumerator of attribute names for a specific element.
     *
     */
    public Enumeration      getAttributeNames(
                                                String      element         );
    

    /**
     *
     *  <p>Get an enumerator of namespaces.</p>
     *
     *  @return     The enumerator of namespaces.
     *
     */
    public Enumeration      getNamespaces();


    /**
     *
     *  <p>Is an entity external?</p>
     *
     *  @param  entityDecl          The entity from which it should be verified whether it is external.
     *
     *  @return     The indication of whether the given entity is external.
     *
     */
    public boolean          isExternalEntityDecl(
                                XMLEntityDecl       entityDecl
                                        );


    /**
     *
     *  <p>Get an enumerator of the notations in this document.</p>
     *
     *  @return     The enumerator of notations in this document.
     *
     */
    public Enumeration      getNotations();


    /**
     *
     *  <p>Is the given notation an external one?</p>
     *
     *  @param  notation            The notation to demand status of.
     *
     *  @return     The indication of whether the given notation is external.
     *
     */
    public boolean          isExternalNotation(
                                XMLNotation       notation
                                        );

    /**
     *
     *  <p>Get the element content spec type for a particular element in the grammar of this document.</p>
     *
     *  @param  elementName         The name of the element for which the content spec should be returned.
     *
     *  @return     The content spec type of the given element.
     *
     */
    public int          getElementContentSpecType(
                                                    String      elementName
                                                 );
}
