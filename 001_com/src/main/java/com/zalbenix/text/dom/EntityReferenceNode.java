/*
 * A DOM entity reference node with two states. When attached, its name and base URI come from the
 * backing document element. When detached, it keeps the name itself and is read-only. attach and
 * detach switch between the two states, moving the name out of or into entityName.
 */
package com.zalbenix.text.dom;

import com.zalbenix.text.XmlDocumentSource;
import com.zalbenix.text.XmlElement;
import com.zalbenix.xml.StreamableEntityDecl;

import org.w3c.dom.DOMException;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class EntityReferenceNode extends ParentNode implements org.w3c.dom.EntityReference {
  private String entityName;

  protected EntityReferenceNode(DocumentImpl2 owner, XmlElement element) {
    super(owner, element);
  }

  protected EntityReferenceNode(DocumentImpl2 owner, String name) {
    super(owner);
    entityName = name;
    setReadOnly(true);
  }

  protected EntityReferenceNode(DocumentImpl2 owner,
				org.w3c.dom.EntityReference src,
				boolean deep) {
    super(owner);		// Same subclass, new owner, read-only.
    entityName = src.getNodeName();
    if (deep) {
      // Read-only is lifted only while the imported children are appended, and it is restored once
      // they are in.
      setReadOnly(false);
      NodeList childNodes = src.getChildNodes();
      for (int i = 0; i < childNodes.getLength(); i++)
	appendChild(owner.importNode(childNodes.item(i), deep));
    }
    setReadOnly(true);
  }

  public Node cloneNode(boolean deep) {
    checkNotRemoved();
    return new EntityReferenceNode(owner, this, deep);
  }
    
  public String getNodeName() {
    checkNotRemoved();
    return inDocument ? element.getName() : entityName;
  }

  public short getNodeType() {
    checkNotRemoved();
    return Node.ENTITY_REFERENCE_NODE;
  }

  protected void detach(boolean parentMarked) {
    checkNotRemoved();
    if (inDocument) {
      // The name is captured while getNodeName still reads it from the element; once detached,
      // getNodeName returns entityName.
      entityName = getNodeName();
      super.detach(parentMarked);
      setReadOnly(true);
    }
  }

  public void attach(XmlElement xe) throws DOMException {
    checkNotRemoved();
    if (!inDocument) {
      super.attach(xe);
      entityName = null;
      setReadOnly(false);
    }
  }

  public String getBaseURI() {
    checkNotRemoved();
    if (inDocument) {
      // The backing element is cast to XmlDocumentSource. The base URI is the system id of its
      // entity declaration, or null when there is no declaration.
      XmlDocumentSource xml = (XmlDocumentSource)element;
      StreamableEntityDecl decl = xml.getEntityDecl();	
      return decl == null ? null : decl.getSystemId();
    } else 
      return super.getBaseURI();
  }
    
  protected String describe() {
    return  super.describe() + " -- MEntityRef {name: " + entityName + "}";
  }
}
