/*
 * Serves a read-only DOCTYPE node. When the node has an owner document, its name, public and
 * system IDs, entities and notations are read from the owner's XML grammar. Without an owner, the
 * values given to the constructor are used and both maps are the shared empty map. The entity and
 * notation maps are built on first request and then cached. attach and detach always throw, and
 * isEqualNode adds DOCTYPE-specific checks to the base comparison.
 */
package com.zalbenix.text.dom;

import com.zalbenix.share.xml.XMLGrammar;
import com.zalbenix.text.XmlElement;

import org.w3c.dom.DOMException;
import org.w3c.dom.DocumentType;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class DocumentTypeNode extends ChildNode implements DocumentType {
    /**
     * Built on first request from the owner's grammar and reused after that; stays null for a node
     * without an owner.
     */
    NamedNodeMap _entities;
    NamedNodeMap _notations;
    String _name;
    String _publicId;
    String _systemId;

    /**
     * Standalone form with no owner, so the getters return these stored strings.
     */
    protected DocumentTypeNode (String name, String publicId, String systemId)
    {
        _name = name;
        _publicId = publicId;
        _systemId= systemId;
        setReadOnly(true);
    }

    /**
     * The owner document becomes the parent at once, so getParentNode needs no bound element.
     */
    protected DocumentTypeNode(DocumentImpl2 owner){
        super(owner);
        setReadOnly(true);
        setParent((DomNode)owner);
    }

    protected XMLGrammar getGrammar ()
    {
        return owner.getContent().getXmlParser();
    }

    public short getNodeType()
    {
        return DOCUMENT_TYPE_NODE;
    }

    /**
     * hasOwner decides the source: the owner's grammar when present, otherwise the constructor
     * field.
     */
    public String getName()
    {
        return hasOwner() ? getGrammar().getName() : _name;
    }

    public String getSystemId()
    {
        return hasOwner() ? getGrammar().getSystemId() : _systemId;
    }

    public String getPublicId()
    {
        return hasOwner() ? getGrammar().getPublicId() : _publicId;
    }

    public NamedNodeMap getEntities ()
    {
        if (hasOwner())
            return _entities != null
                ? _entities
                : (_entities = new com.zalbenix.text.dom.EntityNodeMap(owner,
                    getGrammar ()));
        else
            return DOMImplementationImpl2.emptyNodeMap;
    }

    // todo!
    public String getInternalSubset ()
    {
        return null;
    }

    public NamedNodeMap getNotations ()
    {
        if (hasOwner())
            return _notations != null
                ? _notations
                : (_notations = new com.zalbenix.text.dom.NotationMap(owner,
                    getGrammar ()));
        else
            return DOMImplementationImpl2.emptyNodeMap;
    }

    /**
     * Both attach and detach always throw NO_MODIFICATION_ALLOWED_ERR, so a doctype can never be
     * bound to or dropped from an editor element.
     */
    public void attach(XmlElement el) throws DOMException{
        throw new DOMException (DOMException.NO_MODIFICATION_ALLOWED_ERR, "DocType is Read-Only");
    }

    protected void detach(boolean selectionEvents) {
        throw new DOMException (DOMException.NO_MODIFICATION_ALLOWED_ERR, "DocType is Read-Only");
    }

    @Override
	public boolean isEqualNode(Node arg) {
        boolean ret = super.isEqualNode(arg);
        if(!ret){
            return ret;
        }

        DocumentType node = (DocumentType)arg;

        // Each check below stops at the first difference and returns false, in this order: public
        // ID, system ID, internal subset, entity map, then notation map.
        ret = stringsEqual(getPublicId(),node.getPublicId());
        if(!ret){
            return ret;
        }

        ret = stringsEqual(getSystemId(),node.getSystemId());
        if(!ret){
            return ret;
        }

        ret = stringsEqual(getInternalSubset(),node.getInternalSubset());
        if(!ret){
            return ret;
        }

        //don't know if we can do this according to spec
        ret = attributesEqual(getEntities(),node.getEntities());
        if(!ret){
            return ret;
        }

        ret = attributesEqual(getNotations(),node.getNotations());
        if(!ret){
            return ret;
        }

        return ret;
    }
}
