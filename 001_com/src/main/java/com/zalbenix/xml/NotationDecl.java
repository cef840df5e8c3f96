/*
 * Notation whose system and public identifiers can also be changed.
 */
package com.zalbenix.xml;

import com.zalbenix.share.xml.XMLNotation;

public interface NotationDecl extends XMLNotation
{
    public void setSystemId(String systemId);

    public void setPublicId(String publicId);
}
