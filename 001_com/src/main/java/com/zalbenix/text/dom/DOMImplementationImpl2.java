package com.zalbenix.text.dom;

import com.zalbenix.text.EditorDocument;
import com.zalbenix.text.LabelledOffset;
import com.zalbenix.text.XmlElement;

import java.util.Hashtable;

import org.w3c.dom.DOMException;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Entity;
import org.w3c.dom.EntityReference;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Morphon implementation of the DOM Implementation interface.
 * <P>
 */

public class DOMImplementationImpl2
	implements DOMImplementation, NodeMapper {

	/**
	 * Returns the singleton instance of this implementation.
	 */
	static DOMImplementationImpl2 getInstance() {
		return instance;
	} // getInstance():DOMImplementationImpl2


	/**
	 * Sole Constructor, which is inaccessible.
	 */
	protected DOMImplementationImpl2() {
		// features is static and has no initializer. It is filled here when the singleton is built
		// during class initialization. An initializer on its later declaration would run
		// afterwards and replace this table. Keys are the lower-case feature, "v", then the
		// version. The bare "...v" keys answer queries with a null or empty version.
		features = new Hashtable();
		features.put("wrapperfactoryv1.0", Boolean.TRUE);
		features.put("morphonv1.0", Boolean.TRUE);
		features.put("corev3.0", Boolean.TRUE);
		features.put("xmlv1.0", Boolean.TRUE);
		features.put("corev2.0", Boolean.TRUE);
		features.put("corev", Boolean.TRUE);
		features.put("xmlv", Boolean.TRUE);
		features.put("morphonv", Boolean.TRUE);
	} // DOMImplementationImpl2()


	// DOM Level 2 Methods
	public Document createDocument(String namespaceURI, String qualifiedName,
		DocumentType doctype) throws DOMException {
		throw new DOMException(DOMException.NOT_SUPPORTED_ERR, "This is not supported");
	}


	/**
	 * Creates an unbound document type after checking the qualified name.
	 */

	public DocumentType createDocumentType(String qualifiedName,
		String publicId, String systemId) throws DOMException {
		// Checks the name only. The result stays unbound until bindDocumentType links it to a
		// document.
		extractPrefix(qualifiedName);
		return new DocumentTypeNode(qualifiedName, publicId, systemId);
	}


	protected static void checkQualifiedName(String qName) throws DOMException {
		if (qName == null || qName.length() == 0) {
			throw new DOMException(DOMException.INVALID_CHARACTER_ERR,
				"Qualified names cannot be null or empty: '"
				+ qName + "'.");
		}
	}


	/**
	 * Checks syntax only and returns the prefix, or null when there is none. Namespace rules are
	 * skipped.
	 */
	protected static String extractPrefix(String qName) throws DOMException {
		return validateQualifiedName("do not check it", qName);
	}


	protected static String validateQualifiedName(String nsURI, String qualifiedName)
		throws DOMException {
		return resolvePrefix(nsURI, qualifiedName, false);
	}


	protected static String resolvePrefix(String nsURI, String qualifiedName,
		boolean checkNS) throws DOMException {
		// For example, "a:b" yields prefix "a" and "b" yields null. "a:b:c", ":b" and "a:" throw
		// NAMESPACE_ERR.
		checkQualifiedName(qualifiedName);
		int colon = qualifiedName.indexOf(':');

		if (colon != qualifiedName.lastIndexOf(':')
			|| (colon != -1
			&& (colon == 0 || colon == qualifiedName.length() - 1))) {
			throw new DOMException(DOMException.NAMESPACE_ERR,
				"Qualified name is malformed: '"
				+ qualifiedName + "'.");
		}
		String prefix = null;
		if (colon != -1) { //there must be a prefix, findout what it is
			prefix = qualifiedName.substring(0, colon);
		}

		// This is an identity comparison. The shortcut fires only for the interned literal passed
		// by extractPrefix; an equal string built at run time goes through the namespace checks.
		if (nsURI == "do not check it") {
			//short cut for extractPrefix
			return prefix;
		}
		// A prefix always needs a namespace. A namespace without a prefix is rejected only when
		// checkNS is true, which validateQualifiedName never passes.
		if ((prefix != null && nsURI == null)
			|| (checkNS && nsURI != null && prefix == null)) {
			throw new DOMException(DOMException.NAMESPACE_ERR,
				"NamespaceURI and prefix have to either have both a"
				+ "value or none (nsURI:'"
				+ nsURI + "', prefix:'"
				+ qualifiedName
				+ "').");
		} else {
			// The "xml" prefix is accepted only with the fixed XML namespace URI.
			if ("xml".equals(prefix)
				&& !"http://www.w3.org/XML/1998/namespace".equals(nsURI)) {
				throw new DOMException(DOMException.NAMESPACE_ERR,
					"Your xml namespace is invalid: '"
					+ nsURI + "', should be: '"
					+ "http://www.w3.org/XML/1998/namespace" + "'.");
			}
		}

		return prefix;
	}


	/**
	 * Checks whether or not the document type is bound to a document.
	 *
	 * @param documentType  The document type to check.
	 */
	protected static boolean isBound(DocumentTypeNode documentType) {
		return documentType.hasOwner();
	}


	/**
	 * Binds a document type to a document.
	 *
	 * @param document      Document binding to.
	 */
	protected static void bindDocumentType(DocumentTypeNode documentType,
		DocumentImpl2 document) {
		// Both links are set: the document points to the type and the type to its owner.
		document.doctype = documentType;
		documentType.setOwner(document);
	}

	/**
	 * Returns true if this implementation supports the specified feature.
	 */
	public boolean hasFeature(String feature, String version) {
		// For example, ("XML", "1.0") looks up "xmlv1.0" and ("Core", null) looks up "corev". Only
		// the feature is lower-cased, not the version.
		if (version == null) {
			version = "";
		}
		if (feature != null) {
			return features.containsKey(feature.toLowerCase()
				+ "v" + version);
		} else {
			return false;
		}
	} // hasFeature(String, String):boolean


	/* (non-Javadoc)
	 * @see org.w3c.dom.DOMImplementation#getInterface(java.lang.String)
	 *
	 * Actually calls hasFeature.
	 */
	public Object getFeature(String feature, String version) {
		// Uses an empty version, so only the bare "...v" keys can match. Returns this same
		// instance.
		if (hasFeature(feature, "")) {
			return this;
		}
		return null;
	} // getInterface(String):DOMImplementation



	/**
	 * Creates the document object for the specified base document,
	 * wrapping the contents of the base document.
	 */
	public Document createDocument2(EditorDocument base) {
		return new DocumentImpl2(base, this);
	} // createDocument2(EditorDocument):Document


	public void detachNode(Node n) {
		// Nodes of other implementations are ignored.
		if (n instanceof DomNode) {
			((DomNode) n).markRemoved();
		}
	}


	/**
	 * Determines whether a node is read only or not.
	 */
	static boolean checkReadOnly(Node node) {
		if (node instanceof DomNode) {
			return ((DomNode) node).isReadOnly();
		} else {
			return false;
		}
	} // checkReadOnly(Node):boolean


	/**
	 * Determines if a node is morph-backed.
	 */
	public boolean isWrapped(Node node) {
		// A node counts as wrapped exactly when it reports read-only. Nodes that are not DomNodes
		// never do.
		return checkReadOnly(node);
	} // isWrapped(Node):boolean


	/**
	 * Determines the morphon XmlElement backing up this node.
	 */
	public XmlElement toNativeNode(Node node) {
		if (node == null) {
			return null;
		} else if (node instanceof DomNode) {
			return ((DomNode) node).element;
		} else {
			return null;
		} // if ...
	} // toNativeNode(Node):XmlElement


	/**
	 * Represents a Morph as a Node.
	 */
	public Node toDomNode(XmlElement morph) {
		// Null gives null. Every other call builds a fresh node, so two calls for one morph return
		// distinct objects.
		if (morph == null) {
			return null;
		}

		// The node always belongs to the DOM document of its morph's own EditorDocument.
		DocumentImpl2 nodeOwner =
			(DocumentImpl2) ((EditorDocument) morph.getDocument()).getDomDocument();

		/* Character data under a labelled offset is represented by
		 * the labelled offset itself.
		 */
		Node retVal;

		// Character data under a LabelledOffset is swapped for that parent before the switch, so
		// the switch sees the parent's code.
		if ((morph.getLineNumber() == 2)
			&& (morph.getParentElement() instanceof LabelledOffset)) {
			morph = (XmlElement) morph.getParentElement();
		}
		// the cases are the morph's own type codes, not DOM node types
		switch (morph.getLineNumber()) {
			case 1:
				retVal = new DomElement(nodeOwner, morph);
				break;

			case 2:

				// Removable character data is exposed as a CDATA section, the rest as plain text.
				if (((com.zalbenix.text.EditableElement) morph).isRemovable()) {
					retVal = new CDataSectionNode(nodeOwner, morph);
				} else {
					retVal = new TextNode(nodeOwner, morph);
				}
				break;

			case 3:
				retVal = new DomElement(nodeOwner, morph);
				((ChildNode) retVal).setParent((DomNode) nodeOwner);
				break;

			case 4:
				retVal = new EntityReferenceNode(nodeOwner, morph);
				break;

			case 5:
				retVal = new ProcessingInstructionImpl(nodeOwner, morph);
				break;

			case 7:
				retVal = new CommentNode(nodeOwner, morph);
				break;

			default:
				// Codes without a case yield null.
				return null;
		} // switch (representation)

		return retVal;
	} // toDomNode(XmlElement):Node


	public static String typeName(short t) {
		switch (t) {
			case Node.ELEMENT_NODE:
				return "ELEMENT";

			case Node.ATTRIBUTE_NODE:
				return "ATTRIBUTE";

			case Node.TEXT_NODE:
				return "TEXT";

			case Node.CDATA_SECTION_NODE:
				return "CDATA_SECTION";

			case Node.ENTITY_REFERENCE_NODE:
				return "ENTITY_REFERENCE";

			case Node.ENTITY_NODE:
				return "ENTITY";

			case Node.PROCESSING_INSTRUCTION_NODE:
				return "PROCESSING_INSTRUCTION";

			case Node.COMMENT_NODE:
				return "COMMENT";

			case Node.DOCUMENT_NODE:
				return "DOCUMENT";

			case Node.DOCUMENT_TYPE_NODE:
				return "DOCUMENT_TYPE";

			case Node.DOCUMENT_FRAGMENT_NODE:
				return "DOCUMENT_FRAGMENT";

			case Node.NOTATION_NODE:
				return "NOTATION";

			default:
				return "invalid type";
		}
	}


	/**
	 * Returns the first child of the node, looking through
	 * entities and entity references.
	 */
	public static Node getFirstExpanded(Node n) {
		// n must be non-null, and a node without children gives null. Entities or references that
		// expand to nothing are skipped for the next sibling.
		n = n.getFirstChild();
		Node follow = null;

		while ((n instanceof Entity) || n instanceof EntityReference) {
			follow = getFirstExpanded(n);
			if (follow != null) {
				return follow;
			}
			n = n.getNextSibling();
			if (n == null) {
				return null;
			}
		}
		return n;
	}


	/**
	 * Returns the last child of the node, looking through
	 * entities and entity references.
	 */
	public static Node getLastExpanded(Node n) {
		// Mirror of getFirstExpanded, working from the end and stepping to previous siblings.
		n = n.getLastChild();
		Node follow = null;

		while ((n instanceof Entity) || n instanceof EntityReference) {
			follow = getLastExpanded(n);
			if (follow != null) {
				return follow;
			}
			n = n.getPreviousSibling();
			if (n == null) {
				return null;
			}
		}
		return n;
	}


	/**
	 * Returns the previous sibling of the node, looking through
	 * entities and entity references.
	 */
	public static Node getPreviousExpanded(Node n) {
		Node n1 = n;
		Node follow = null;

		while (true) {
			// Steps back across siblings, entering entities and references to return their last
			// expanded child. When siblings run out and the parent is an entity or reference, the
			// walk continues before that parent, so the result can lie outside n's parent. An
			// ordinary parent ends it with null.
			n1 = n1.getPreviousSibling();
			if (n1 instanceof Entity || n1 instanceof EntityReference) {
				follow = getLastExpanded(n1);
				if (follow != null) {
					return follow;
				} else if (n1 == null) {
					break;
				}
			} else if (n1 != null) {
				return n1;
			} else {
				break;
			}
		}
		n1 = n.getParentNode();
		if (n1 instanceof Entity || n1 instanceof EntityReference) {
			return getPreviousExpanded(n1);
		} else {
			return null;
		}
	}


	/**
	 * Returns the next sibling of the node, looking through
	 * entities and entity references.
	 */
	public static Node getNextExpanded(Node n) {
		Node n1 = n;
		Node follow = null;

		while (true) {
			// Mirror of getPreviousExpanded, stepping forward and entering entities from their
			// first child.
			n1 = n1.getNextSibling();
			if (n1 instanceof Entity || n1 instanceof EntityReference) {
				follow = getFirstExpanded(n1);
				if (follow != null) {
					return follow;
				} else if (n1 == null) {
					break;
				}
			} else if (n1 != null) {
				return n1;
			} else {
				break;
			}
		}
		n1 = n.getParentNode();
		if (n1 instanceof Entity || n1 instanceof EntityReference) {
			return getNextExpanded(n1);
		} else {
			return null;
		}
	}


	/**
	 * An empty node map.
	 */
	public static NamedNodeMap emptyNodeMap = new NamedNodeMap() {

		/* (non-Javadoc)
		 * @see org.w3c.dom.NamedNodeMap#getLength()
		 */
		public int getLength() {
			return 0;
		}


		/* (non-Javadoc)
		 * @see org.w3c.dom.NamedNodeMap#getNamedItem(java.lang.String)
		 */
		public Node getNamedItem(String name) {
			return null;
		}


		/* (non-Javadoc)
		 * @see org.w3c.dom.NamedNodeMap#getNamedItemNS(java.lang.String, java.lang.String)
		 */
		public Node getNamedItemNS(String nsUri, String localName) {
			return null;
		}


		/* (non-Javadoc)
		 * @see org.w3c.dom.NamedNodeMap#item(int)
		 */
		public Node item(int index) {
			return null;
		}


		/* (non-Javadoc)
		 * @see org.w3c.dom.NamedNodeMap#removeNamedItem(java.lang.String)
		 */
		public Node removeNamedItem(String name) {
			// Mutators return null instead of throwing, so writes to this shared map are silently
			// ignored.
			return null;
		}


		/* (non-Javadoc)
		 * @see org.w3c.dom.NamedNodeMap#removeNamedItemNS(java.lang.String, java.lang.String)
		 */
		public Node removeNamedItemNS(String nsUri, String localName) {
			return null;
		}


		/* (non-Javadoc)
		 * @see org.w3c.dom.NamedNodeMap#setNamedItem(org.w3c.dom.Node)
		 */
		public Node setNamedItem(Node arg) {
			return null;
		}


		/* (non-Javadoc)
		 * @see org.w3c.dom.NamedNodeMap#setNamedItemNS(org.w3c.dom.Node)
		 */
		public Node setNamedItemNS(Node arg) {
			return null;
		}
	};


	//
	// Static constants
	//

	/** The singleton instance of this implementation. */
	private static DOMImplementationImpl2 instance = new DOMImplementationImpl2();

	//
	// Attributes
	//

	/** Supported features. */
	private static Hashtable features;

} // class DOMImplementationImpl2
