package com.zalbenix.share.xml;

/**
 *
 *  <p>Description of a notation declaration.</p>
 *
 *
 */
public interface XMLNotation
{

    /**
     *
     *  <p>Name of the notation this declaration belongs to.</p>
     *  <p>The value returned by this method must have a standard XML format.</p>
     *
     *  @return     The name of this notation declaration.
     *
     */
    public String   getNodeName();


    /**
     *
     *  <p>External system identifier of the notation this declaration belongs to.</p>
     *
     *  @return     The system ID of this notation declaration.
     *
     */
    public String   getSystemId();


    /**
     *
     *  <p>External public identifier of the notation this declaration belongs to.</p>
     *
     *  @return     The public ID of this notation declaration.
     *
     */
    public String   getPublicId();


}
