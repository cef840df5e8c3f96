package com.zalbenix.text;

/**
 *
 * A structural node with an external entity to be identified.
 */
public interface SystemIdentified extends XmlElement {

    /**
     * System and public identifiers of the external entity, each with a setter.
     */
    String getSystemId();

    void setSystemId(String systemId);

    String getPublicId();

    void setPublicId(String publicId);
}
