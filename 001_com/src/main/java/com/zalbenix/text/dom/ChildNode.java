/*
 * Gives DOM child nodes a parent link, sibling navigation and attach/detach handling on top of
 * DomNode, where a node may be bound to an XmlElement of the editor model. The parent is resolved
 * lazily: when none was set and an element is bound, it is taken from the DOM node of the
 * element's parent element, or from the document's DOM document for a top-level element. Sibling
 * lookups find this node's index in the parent and read the neighbouring entry from the parent's
 * child list. attach and detach flip inDocument and bind or drop the element, and every public
 * method first calls checkNotRemoved.
 */
package com.zalbenix.text.dom;

import com.zalbenix.text.EditorDocument;
import com.zalbenix.text.XmlElement;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class ChildNode extends DomNode{
    /**
     * Cached parent; null until set explicitly or resolved on first getParentNode call from the
     * bound element.
     */
    private DomNode parent;

    protected ChildNode() {
        super();
    }

    protected ChildNode(DocumentImpl2 owner){
        super(owner);
    }

    protected ChildNode(DocumentImpl2 owner,XmlElement el) {
        super(owner,el);
    }

    protected void setParent(DomNode parent) {
        checkNotRemoved();
        this.parent = parent;
    }

    /**
     * Fills the parent cache only once, and only while an element is bound; with no element and no
     * explicit parent it returns null.
     */
    public Node getParentNode(){
        checkNotRemoved();
        if(parent == null && element != null){
            if(element.getParentElement() != null){
                parent = (ParentNode)((XmlElement)element.getParentElement()).getDomNode();
            } else {
                parent = (DomNode)element.getDocument2().getDomDocument();
            }
        }
        return parent;
    }

    /**
     * A node counts as read-only if it or any ancestor is, since the check recurses through
     * parent.isReadOnly up the chain.
     */
    public boolean isReadOnly(){
        checkNotRemoved();
        boolean readOnly = super.isReadOnly();
        if(readOnly){
            return true;
        }
        else{
            if(getParentNode() != null){
                readOnly = parent.isReadOnly();
            }
        }
        return readOnly;
    }

    /**
     * Example: at index 2 of a parent with 4 children this returns item 3; at index 3 the length
     * test fails and null is returned.
     */
    public Node getNextSibling() {
        checkNotRemoved();
        if (getParentNode() == null) {
            return null;
        }
        int i;
        // A document parent keeps its own child index, so the lookup goes through
        // DocumentImpl2.getChildIndex instead of ParentNode.indexOfChild.
        if(parent instanceof Document){
            i = ((DocumentImpl2)parent).getChildIndex(this);
        } else {
            i = ((ParentNode) parent).indexOfChild((Node) this);
        }
        NodeList samIntf = parent.getChildNodes();
        if (samIntf != null && samIntf.getLength() > i+1) {
            return samIntf.item(i + 1);
        }
        return null;
    }

    public Node getPreviousSibling() {
        checkNotRemoved();
        if (getParentNode() == null) {
            return null;
        }
        int i;
        if(parent instanceof Document){
            i = ((DocumentImpl2)parent).getChildIndex(this);
        } else {
            i = ((ParentNode) parent).indexOfChild((Node) this);
        }
        NodeList samIntf = parent.getChildNodes();
        // The i-1 >= 0 test makes the first child return null instead of asking for item -1.
        if (samIntf != null && (i-1) >= 0 && samIntf.getLength() > i-1) {
            return samIntf.item(i - 1);
        }
        return null;
    }

    /**
     * Binds both ways, this node to the element and the element back to this node; a second call
     * while attached does nothing.
     */
    public void attach(XmlElement el) throws DOMException{
        checkNotRemoved();
        if (inDocument) {
            return;
        }
        element = el;
        element.setDomNode(this);
        inDocument = true;
    }

    /**
     * @param selectionEvents Send selection change events or not?
     */
    protected void detach(boolean selectionEvents) {
        checkNotRemoved();
        if (!inDocument) {
            return;
        }
        inDocument = false;
        if (selectionEvents) {
            EditorDocument doc = (EditorDocument)this.element.getDocument();
            try {
                doc.setElementsSelected(new XmlElement[]{element}, false);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        element = null;
    }

    /**
     * A single child is returned as a one-element array, for callers that handle child groups as
     * arrays.
     */
    protected ChildNode[] asChildArray() {
        checkNotRemoved();
        return new ChildNode[]{this};
    }

    protected String describe() {
        return super.describe() + " -- MChild {parent: " + parent + "}";
    }
}
