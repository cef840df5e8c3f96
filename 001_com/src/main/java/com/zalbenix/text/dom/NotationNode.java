/*
 * DOM Notation node that reads public and system identifiers from a parser notation declaration
 * when in the document, and from values copied from another Notation otherwise.
 */
package com.zalbenix.text.dom;

import com.zalbenix.share.xml.XMLNotation;

import org.w3c.dom.Notation;

public class NotationNode extends DomNode implements Notation
{
    XMLNotation notation;
    String publicId;
    String systemId;

    protected NotationNode(DocumentImpl2 owner, XMLNotation ce) {
        super(owner);
        this.notation = ce;
        inDocument=true;
    }

    protected NotationNode(DocumentImpl2 owner, Notation ce) {
        super(owner);
        this.systemId = ce.getSystemId();
        this.publicId = ce.getPublicId();
        inDocument=false;
    }

    public String getSystemId()
    {
        checkNotRemoved();
        return inDocument ?
                   notation.getSystemId() : systemId;
    }

    public String getPublicId()
    {
        checkNotRemoved();
        return inDocument ?
                   notation.getPublicId() : publicId;
    }

    public String getBaseURI()
    {
        checkNotRemoved();
        // The system identifier doubles as the base URI, so the base URI is null whenever no
        // system id is known.
        return getSystemId();
    }
}
