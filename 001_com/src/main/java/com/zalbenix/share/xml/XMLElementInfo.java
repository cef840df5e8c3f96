package com.zalbenix.share.xml;

import java.util.Vector;

/**
 *
 *  <p>Description of an element declaration.</p>
 *
 *
 */
public interface XMLElementInfo
{

    /**
     *
     *  <p>Name of the element this declaration belongs to.</p>
     *  <p>The value returned by this method must have a standard XML format.</p>
     *
     *  @return     The name of this element declaration.
     *
     */
    public String   getName();


    /**
     *
     *  <p>Name of the prefix for the element this declaration belongs to.</p>
     *
     *  @return     The prefix of this element declaration.
     *
     */
    public String   getPrefix();


    /**
     *
     *  <p>Local name of the element this declaration belongs to.</p>
     *  <p>The value returned by this method must have a standard XML format.</p>
     *
     *  @return     The name of this element declaration.
     *
     */
    public String   getLocalName();


    /**
     *
     *  <p>Namespace reference of the element this declaration belongs to.</p>
     *  <p>The value returned must be a valid XML namespace.</p>
     *
     *  @return     The namespace reference of this element declaration.
     *
     */
    public String   getNamespace();


    /**
     *
     *  <p>Scope definition which determines whether to display an element and its subtree.</p>
     *
     *  @return     The scope indicator determining whether to display an element and its subtree.
     *
     */
    public int      getScope();


    /**
     *
     *  <p>Special name of the element this declaration belongs to.</p>
     *
     *  @return     The special name of this element declaration.
     *
     */
    public String   getSpecialName();


    /**
     *
     *  <p>Validity indicator of the element this declaration belongs to.</p>
     *  <p><code>true</code> indicates a valid element, <code>false</code> an invalid one.</p>
     *
     *  @return     The validity indicator of this element declaration.
     *
     */
    public boolean  getValid();


    /**
     *
     *  <p>Namespace references which are allowed for this element.</p>
     *
     *  @return     The vector of allowed namespaces.
     *
     */
    public Vector   getAllowedNamespaces();


    /**
     *
     *  <p>Validation policy to hold when checking.</p>
     *
     *  @return     The validation policy.
     *
     */
    public int      getValidatePolicy();
}
