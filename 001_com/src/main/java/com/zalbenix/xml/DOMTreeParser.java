/*
 * Reports a DOM subtree to a DtdEventSink by depth-first recursion from root. Elements are
 * bracketed by addChildNode and removeChildNode around their children, and entity references by
 * notifyEntity and notifyComment. Text, CDATA, comment and processing-instruction data each go to
 * one notify method. parse stores the sink before walking, so it is the entry point; findNext
 * computes successors bounded by root, and expandEntities decides whether an entity reference's
 * children are entered.
 */
package com.zalbenix.xml;

import org.w3c.dom.CDATASection;
import org.w3c.dom.Comment;
import org.w3c.dom.Element;
import org.w3c.dom.EntityReference;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.Text;

/**
 *	This parser reads a complete DOM tree.
 *	It passes the nodes to the DtdEventSink which will handle it.
 */
 
public class DOMTreeParser {
	protected Element root;
	protected boolean expandEntities;	
	protected DtdEventSink handler;
	
	/**
	 * When set, each visited node is echoed to stderr before its event.
	 */
	protected static boolean debug = false;
		
	public DOMTreeParser(Element el,boolean eExpandEntities) {
		root = el;
		expandEntities = eExpandEntities;
	}
	
	public void parse(DtdEventSink eHandler) {
		handler = eHandler;
		walk(root);
	}

	
	protected void walk(Node start) {
		Node node = start;
		while (node != null) {
			switch(node.getNodeType()) {
			case Node.ELEMENT_NODE: 
				if (debug)
					System.err.println("ELEMENT_NODE "+(((Element)node).getTagName()));
				// The children are walked between addChildNode and removeChildNode, so the sink
				// sees the element open for their whole walk.
				handler.addChildNode((Element)node);
				// and then all its children
				NodeList nl = node.getChildNodes();
				for (int i=0;i<nl.getLength();i++) {
					walk(nl.item(i));
				}

				handler.removeChildNode((Element)node);
									
				break;
				
			case Node.TEXT_NODE: 
				if (debug)
					System.err.println("TEXT_NODE "+(((Text)node).getData()));
				handler.notifyElement(((Text)node).getData()); 
				break;
				
			case Node.CDATA_SECTION_NODE: 
				if (debug)
					System.err.println("CDATA_SECTION_NODE "+(((CDATASection)node).getData()));
				
				handler.notifyAttlist(((CDATASection)node).getData());
				break;

			case Node.COMMENT_NODE: 
				if (debug)
					System.err.println("COMMENT_NODE "+(((Comment)node).getData()));
				handler.notifyNotation(((Comment)node).getData());
				break;
				
			case Node.PROCESSING_INSTRUCTION_NODE: 
				if (debug)
					System.err.println("PROCESSING_INSTRUCTION_NODE "+(((ProcessingInstruction)node).getData()));
				handler.notifyProcessingInstruction(((ProcessingInstruction)node).getTarget(),
														 ((ProcessingInstruction)node).getData()); 
				break;
				
			case Node.ENTITY_REFERENCE_NODE: 
				if (debug)
					System.err.println("ENTITY_REFERENCE_NODE "+(((EntityReference)node).getNodeName()));
				handler.notifyEntity(((EntityReference)node).getNodeName());
				// and then all its children
				nl = node.getChildNodes();
				for (int i=0;i<nl.getLength();i++) {
					walk(nl.item(i));
				}
				handler.notifyComment(((EntityReference)node).getNodeName());
				break;
				
			default:
				// Other node types, such as document types, produce no event and are only logged.
				System.err.println("DOMTreeParser: node not recognized: "+node);
				break;
			}
			
			node = nextNode(node);
		}
	}

	public Node nextNode(Node node) {
		Node n = node;
		// Only an entity reference with expandEntities off gets goingDown false, which steps over
		// its children.
		if (expandEntities || n==null || n.getNodeType()!=Node.ENTITY_REFERENCE_NODE) {
			n = findNext(n,true);
		} else {
			n = findNext(n,false);
		}
		if (n==null)
			return null;
		return null;
	}

	protected Node findNext(Node n,boolean goingDown) {
		// A null node starts the traversal at root.
		if (n==null)
			return root;
			
		Node result = null;
		// we need to continue with the children. Unless we are stepping
		// over the children of this entity.
		if (goingDown && n.hasChildNodes())
			return n.getFirstChild();

		result = n.getNextSibling();
		if (result!=null)
			return result;
			
		// maybe find it at a higher level
		Node parent = n.getParentNode();
		
		// Climbs ancestors looking for a next sibling but stops at root, so ancestors above root
		// are not searched; null means nothing follows.
		while (parent != null && parent != root) {
			result = parent.getNextSibling();
			if (result != null)
				return result;
			parent = parent.getParentNode();
		}
		return null;
	}    	
	
}
