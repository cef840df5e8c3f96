/*
 * DOM Entity node in two modes. A node in the document reads its identifiers, name and encoding
 * from a parser entity declaration, while a node built from another Entity copies those values
 * into its own fields. The declaration's value, when present, is exposed as the node's single text
 * child, built anew on each request. Encoding and version are reported but never changed, because
 * the setters throw.
 */
package com.zalbenix.text.dom;

import com.zalbenix.share.xml.XMLEntityDecl;

import org.w3c.dom.DOMException;
import org.w3c.dom.Entity;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class EntityNode extends DomNode implements Entity
{
    /**
     * Backing declaration; it stays null for a copied node, which then reports no children.
     */
    XMLEntityDecl entityDecl;
    String systemId;
    String publicId;
    String notationName;
    String encoding;
    String actualEncoding;
    String version;
    String nodeName;

    protected EntityNode(DocumentImpl2 owner, XMLEntityDecl ce) {
        super(owner);
        this.entityDecl = ce;
        inDocument = true;
        version = "1.0";
    }

    /**
     * A detached copy of the source's declaration.
     */
    protected EntityNode(DocumentImpl2 owner, Entity ce) {
        // inDocument stays false, as set by the owner-only base constructor, so every getter reads
        // the copied fields. No declaration is kept, so the copy has no children.
        super(owner);
        this.systemId = ce.getSystemId();
        this.publicId = ce.getPublicId();
        this.notationName = ce.getNotationName();
        this.nodeName = ce.getNodeName();

        this.actualEncoding = ce.getInputEncoding();
        this.encoding       = ce.getXmlEncoding();
        this.version        = ce.getXmlVersion();
    }

    public String getSystemId() {
        checkNotRemoved();
        return inDocument ?
                   entityDecl.getSystemId() : systemId;
    }

    public String getPublicId() {
        checkNotRemoved();
        return inDocument ?
                   entityDecl.getPublicId() : publicId;
    }

    public String getNotationName() {
        checkNotRemoved();
        return inDocument ?
                   entityDecl.getNotationName() : notationName;
    }

    public String getNodeName() {
        checkNotRemoved();
        return inDocument ? entityDecl.getNodeName() : nodeName; }

    public short getNodeType() {
        checkNotRemoved();
        return org.w3c.dom.Node.ENTITY_NODE;
    }

    /**
     * Creates a new text node on every call, so getFirstChild and getLastChild return distinct
     * objects, never the same instance.
     */
    protected Node entityValueNode() {
        if (entityDecl == null || entityDecl.getValue() == null) return null;
        else return new TextNode2(entityDecl.getValue());
    }

    public boolean hasChildNodes() {
        return entityDecl != null && entityDecl.getValue() != null;
    }
    public Node getFirstChild() {
        return entityValueNode();
    }

    public Node getLastChild() {
        return entityValueNode();
    }

    public NodeList getChildNodes() {
        return new NodeList() {
                   public int getLength() {
                       // Length is 1 exactly when a declaration with a value exists, and index 0
                       // is the only valid item.
                       return entityDecl == null || entityDecl.getValue() ==null?0:1;
                   }
                   public Node item(int i) {
                       if (i==0 && entityDecl != null && entityDecl.getValue() !=null) return entityValueNode();
                       else return null;
                   }
               };
    }

    public String getInputEncoding() {
        checkNotRemoved();
        return getXmlEncoding();
    }

    public void setActualEncoding(String actualEncoding) {
        checkNotRemoved();
        // Delegates to setEncoding, so it always fails with NO_MODIFICATION_ALLOWED_ERR.
        setEncoding(actualEncoding);
    }

    public String getXmlEncoding() {
        checkNotRemoved();
        return inDocument ? entityDecl.getEncoding() : encoding;
    }

    public void setEncoding(String encoding) {
        checkNotRemoved();
        throw new DOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR, "Entity is read-only");
    }

    public String getXmlVersion() {
        checkNotRemoved();
        return inDocument ? "1.0" : version;
    }

    public void setVersion(String version) {
        checkNotRemoved();
        throw new DOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR, "Entity is read-only");
    }

    public String getBaseURI() {
        checkNotRemoved();

        if (inDocument) {
            return entityDecl==null ? null: entityDecl.getSystemId();
        } else {
            // A copied node has no parent here, so the base lookup yields null.
            return super.getBaseURI();
        }
    }
}
