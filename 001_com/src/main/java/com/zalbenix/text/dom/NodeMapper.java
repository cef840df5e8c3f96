package com.zalbenix.text.dom;

import com.zalbenix.text.EditorDocument;
import com.zalbenix.text.XmlElement;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Maps in both directions between editor XmlElement objects and the DOM nodes that wrap them.
 */
public interface NodeMapper {

  /** Creates a domnode for the given xmlelement */
  public Node toDomNode(XmlElement wrapping);

  /** Returns the real xml node */
  public XmlElement toNativeNode(Node libDom);

  /** Nulls the internal xml reference for the given node */
  public void detachNode(Node node);

  /** Returns true if the wrapped element for the given Node is not null */
  public boolean isWrapped(Node node);

  public Document createDocument2(EditorDocument doc);
  
}
