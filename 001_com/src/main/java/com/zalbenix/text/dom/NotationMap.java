/*
 * A read-only DOM NamedNodeMap over a grammar's notations. Each lookup walks the grammar's
 * notation enumeration afresh, so length, indexing and lookup by name take time linear in the
 * number of notations. Each notation found is wrapped in a NotationNode. The wrapper is cached in
 * nodesByNotation, so the same notation object yields the same Node on later calls. The changing
 * methods and the namespace methods throw DOMException.
 */
package com.zalbenix.text.dom;

import com.zalbenix.share.xml.XMLGrammar;
import com.zalbenix.share.xml.XMLNotation;

import java.util.Enumeration;
import java.util.Hashtable;

import org.w3c.dom.DOMException;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

class NotationMap implements NamedNodeMap {
  XMLGrammar grammar;
  DocumentImpl2 ownerDocument;
  Hashtable nodesByNotation = new Hashtable();

  NotationMap(DocumentImpl2 ownerDocument, XMLGrammar grammar) {
    this.ownerDocument = ownerDocument;
    this.grammar = grammar;
  }

  private Node wrapNotation(XMLNotation notation) {
    if (nodesByNotation.containsKey(notation))
      return (Node)nodesByNotation.get(notation);
    else {
      NotationNode node = new NotationNode(ownerDocument, notation);
      nodesByNotation.put(notation, node);
      return node;
    }
  }

  public int getLength() {
    // gotta count them explicitly
    Enumeration notations = grammar.getNotations();
    int i = 0;
    while (notations.hasMoreElements()) {
      notations.nextElement();
      i++;
    }
    return i;
  }

  /**
   * A negative or out-of-range index falls through to null. For example, index 2 with notations a
   * and b returns null after two steps.
   */
  public Node item(int index) {
    // gotta iterate
    Enumeration notations = grammar.getNotations();
    int i = 0;
    while (notations.hasMoreElements()) {
      Object notation = notations.nextElement();
      if (i++ == index)
	return wrapNotation((XMLNotation)notation);
    }
    return null;
  }

  public Node getNamedItem(String name) {
    // gotta iterate
    Enumeration notations = grammar.getNotations();
    XMLNotation notation;
    String s = null;
    while (notations.hasMoreElements()) {
      notation = (XMLNotation)notations.nextElement();
      s = notation.getNodeName();
      // The first notation whose name equals the argument wins. A null argument never matches,
      // because equals(null) is false.
      if (s != null && s.equals(name))
	return wrapNotation(notation);
    }
    return null;
  }

  public Node getNamedItemNS(String uri, String local) {
    throw new DOMException(DOMException.NAMESPACE_ERR, "notations do not have namespaces");
  }

  public Node removeNamedItem(String name) {
    throw new DOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR, "Notation list is Read-Only");
  }

  public Node removeNamedItemNS(String uri, String local) {
    throw new DOMException(DOMException.NAMESPACE_ERR, "notations do not have namespaces");
  }

  public Node setNamedItem(Node node) {
    throw new DOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR, "Notation list is Read-Only");
  }

  public Node setNamedItemNS(Node node) {
    throw new DOMException(DOMException.NAMESPACE_ERR, "notations do not have namespaces");
  }
}
