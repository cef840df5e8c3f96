/*
 * Offers a lazy NodeList of the elements below a root node in document order, matched by tag name
 * or by namespace and local name, with "*" as a wildcard. Matches found so far are cached in a
 * vector. item(i) returns a cached entry or resumes the walk from the last match until index i is
 * reached or the subtree is exhausted. getLength forces the whole walk. nextMatch does the
 * pre-order step and applies the name test.
 */
package com.zalbenix.text.dom;

import java.util.Vector;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ElementNodeList implements NodeList
{
    protected DomNode root;
    protected String name;
    /**
     * Matches in document order, filled on demand by item; entries already found are never walked
     * again.
     */
    protected Vector matches;
	protected String namespaceUri;
	protected boolean namespaceAware = false;

    public ElementNodeList(DomNode root, String name)
    {
        this.root = root;
        this.name = name;
        matches = new Vector();
    }

	public ElementNodeList(DomNode root, String namespaceUri, String name)
    {
        this(root, name);
		// An empty namespace is stored as null so it matches only elements without a namespace;
		// "*" is kept and matches any namespace.
		this.namespaceUri = (namespaceUri != null && ! namespaceUri.equals("")) ? namespaceUri : null;
		namespaceAware = true;
    }

    public int getLength() {
        // Asking for the largest index drives item through the whole subtree, so the vector then
        // holds every match.
        item(Integer.MAX_VALUE); // Cache complete list.
        return matches.size();
    }
    
    public Node item(int i)
    {
        if (i < matches.size())
            return (Node) matches.elementAt(i);
        Node current;
        // The walk starts at root when nothing is cached, otherwise it resumes after the last
        // match; e.g. item(2) with one cached match runs nextMatch twice more.
        if (matches.size() == 0)
            current = root;
        else
            current = (Node) matches.lastElement();
        while (current != null && i >= matches.size())
        {
            current = nextMatch(current);
            if (current != null)
                matches.addElement(current);
        }

        // Returns null when the subtree ends before index i is reached.
        return current;
    }

    /**
     * Pre-order step: descend to the first child, else move to the next sibling, else climb to the
     * nearest ancestor that has a next sibling, looping until a matching element or null.
     */
    protected Node nextMatch(Node current)
    {
        while (current != null)
        {
            // If I have an child, go there. Otherwise, if I have a sibling,
            // go there. Otherwise, look for siblings of an ancestor [node
            // later in doc order but not descendant].
            if (current.hasChildNodes())
                current = current.getFirstChild();
            else {
                Node next;
                // At root with no children there is nowhere to go, so the climb loop does not run
                // and the walk ends with null.
                if (current == root
                      || (next = current.getNextSibling()) == null) {
                    Node ancestorSibling = null;
                    // The climb stops at root, so the walk never leaves root's subtree.
                    for (; current != root; current = current.getParentNode()) {
                        ancestorSibling = current.getNextSibling();
                        if (ancestorSibling != null)
                            break;
                    }
                    current = ancestorSibling;
                } else
                    current = next;
            }

            // Root itself is never a match, only its descendants.
            if (current != root && current != null && current.getNodeType () == Node.ELEMENT_NODE)
            {
				if (! namespaceAware) {
					// Without namespace awareness the qualified node name is compared, and break
					// leaves the loop to return current.
					if (name.equals("*")
						|| current.getNodeName().equals(name)) {
						break;
					}
				} else {
					if (("*".equals(name) || name.equals(current.getLocalName()))) {
						if ("*".equals(namespaceUri)) {
							return current;
						}
						// A null namespace matches only elements with no namespace; otherwise the
						// strings must be equal.
						if ((namespaceUri == null && current.getNamespaceURI() == null) 
							|| (namespaceUri != null && namespaceUri.equals(current.getNamespaceURI())))
						{
							return current;
						}
					}	
				}
			}
        }

        return current;
    }

	/**
	 * Shared list that is always empty, for callers that need a NodeList with no members.
	 */
	public final static NodeList EMPTY_LIST = new NodeList()
	{
		public int getLength()
		{
			return 0;
		}
		public Node item(int i)
		{
			return null;
		}
	};
}
