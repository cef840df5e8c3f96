/*
 * Represents a CDATA section as a text node that differs from TextNode only in its node name and
 * node type; each constructor passes its data or editor element straight on to TextNode.
 */
package com.zalbenix.text.dom;

import com.zalbenix.text.XmlElement;

import org.w3c.dom.CDATASection;
import org.w3c.dom.Node;

public class CDataSectionNode extends TextNode implements CDATASection {

  public CDataSectionNode(DocumentImpl2 doc, String data) {
    super(doc, data);
  }

  public CDataSectionNode(DocumentImpl2 doc, CDATASection toClone) {
    super(doc, toClone.getData());
  }

  public CDataSectionNode(DocumentImpl2 doc, XmlElement ed) {
    super(doc, ed);
  }
  
  /** Returns #cdata-section */
  public String getNodeName() {
    checkNotRemoved();
    return "#cdata-section";
  }

  /** returns CDATA_SECTION_NODE */
  public short getNodeType() {
    checkNotRemoved();
    return Node.CDATA_SECTION_NODE;
  }
  
  /** Returns a clone */
  public Node cloneNode(boolean deep) {
    checkNotRemoved();
    // The clone copies only the character data, through the CDATASection constructor, so deep
    // makes no difference.
    return new CDataSectionNode(owner, this);
  }
  
  protected String describe() {
    return super.describe() + " -- MCDATASection";
  }
}
