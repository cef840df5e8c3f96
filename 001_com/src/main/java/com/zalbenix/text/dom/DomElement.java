/*
 * Implements DOM elements whose names and attributes come from one of two places. While detached
 * they come from the fields; while bound, from the backing XmlElement through the document's
 * getAttributeNames. Attributes live in an AttributeMap that getAttributes creates on first use,
 * and every attribute method calls it first. Mutators reject removed or read-only nodes. detach
 * copies the bound names into the fields and unwraps the attributes before the element is dropped,
 * while attach clears localName and wraps them again. cloneNode builds a detached copy and imports
 * children through the owner when deep.
 */
package com.zalbenix.text.dom;

import com.zalbenix.text.XmlEditorModel;
import com.zalbenix.text.XmlElement;

import java.io.IOException;
import java.io.Writer;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.TypeInfo;

public class DomElement extends ParentNode implements Element {
    /**
     * Stays null until getAttributes creates it, so code must call getAttributes before using this
     * field directly.
     */
    protected AttributeMap attributes;

    /**
     * These name fields are used only while element is null; once bound, the names come from the
     * element.
     */
    protected String localName;
    protected String namespaceUri;
    protected String prefix;

    protected DomElement(DocumentImpl2 owner,XmlElement element) {
        super(owner,element);
    }

    protected DomElement(DocumentImpl2 owner,String tagName) {
        this(owner,null, tagName, null);
    }

    protected DomElement(DocumentImpl2 owner,String namespaceUri, String localName,
                      String prefix) {
        super(owner);
        this.localName = localName;
        this.namespaceUri = namespaceUri;
        this.prefix = prefix;
    }

    /**
     * Copy constructor: the source's attributes are copied into a new map, and with deep set each
     * child is imported through the owner and appended, which copies the subtree recursively.
     */
    protected DomElement(DocumentImpl2 owner,Element el, boolean deep) {
        this(owner,el.getNamespaceURI(), el.getLocalName(), el.getPrefix());
        attributes = new AttributeMap(this, el.getAttributes());
        if (deep) {
            NodeList children = el.getChildNodes();
            for (int i = 0; i < children.getLength(); i++) {
                appendChild(owner.importNode(children.item(i), deep));
            }
        }
    }

    //=========================================START NODE METHODS=====================================

    public Node cloneNode(boolean deep) {
        checkNotRemoved();
        return new DomElement(owner,this, deep);
    }

    public String getLocalName() {
        checkNotRemoved();
        if (element == null) {
            return localName;
        }
        // getAttributeNames fills the array by position: index 1 holds the local name here, index
        // 0 the namespace, index 2 the qualified name and index 3 the prefix.
        String[] temp = element.getDocument2().
                        getAttributeNames(element, new String[3]);
        return temp[1];

    }

    public String getNamespaceURI() {
        checkNotRemoved();
        if (element == null) {
            return namespaceUri;
        }
        String[] temp = element.getDocument2().
                        getAttributeNames(element, new String[3]);
        // An empty namespace string from the model is reported as null, as DOM uses null for no
        // namespace.
        if (temp[0] == null || "".equals(temp[0])) {
            return null;
        }
        else {
            return temp[0];
        }
    }

    public String getPrefix() {
        checkNotRemoved();
        if (element == null) {
            return prefix;
        }
        // The array needs four slots because the prefix sits at index 3.
        String[] temp = element.getDocument2().
                        getAttributeNames(element, new String[4]);
        if (temp[3] == null || "".equals(temp[3])) {
            return null;
        }
        else {
            return temp[3];
        }
    }

    public String getNodeName() {
        checkNotRemoved();
        // Detached, the name is built from the fields, e.g. prefix "x" and local name "a" give
        // "x:a", or just "a" when prefix is null.
        if (element == null) {
            String localName = getLocalName();
            String prefix = getPrefix();
            if (prefix != null)
                localName = prefix + ":" + localName;
            return localName;
        }
        String[] temp = element.getDocument2().
                        getAttributeNames(element, new String[3]);
        return temp[2];
    }

    public short getNodeType() {
        checkNotRemoved();
        return Node.ELEMENT_NODE;
    }

    //=========================================END NODE METHODS=======================================

    //=========================================START ELEMENTS METHODS=================================

    public boolean hasAttribute(String name) {
        checkNotRemoved();
        // Called only for its side effect of creating the map, so attributes is non-null on the
        // next line; the same step appears in every attribute method.
        getAttributes();
        return attributes.getNamedItem(name) != null;
    }

    public boolean hasAttributeNS(String namespaceURI, String localName) {
        checkNotRemoved();
        getAttributes();
        return attributes.getNamedItemNS(namespaceURI, localName) != null;
    }

    public Attr removeAttributeNode(Attr oldAttr) throws DOMException {
        checkNotRemoved();
        checkNotReadOnly();
        getAttributes();
        oldAttr = attributes.removeAttrNode(oldAttr);

        return oldAttr;
    }

    public Attr setAttributeNode(Attr newAttr) throws DOMException {
        checkNotRemoved();
        checkNotReadOnly();
        getAttributes();
        Node oldAttr =attributes.setNamedItem(newAttr);

        return (Attr)oldAttr;
    }

    public Attr setAttributeNodeNS(Attr newAttr) throws DOMException {
        checkNotRemoved();
        checkNotReadOnly();
        getAttributes();

        Node oldAttr = attributes.setNamedItemNS(newAttr);

        return (Attr)oldAttr;
    }

    public NamedNodeMap getAttributes() {
        checkNotRemoved();
        if (attributes == null)
            attributes = new AttributeMap(this);
        return attributes;
    }

    public boolean hasAttributes() {
        checkNotRemoved();
        getAttributes();
        return attributes.getLength() > 0;
    }

    public String getAttribute(String name) {
        checkNotRemoved();
        getAttributes();
        Node node = attributes.getNamedItem(name);
        // A missing attribute yields the empty string, not null.
        return node != null ? node.getNodeValue() : "";
    }

    public String getAttributeNS(String namespaceURI, String localName) {
        checkNotRemoved();
        getAttributes();
        Attr node = (Attr) attributes.getNamedItemNS(namespaceURI, localName);
        return node != null ? node.getValue() : "";
    }

    public void removeAttribute(String name) throws DOMException {
        checkNotRemoved();
        checkNotReadOnly();
        getAttributes();
        attributes.removeNamedItem(name);
    }

    public void removeAttributeNS(String namespaceURI, String localName) throws
            DOMException {
        checkNotRemoved();
        checkNotReadOnly();
        getAttributes();
        attributes.removeNamedItemNS(namespaceURI, localName);
    }

    public void setAttribute(String name, String value) throws DOMException {
        checkNotRemoved();
        checkNotReadOnly();
        getAttributes();
        // An existing attribute has its value changed in place rather than being replaced; the
        // cast expects the map to hold AttrImpl nodes.
        AttrImpl node = (AttrImpl)attributes.getNamedItem(name);
        if (node == null) {
            node = new AttrImpl(this,name,value);
            attributes.setNamedItem(node);
        }
        else {
            node.setValue(value);
        }
    }

    public void setAttributeNS(String namespaceURI, String qualifiedName,
                               String value) throws DOMException {
        checkNotRemoved();
        checkNotReadOnly();
        getAttributes();

        // Splits the qualified name at the first colon, e.g. "xlink:href" gives prefix "xlink" and
        // local name "href"; with no colon the prefix stays null.
        String prefix = null;
        int colon = qualifiedName.indexOf(":");
        String lname = qualifiedName;
        if (colon > -1) {
            prefix = qualifiedName.substring(0, colon);
            lname = qualifiedName.substring(colon + 1);
        }

        // The lookup uses namespace and local name only, so an existing attribute keeps its old
        // prefix and only its value changes.
        AttrImpl node = (AttrImpl)attributes.getNamedItemNS(namespaceURI,lname);
        if (node == null) {
            node = new AttrImpl(this,namespaceURI,lname,prefix,value);
            attributes.setNamedItemNS(node);
        }
        else {
            node.setValue(value);
        }

    }

    public String getTagName() {
        checkNotRemoved();
        return this.getNodeName();
    }

    public Attr getAttributeNode(String name) {
        checkNotRemoved();
        getAttributes();
        return (Attr) attributes.getNamedItem(name);
    }

    public Attr getAttributeNodeNS(String namespaceURI, String localName) {
        checkNotRemoved();
        getAttributes();
        return (Attr) attributes.getNamedItemNS(namespaceURI, localName);
    }

    /**
     * The returned list finds matches lazily as it is read; see ElementNodeList.
     */
    public NodeList getElementsByTagName(String name) {
        checkNotRemoved();
        return new ElementNodeList(this, name);
    }

    /**
     * This and the three setId methods check that the node is not removed, then always throw
     * NOT_SUPPORTED_ERR.
     */
    public TypeInfo getSchemaTypeInfo(){
        checkNotRemoved();
        throw new DOMException(DOMException.NOT_SUPPORTED_ERR,
                               "getSchemaType is not supported yet");
    }

    public void setIdAttribute(String name, boolean isId) throws DOMException{
        checkNotRemoved();
        throw new DOMException(DOMException.NOT_SUPPORTED_ERR,
                               "setIdAttribute is not supported yet");
    }


    public void setIdAttributeNS(String namespaceURI, String localName, boolean isId) throws
            DOMException{
        checkNotRemoved();
        throw new DOMException(DOMException.NOT_SUPPORTED_ERR,
                               "setIdAttributeNS is not supported yet");
    }

    public void setIdAttributeNode(Attr idAttr, boolean isId) throws DOMException{
        checkNotRemoved();
        throw new DOMException(DOMException.NOT_SUPPORTED_ERR,
                               "setIdAttributeNode is not supported yet");
    }

    public NodeList getElementsByTagNameNS(String namespaceURI,
                                              String localName) {
        checkNotRemoved();
        return new ElementNodeList(this, namespaceURI, localName);
    }

    public String toString() {
        // "[morph]" marks a node bound to the editor model and "[tmp]" a detached one.
        return "Element " + getTagName()
                + (inDocument ? " [morph]" : " [tmp]")
                + " "
                + getLength()
                + " child nodes";
    }

    //=========================================END ELEMENTS METHODS===================================

    //=========================================START ABSTRACT NODE METHODS============================

    //TODO: why is localName assigned with tagName without checking what the value of
    //Attributes is?
    protected void detach(boolean selectionEvents) {
        checkNotRemoved();
        if (!inDocument) {
            return;
        }
        // The names must be captured before super.detach clears element, because afterwards
        // getLocalName and getNodeName answer only from the fields. Attributes are unwrapped while
        // element is still set.
        String ln = getLocalName();
        String ns = getNamespaceURI();
        String pf = getPrefix();
        localName = ln;
        namespaceUri = ns;
        prefix = pf;
        if (attributes != null) {
            attributes.unwrapAll();
        }
        super.detach(selectionEvents);
    }

    public void attach(XmlElement el) throws DOMException {
        checkNotRemoved();
        if (inDocument) {
            return;
        }

        super.attach(el);
        // While bound, the names are read from the element, so the detached localName is cleared;
        // namespaceUri and prefix keep their values but are not read while element is set.
        localName = null;
        if (attributes != null) {
            // Rebinds the existing attribute nodes to the newly attached element.
            attributes.wrapAll();
        }
    }

    //=========================================END ABSTRACT NODE METHODS==============================

    //=========================================START DEBUG METHODS====================================

    protected XmlEditorModel getMorph(){
        checkNotRemoved();
        return (com.zalbenix.text.XmlEditorModel) element;
    }

    @Override
    public void writeIndented (int depth, Writer output) throws IOException
    {
        // The attributes are dumped one level deeper than the element line.
        super.writeIndented (depth, output);
        if (attributes != null)
             attributes.dump (depth + 1, output);
    }

    protected String describe() {
        return super.describe()
                + " -- MElement {"
                + "tagName: " + localName
                + ", namespace: " + namespaceUri
                + ", attributes: " + attributes
                + ", prefix: " + prefix
                + "}";
    }

    //=========================================END DEBUG METHODS======================================

}
