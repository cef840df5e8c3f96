/*
 * Implements a DOM processing instruction that keeps its target and data in its own fields while
 * detached. Once attached, it reads them from its editor element, where the system id holds the
 * target and the public id holds the data. attach clears the fields and detach copies the
 * element's values back into them, so the values survive each switch.
 */
package com.zalbenix.text.dom;

import com.zalbenix.text.EditorDocument;
import com.zalbenix.text.SystemIdentified;
import com.zalbenix.text.XmlElement;

import org.w3c.dom.DOMException;
import org.w3c.dom.Node;
import org.w3c.dom.ProcessingInstruction;

public class ProcessingInstructionImpl extends ChildNode implements ProcessingInstruction {

	protected ProcessingInstructionImpl(DocumentImpl2 doc, String target, String data){
	  super(doc);
	  this.target = target;
	  this.data = data;
	}
	
	protected ProcessingInstructionImpl(DocumentImpl2 doc, ProcessingInstruction toClone){
	  this(doc, toClone.getTarget(),toClone.getData());	  
	}
	
	protected ProcessingInstructionImpl(DocumentImpl2 doc, XmlElement ed){
	  super(doc, ed);
	}
	
	public Node cloneNode(boolean deep){
      checkNotRemoved();
	  return new ProcessingInstructionImpl(owner, this);
	}
  
  public String toString() {
    return super.toString() + ", Target: " + getTarget() + ", Data: " + getData();
  }
  
  /** Returns PROCESSING_INSTRUCTION_NODE */
  public short getNodeType() {
    checkNotRemoved();
    return Node.PROCESSING_INSTRUCTION_NODE;
  }
  
  public String getData() {
    checkNotRemoved();
    return inDocument ? ((SystemIdentified) element).getPublicId() : data;
  }

  public void setData(String data) throws DOMException {
    checkNotRemoved();
    checkNotReadOnly();
    if (inDocument) {
      EditorDocument doc = (EditorDocument) element.getDocument();
      try {
        // In the document, the change is applied through the editor document together with the
        // current target rather than stored in the field; any failure is printed and rethrown as a
        // DOMException.
        doc.applyAttribute((SystemIdentified) element, getTarget(), data);
      } catch (Exception e) {
        e.printStackTrace();
        throw new DOMException(DOMException.INDEX_SIZE_ERR, e.getMessage());
      }
    } else {
      this.data = data;
    }
  }

  public String getTarget() {
    checkNotRemoved();
    return inDocument ? ((SystemIdentified) element).getSystemId() : target;
  }

  public void attach(XmlElement e) throws DOMException {
    checkNotRemoved();
    if (!inDocument) {
      super.attach(e);
      // Cleared after attaching, because the element now supplies both values.
      target = null;
      data = null;
    }
  }

  public String getNodeName() {
    return getTarget();
  }

  public String getNodeValue() throws DOMException {
    return getData();
  }

  protected void detach(boolean b) {
    checkNotRemoved();
    if (inDocument) {
      // Read before super.detach so that the getters still take the values from the element.
      data = getData();
      target = getTarget();
      super.detach(b);
    }
  }

  protected String data;
  protected String target;

  protected String describe() {
    return super.describe() + " -- MProcessingInstruction {"
        + "data: " + data + ", target: " + target + "}";
  }
}
