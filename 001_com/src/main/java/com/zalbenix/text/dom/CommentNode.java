package com.zalbenix.text.dom;

import com.zalbenix.text.LabelledOffset;
import com.zalbenix.text.XmlElement;

import org.w3c.dom.Comment;
import org.w3c.dom.Node;

/**
 * Morphon implementation of the DOM Comment interface.
 */
public class CommentNode
	extends CharacterDataNode
	implements Comment {

	/**
	 * Creates a comment holding the given data.
	 */
	protected CommentNode(DocumentImpl2 document, String data) {
		super(document, data);
	} // CommentNode(DocumentImpl2, String)


	/**
	 * Normal copy constructor.
	 */
	protected CommentNode(DocumentImpl2 document, Comment master) {
		// Built from the master's data string alone.
		super(document, master.getData());
	} // CommentNode(DocumentImpl2, Comment)


	/**
	 * Morphon constructor.
	 */
	protected CommentNode(DocumentImpl2 document, XmlElement morphon) {
		super(document, morphon);
	} // CommentNode(DocumentImpl2, XmlElement)


	public short getNodeType() {
		checkNotRemoved();
		return COMMENT_NODE;
	} // getNodeType():short


	public Node cloneNode(boolean deep) {
		checkNotRemoved();
		// deep is ignored because a comment has no children.
		return new CommentNode(owner, this);
	} // cloneNode(boolean):Node


	public String getNodeName() {
		checkNotRemoved();
		return "#comment";
	} // getNodeName():String


	//
	// Non-DOM methods
	//
	protected int nativeLength() {
		// Requires element to be a LabelledOffset; otherwise the cast throws ClassCastException.
		return ((LabelledOffset) element).getContentLength();
	} // nativeLength():int


	protected String nativeData() {
		return ((LabelledOffset) element).getLabel2();
	} // nativeData():String


	protected String describe() {
		return super.describe() + " -- MComment";
	} // describe():String
} // class CommentNode
