/*
 * Base for DOM nodes with children, working in two modes chosen by inDocument. When attached,
 * children are read live from the backing XmlElement and wrapped into their DOM nodes. When
 * detached, they are kept in the children Vector. An insert into an attached node goes through the
 * editor document as a fragment, which the document may refuse, while an insert into a detached
 * node only edits the Vector. detach copies the current children into the Vector, and attach
 * empties it again.
 */
package com.zalbenix.text.dom;

import com.zalbenix.text.EditorDocument;
import com.zalbenix.text.ElementContainer;
import com.zalbenix.text.XmlElement;

import java.io.IOException;
import java.io.Writer;
import java.util.Vector;

import org.w3c.dom.DOMException;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Abstract superclass for DOM Node classes that can have children.
 * <P>This class provides a value for the Node.hasChildNodes() method
 * and implements a NodeList containing all children for Node.getChildNodes().
 * It also stores/manages a set of children between detach/attach cycles.
 */
public abstract class ParentNode extends ChildNode implements NodeList {
  protected Vector children;

  protected ParentNode(DocumentImpl2 owner) { super(owner); }

  /**
   * Constructor for an XmlElement-based node.  Used only by subclass
   * Node constructors during the process of wrapping an existing XmlElement
   */
  protected ParentNode(DocumentImpl2 owner, XmlElement xe) { super(owner, xe); }

  /**
   * Each node handed out in attached mode gets this node as its parent here.
   */
  private Node wrapNode(XmlElement xe) {
    if (xe == null)
      return null;
    Node node = xe.getDomNode();
    ((ChildNode)node).setParent(this);
    return node;
  }

  public boolean hasChildNodes() {
    checkNotRemoved();
    return inDocument ? !element.isEmptyElement() : children != null && !children.isEmpty();
  }
  
  public Node getFirstChild() {
    checkNotRemoved();
    return !hasChildNodes() ? null : inDocument ? wrapNode(element.getFirstNonEntityChild()) : (Node)children.firstElement();
  }
  
  public Node getLastChild() {
    checkNotRemoved();
    return !hasChildNodes() ? null: inDocument ? wrapNode(element.getLastChildElement()) : (Node)children.lastElement();
  }
    	
  public Node appendChild(Node newChild) throws DOMException {
    checkNotRemoved();
    validateChild(newChild, this);
    return insertChildAt((ChildNode)newChild, getLength());
  }
  
  public Node insertBefore(Node newChild, Node refChild) throws DOMException {
    if (refChild == null)
      return appendChild(newChild);
    checkNotRemoved();
    validateChild(newChild, this);
    return insertChildAt((ChildNode)newChild, indexOfChild(refChild));
  }

  protected int indexOfChild(Node refChild) {
    if (refChild == null)
      throw new DOMException(DOMException.NOT_FOUND_ERR, "Child ref cannot be null");
    if (!(refChild instanceof ChildNode))
      throw new DOMException(DOMException.NOT_FOUND_ERR, "Child ref is invalid");
    ChildNode childRef = (ChildNode)refChild;
    int index;
    // When attached, the reference child must also be attached and its element's parent must be
    // this node's element; its index then comes from that element. When detached, the reference
    // child must be in the Vector.
    if (inDocument) {
      if (childRef.inDocument) {
	if (childRef.element == null || childRef.element.getParentElement() != element)
	 throw new DOMException(DOMException.NOT_FOUND_ERR, "Child ref is invalid");
        else
          index = childRef.element.getChildIndex();
      } else
  	throw new DOMException(DOMException.NOT_FOUND_ERR, "Child ref is invalid");
    } else if ((index = children != null ? children.indexOf(refChild) : -1) == -1)
      throw new DOMException(DOMException.NOT_FOUND_ERR, "Child not found");
    return index;
  }

  private Node insertChildAt(ChildNode child, int index) {
    // Example: detached children are [A,B,C] and A is inserted before C. The index is 2, and A
    // sits at 0, so the index drops to 1. After A is removed the list is [B,C], and the insert
    // gives [B,A,C].
    if (child.getParentNode() != null) {
      // Removing an earlier child of this detached node shifts the target position down by one.
      if (!inDocument && child.getParentNode() == this && children != null && children.indexOf(child) < index)
        index--;
      ((ParentNode)child.getParentNode()).removeChild(child);
    }
    ChildNode[] newNodes = child.asChildArray();
    // An unattached child inserted into an attached node is wrapped in a fragment, or used as the
    // fragment if it already is one. The fragment is then offered to the editor document at this
    // element's offset, and a refusal throws HIERARCHY_REQUEST_ERR.
    if (inDocument && !child.inDocument) {
      DocumentFragmentNode frag = child instanceof DocumentFragmentNode ? 
	(DocumentFragmentNode)child : new DocumentFragmentNode(owner, newNodes);
      EditorDocument doc = owner.getContent();
      if (doc.canInsertFragment(doc.getNodeFor(element), doc.getOffsetOf(element, index), frag))
        doc.insertFragmentAt((ElementContainer)element, index, frag, true);
      else
          throw new DOMException(DOMException.HIERARCHY_REQUEST_ERR, "Cannot insert there: not allowed");
    } 
    for (int i = 0; i < newNodes.length; i++) {
      newNodes[i].setParent(this);
      if (!inDocument) {
        if (children == null)
          children = new Vector();
        // Each node goes in at index + i, so the inserted nodes keep their order.
        children.insertElementAt(newNodes[i], index + i);
      }
    }
    return child;
  }
  
  public Node removeChild(Node oldChild) throws DOMException {
    checkNotRemoved();
    // throws if oldChild is not a child of this node
    indexOfChild(oldChild);
    // When attached, the child is detached from the document, and a child that is itself a parent
    // saves its own children first. When detached, the child only leaves the Vector.
    if (inDocument)
      ((ChildNode)oldChild).detach(true);
    else children.removeElement(oldChild);
    ((ChildNode)oldChild).setParent((DomNode)null);
    return oldChild;
  }
    
  public Node replaceChild(Node newChild, Node oldChild) throws DOMException {
    checkNotRemoved();
    // The insert comes before the removal because insertBefore needs oldChild still in place to
    // find the position.
    insertBefore(newChild, oldChild);
    removeChild(oldChild);
    return oldChild;
  }

  protected void detach(boolean parentMarked) {
    checkNotRemoved();
    System.err.println("morphing "+this+" to tmp");
    if (inDocument) {
      // The Vector is reused or created, then emptied, so it holds only the children present now.
      if (children == null)
        children = new Vector();
      children.removeAllElements();
      int len = getLength();
      System.err.println(" saving "+len+" children");
      // Children are read through item while still attached, and super.detach runs last, because
      // getLength and item read the element only while inDocument holds.
      for (int i = 0; i < len; i++) {
        ChildNode child = (ChildNode)item(i);
        children.addElement(child);
        System.err.println(" child["+i+"]: "+child);
        child.detach(false);
      }
      super.detach(parentMarked);
    }
  }

  public void attach(XmlElement xe) throws DOMException {
    checkNotRemoved();
    if (!inDocument) {
      super.attach(xe);
      // The saved Vector is emptied because children are read from the new element from now on.
      if (children != null)
        children.removeAllElements();
    }
  }

  static void validateChild(Node newChild, DomNode parent) throws DOMException {
    if (newChild == null)
      throw new DOMException(DOMException.HIERARCHY_REQUEST_ERR, "Child cannot be null");
    // For a document parent, the child must be owned by that document itself; for any other
    // parent, it must share the parent's owner.
    if (parent.getNodeType() == Node.DOCUMENT_NODE?
      newChild.getOwnerDocument() != parent :
      newChild.getOwnerDocument() != parent.owner)
      throw new DOMException(DOMException.WRONG_DOCUMENT_ERR, "Not same owner documents");
    if (!(newChild instanceof ChildNode))
      throw new DOMException(DOMException.HIERARCHY_REQUEST_ERR, "Child not created with our factory");
    // Walking up from the parent rejects inserting a node into itself or into any of its
    // descendants.
    for (Node p = parent; p != null; p = p.getParentNode())
      if (p == newChild)
        throw new DOMException(DOMException.HIERARCHY_REQUEST_ERR, "Cannot insert one of my ancestors");        
    // The child's current parent must be writable too, because inserting removes the child from
    // it.
    if (parent.isReadOnly() || newChild.getParentNode() != null && ((DomNode)newChild.getParentNode()).isReadOnly())
      throw new DOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR, "Read-Only node");
  }
  
  public NodeList getChildNodes() {
    checkNotRemoved();
    // The node is its own live NodeList, so the list shows later inserts and removals.
    return this;
  }
  
  public int getLength() {
    checkNotRemoved();
    return !hasChildNodes() ? 0 : inDocument ? element.getElementCount() : children.size();
  }
  
  public Node item(int index) {
    checkNotRemoved();
    if (index < 0 || index >= getLength())
      return null;
    Node node = inDocument ? wrapNode((XmlElement)element.getElement(index)) : (Node)children.elementAt(index);
    return node;
  }
  
  public void writeIndented(int indent, Writer out) throws IOException {
    super.writeIndented(indent, out);
    indent++;
    for (int i = 0; i < getLength(); i++)
      ((DomNode)item(i)).writeIndented(indent, out);
  }

  protected String describe() {
    // The children size shows -1 when the Vector has never been created.
    return  super.describe() + " -- MParent {children: " + children + ", children.size(): " + 
      (children != null ? children.size() : -1) + ", getLength(): " + getLength() + "}";
  }
}
