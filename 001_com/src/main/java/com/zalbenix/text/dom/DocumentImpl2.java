package com.zalbenix.text.dom;

import com.zalbenix.chooser.HistoryInfo;
import com.zalbenix.text.EditorDocument;
import com.zalbenix.text.SystemIdentified;
import com.zalbenix.text.XmlElement;

import java.io.IOException;
import java.io.Writer;
import java.util.Vector;

import org.w3c.dom.Attr;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Comment;
import org.w3c.dom.DOMConfiguration;
import org.w3c.dom.DOMException;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.Entity;
import org.w3c.dom.EntityReference;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Notation;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.Text;

/**
 * Document view over an EditorDocument that is also its own child NodeList. The child order is the
 * doctype (if any), then the processing instructions held in content.getErrors(), then the root
 * element, which is always last.
 */
public class DocumentImpl2 extends DomNode implements Document, NodeList {
  /** the editor document kept by this MDocument */
  private EditorDocument content;

  /** This document's DOMImplemtation */
  private DOMImplementation implementation;

  /** This document's root element */
  private DomElement documentElement;

  /** This document's doctype */
  DocumentType doctype;

  protected DocumentImpl2(EditorDocument doc, DOMImplementation impl) {
    super();
    content = doc;
    implementation = impl;
  }

  /** Returns DOCUMENT_NODE */
  public short getNodeType() {
    checkNotRemoved();
    return Node.DOCUMENT_NODE;
  }
  
  /** Returns #document */
  public String getNodeName() {
    checkNotRemoved();
    return "#document";
  }
  
  /**
   * Creates a new Attr with the attribute name and null as namespace.
   * 
   * @param name
   *        attribute name
   * @return the newly created Attr
   * @throws DOMException
   *         if attribute name is null or empty.
   */
  public Attr createAttribute(String name) throws DOMException {
    checkNotRemoved();
    // An empty name is rejected just like a null one.
    if (name == null || "".equals(name)) {
      throw new DOMException(DOMException.NOT_SUPPORTED_ERR, "null name");
    }
    return new AttrImpl(this, null, name, null);
  }

  /**
   * Creates a new Attr with the given qualified name and namespace.
   * 
   * @param namespaceURI
   *        namespace URI
   * @param qualifiedName
   *        qualified name
   * @return the newly created Attr
   * @throws DOMException
   *         if qualified name is null or empty.
   * @see org.w3c.dom.Document#createAttributeNS
   */
  public Attr createAttributeNS(String namespaceURI, String qualifiedName) throws DOMException {
    checkNotRemoved();
    if (qualifiedName == null || "".equals(qualifiedName)) {
      throw new DOMException(DOMException.NOT_SUPPORTED_ERR, "null name");
    }

    // parse qualifierName for local name and prefix
    int idx = qualifiedName.indexOf(":");
    String local = null;
    String prefix = null;
    // The name is split at the first colon, so "xlink:href" gives prefix "xlink" and local name
    // "href". A name without a colon gets a null prefix.
    if (idx > -1) {
      prefix = qualifiedName.substring(0, idx);
      local = qualifiedName.substring(idx + 1);
    } else {
      local = qualifiedName;
    }

    return new AttrImpl(this, namespaceURI, local, prefix);
  }

  /**
   * Creates a new CDATASection
   * 
   * @returns a CDATASection
   * @param data the data this CDATASection contains
   */
  public CDATASection createCDATASection(String data) throws DOMException {
    checkNotRemoved();
    return new CDataSectionNode(this, data);
  }

  /**
   * Creates a new Comment
   * 
   * @returns a comment node
   * @param data the comments data
   */
  public Comment createComment(String data) {
    checkNotRemoved();
    return new CommentNode(this, data);
  }

  /**
   * Create a new DocumentFragment
   * 
   * @returns a DocumentFragment node
   */
  public DocumentFragment createDocumentFragment() {
    checkNotRemoved();
    return new DocumentFragmentNode(this);
  }

  /**
   * Creates an element with the given element name
   * 
   * @param tagName element name
   * @param return new Element
   * @see org.w3c.dom.Document#createElement
   */
  public Element createElement(String tagName) throws DOMException {
    checkNotRemoved();
    // check tagName
    DOMImplementationImpl2.extractPrefix(tagName);
    // The result of extractPrefix is discarded, and the element keeps the unsplit tagName.
    return new DomElement(this, tagName);
  }

  /**
   * Creates an element with the given qualified element name
   * 
   * @param qualifiedName qualified element name
   * @param return new Element
   * @see org.w3c.dom.Document#createElementNS
   */
  public Element createElementNS(String namespaceURI, String qualifiedName)
      throws DOMException {
    checkNotRemoved();
    // validate arguments
    String prefix = DOMImplementationImpl2.validateQualifiedName(namespaceURI, qualifiedName);
    // A non-null prefix is stripped together with its colon: prefix "x" turns "x:item" into the
    // local name "item".
    if (prefix != null) {
      qualifiedName = qualifiedName.substring(prefix.length() + 1);
    }
    return new DomElement(this, namespaceURI, qualifiedName, prefix);
  }

  /**
   * Creates a new EntityReference
   * 
   * @param name name of the entity.
   * @returns an EntityReference node
   */
  public EntityReference createEntityReference(String name) throws DOMException {
    checkNotRemoved();
    return new EntityReferenceNode(this, name);
  }

  /**
   * Creates a new ProcessingInstruction
   * 
   * @param name name of the ProcessingInstruction.
   * @param data data associated with this ProcessingInstruction
   * @returns a ProcessingInstruction node
   */
  public ProcessingInstruction createProcessingInstruction(String target, String data)
      throws DOMException {
    checkNotRemoved();
    return new ProcessingInstructionImpl(this, target, data);
  }

  /**
   * Creates a new Text
   * 
   * @param data data associated with this Text node
   * @returns a text node
   */
  public Text createTextNode(String data) {
    checkNotRemoved();
    return new TextNode(this, data);
  }

  public DocumentType getDoctype() {
    checkNotRemoved();
    // The doctype node is created at most once, and only when the parser reports a non-zero
    // grammar type. After that it is cached in the field and never reset.
    if (doctype == null && content.getXmlParser().getGrammarType() != 0)
      doctype = new DocumentTypeNode(this);
    return doctype;
  }

  /** Returns the root element of this document */
  public Element getDocumentElement() {
    checkNotRemoved();
    // The root element is looked up on the first call and then cached. A later change of the
    // editor's root is not reflected here.
    if (documentElement == null) {
      XmlElement rootElement = (XmlElement) content.getDefaultRootElement();
      documentElement = (DomElement) rootElement.getDomNode();
    }
    return documentElement;
  }

  /**
   * Retrieve a Element node by searching the document for an Element with a matching ID attribute.
   * null is returned if no match is found
   * 
   * @param elementId element ID to use when searching for Elements
   * @return Element matching the elementID
   * @see org.w3c.dom.Document#getElementById
   */
  public Element getElementById(String elementId) {
    checkNotRemoved();
    XmlElement ele = content.getDomMapper().getElementById(elementId);
    // Returns null when no element carries that id.
    return ele != null ? (Element) ele.getDomNode() : null;
  }

  /**
   * Returns a NodeList of all Elements with a given tag name
   * 
   * @param tagname the tag name to test agains
   * @returns a NodeList of matching elements.
   */
  public NodeList getElementsByTagName(String tagname) {
    checkNotRemoved();
    // Called only so that documentElement is cached before the list is built; the return value is
    // ignored.
    getDocumentElement();
    return new ElementNodeList(this, tagname);
  }

  /**
   * Returns a NodeList of all Elements with a given tag name and namespace.
   * 
   * @param namespaceURI namespace URI of the Elements to search for
   * @param localName local part of the qualified name
   * @returns a NodeList of matching elements
   */
  public NodeList getElementsByTagNameNS(String namespaceURI, String localName) {
    checkNotRemoved();
    getDocumentElement();
    return new ElementNodeList(this, namespaceURI, localName);
  }

  /**
   * Get the DOMImplementation object that handles this document.
   * 
   * @return The DOMImplementation object.
   */
  public DOMImplementation getImplementation() {
    checkNotRemoved();
    return implementation;
  }

  /**
   * Import a node for the current document.
   * 
   * @param importedNode Node to import
   * @param deep if true this nodes children are also imported
   * @return the newly created Node
   */
  public Node importNode(Node importedNode, boolean deep) throws DOMException {
    checkNotRemoved();
    Node result;
    // Every branch builds a new node owned by this document and leaves importedNode unchanged. The
    // deep flag matters only for elements, entity references and fragments.
    switch (importedNode.getNodeType()) {
      case Node.ELEMENT_NODE :
        result = new DomElement(this, (Element) importedNode, deep);
        break;
      case Node.ATTRIBUTE_NODE :
        result = new AttrImpl(this, (Attr) importedNode);
        break;
      case Node.TEXT_NODE :
        result = new TextNode(this, (Text) importedNode);
        break;
      case Node.CDATA_SECTION_NODE :
        result = new CDataSectionNode(this, (CDATASection) importedNode);
        break;
      case Node.ENTITY_REFERENCE_NODE :
        result = new EntityReferenceNode(this, (EntityReference) importedNode, deep);
        break;
      case Node.ENTITY_NODE :
        result = new EntityNode(this, (Entity) importedNode);
        break;
      case Node.PROCESSING_INSTRUCTION_NODE :
        result = new ProcessingInstructionImpl(this, (ProcessingInstruction) importedNode);
        break;
      case Node.COMMENT_NODE :
        result = new CommentNode(this, (Comment) importedNode);
        break;
      case Node.DOCUMENT_TYPE_NODE :
      case Node.DOCUMENT_NODE :
        // Documents and doctypes cannot become children of another document.
        throw new DOMException(DOMException.HIERARCHY_REQUEST_ERR,
            "Document and DocumentType nodes cannot be imported");
      case Node.DOCUMENT_FRAGMENT_NODE :
        result = new DocumentFragmentNode(this, (DocumentFragment) importedNode, deep);
        break;
      case Node.NOTATION_NODE :
        result = new NotationNode(this, (Notation) importedNode);
        break;
      default :
        throw new DOMException(DOMException.NOT_SUPPORTED_ERR, "Sorry, this is not good");
    }
    return result;
  }

  public String toString() {
    checkNotRemoved();
    return "Document " + getDocumentElement().getNodeName();
  }

  //////////////////////////////////////////////
  //// Methods from org.w3c.dom.Node ////
  /////////////////////////////////////////////

  public boolean hasChildNodes() {
    // The root element is always counted as a child, so the answer never depends on the content.
    checkNotRemoved();
    // Always true
    return true;
  }

  public Node getFirstChild() {
    checkNotRemoved();
    // The first child is the doctype, then the first processing instruction, then the root,
    // matching item(0).
    if (getDoctype() != null) {
      return getDoctype();
    }
    Vector errors = content.getErrors();
    if (errors != null && errors.size() > 0) {
      return ((SystemIdentified)errors.firstElement()).getDomNode();
    }
    return getDocumentElement();
  }

  public Node getLastChild() {
    checkNotRemoved();
    // The root is always the last child, matching item(getLength() - 1).
    return getDocumentElement();
  }

  public Node appendChild(Node newChild) throws DOMException {
    // Every call throws, including insertBefore with a null refChild.
    checkNotRemoved();
    // Don't allow appending of nodes
    throw new DOMException(DOMException.HIERARCHY_REQUEST_ERR,
        "Cannot insert anything after the root element (try before)");
  }

  /**
   * An implementation for insertBefore is incomplete. Only ProcessingInstruction nodes can be
   * inserted, before the root element or before another ProcessingInstruction of this document;
   * anything else throws an exception.
   * 
   * @param newChild the node to be inserted
   * @param refChild the node before which to insert the new node
   * @return inserted node
   */
  public Node insertBefore(Node newChild, Node refChild) throws DOMException {
    // A null refChild means append, which always throws; this happens before checkNotRemoved.
    if (refChild == null) {
      return appendChild(newChild);
    }
    checkNotRemoved();

    // Validate node
    ParentNode.validateChild(newChild, this);

    // At this time only PI's can do
    if (newChild.getNodeType() != Node.PROCESSING_INSTRUCTION_NODE) {
      throw new DOMException(DOMException.HIERARCHY_REQUEST_ERR,
          "Can only insert ProcessingInstruction nodes");
    }

    // Trying to insert doctype
    if (getDoctype() == refChild) {
      // The doctype must stay at index 0, so nothing may be inserted before it.
      throw new DOMException(DOMException.HIERARCHY_REQUEST_ERR,
          "Cannot insert before the DocumentType node");
    }

    // All seems fine
    XmlElement ele = null;
    // The cast holds because the node type was checked above. The node is taken from its current
    // parent first, so it is never listed twice.
    ProcessingInstructionImpl pi = (ProcessingInstructionImpl) newChild;
    if (pi.getParentNode() != null) {
      Node node = pi.getParentNode();
      node.removeChild(pi);
    }

    // Do the insert
    if (refChild == getDocumentElement()) {
      // Inserting before the root passes no index to the editor document.
      ele = content.createAttribute(pi.getTarget(), pi.getData());
    } else {
      // Otherwise refChild's index in content.getErrors() is passed on. That index excludes the
      // doctype and throws when refChild is not in the list.
      int idx = indexOfChild(refChild);
      ele = content.createAttributeAt(pi.getTarget(), pi.getData(), idx);
    }

    if (ele == null) {
      throw new DOMException(DOMException.HIERARCHY_REQUEST_ERR,
          "Could not create pi node internally");
    }

    // Wrap the new internal node
    pi.element = ele;
    // The wrapper and the internal element point at each other, so the returned node is pi itself.
    pi.inDocument = true;
    pi.setParent(this);
    ele.setDomNode(pi);

    return ele.getDomNode();
  }

  /** Returns the index of the given child in the document */
  private int indexOfChild(Node child) {
    // Searches only the processing-instruction list. The root, the doctype and foreign nodes all
    // end in NOT_FOUND_ERR.
    Vector errors = content.getErrors();
    DomNode childNode = (DomNode) child;
    XmlElement element = childNode.element;
    int result = -1;
    if (element != null && (result = errors.indexOf(element)) != -1) {
      return result;
    }
    throw new DOMException(DOMException.NOT_FOUND_ERR, "The given node is not a child of this document");
  }

  /**
   * Returns the index of the given child among all children of this document.
   */
  int getChildIndex(Node child) {
    // With a doctype and two processing instructions, the doctype is at 0, the instructions at 1
    // and 2, and the root at 3, which is getLength() - 1.
    DocumentType doctype = getDoctype();
    if (child == doctype) {
      return 0;
    } else if (child == getDocumentElement()) {
      return getLength() - 1;
    } else {
      return indexOfChild(child) + (doctype == null ? 0 : 1);
    }
  }

  /**
   * Removes the `child' node from this Document. Only ProcessingInstruction nodes can be removed
   * here.
   * 
   * @param child the node to remove
   * @return the removed child
   */
  public Node removeChild(Node child) {
    checkNotRemoved();
    if (child == null) {
      throw new DOMException(DOMException.NOT_FOUND_ERR, "Cannot remove a null element");
    }
    // Only processing instructions are stored in the removable list; the doctype and root stay
    // fixed.
    if (child.getNodeType() != Node.PROCESSING_INSTRUCTION_NODE) {
      throw new DOMException(DOMException.NOT_SUPPORTED_ERR,
          "Cannot remove unless it's a ProcessingInstruction");
    }
    // index within the internal list, which does not hold the doctype
    int idx = indexOfChild(child);

    // The internal element is taken out of the list first, but pi.element is still read below to
    // rescue the values.
    content.getErrors().removeElementAt(idx);

    ProcessingInstructionImpl pi = (ProcessingInstructionImpl) child;
    pi.inDocument = false;
    // The internal element holds the instruction's data as its public id and its target as its
    // system id. They are copied back so the detached node keeps its values.
    SystemIdentified sys = (SystemIdentified) pi.element;
    pi.element = null;
    pi.data = sys.getPublicId();
    pi.target = sys.getSystemId();
    pi.setParent(null);
    return pi;
  }

  /**
   * Replaces the child `oldChild' with the child `newChild'
   * 
   * @param newChild the new node
   * @param oldChild the node to replace
   * @return the removed child
   */
  public Node replaceChild(Node newChild, Node oldChild) throws DOMException {
    checkNotRemoved();
    // Insert runs before remove, and both nodes must be processing instructions: insertBefore and
    // removeChild each reject anything else.
    insertBefore(newChild, oldChild);
    removeChild(oldChild);
    return oldChild;
  }

  /** Returns this' children */
  public NodeList getChildNodes() {
    checkNotRemoved();
    // The list is live, because getLength and item read the content on every call.
    return this;
  }

  /**
   * Returns the size of this document
   * 
   * @returns a length of nodes
   */
  public int getLength() {
    checkNotRemoved();
    // The document element, the doctype if present and the processing instructions
    int len = 1;
    // Example: a doctype plus two processing instructions plus the root gives 4.
    if (getDoctype() != null) {
      len++;
    }
    len += content.getErrors().size();
    return len;
  }

  /**
   * Returns the n-th child
   * 
   * @param pos position of the wanted Node
   * @returns the n-th Node
   */
  public Node item(int pos) {
    checkNotRemoved();
    int len = getLength();
    // An out-of-range position returns null instead of throwing.
    if (pos < 0 || pos >= len) {
      return null;
    }
    DocumentType doctype = getDoctype();
    if (pos == 0 && doctype != null) {
      return doctype;
    }
    if (pos == len - 1) {
      return getDocumentElement();
    }
    // Shift past the doctype so pos indexes the internal list: with a doctype, pos 1 maps to entry
    // 0.
    if (doctype != null) {
      pos--;
    }
    return ((SystemIdentified) content.getErrors().elementAt(pos)).getDomNode();
  }

  /** Returns the underlying EditorDocument */
  public EditorDocument getContent() {
    checkNotRemoved();
    return content;
  }

  public void writeIndented(int level, Writer writer) throws IOException {
    super.writeIndented(level, writer);
    // getLength is evaluated again on every iteration.
    for (int i = 0, l = level + 1; i < getLength(); i++) {
      ((DomNode) item(i)).writeIndented(l, writer);
    }
  }

  protected String describe() {
    return super.describe() + " -- MDocument {" + "doc: " + content + ", doctype: " + doctype
        + ", root: " + documentElement + ", domImpl: " + implementation + "}";
  }

  ///////////////////////////////////////////////////////
  // Methods from org.w3c.dom.Document, DOM Level 3 ////
  ///////////////////////////////////////////////////////

  public DOMConfiguration getDomConfig() {
    checkNotRemoved();
    throw new DOMException(DOMException.NOT_SUPPORTED_ERR, "Config is not supported yet");
  }

  public String getInputEncoding() {
    return this.getXmlEncoding();
  }

  public void setActualEncoding(String actualEncoding) {
    this.setEncoding(actualEncoding);
  }

  public String getXmlEncoding() {
    checkNotRemoved();
    return content.getViewState().getLocale();
  }

  /**
   * Like the other setters here, this always throws, so the value can only be read.
   */
  public void setEncoding(String encoding) {
    checkNotRemoved();
    throw new DOMException(DOMException.NOT_SUPPORTED_ERR, "Not supported yet");
  }

  public boolean getXmlStandalone() {
    checkNotRemoved();
    return false;
  }

  public void setXmlStandalone(boolean standalone) {
    checkNotRemoved();
    throw new DOMException(DOMException.NOT_SUPPORTED_ERR, "Standalone is not supported yet");
  }

  public String getXmlVersion() {
    // Fixed at "1.0" and, unlike the other getters, readable without checkNotRemoved.
    return "1.0";
  }

  public void setXmlVersion(String version) {
    checkNotRemoved();
    throw new DOMException(DOMException.NOT_SUPPORTED_ERR, "Not supported yet");
  }

  public boolean getStrictErrorChecking() {
    checkNotRemoved();
    return true;
  }

  public void setStrictErrorChecking(boolean strictErrorChecking) {
    checkNotRemoved();
    throw new DOMException(DOMException.NOT_SUPPORTED_ERR, "This property is always true");
  }

  public String getDocumentURI() {
    checkNotRemoved();
    HistoryInfo hInfo = content.getViewState().getChooser();
    return hInfo != null ? hInfo.getSystemID() : null;
  }

  public void setDocumentURI(String documentURI) {
    checkNotRemoved();
    throw new DOMException(DOMException.NOT_SUPPORTED_ERR, "This property is always true");
  }

  public Node adoptNode(Node source) {
    checkNotRemoved();
    // Adopting makes a deep copy rather than moving the node: the source stays where it is, and
    // Document or DocumentType sources throw.
    return this.importNode(source, true);
  }

  public void normalizeDocument() {
    checkNotRemoved();
    throw new DOMException(DOMException.NOT_SUPPORTED_ERR, "This property is always true");
  }

  public Node renameNode(Node n, String namespaceURI, String qualifiedName) throws DOMException {
    checkNotRemoved();
    throw new DOMException(DOMException.NOT_SUPPORTED_ERR, "Not supported yet");
  }
}
