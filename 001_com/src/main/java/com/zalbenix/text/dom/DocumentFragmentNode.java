package com.zalbenix.text.dom;

import com.zalbenix.text.XmlElement;

import org.w3c.dom.DOMException;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Morphon implementation of the DOM Document Fragment class.
 */
public class DocumentFragmentNode
	extends ParentNode
	implements DocumentFragment
{

	/**
	 * Constructs a new, empty document fragment bound to the specified
	 * document.
	 */
	protected DocumentFragmentNode(DocumentImpl2 document)

	{
		super(document);
	} // DocumentFragmentNode(DocumentImpl2)


	/**
	 * Normal copy constructor.
	 */
	protected DocumentFragmentNode(DocumentImpl2 document,
		DocumentFragment master, boolean deep)
	{
		super(document);

		// A shallow copy stays an empty fragment. Only deep copies take the master's children.
		if (!deep) {
			return;
		}

		NodeList cs = master.getChildNodes();

		for (int i = 0; i < cs.getLength(); i++) {
			// Each child is imported deeply into the target document rather than appended, so the
			// copy gets its own nodes.
			appendChild(document.importNode(cs.item(i), true));
		} // for each child
	} // DocumentFragmentNode(DocumentImpl2, DocumentFragment, boolean)


	/**
	 * Creates a fragment holding the given children.
	 */
	protected DocumentFragmentNode(DocumentImpl2 document,
		ChildNode[] children)
	{
		super(document);

		for (int i = 0; i < children.length; i++) {
			appendChild(children[i]);
		} // for each child
	} // DocumentFragmentNode(DocumentImpl2, ChildNode[])


	public Node cloneNode(boolean deep) {
		checkNotRemoved();
		// deep is passed on, so a shallow clone has no children.
		return new DocumentFragmentNode(owner, this, deep);
	} // cloneNode(boolean):Node


	public short getNodeType() {
		checkNotRemoved();
		return Node.DOCUMENT_FRAGMENT_NODE;
	} // getNodeType():short


	public String getNodeName() {
		checkNotRemoved();
		return "#document-fragment";
	} // getNodeName():String


	/**
	 * Returns the children as a new array.
	 */
	protected ChildNode[] asChildArray() {
		// Every child must be a ChildNode or the cast throws ClassCastException. An empty fragment
		// gives an empty array, never null.
		int len = getLength();

		if (len > 0) {
			ChildNode[] result = new ChildNode[len];

			for (int i = 0; i < len; i++) {
				result[i] = (ChildNode) item(i);
			} // for each child

			return result;
		} else {
			return new ChildNode[0];
		} // if ...
	} // asChildArray():ChildNode[]


	/**
	 * A document fragment doesn't have an XML representation.
	 */

	public void attach(XmlElement parent)
		throws DOMException {
		// This always throws, since a fragment has no XmlElement to attach to or detach from.
		throw new DOMException(DOMException.HIERARCHY_REQUEST_ERR, "DocFragcannot be a morphon thing ");
	} // attach(XmlElement)


	protected void detach(boolean deep) {
		throw new DOMException(DOMException.HIERARCHY_REQUEST_ERR, "DocFragcannot be a morphon thing ");
	} // detach(boolean)
} // class DocumentFragmentNode
