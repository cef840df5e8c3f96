package com.zalbenix.xmleditor.xml.xpath;

import com.zalbenix.text.EditableElement;
import com.zalbenix.text.EditorDocument;
import com.zalbenix.text.LabelledOffset;
import com.zalbenix.text.NodeUtils;
import com.zalbenix.text.SystemIdentified;
import com.zalbenix.text.XmlEditorModel;
import com.zalbenix.text.XmlElement;
import com.zalbenix.xml.Attribute;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;

import org.jaxen.FunctionCallException;
import org.jaxen.Navigator;
import org.jaxen.UnsupportedAxisException;
import org.jaxen.pattern.Pattern;
import org.jaxen.XPath;
import org.jaxen.util.AncestorOrSelfAxisIterator;
import org.jaxen.util.DescendantOrSelfAxisIterator;
import org.jaxen.util.SelfAxisIterator;
import org.saxpath.SAXPathException;

/**
 * Jaxen Navigator over the editor's XmlElement tree. A node's kind comes from getLineNumber(): 1
 * and 3 are elements (3 is the root element), 2 is text, 5 is a processing instruction and 7 is a
 * comment.
 */
public class XPathNavigator implements Navigator
{
	/**
	 * Shared by every axis that has no nodes; an iterator over an empty map never yields anything,
	 * so sharing it is harmless.
	 */
	private static final Iterator               EMPTY_ITERATOR= new HashMap().values().iterator();
	/**
	 * Stateless, so one instance serves every XPathImpl.
	 */
	private static final XPathNavigator INSTANCE = new XPathNavigator();

	// Returns the shared instance
	public static XPathNavigator getInstance()
	{
		return INSTANCE;
	}

	// -----------------------------------------------------
	// -- Axis methods
	// -----------------------------------------------------

	// Return the children of any element node
	public Iterator getChildAxisIterator(Object contextNode) throws UnsupportedAxisException
	{
		// Yields getFirstNonEntityChild(), then each getNextSibling(), until null.
		if (contextNode instanceof XmlElement) {
			return new AxisIterator((XmlElement) contextNode)
			{
			  protected XmlElement getStartNode(XmlElement contextNode)
			  {
			      return contextNode.getFirstNonEntityChild();
			  }

			  protected XmlElement getNextNode(XmlElement child)
			  {
			      return child.getNextSibling();
			  }
			};
		}
		else if (contextNode instanceof EditorDocument)
		{
			// The document's only child is its default root element.
			return getSelfAxisIterator(((EditorDocument)contextNode).getDefaultRootElement());
		}

		// Attributes, namespaces and other objects have no children.
		return EMPTY_ITERATOR;
	}

	// Return the descendants of any element node
	public Iterator getDescendantAxisIterator(Object contextNode) throws UnsupportedAxisException
	{
		// A document yields its root element and that element's descendants. Otherwise the context
		// must be an XmlElement. Iteration walks document order from the first child and
		// stops at getNextSiblingOrAncestor(), or at once where there is no child. That is why
		// hasNext is overridden.
		if (contextNode instanceof EditorDocument)
			return getDescendantOrSelfAxisIterator(((EditorDocument)contextNode).getDefaultRootElement());
		final XmlElement end= ((XmlElement) contextNode).getNextSiblingOrAncestor();
		return new AxisIterator((XmlElement) contextNode)
		{
			protected XmlElement getStartNode(XmlElement contextNode)
			{
				return contextNode.getFirstNonEntityChild();
			}

			protected XmlElement getNextNode(XmlElement child)
			{
				return child.getNextInDocument();
			}

			public boolean hasNext()
			{
				return super.hasNext() && getCurrent() != end;
			}
		};
	}

	// Return the parent of any element node
	public Iterator getParentAxisIterator(Object contextNode) throws UnsupportedAxisException
	{
		// Yields at most one node: the context's getLastChild(), the same node getParentNode
		// returns for a non-root element; for an attribute, its element.
		if (contextNode instanceof AttributeNode)
			return getSelfAxisIterator(((AttributeNode)contextNode).getElement());
		return new AxisIterator((XmlElement) contextNode)
		{
			protected XmlElement getStartNode(XmlElement contextNode)
			{
				return contextNode.getLastChild();
			}
			
			protected XmlElement getNextNode(XmlElement child)
			{
				return null;
			}
		};
	}

	// Return all ancestors of any element node
	public Iterator getAncestorAxisIterator(Object contextNode) throws UnsupportedAxisException
	{
		// Follows getLastChild() repeatedly from the context, excluding the context itself, until
		// null. An attribute's ancestors are its element and that element's ancestors.
		if (contextNode instanceof AttributeNode)
			return getAncestorOrSelfAxisIterator(((AttributeNode)contextNode).getElement());
		return new AxisIterator((XmlElement) contextNode)
		{
			protected XmlElement getStartNode(XmlElement contextNode)
			{
				return getNextNode(contextNode);
			}

			protected XmlElement getNextNode(XmlElement contextNode)
			{
				return contextNode.getLastChild();
			}
		};
	}

	// Return all siblings that follow any node
	public Iterator getFollowingSiblingAxisIterator(Object contextNode) throws UnsupportedAxisException
	{
		// Excludes the context; starts at its next sibling and stops after the last one.
		return new AxisIterator((XmlElement) contextNode)
		{
			protected XmlElement getStartNode(XmlElement contextNode)
			{
				return getNextNode(contextNode);
			}

			protected XmlElement getNextNode(XmlElement contextNode)
			{
				return contextNode.getNextSibling();
			}
		};
	}

	// Return all siblings that occur before any node
	public Iterator getPrecedingSiblingAxisIterator(Object contextNode) throws UnsupportedAxisException
	{
		return new AxisIterator((XmlElement) contextNode)
		{
			protected XmlElement getStartNode(XmlElement contextNode)
			{
				return getNextNode(contextNode);
			}

			protected XmlElement getNextNode(XmlElement contextNode)
			{
				return contextNode.getPreviousSibling();
			}
		};
	}

	// Return all nodes that follow any node
	public Iterator getFollowingAxisIterator(Object contextNode) throws UnsupportedAxisException
	{
		// Starts after the context's subtree at getNextSiblingOrAncestor(), then follows
		// getNextInDocument() until null.
		return new AxisIterator((XmlElement) contextNode)
		{
			protected XmlElement getStartNode(XmlElement contextNode)
			{
				return contextNode.getNextSiblingOrAncestor();
			}

			protected XmlElement getNextNode(XmlElement contextNode)
			{
				return contextNode.getNextInDocument();
			}
		};
	}

	// Return all nodes that occur before any node
	public Iterator getPrecedingAxisIterator(Object contextNode) throws UnsupportedAxisException
	{
		final XmlElement context= (XmlElement) contextNode;
		return new AxisIterator((XmlElement) contextNode)
		{
			protected XmlElement getStartNode(XmlElement contextNode)
			{
				return getNextNode(contextNode);
			}

			protected XmlElement getNextNode(XmlElement contextNode)
			{
				XmlElement prev= contextNode.getPreviousInDocument();
				while (prev != null && isAncestorOf(context, prev))
					prev= prev.getPreviousInDocument();
				return prev;
			}
		};
	}

	// True if node is a proper ancestor of elt
	private static boolean isAncestorOf(XmlElement node, XmlElement elt)
	{
		for (XmlElement a= elt.getLastChild(); a != null; a= a.getLastChild())
			if (a == node)
				return true;
		return false;
	}

	// Return the attributes, if any, that are associated with the given
	// context node, wrapped as AttributeNodes.
	public Iterator getAttributeAxisIterator(Object contextNode) throws UnsupportedAxisException
	{
		// Only nodes of type 1 or 3 have attributes; they must also be XmlEditorModel instances
		// for this cast.
		if (isElement(contextNode))
		  return new AttributeIterator((com.zalbenix.text.XmlEditorModel)contextNode);

		return EMPTY_ITERATOR;
	}

	// Return all namespace nodes associated with the given context node
	public Iterator getNamespaceAxisIterator(Object contextNode) throws UnsupportedAxisException
	{
		if (isElement(contextNode))
			return new NamespaceIterator((XmlElement)contextNode);
		// A document reports the namespaces of its default root element.
		if (isDocument(contextNode))
			return new NamespaceIterator((XmlElement)((EditorDocument)contextNode).getDefaultRootElement());

		return EMPTY_ITERATOR;
	}

	// Return an iterator that contains a single node: the context node
	public Iterator getSelfAxisIterator(Object contextNode) throws UnsupportedAxisException
	{
		return new SelfAxisIterator(contextNode);
	}

	// Return the node-set that contains the context node and all descendenst
	// of the context node.
	public Iterator getDescendantOrSelfAxisIterator(Object contextNode) throws UnsupportedAxisException
	{
		// Built on this navigator, so its results depend on getChildAxisIterator.
		return new DescendantOrSelfAxisIterator(contextNode, this);
	}

	// Return an Iterator that contains this node and the context node and
	// its ancestors.
	public Iterator getAncestorOrSelfAxisIterator(Object contextNode) throws UnsupportedAxisException
	{
		return new AncestorOrSelfAxisIterator(contextNode, this);
	}

	/**
	 * Return the parent of an XmlElement or attribute node.
	 *
	 * @param contextNode an XmlElement or an AttributeNode.
	 * @return The document if the element is the root element (type 3),
	 * otherwise the parent element; for an attribute its element.
	 */
	public Object getParentNode(Object contextNode) throws UnsupportedAxisException
	{
		if (contextNode instanceof XmlElement) {
			XmlElement elt= (XmlElement)contextNode;
			// Type 3 marks the root element, whose parent is the document itself.
			if (elt.getLineNumber()==3) {
				return elt.getDocument();
			}
			return elt.getLastChild();
		}
		else if (contextNode instanceof AttributeNode) {
			return ((AttributeNode)contextNode).getElement();
		}
		// Documents, namespace nodes and unknown objects have no parent here.
		return null;
	}


	// -----------------------------------------------------
	// --
	// -----------------------------------------------------

	// Return an XPath object that models the given XPath expression
	public XPath parseXPath(String xpath) throws SAXPathException
	{
		return new XPathImpl(xpath);
	}

	// Return the document node associated with the given context node
	public Object getDocumentNode(Object contextNode)
	{
		if (isDocument(contextNode))
			return contextNode;
		else
			return ((XmlElement)contextNode).getDocument();
	}

	// Return the namespace URI associated with the given element node
	public String getElementNamespaceUri(Object elemNode)
	{
		XmlElement element= (XmlElement)elemNode;
		// getAttributeNames fills a three-slot array. These accessors read slot 0 as the namespace
		// URI, 1 as the name and 2 as the QName.
		return element.getDocument2().getAttributeNames(element, new String[3])[0];
	}

	// Return the name of an element node
	public String getElementName(Object elemNode)
	{
		XmlElement element= (XmlElement)elemNode;
		return element.getDocument2().getAttributeNames(element, new String[3])[1];
	}

	// Return the QName of an elemen node
	public String getElementQName(Object elemNode)
	{
		XmlElement element= (XmlElement)elemNode;
		return element.getDocument2().getAttributeNames(element, new String[3])[2];
	}

	// Return the namespace URI associated with the given attribute node
	public String getAttributeNamespaceUri(Object attrNode)
	{
		AttributeNode attrn= (AttributeNode)attrNode;
		// Same slot layout as for elements: 0 namespace URI, 1 local name, 2 QName.
		return attrn.getElement().getDocument2().getAttributeNamesFor(attrn.getElement(), attrn.getAttribute(), new String[3])[0];
	}

	// Return the local name of an attribute node
	public String getAttributeName(Object attrNode)
	{
		AttributeNode attrn= (AttributeNode)attrNode;
		return attrn.getElement().getDocument2().getAttributeNamesFor(attrn.getElement(), attrn.getAttribute(), new String[3])[1];
	}

	// Return the QName of an attribute node
	public String getAttributeQName(Object node)
	{
		AttributeNode attrn= (AttributeNode)node;
		return attrn.getElement().getDocument2().getAttributeNamesFor(attrn.getElement(), attrn.getAttribute(), new String[3])[2];
	}

	// Return true if the given object is a document node
	public boolean isDocument(Object object)
	{
		return (object instanceof EditorDocument);
	}

	// Return true if the given object is a namespace node
	public boolean isNamespace(Object object)
	{
		return (object instanceof NamespaceNode);
	}

	// Return true if the given object is an element node
	// (element types: 1 = tag, 3 = root element)
	public boolean isElement(Object object)
	{
		if (object instanceof XmlElement) {
			XmlElement element= (XmlElement) object;
			switch (element.getLineNumber()) {
				case 1:
				case 3:
				  return true;
				default:
				  return false;
			}
		}
		return false;
	}

	// Return true if the given object is an attribute node
	public boolean isAttribute(Object object)
	{
		return (object instanceof AttributeNode);
	}

	// Return true if the given object is a comment node
	public boolean isComment(Object object)
	{
		return ((object instanceof XmlElement) && ((XmlElement)object).getLineNumber()==7);
	}

	// Return true if the given object is a text node
	public boolean isText(Object object)
	{
		return ((object instanceof XmlElement) && ((XmlElement)object).getLineNumber()==2);
	}

	// Return true if the given object is a PI node
	public boolean isProcessingInstruction(Object object)
	{
		return ((object instanceof XmlElement) &&
		        (((XmlElement)object).getLineNumber()==5));
	}

	// Return the type value for the given node
	public short getNodeType(Object object)
	{
		// Returns DOM node type codes: element 1, attribute 2, text 3, processing instruction 7,
		// comment 8, document 9. 13 is used for namespace nodes and 14 for anything unrecognised,
		// including unlisted getLineNumber() values.
		if (object instanceof XmlElement) {
			XmlElement element= (XmlElement) object;
			switch (element.getLineNumber()) {
				case 1 :
				case 3 :
				  return Pattern.ELEMENT_NODE; // element
				case 2:
				  return Pattern.TEXT_NODE; // text
				case 5:
				  return Pattern.PROCESSING_INSTRUCTION_NODE; // processing instruction
				case 7:
				  return Pattern.COMMENT_NODE; // comment
				default:
				  return Pattern.UNKNOWN_NODE; // unknown
			}
		}
		else if (object instanceof EditorDocument) {
			return Pattern.DOCUMENT_NODE; // document
		}
		else if (object instanceof AttributeNode) {
			return Pattern.ATTRIBUTE_NODE; // attribute
		}
		else if (object instanceof NamespaceNode) {
			return Pattern.NAMESPACE_NODE; // namespace
		}
		return Pattern.UNKNOWN_NODE; // unknown
	}

	/**
	 * Appends the string values of the text of all leaf children in
	 * document order
	 */
	public String getElementStringValue(Object object)
	{
		// Non-element nodes get null, not an empty string.
		if (isElement(object)) {
			return appendStringValue((XmlElement)object, new StringBuffer())
			  .toString();
		}
		return null;
	}

	/**
	 * Depth-first over childElements(), appending only the getTagName2() of text nodes. For
	 * <a>x<b>y</b>z</a> the result is "xyz".
	 */
	private StringBuffer appendStringValue(XmlElement object, StringBuffer appendTo)
	{
		// the text inside comments and processing instructions is no part of it
		if (isComment(object) || isProcessingInstruction(object))
		{
		}
		else if (!isText(object))
		{
			for (Enumeration en= object.childElements(); en.hasMoreElements();)
			{
				appendStringValue((XmlElement)en.nextElement(), appendTo);
			}
		}
		else
		{
			appendTo.append(((EditableElement)object).getTagName2());
		}
		return appendTo;
	}

	// Return the string value of the given attribute node
	public String getAttributeStringValue(Object object)
	{
		return isAttribute(object) ? ((AttributeNode)object).getAttribute().getValue() : null;
	}

	// Return the text string value of a text node
	public String getTextStringValue(Object object)
	{
		return isText(object) ? ((EditableElement)object).getTagName2() : null;
	}

	// Return the text string value of a comment node
	public String getCommentStringValue(Object object)
	{
		return isComment(object) ? ((LabelledOffset)object).getLabel2() : null;
	}

	// Return the string value of a namespace node
	public String getNamespaceStringValue(java.lang.Object object)
	{
		return isNamespace(object) ? ((NamespaceNode)object).getUri() : null;
	}

	// Return the namespace prefix of a namespace node
	public String getNamespacePrefix(java.lang.Object object)
	{
		return isNamespace(object) ? ((NamespaceNode)object).getPrefix() : null;
	}


	// ------------------------------------------------------
	// Allowing name spaces makes it possible for element-names
	// and attribute names to contain a prefix. These prefixes must
	// match one of the namespace declaration attributes prefixes
	// otherwise the prefix might not yet been declared.
	// ------------------------------------------------------
	public String translateNamespacePrefixToUri(String prefix, Object context) {
	    XmlElement elt= null;
	    if (context instanceof EditorDocument) {
		elt= (XmlElement)((EditorDocument)context).getDefaultRootElement();
	    }
	    else if (context instanceof XmlElement) {
		elt= (XmlElement)context;
	    }
            else if (context instanceof AttributeNode) {
	      elt= ((AttributeNode)context).getElement();
	    }
            else if (context instanceof NamespaceNode) {
	      elt= ((NamespaceNode)context).getParent();
	    }
	    // Non-element nodes are resolved through their parent
	    if (elt.getLineNumber()!=1 && 
	    	elt.getLineNumber()!=3) {
		elt= elt.getLastChild();
	    }
	    String nsuri= NodeUtils.getNamespaceForPrefix(elt, prefix);

	    // Namespace definitions can also occur in the declaration
	    // of the attribute itself.
	    if (nsuri==null && context instanceof AttributeNode) {
		Attribute a= ((AttributeNode)context).getAttribute();
		if (prefix.equals(a.getPrefix())) {
		  return a.getDeclaration().getNamespaceURI();
		}
	    }
	    return nsuri;
	}


	// Loading documents by URI is not supported
	public Object getDocument(String uri) throws FunctionCallException
	{
		return null;
	}

	public String getProcessingInstructionTarget(Object node)
	{
		// For nodes of type 5, the target is read from getSystemId(); other nodes get null.
		return isProcessingInstruction(node) ? ((SystemIdentified)node).getSystemId() : null;
	}

	public String getProcessingInstructionData(Object node)
	{
		// For nodes of type 5, the data is read from getPublicId(); other nodes get null.
		return isProcessingInstruction(node) ? ((SystemIdentified)node).getPublicId() : null;
	}

	public Object getElementById(Object object, String elementId)
	{
		EditorDocument document= null;
		if (object instanceof EditorDocument) {
			document= (EditorDocument)object;
		}
		else if (object instanceof XmlElement) {
			document= (EditorDocument)((XmlElement)object).getDocument();
		}
		else if (object instanceof AttributeNode) {
			document= (EditorDocument)((AttributeNode)object).getElement().getDocument();
		}
		else if (object instanceof NamespaceNode) {
			document= (EditorDocument)((NamespaceNode)object).getParent().getDocument();
		}
		// The id is looked up in whichever document owns the given node, through its DOM mapper.
		return document.getDomMapper().getElementById(elementId);
	}
}
