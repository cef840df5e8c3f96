/*
 * Implements a DOM Attr that works in one of two modes. When detached, its name parts, value and
 * specified flag are kept in its own fields. When in the document, they are read from a wrapped
 * Attribute of the owner element's editor model. Getters pick the mode by checking inDocument
 * together with a non-null xmlAttribute. materialize, detach and setParentElement move an
 * attribute between the modes, copying data into or out of the Attribute. setValue on an
 * in-document attribute swaps in a freshly built Attribute and pushes it to the editor document.
 */
package com.zalbenix.text.dom;

import com.zalbenix.text.XmlEditorModel;
import com.zalbenix.text.EditorDocument;
import com.zalbenix.xml.AttributeDecl;
import com.zalbenix.xml.Attribute;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.TypeInfo;

public class AttrImpl extends DomNode implements Attr {
	
  /**
   * When true, the constructors and the mode-changing methods print traces to standard error.
   */
  public static boolean debug = false;

	/**
	 * Builds a detached attribute with no owner element, as the document's createAttribute methods
	 * do; value and specified keep their defaults of null and false.
	 */
	protected AttrImpl(DocumentImpl2 owner, String namespaceURI, String localName, String prefix){
    super(owner);
    if (debug) {
      System.err.println("new MAttr(MDocument doc, .....)");
    }
    this.namespaceURI = namespaceURI;
	  this.localName = localName;
	  this.prefix = prefix;
	}
	
	
  /** a new MAttr for the given element */
  protected AttrImpl(DomElement element, String forAttr, String value) {
    this(element, null, forAttr, null, value);
  }

  /** Protected constructor for an existing MAttr */
  protected AttrImpl(DomElement element, String namespaceURI, String localName,
      String prefix, String value) {
    super((DocumentImpl2) element.getOwnerDocument());
    if (debug) {
      System.err.println("new MAttr(MElement ownerElem, .....)");
    }
    this.ownerElement = element;
    this.localName = localName;
    this.value = value;
    this.namespaceURI = namespaceURI;
    this.prefix = prefix;
    this.specified = true;
    this.inDocument = false;
  }

  /**
   * Copies names, value and specified from any Attr; the copy has no owner element and starts
   * detached.
   */
  protected AttrImpl(DocumentImpl2 owner, Attr orig) {
    super(owner);
    if (debug) {
      System.err.println("new MAttr(MDocument owner, Attr toclone)");
    }
    this.localName = orig.getLocalName();
    this.value = orig.getValue();
    this.namespaceURI = orig.getNamespaceURI();
    this.prefix = orig.getPrefix();
    this.specified = orig.getSpecified();
    this.inDocument = false;
  }

  /** protected constructor when unserializing */
  protected AttrImpl(DomElement element, Attribute data) {
    super((DocumentImpl2) element.getOwnerDocument());
    if (debug) {
      System.err.println("new MAttr(MElement ownerElem, XMLAttribute wrapped)");
    }
    this.ownerElement = element;
    this.xmlAttribute = data;
    this.inDocument = true;
  }

  
	public String getNodeName(){
	  checkNotRemoved();
	  return getName();
	}
	
	public String getNodeValue(){
    checkNotRemoved();
	  return getValue();
	}
	
	public short getNodeType(){
    checkNotRemoved();
	  return Node.ATTRIBUTE_NODE;
	}
	
	/**
	 * deep is ignored because the copy is built from this node's getters, so an in-document
	 * attribute clones to a detached one carrying its current values.
	 */
	public Node cloneNode(boolean deep){
    checkNotRemoved();
	  return new AttrImpl(owner, this);
	}
	
	public String getLocalName(){
	  checkNotRemoved();
	  if (inDocument && xmlAttribute != null) {
	    XmlEditorModel editorModel = ownerElement.getMorph();
      // The array filled by getAttributeNamesFor is read by position here and in the getters
      // below: 0 namespace, 1 local name, 2 qualified name, 3 prefix (read only from the four-slot
      // array).
      String[] fields = editorModel.getDocument2().getAttributeNamesFor(editorModel, getXmlAttribute(), new String[3]);
      return fields[1];
	  } else {
	    return localName;
	  }
	}

  public String getNamespaceURI() {
    checkNotRemoved();
    if (inDocument && xmlAttribute != null) {
      XmlEditorModel editorModel = ownerElement.getMorph();
      String[] fields = editorModel.getDocument2().getAttributeNamesFor(editorModel, getXmlAttribute(), new String[3]);
      String ns = fields[0];
      // An empty namespace from the editor document is reported as null.
      return "".equals(ns) ? null : ns;
    } else {
      return namespaceURI;
    }
	}
	
	public String getPrefix(){
	  checkNotRemoved();
    if (inDocument && xmlAttribute != null) {
      XmlEditorModel editorModel = ownerElement.getMorph();
      String prefix2 = editorModel.getDocument2().getAttributeNamesFor(editorModel, getXmlAttribute(), new String[4])[3];
      return "".equals(prefix2) ? null : prefix2;
    } else {
      return prefix;
    }
	}
	
	public String getName(){
	  checkNotRemoved();
	  if (inDocument && xmlAttribute != null) {
      XmlEditorModel editorModel = ownerElement.getMorph();
      return editorModel.getDocument2().getAttributeNamesFor(editorModel, getXmlAttribute(), new String[3])[2] ;
    } else {
      // Detached names are joined as prefix:localName, so prefix xs and local name id give xs:id.
      if (prefix != null) {
        return prefix + ":" + localName;
      } else {
        return localName;
      }
    }
	}
	
	public String getValue(){
	  checkNotRemoved();
	  if (inDocument && xmlAttribute != null) {
	    return getXmlAttribute().getValue();
	  } else {
	    return value;
	  }
	}
	
	public void setValue(String newValue) throws DOMException{
	  checkNotRemoved();
	  // Skips all work when the value is unchanged, whether by reference or by equals; null
	  // replaced by null also counts as unchanged.
	  if (this.value != newValue && (this.value == null || !this.value.equals(newValue))) {
      // Stored before createXmlAttribute runs, because that method builds the new Attribute from
      // this field.
      value = newValue;
      if (inDocument) {
        // Do tree operation
        XmlEditorModel editorModel = ownerElement.getMorph();
        Attribute oldAtt = this.getXmlAttribute();
        xmlAttribute = createXmlAttribute();
        // The owner's attribute map is keyed by Attribute, so this node's entry is rekeyed from
        // the old Attribute to the new one.
        ownerElement.attributes.replaceKey(oldAtt, xmlAttribute, this);
        // Push to viewer
        owner.getContent().setNodeContent(editorModel, xmlAttribute);
      }
    }
	}
	
	public void setNodeValue(String nodeValue) throws DOMException {
    checkNotRemoved();
	  setValue(nodeValue);
	}

  /**
   * Creates a new internal attribute based on this Object
   */
  private Attribute createXmlAttribute() {
    XmlEditorModel editorModel = ownerElement.getMorph();
    // In the document, the name parts come from the current Attribute and the result is marked
    // specified; when detached, the local fields and specified flag are used.
    if (inDocument) {
      String[] fields = editorModel.getDocument2().getAttributeNamesFor(editorModel, getXmlAttribute(), new String[4]);
      return editorModel.getDocument2().createNodeWithAttributes(editorModel, fields[0], fields[1], fields[3], value, true);
    } else {
      return editorModel.getDocument2().createNodeWithAttributes(editorModel, namespaceURI, localName, prefix, value, specified);
    }
  }

  /**
   * Returns the internal representation of this attribute. 
   */
	protected Attribute getXmlAttribute() {
	  return xmlAttribute;
	}
	
	/**
	 * True only when there is an Attribute whose declaration gives a non-empty default value; any
	 * missing link yields false.
	 */
	boolean hasDefaultValue() {
    Attribute xmlAtt = getXmlAttribute();
    if (xmlAtt == null) {
      return false;
    }
    
    AttributeDecl declGet = xmlAtt.getDeclaration();
    if (declGet == null) {
      return false;
    }
    
    String defaultValue = declGet.getDefaultValue();
    if (defaultValue == null || defaultValue.length() <= 0) {
      return false;
    }
    
    return true;
  }
	
	public Element getOwnerElement(){
	  checkNotRemoved();
	  return ownerElement;
	}
	
	public boolean getSpecified(){
	  checkNotRemoved();
	  // An in-document attribute with no owner element counts as specified without consulting the
	  // Attribute.
	  if (inDocument) {
	    if (ownerElement == null) {
	      return true;
	    } else {
	      return getXmlAttribute().isSpecified();
	    }
	  } else {
	    return specified;
	  }
	}

  public boolean isId() {
    Attribute xmlAtt = getXmlAttribute();
    return xmlAtt != null && xmlAtt.getDeclaration() != null && xmlAtt.getDeclaration().isTypeID();
  }

  public TypeInfo getSchemaTypeInfo() {
    checkNotRemoved();
    throw new DOMException(DOMException.NOT_SUPPORTED_ERR, "getSchemaType is not supported yet");
  }

  public boolean getIsId() {
    checkNotRemoved();
    throw new DOMException(DOMException.NOT_SUPPORTED_ERR, "getIsId is not supported yet");
  }

  /**
   * This attribute has to be turned into a document managed element.
   */
  protected void materialize(boolean updateDom) {
    // Acts only on a detached attribute whose owner has an editor model; otherwise nothing
    // changes.
    if (!inDocument && (ownerElement != null) && (ownerElement.getMorph() != null)) {
      // Without updateDom only the flag flips and xmlAttribute is left as it was; while it is
      // null, the getters still fall back to the local fields.
      if (updateDom) {
        EditorDocument editorDoc = owner.getContent();
        // Called while inDocument is still false, so the new Attribute is built from the local
        // fields.
        Attribute attribute = createXmlAttribute();
        editorDoc.setNodeContent(ownerElement.getMorph(), attribute);
        xmlAttribute = attribute;
      }
      inDocument = true;
    }
  }

  /**
   * This attribute has to lose its relation with a editor document element.
   */
  protected void detach(boolean updateDom) {
    if (debug) {
      System.err.println("MAttr.turnIntoTmp:" + updateDom);
      System.err.println("  " + describe());
    }

    // The fields are filled from the Attribute before it is dropped, so the detached attribute
    // keeps reporting the same names and value.
    if (inDocument) {
      Attribute props = getXmlAttribute();
      value = props.getValue();
      localName = props.getName();
      specified = props.isSpecified();
      namespaceURI = props.getNamespace();
      prefix = props.getPrefix();

      if (updateDom) {
        if (ownerElement != null && ownerElement.getMorph() != null) {
          // Passes the namespace and local name just copied, to identify the attribute to the
          // owner's editor model.
          owner.getContent().setNodeAttribute(ownerElement.getMorph(), namespaceURI, localName);
        }
      }
      inDocument = false;
      xmlAttribute = null;
    }
  }

  /**
   * Sets the owner element of this attribute. Throws an exception if the attribute already
   * belongs to another element. An attribute outside the document is materialized for the new
   * element, otherwise it is detach()'ed first.
   */
  protected void setParentElement(DomElement ele) throws DOMException {
    if (debug) {
      System.err.println("MAttr.setParent:" + ele);
      System.err.println("  " + describe());
    }
    // Nothing to do when the element and its in-document state already match.
    if (ele == ownerElement && ele.inDocument == inDocument) {
      return;
    }

    // An attribute owned by one element cannot be handed to another; passing the same element, or
    // null, gets past this check.
    if (ownerElement != ele
        && ownerElement != null
        && ele != null) {
      throw new DOMException(DOMException.INUSE_ATTRIBUTE_ERR, "This attribute is already used");
    }

    // A detached attribute binds to the new element first, because materialize needs that
    // element's editor model.
    if (!inDocument) {
      ownerElement = ele;
      materialize(true);
    } else {
      // detach runs before the owner changes, since it uses the old owner's editor model to update
      // the document.
      detach(true);
      ownerElement = ele;
    }
  }
  
  /**
   * Replaces the wrapped Attribute without changing inDocument or any local field.
   */
  protected void setXmlAttribute(Attribute e) {
    xmlAttribute = e;
  }

  private DomElement ownerElement;

  private String value;
  private String prefix;
  private String namespaceURI;
  private String localName;
  private boolean specified;
  private Attribute xmlAttribute;

  /**
   * Shows only the local fields; in-document values live in the Attribute and do not appear here.
   */
  protected String describe() {
    return super.describe()
        + " -- MAttr {"
        + "ownerElem: " + ownerElement
        + ", name: " + localName
        + ", value: " + value
        + ", nsURI: " + namespaceURI
        + ", prefix: " + prefix
        + ", specified: " + specified + "}";
  }
}
