/*
 * Exposes a grammar's entity declarations as a read-only DOM NamedNodeMap. Lookups by index or
 * name go to the grammar each time, and declarations are turned into EntityNode objects through a
 * cache, so the same declaration always yields the same node. Any attempt to modify the map, and
 * any namespace-based call, throws a DOMException.
 */
package com.zalbenix.text.dom;

import com.zalbenix.share.xml.XMLEntityDecl;
import com.zalbenix.share.xml.XMLGrammar;

import java.util.Enumeration;
import java.util.Hashtable;

import org.w3c.dom.DOMException;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

class EntityNodeMap
	implements NamedNodeMap {
	EntityNodeMap(DocumentImpl2 owner, XMLGrammar grammar) {
		this.owner = owner;
		this.grammar = grammar;
	}


	//
	// Private methods
	//
	/**
	 * Returns a cached EntityNode for the given XMLEntityDecl. If one is not
	 * yet available, a new EntityNode will be created and cached.
	 */
	private Node wrapEntity(XMLEntityDecl decl) {
		// The cache is keyed by the declaration object, so item and getNamedItem hand back the
		// identical node for one declaration.
		if (nodeCache.containsKey(decl)) {
			return (Node) nodeCache.get(decl);
		} else {
			EntityNode node = new EntityNode(owner, decl);
			nodeCache.put(decl, node);
			return node;
		}
	}


	//
	// NamedNodeMap methods
	//
	public int getLength() {
		// No size is stored; the declarations are counted afresh on every call, so the result
		// follows the grammar's current contents.
		Enumeration iter = grammar.getXMLEntityDeclarations();
		int count = 0;
		while (iter.hasMoreElements()) {
			iter.nextElement();
			count++;
		}
		return count;
	}


	public Node item(int index) {
		Enumeration iter = grammar.getXMLEntityDeclarations();
		int count = 0;
		while (iter.hasMoreElements()) {
			Object decl = iter.nextElement();
			// A negative index never matches and an index past the end exhausts the loop, so both
			// yield null.
			if (count == index) {
				return wrapEntity((XMLEntityDecl) decl);
			}
			count++;
		}
		return null;
	}


	public Node getNamedItem(String name) {
		XMLEntityDecl decl = grammar.getXMLEntityDecl(name);
		// An undeclared name gives a null declaration and thus null, without creating a node.
		return decl != null ? wrapEntity(decl) : null;
	}


	public Node getNamedItemNS(String namespace, String localName) {
		// Namespace lookups are rejected with NAMESPACE_ERR rather than falling back to a plain
		// name search.
		throw new DOMException(DOMException.NAMESPACE_ERR, "entities do not have namespaces");
	}


	public Node removeNamedItem(String name) {
		throw new DOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR,
			"Entity list is Read-Only");
	}


	public Node removeNamedItemNS(String namespace, String localName) {
		throw new DOMException(DOMException.NAMESPACE_ERR, "entities do not have namespaces");
	}


	public Node setNamedItem(Node arg) {
		throw new DOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR,
			"Entity list is Read-Only");
	}


	public Node setNamedItemNS(Node arg) {
		throw new DOMException(DOMException.NAMESPACE_ERR, "entities do not have namespaces");
	}


	//
	// Attributes
	//
	/** Owner document. */
	DocumentImpl2 owner;

	/** Grammar holding the entity declarations. */
	XMLGrammar grammar;

	/** Cache for Entity Nodes. */
	Hashtable nodeCache = new Hashtable();
} // class EntityNodeMap
