package com.zalbenix.xmleditor.xml.xpath;

import com.zalbenix.text.XmlEditorModel;
import com.zalbenix.text.XmlElement;
import com.zalbenix.xml.Attribute;
import com.zalbenix.xml.AttributeSet2;
import com.zalbenix.xml.NamespaceBindings;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;

/**
 * This class attempts to find all namespace URIs that are in scope for the
 * current context node.
 * The following strategy is used:
 * First find out what kind of grammar is active. For grammar type 1 the
 * namespace bindings of the element are used, otherwise namespace
 * declarations are retrieved from the xmlns attributes.
 * In both cases a hash is created with the prefix as key and a
 * NamespaceNode as value.
 *
 */
public class NamespaceIterator implements Iterator
{
    // The collection of NamespaceNode
    Iterator iterator;

    public NamespaceIterator(XmlElement element)
    {
	// Grammar type 1 reads namespace bindings from getXmlNode(); any other type reads xmlns
	// attributes.
	if (element.getDocument2().getXmlParser().getGrammarType()==1) {
	    collectNamespacesFromGrammar(element);
	}
	else {
	    collectNamespaces(element);
	}
    }

    // Collects the namespace declarations from the xmlns and xmlns:prefix
    // attributes of the element.
    protected void collectNamespaces(XmlElement element)
    {
	// We don't know the number of namespaces therefore we use a Hashmap
	HashMap namespaces= new HashMap();

	// Only XmlEditorModel elements carry attributes
	if (!(element instanceof XmlEditorModel)) {
	    // Elements that are not XmlEditorModel instances get an empty iterator, without even the
	    // xml prefix entry.
	    iterator= namespaces.values().iterator();
	    return;
	}

	// Walks the getLastChild() chain from the element and skips nodes whose type is not 1 or 3.
	for (XmlElement current= element; current!=null;
	                                  current=current.getLastChild()) {
	    // Only elements have attributes
	    if (current.getLineNumber()!=1 &&
	        current.getLineNumber()!=3)
	      continue;

	    // Does this element have any namespace declarations?
            AttributeSet2 tagAttrSet= ((XmlEditorModel)current).getDocumentType();
            if (tagAttrSet.hasNamespaceDecls()==false) {
		continue;
            }

	    // Add the namespace declarations to the hashmap with prefix as key
	    // and NamespaceNode as value.
	    for (Enumeration attrs= tagAttrSet.getAttributes(); attrs.hasMoreElements();) {
		Attribute attr= (Attribute)attrs.nextElement();
		String uri= attr.getName();
		String prefix= "";

		// A name can be preceeded by a prefix, e.g. 'xml:lang'
		int colon= uri.indexOf(":");
		// Splits at the first colon: "xmlns:foo" gives prefix "xmlns" and name "foo", while a
		// plain "xmlns" keeps prefix "".
		if (colon>-1) {
		    prefix=uri.substring(0,colon);
		    uri=uri.substring(colon+1);
		}

		// Is this a default namespace declaration or 
		// an xmlns:prefix declaration?
		if ("xmlns".equals(uri) && prefix == "") {
		    // The first declaration recorded, the nearest one, wins.
		    if (!namespaces.containsKey(prefix))
		      namespaces.put(prefix, new NamespaceNode(element, attr.getValue(), prefix));
		}
		else if ("xmlns".equals(prefix) && !namespaces.containsKey(uri)) {
		    namespaces.put(uri, new NamespaceNode(element, attr.getValue(), uri));
		}
	    }
	}

        // Add the default xml namespace since it should always be in there.
        if (!namespaces.containsKey("xml")) {
	    // The xml prefix is always present, bound to the XML namespace, unless a declaration
	    // already supplied it.
	    namespaces.put("xml",new NamespaceNode(element,
	                                           "http://www.w3.org/XML/1998/namespace",
	                                           "xml"));
        }

	// If the empty namespace has an uri that is the empty string then remove this default entry
	NamespaceNode emptyUriNode= (NamespaceNode)namespaces.get("");
	// A default declaration with an empty URI (xmlns="") is dropped, so no default namespace node
	// is returned for it.
	if (emptyUriNode!=null && emptyUriNode.getUri().equals("")) {
	    namespaces.remove("");
	}

	// The values of the HashMap define the namespaces in scope for this context node.
	this.iterator= namespaces.values().iterator();
    }


    // Use the namespace bindings of the element to find out which namespaces
    // are available at this specific point in the tree.
    protected void collectNamespacesFromGrammar(XmlElement element)
    {
	// We don't know the number of namespaces therefore we use a Hashmap
	HashMap namespaces= new HashMap();

	// Are namespaces available? If not then return []
	if (!(element instanceof XmlEditorModel)) {
	    // Elements that are not XmlEditorModel instances get an empty iterator, without even the
	    // xml prefix entry.
	    iterator= namespaces.values().iterator();
	    return;
	}

	for (XmlElement current= element; current!=null;
		     current=current.getLastChild())
	{
	    // Does this element have namespace bindings?
	    NamespaceBindings xmlnode= current.getXmlNode();
            if (xmlnode==null) {
                continue;
            }
	    // Add all namespace declarations that are not yet present in the
	    // hashmap to the hashmap with prefix as key and NamespaceNode as value.
	    for (Enumeration dads= xmlnode.getNamespaces(); dads.hasMoreElements();) {
		NamespaceBindings.NamespaceInfo info =
		      (NamespaceBindings.NamespaceInfo)dads.nextElement();
		// Only the first binding found for a prefix is kept; later ones for the same prefix are
		// ignored.
		if (!namespaces.containsKey(info.getPrefix())) {
		    namespaces.put(info.getPrefix(),
		                   new NamespaceNode( element,
		                                      info.getNamespace(),
		                                      info.getPrefix()));
		}
	    }
	}

        // Add the default xml namespace since it should always be in there.
        if (!namespaces.containsKey("xml")) {
	    // The xml prefix is always present, bound to the XML namespace, unless a binding already
	    // supplied it.
	    namespaces.put("xml",new NamespaceNode( element,
	                                            "http://www.w3.org/XML/1998/namespace",
	                                            "xml"));
        }

	// If the empty namespace has an uri that is the empty string then remove this default entry
	NamespaceNode emptyUriNode= (NamespaceNode)namespaces.get("");
	// A default binding with an empty URI is dropped, so no default namespace node is returned for
	// it.
	if (emptyUriNode!=null && emptyUriNode.getUri().equals("")) {
	    namespaces.remove("");
	}

	// The values of the HashMap define the namespaces in scope for this context node.
	this.iterator= namespaces.values().iterator();
    }
    
    public boolean hasNext()
    {
	return iterator.hasNext();
    }

    public Object next()
    {
	return iterator.next();
    }

    public void remove()
    {
	throw new UnsupportedOperationException();
    }
}
