package com.zalbenix.share.xml;

/**
 *
 *  <p>Description of an entity declaration.</p>
 *
 *
 */
public interface XMLEntityDecl
{

    /**
     *
     *  <p>Name of the entity this declaration belongs to.</p>
     *  <p>The value returned by this method must have a standard XML format.</p>
     *
     *  @return     The name of this entity declaration.
     *
     */
    public String   getNodeName();


    /**
     *
     *  <p>Internal value of the entity this declaration belongs to.</p>
     *  <p>This value is only valid for internal entities.</p>
     *
     *  @return     The value of this entity declaration.
     *
     */
    public String   getValue();


    /**
     *
     *  <p>External system identifier for the entity definition if it is an external entity.</p>
     *
     *  @return     The system ID of this entity declaration.
     *
     */
    public String   getSystemId();


    /**
     *
     *  <p>External public identifier for the entity definition if it is an external entity.</p>
     *
     *  @return     The public ID of this entity declaration.
     *
     */
    public String   getPublicId();


    /**
     *
     *  <p>Is the entity an external entity?</p>
     *  <p>An external entity is either a parameter entity or a general entity, of which the
     *     definition resides in another place. However, it still could be validated as being
     *     a normal parameter or general entity.</p>
     *
     *  @return     Is the entity an external entity?
     *
     */
    public boolean  isExternal();

    /**
     *
     *  <p>Is the entity is of type parameter?</p>
     *
     *  @return     Whether the entity is a parameter entity.
     *
     */
    public boolean  isParameter();


    /**
     *
     *  <p>Is this an external declaration?</p>
     *
     *  @return     Whether this is an external declaration.
     *
     */
    public boolean  isExternalDecl();


    /**
     *
     *  <p>Is the entity an unparsed entity?</p>
     *
     *  @return     Whether the entity is an unparsed entity.
     *
     */
    public boolean  isUnparsedEntity();


    /**
     *
     *  <p>The name of the notation for the entity this declaration belongs to.</p>
     *
     *  @return     The name of the notation of this entity declaration.
     *
     */
    public String   getNotationName();


    /**
     *
     *  <p>The declared encoding name of this entity.</p>
     *  <p><code>null</code> indicates there is no declared encoding name for this entity.</p>
     *
     *  @return     The declared encoding name.
     *
     */
    public String   getEncoding();


    /**
     *
     *  <p>The declared XML language version to be used for parsing the entity.</p>
     *   
     *  @return     The declared XML language version of this entity.
     *
     */
    public String   getXMLVersion();



}
