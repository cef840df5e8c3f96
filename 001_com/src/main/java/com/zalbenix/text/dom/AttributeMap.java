package com.zalbenix.text.dom;

import com.zalbenix.text.XmlEditorModel;
import com.zalbenix.xml.Attribute;

import java.io.IOException;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * This class is used to manage an element's attributes.
 *
 */
public class AttributeMap
	implements NamedNodeMap {
	/**
	 * The map runs in one of two modes. Wrapped: attributes live in the owner's model, and
	 * wrappedNodes caches their nodes keyed by model Attribute. Unwrapped: namedNodes, keyed by
	 * namespace and name, and orderedNodes, in insertion order, hold the nodes. Only the starting
	 * mode's tables are created.
	 */
	protected AttributeMap(DomElement ownerElement) {
		this.ownerElement = ownerElement;
		this.ownerDocument = (DocumentImpl2) ownerElement.getOwnerDocument();

		if (ownerElement.getMorph() != null) {
			this.wrapped = true;
			wrappedNodes = new Hashtable();
		} else {

			this.namedNodes = new Hashtable();
			this.orderedNodes = new Vector();
		}

	}

	/**
	 * Copies the attributes of the given map into this one.
	 */
	protected AttributeMap(DomElement ownerElement, NamedNodeMap eAttrs) {
		this(ownerElement);

		for (int i = 0; i < eAttrs.getLength(); i++) {
			// Each attribute is copied into a new AttrImpl of this document, not moved.
			AttrImpl attr = new AttrImpl(ownerDocument, (Attr) eAttrs.item(i));
			setNamedItem(attr);
		}

	}

	protected void wrapAll() {
		if (wrapped) {
			return;
		}
		// Set before the loop so addAttribute files each node under its model Attribute.
		wrapped = true;
		if (wrappedNodes == null) {
			wrappedNodes = new Hashtable();
		}

		Enumeration keys = namedNodes.keys();

		while (keys.hasMoreElements()) {
			AttrImpl a = (AttrImpl) namedNodes.get(keys.nextElement());
			try {
				updating = true;
				// materialize runs before addAttribute, which then reads the node's model key.
				// updating stops the resulting model notification from creating a second node.
				a.materialize(false);
			}
			finally {
				updating = false;
			}

			addAttribute(a);
		}
		// The unwrapped tables are emptied, not dropped, so unwrapAll can reuse them.
		namedNodes.clear();
		orderedNodes.removeAllElements();
	}

	protected void unwrapAll() {
		if (!wrapped) {
			return;
		}
		// Cleared first so addAttribute fills namedNodes and orderedNodes. The new order follows
		// the model's attribute enumeration.
		wrapped = false;
		if (namedNodes == null) {
			namedNodes = new Hashtable();
			orderedNodes = new Vector();
		}

		Enumeration attrs = getModel().getDocumentType().getAttributes();

		while (attrs.hasMoreElements()) {
			Attribute attr = (Attribute) attrs.nextElement();
			AttrImpl a = (AttrImpl) wrappedNodes.get(attr);
			if (a == null) {
				// Model attributes that never got a node are given one here, so each one survives
				// the detach.
				a = new AttrImpl(ownerElement, attr);
			}
			try {
				updating = true;
				a.detach(false);
			}
			finally {
				updating = false;
			}

			addAttribute(a);
		}
		wrappedNodes.clear();

	}

	// Read-only NamedNodeMap implementation

	/**
	 * @return  the number of nodes in this map.
	 */
	public int getLength() {
		// In wrapped mode the count comes from the model, not from the cached nodes.
		return wrapped ? getModel().getPosition() : namedNodes.size();
	}

	/**
	 * @return  a node specified by name.
	 *          <code>null</code> is returned if no node with such a node
	 *          name has been found.
	 */
	public Node getNamedItem(String name) {
		if (name == null || "".equals(name)) {
			return null;
		}
		// A null or empty name gives null. Wrapped lookups go through the model and create nodes
		// lazily.
		return wrapped ? getOrCreateAttr(getModel().getDocument2().createNode(getModel(), null, name))
			: findByName(name);
	}

	/**
	 * @return   a node specified by namespace and local name.
	 *          <code>null</code> is returned if no node with such a node
	 *          name has been found.
	 */
	public Node getNamedItemNS(String nsURI, String localName) {
		if (localName == null || "".equals(localName)) {
			return null;
		}
		return wrapped ? getOrCreateAttr(getModel().getDocument2().createNode(getModel(), nsURI, localName))
			: findByNS(nsURI, localName);
	}

	/**
	 * @return  a node from this map at a given index value.
	 *          <code>null</code> is returned if no node with such a node
	 *          name has been found.
	 */
	public Node item(int index) {
		// Out-of-range indexes return null rather than throwing.
		if (index < 0 || index >= getLength()) {
			return null;
		}

		if (wrapped) {
			Attribute attr = getModel().getDocumentType().getAt(index);

			return attr != null ? getOrCreateAttr(attr) : null;
		} else {
			return (AttrImpl) orderedNodes.elementAt(index);
		}

	}

	/**
	 * Adds a node to this map.
	 * @exception  DOMException
	 *      NO_MODIFICATION_ALLOWED_ERR: if this map is readonly
	 *      HIERARCHY_REQUEST_ERR:       if the node is not an Attr
	 *      INVALID_MODIFICATION_ERR:    if the attribute has no name or value
	 *      WRONG_DOCUMENT_ERR:          if the node has not been created with the relevant document
	 *      INUSE_ATTRIBUTE_ERR:         if the node is not one of this implementation
	 */
	public Node setNamedItem(Node newNode)
		throws DOMException {

		// All checks run before any change, so a rejected call leaves the map as it was.
		if (this.isReadOnly()) {
			throw new DOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR,
				"Read-Only node");
		}

		if (!(newNode instanceof Attr)) {
			throw new DOMException(DOMException.HIERARCHY_REQUEST_ERR,
				"Node should be an Attr");
		}

		Attr attr = (Attr) newNode;
		String attrName = attr.getName();

		if ((attr == null) || (attrName == null) || (attrName.equals(""))
			|| (attr.getValue() == null)) {
			throw new DOMException(DOMException.INVALID_MODIFICATION_ERR,
				"DOM001 Attribute can't be null or empty or have a null value");
		}

		if (attr.getOwnerDocument() != this.ownerDocument) {
			throw new DOMException(DOMException.WRONG_DOCUMENT_ERR,
				"Attributes comes from another document");
		}

		if ((attr instanceof AttrImpl)
			&& (attr.getOwnerDocument() == ownerDocument)) {

			// An attribute of the same name is removed first. The new node is returned, not the
			// old one.
			AttrImpl oldAttr = (AttrImpl) getNamedItem(attrName);

			if (oldAttr != null) {
				removeNamedItem(attrName);

			}

			AttrImpl a = (AttrImpl) attr;
			try {
				updating = true;
				// updating suppresses the model notifications this parent change triggers. The
				// finally block resets it even on failure.
				a.setParentElement(ownerElement);
			}
			finally {
				updating = false;
			}
			addAttribute(a);
			return a;
		} else {
			throw new DOMException(DOMException.INUSE_ATTRIBUTE_ERR,
				"Attributes belongs to another node");
		}
	}

	/**
	 * Adds a node to this map by namespace and local name.
	 *
	 * @exception  DOMException
	 *      NO_MODIFICATION_ALLOWED_ERR: if this map is readonly
	 *      HIERARCHY_REQUEST_ERR:       if the node is not an Attr
	 *      INVALID_MODIFICATION_ERR:    if the attribute has no local name or value
	 *      INUSE_ATTRIBUTE_ERR:         if the attribute belongs to another element
	 *      WRONG_DOCUMENT_ERR:          if the node has not been created with the relevant document
	 */
	public Node setNamedItemNS(Node newNode)
		throws DOMException {
		if (this.isReadOnly()) {
			throw new DOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR,
				"Read-Only node");
		}

		if (!(newNode instanceof Attr)) {
			throw new DOMException(DOMException.HIERARCHY_REQUEST_ERR,
				"Node should be an Attr");
		}

		Attr attr = (Attr) newNode;
		String localname = attr.getLocalName();
		String namespaceuri = attr.getNamespaceURI();

		if ((attr == null) || (localname == null) || (localname.equals(""))
			|| (attr.getValue() == null)) {
			throw new DOMException(DOMException.INVALID_MODIFICATION_ERR,
				"DOM001 Attribute can't be null or empty or have a null value");
		}

		if ((attr instanceof AttrImpl)
			&& (attr.getOwnerDocument() == ownerDocument)) {

			// An attribute already on this element may be set again. One owned by another element
			// throws INUSE_ATTRIBUTE_ERR.
			if ((attr.getParentNode() != null)
				&& (attr.getParentNode() != ownerElement)) {
				throw new DOMException(DOMException.INUSE_ATTRIBUTE_ERR,
					"Attributes belongs to another node");
			}

			AttrImpl oldAttr =
				(AttrImpl) getNamedItemNS(namespaceuri, localname);

			if (oldAttr != null) {
				removeNamedItemNS(namespaceuri, localname);

			}

			AttrImpl a = (AttrImpl) attr;
			try {
				updating = true;
				a.setParentElement(ownerElement);
			}
			finally {
				updating = false;
			}

			addAttribute(a);
			return a;
		} else {
			throw new DOMException(DOMException.WRONG_DOCUMENT_ERR,
				"Attributes comes from another document");
		}
	}

	/**
	 * Removes an attribute as defined in the DOM.
	 *
	 * If neccasary a default value Attribute will replace this attribute.
	 *
	 * @exception DOMException with the following values
	 *     <LI> NO_MODIFICATION_ALLOWED_ERR thrown if element is read only
	 *     <LI> INVALID_MODIFICATION_ERR thrown if attribute is null or has an empty name or a null value
	 *     <LI> WRONG_DOCUMENT_ERR thrown if the attribute is not for this document
	 *     <LI> INUSE_ATTRIBUTE_ERR thrown if the parentElement is not this element or not null
	 *     <LI> NOT_FOUND_ERR if this attribute is not found
	 */
	Attr removeAttrNode(Attr attr)
		throws DOMException {

		if (this.isReadOnly()) {
			throw new DOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR,
				"Read-Only node");
		}

		String attrName = attr.getName();

		if ((attr == null) || (attrName == null) || (attrName.equals(""))
				|| (attr.getValue() == null)) {
				throw new DOMException(DOMException.INVALID_MODIFICATION_ERR,
					"DOM001 Attribute can't be null or empty or have a null value");
			}

			if (!(attr instanceof AttrImpl)
				|| (attr.getOwnerDocument() != ownerDocument)) {
				throw new DOMException(DOMException.WRONG_DOCUMENT_ERR,
					"Attributes comes from another document");
			}

			if (attr.getParentNode() != null && attr.getParentNode() != ownerElement) {
				throw new DOMException(DOMException.INUSE_ATTRIBUTE_ERR,
					"Attributes belongs to another node");
			}

		// Unlike removeNamedItem, a missing attribute throws NOT_FOUND_ERR.
		if (getNamedItem(attrName) != null) {
			return (Attr) removeNamedItem(attrName);
		} else {
			throw new DOMException(DOMException.NOT_FOUND_ERR,
				"Attribute not found");
		}
	}

	private void addAttribute(AttrImpl a) {
		if (!wrapped) {
			namedNodes.put(attrKey(a), a);
			orderedNodes.addElement(a);
		} else {
			Attribute attr = a.getXmlAttribute();
			// A node without a model key is matched to the model by namespace and name.
			if (attr == null) {
				attr = ownerElement.getMorph().findNode(a.getNamespaceURI(), a.getName());
			}
			wrappedNodes.put(attr, a);
		}

	}

	/**
	 * A null namespace is stored as empty. With no namespace and name "id" the key is a newline
	 * then "id"; with namespace "u" it is "u", a newline, "id".
	 */
	private String attrKey(AttrImpl a) {
		String ns = a.getNamespaceURI();
		String ln = a.getNodeName();
		if (ns == null) {
			ns = "";
		}
		return ns + "\n" + ln;
	}

	private Node findByName(String name) {
		for (int i = 0; i < orderedNodes.size(); i++) {
			AttrImpl a = (AttrImpl) orderedNodes.elementAt(i);
			if (name.equals(a.getNodeName())) {
				return a;
			}
		}
		return null;
	}

	private Node findByNS(String nsURI, String localName) {
		String ns = nsURI == null ? "" : nsURI;
		for (int i = 0; i < orderedNodes.size(); i++) {
			AttrImpl a = (AttrImpl) orderedNodes.elementAt(i);
			String ans = a.getNamespaceURI() == null ? "" : a.getNamespaceURI();
			if (ns.equals(ans) && localName.equals(a.getLocalName())) {
				return a;
			}
		}
		return null;
	}

	private void removeAttribute(AttrImpl a) {
		if (!wrapped) {
			namedNodes.remove(attrKey(a));
			orderedNodes.removeElement(a);
		} else {
			wrappedNodes.remove(a.getXmlAttribute());
		}

	}

	void replaceKey(Attribute old, Attribute key, AttrImpl a) {
		// Only the wrapped cache is keyed by model Attribute, so unwrapped maps have nothing to
		// rekey.
		if (!wrapped) {
			return;
		}
		if (old != null) {
			// The old key goes first so the node is no longer reachable under a stale Attribute.
			wrappedNodes.remove(old);
		}
		wrappedNodes.put(key, a);
	}

	/**
	 * Wrapped mode only: wrappedNodes is null for a map built unwrapped and never wrapped. Caching
	 * on first access makes repeated lookups return the same node.
	 */
	private AttrImpl getOrCreateAttr(Attribute attr) {
		if (attr == null) {
			return null;
		}
		if (wrappedNodes.containsKey(attr)) {
			return (AttrImpl) wrappedNodes.get(attr);
		} else {
			AttrImpl a = new AttrImpl(ownerElement, attr);
			addAttribute(a);
			return a;
		}
	}

	public Node removeNamedItem(String name)
		throws DOMException {
		if (isReadOnly()) {
			throw new DOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR,
				"Element is Read-Only");
		}

		AttrImpl attr = (AttrImpl) getNamedItem(name);

		if (attr != null) {
			AttrImpl defaultAttr = null;
			// When the attribute has a default value, a shallow clone is re-added after removal,
			// so an attribute of that name stays present. The removed node is still returned,
			// detached from its element.
			if (attr.hasDefaultValue()) {
				defaultAttr = (AttrImpl) attr.cloneNode(false);
			}

			removeAttribute(attr);
			try {
				updating = true;
				attr.setParentElement(null);
			}
			finally {
				updating = false;
			}

			if (defaultAttr != null) {
				setNamedItem(defaultAttr);
			}

			return attr;
		} else {
			// A missing name returns null without an exception.
			return null;
		}
	}

	/**
	 * Removes a node specified by namespace and local name.
	 *
	 * If neccasary a default value Attribute will replace this attribute.
	 * Returns <code>null</code> if no such attribute is found.
	 *
	 * @exception DOMException with the following values
	 *     <LI> NO_MODIFICATION_ALLOWED_ERR thrown if element is read only
	 */
	public Node removeNamedItemNS(String nsURI, String localName)
		throws DOMException {
		if (isReadOnly()) {
			throw new DOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR,
				"Element is Read-Only");
		}

		AttrImpl attr = (AttrImpl) getNamedItemNS(nsURI, localName);
		if (attr != null) {

			AttrImpl defaultAttr = null;
			if (attr.hasDefaultValue()) {
				defaultAttr = (AttrImpl) attr.cloneNode(false);
			}

			removeAttribute(attr);
			try {
				updating = true;
				attr.setParentElement(null);
			}
			finally {
				updating = false;
			}

			if (defaultAttr != null) {
				setNamedItemNS(defaultAttr);
			}

			return attr;
		} else {
			return null;
		}
	}

	/**
	 * Called when an attribute was removed from the model; detaches its node.
	 */
	public void attributeRemoved(Attribute attr) {
		// Ignores the echo of changes this map makes itself. Otherwise it drops the node and
		// detaches it from its element.
		if (updating) {
			return;
		}
		AttrImpl a = (AttrImpl) wrappedNodes.remove(attr);
		if (a != null) {
			a.setParentElement(null);
		}
	}

	/**
	 * Called when an attribute was added to the model; creates its node.
	 */
	public void attributeAdded(Attribute attr) {
		if (updating) {
			return;
		}
		getOrCreateAttr(attr);
	}

	/**
	 * Called when an attribute of the model was replaced; rebinds its node.
	 */
	public void attributeReplaced(Attribute old, Attribute key) {
		if (updating) {
			return;
		}
		// The node keeps its identity and is rekeyed and rebound to the new model Attribute.
		AttrImpl a = (AttrImpl) wrappedNodes.get(old);
		if (a != null) {
			replaceKey(old, key, a);
			a.setXmlAttribute(key);
		}
	}

	/**
	 * Returns whether this Map is readonly.
	 */
	public boolean isReadOnly() {
		// Without an owner element the map is writable.
		return ownerElement != null ? ownerElement.isReadOnly() : false;
	}

	/**
	 * Returns the model backing the owner element.
	 */
	private XmlEditorModel getModel() {
		return ownerElement.getMorph();
	}

	public void dump(int level, java.io.Writer out)
		throws IOException {

		DomNode.writeIndent(level, out);

		out.write(describeState());

		out.write("\n");

		// Attributes are written one level deeper than the map's own line, and each item must be a
		// DomNode.
		level++;

		for (int i = 0; i < getLength(); i++) {
			((DomNode) item(i)).writeIndented(level, out);
		}

	}

	protected String describeState() {
		return " MAttrMap {ownerElem: " + ownerElement + ", ownerDoc: " +
			ownerDocument + ", hash: " + namedNodes + ", wrapped: " + wrappedNodes +
			", ordered: " + orderedNodes + ", inDocument: " + wrapped + "}";
	}

	/////////////////////////////////////////////////////
	/**
	 * The ownerElement and ownerDocument for this map.
	 */
	protected DomElement ownerElement;

	protected DocumentImpl2 ownerDocument;

	/**
	 * A flag denoting that this map has been attached to a document in the
	 * Morphon
	 */
	protected boolean wrapped;

	/**
	 * The Hashtable holding ALL attributes by namespace and local name
	 */
	protected Hashtable namedNodes;

	/**
	 * The Hashtable holding wrapped attributes by attribute definition
	 */
	protected Hashtable wrappedNodes;

	/**
	 * The Vector holding ALL attributes in order
	 */
	protected Vector orderedNodes;

	/**
	 * Set while this map changes an attribute itself, so that the
	 * resulting model notifications are ignored.
	 */
	protected boolean updating = false;
}
