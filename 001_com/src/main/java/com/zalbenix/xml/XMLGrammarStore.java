/*
 * Provides a permissive grammar that accepts any content: the validity, insertion, splitting,
 * removal and conversion checks all answer true, and most declaration queries return empty
 * enumerations or null. Element and attribute names are learned from documents. documentLoaded
 * walks a loaded tree and records each qualifying element with its attribute names in the elements
 * table, which addElement and addAttribute can also fill. Because that table is static, what one
 * instance learns is seen by every instance. Every learned attribute is declared through the same
 * fixed-answer LocalXMLAttributeDecl.
 */
package com.zalbenix.xml;

import com.zalbenix.share.xml.XMLAttributeDecl;
import com.zalbenix.share.xml.XMLEntityDecl;
import com.zalbenix.share.xml.XMLNotation;
import com.zalbenix.text.EditorDocument;
import com.zalbenix.text.ElementIdRegistry;
import com.zalbenix.text.NodeUtils;
import com.zalbenix.text.XmlEditorModel;
import com.zalbenix.text.XmlElement;
import com.zalbenix.text.css.StyleResolver;
import com.zalbenix.utils.Enumerations;
import com.zalbenix.utils.UniqueId;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Attr;
import org.w3c.dom.NamedNodeMap;
import org.xml.sax.Attributes;
import org.xml.sax.ext.Attributes2;

public class XMLGrammarStore implements ElementGrammar {

  public static final boolean DEBUG = false;
  
  // ************************************************************************
  // Defining data structure
  // ************************************************************************

  /** A static, empty <code>Enumeration</code> */
  public static final Enumerations.EmptyEnumeration emptyEnumeration = new Enumerations.EmptyEnumeration();
  /**
   * Returned by getElementInfosVector and getMandatoryElements; the same instance goes to every
   * caller, so callers must not modify it.
   */
  public static final Vector          emptyVector = new Vector();
  
  /**
   * Maps element name to LocalXMLElementDecl. It is static, so all instances and all loaded
   * documents share one set of learned elements; names must be non-null because Hashtable rejects
   * null keys.
   */
  public static final Hashtable elements = new Hashtable();
  // ************************************************************************
  // General Content Information
  // ************************************************************************

  /** The name of this DTD. */
  protected String name;
  protected String systemId;
  protected String publicId;
  /**
   * Stored and returned as is, with no copy; null until setFellbackNamespaces is called.
   */
  Hashtable fellbackNamespaces;
    
  public void setName(String name) { this.name = name; }
  public String getName() { return name; }
  public String getSystemId() { return systemId; }
  public void setSystemId(String systemId) { this.systemId = systemId; }
  public void setPublicId(String publicId) { this.publicId = publicId; }
  public String getPublicId() { return publicId; }
  /**
   * Reports no empty elements, whatever document id is given.
   */
  public Enumeration getEmptyElements(String docId) {
    return emptyEnumeration;
  }
  
  public Enumeration getElementsForInlineStyling(String rootElement) { return emptyEnumeration; }
  // ************************************************************************
  // Document Entities
  // ************************************************************************
  public class LocalXMLEntityDecl implements StreamableEntityDecl {
    /**
     * Fields of an entity declaration that lives only in memory; each starts null or false until a
     * setter changes it.
     */
    String value;

    String nodeName;
    String systemId=null;
    String publicId=null;
    String notationName;
    String xmlVersion;

    boolean saved;
    UniqueId streamUID;
    String encoding;
    
    /**
     * The name is fixed at construction; there is no setter for it.
     */
    public LocalXMLEntityDecl(String name) { nodeName = name; }
    public String getNodeName() { return nodeName; }

    public String getValue() { return value; }
    
    public String getSystemId() { return systemId; }
    public void setSystemId(String systemId){ this.systemId = systemId;}

    public String getPublicId() { return publicId; }
    public void setPublicId(String publicId){this.publicId = publicId;}
    /**
     * External when either id is set; for example, systemId "a.ent" with publicId null is still
     * external.
     */
    public boolean isExternal() { 
      return publicId != null || systemId != null;
    }

    /**
     * Unparsed exactly when a notation name has been set.
     */
    public boolean isUnparsedEntity() { return notationName != null; }
    
    /** Returns true if this is an XML external parsed entity/DTD declaration. */
    public boolean isExternalDecl() { return false; }

    /** Returns true if this is an XML parameter entity. */
    public boolean isParameter() { return false; }

    /** Returns the notation declaration name, if any. */
    public String getNotationName() { return notationName; }

    public void setNotationName(String notationName) { this.notationName = notationName; }

    public void setValue(String value) { this.value = value; }

    public void setEncoding(String encoding){ this.encoding = encoding; }
    public String getEncoding(){ return encoding; }
    
    public void setSaved(boolean saved) {this.saved = saved; }
    /**
     * saved starts false, so a new declaration reports that it needs saving until setSaved(true)
     * is called.
     */
    public boolean needsToBeSaved() { return !saved; }

    public UniqueId getStreamUID() { return streamUID; }
    public void setStreamUID(UniqueId uid) {streamUID = uid; }

    public void setXMLVersion(String version) { xmlVersion = version; }
    public String getXMLVersion() { return xmlVersion; }

  }

  /**
   * Builds a new, unstored declaration on each call, so two calls with the same name give separate
   * objects and nothing shows up in getXMLEntityDeclarations.
   */
  public XMLEntityDecl getXMLEntityDecl(String name) { return new LocalXMLEntityDecl(name); }
  
  
  public Enumeration getXMLEntityDeclarations() { return emptyEnumeration; }


  // ************************************************************************
  // Element Declarations
  // ************************************************************************

  public class LocalXMLAttributeDecl implements AttributeDecl {
    /**
     * Only the name is kept; the type, default, enumeration and namespace answers below are fixed
     * for every attribute.
     */
    String name;
    
    public LocalXMLAttributeDecl(String name) {
      this.name = name;
    }

    public String getName() {
      return name;
    }

    /**
     * No prefix is kept, so the local name and the full name are the same string.
     */
    public String getLocalName() {
      return name;
    }
    
    public String getPrefix() {
      return null;
    }

    public int getAttributeType() {
      return DECLAREDTYPE_CDATA;
    }

    public String getTypeString() {
      // Paired with the CDATA type above, this takes the first entry of XMLAttributeDecl.names.
      return XMLAttributeDecl.names[0];
    }
    
    public int getDefaultValueType() {
      return DEFAULTTYPE_IMPLIED;
    }

    public String getDefaultValue() {
      // An empty string rather than null.
      return "";
    }

    public Enumeration getEnumeration() {
      return emptyEnumeration;
    }

    public boolean hasEnumeration() { return false; }

    public boolean isTypeID() { return false; }

    public boolean isFixed() {
      return false;
    }

    public String getNamespaceURI() {
      return null;
    }
  }

  
  public Enumeration getXMLElementChoices(XmlEditorModel model){ return emptyEnumeration;  }

  public int getElementContentSpecType(String nodeName) {
    return ELEMENTCONTENTSPECTYPE_ANY;
  }
  
  public int getElementContentSpecType(XmlEditorModel node) {
    return ELEMENTCONTENTSPECTYPE_ANY;
  }

  public AttributeDecl getXMLAttributeDeclaration(XmlEditorModel node, String namespaceURI, String localName) {
    // The lookup uses the node's name and the local name only, and namespaceURI plays no part. It
    // returns null when the element or the attribute was never recorded.
    LocalXMLElementDecl elDecl = (LocalXMLElementDecl)elements.get(node.getName());
    if (elDecl != null) {
      return (AttributeDecl)elDecl.attributes.get(localName);
    }
    return null;
  }

  public Enumeration getXMLAttributeDeclarations(String nodeName) {
    // Copies into a fresh vector, so the result is a snapshot; an unknown element name gives an
    // empty enumeration.
    Vector vector = new Vector(); 
    LocalXMLElementDecl elDecl = (LocalXMLElementDecl) elements.get(nodeName);
    if (elDecl != null) {
      Enumeration e = elDecl.attributes.elements();
      while (e.hasMoreElements()) vector.addElement((AttributeDecl)e.nextElement());
    }
    return vector.elements();
  }

  /**
   * Delegates by node name, so nodes with the same name share declarations whatever their
   * namespace.
   */
  public Enumeration getXMLAttributeDeclarations(XmlEditorModel node) { return getXMLAttributeDeclarations(node.getName()); }

  public Attribute createXMLAttribute(AttributeDecl attDecl, String value) {
    // Only the declaration's name and the given value are used.
    return new NamespacedAttribute(attDecl.getName(), value, true);
  }

  public boolean isExternalEntityDecl(XMLEntityDecl decl) { return false; }


  public Enumeration getNamespaces() {
    return emptyEnumeration;
  }

  public String getGrammarNSKey(XmlEditorModel node){ return null; }

  public Enumeration getNotations() {
    return emptyEnumeration;
  }

  public boolean isExternalNotation(XMLNotation notation) {
    return false;
  }

  public Vector getElementInfosVector(String nodeName) {
    return emptyVector;
  }
  
  
  /**
   * Pairs one element's ElementInfo with its table of attribute name to LocalXMLAttributeDecl;
   * being static, it needs no enclosing store.
   */
  static class LocalXMLElementDecl {
    ElementInfo elementInfo;
    Hashtable attributes;
    
    LocalXMLElementDecl(ElementInfo info) {
      super();
      elementInfo = info;
      attributes = new Hashtable();
    }
    
  }

  
  public Enumeration getElementInfos() {    
    // Gathers the ElementInfo of each recorded element in Hashtable order, which is not the order
    // they were added.
    Vector elementVector = new Vector();
    Enumeration enumeration2 = elements.elements();
    while(enumeration2.hasMoreElements()) {
      LocalXMLElementDecl elDecl = (LocalXMLElementDecl)enumeration2.nextElement();
      elementVector.addElement(elDecl.elementInfo);
    }
    return elementVector.elements();
  }

  
  /**
   * The namespace is ignored and all recorded elements are returned.
   */
  public Enumeration getElementInfos(String namespace) {
    return getElementInfos();
  }
  
  public Enumeration getAttributeNames(String localName){
    // Works like getXMLAttributeDeclarations but yields the attribute names as strings.
    Vector vector = new Vector(); 
    LocalXMLElementDecl elDecl = (LocalXMLElementDecl) elements.get(localName);
    if (elDecl != null) {
      Enumeration e = elDecl.attributes.elements();
      while (e.hasMoreElements()) vector.addElement(((AttributeDecl)e.nextElement()).getName());
    }
    return vector.elements();
  }
  public boolean shouldBeSerialized() { return false; }
  
  public Hashtable getFellbackNamespaces() { return fellbackNamespaces; }

  public void setFellbackNamespaces(Hashtable fellbackNamespaces) { this.fellbackNamespaces = fellbackNamespaces; }
  
  /**
   * Every node counts as valid; no content model is checked here.
   */
  public boolean isValid(XmlEditorModel node) { return true; }
  
  public ParseState getValidity(XmlEditorModel node) { return new ParseState(); } 
  public GroupSelector getValidationInfo(XmlEditorModel node) { return null; }

  public boolean isRemovalAllowed(XmlElement[] selection) { return true; }
  public boolean containsPCDATA(XmlEditorModel node, int offset) {  return true; }

  public Attribute createXMLAttributeNS(XmlEditorModel node, String namespaceURI, String localName, String name, boolean specified){
    return new NamespacedAttribute(namespaceURI, localName, name, true);
  }

  public void createValidAttributes(XmlEditorModel element, AttributeSet2 attributes, ElementIdRegistry idReg) {}

  /**
   * Offsets and split flags are ignored; every recorded element is offered.
   */
  public Enumeration getInsertableElementNames(XmlEditorModel node, int start, int end, boolean splitLeft, boolean splitRight) { return getElementInfos(); }

  public Enumeration getInclosableElementInfos(XmlEditorModel node, int start, int end, boolean splitLeft, boolean splitRight) { return getElementInfos(); }

  public boolean canSplit(XmlElement node, int offset, int length) {return true;}
  
  public boolean canConvert(XmlElement node, 
                            int startOffset,
                            int length,
                            XmlElement target,
                            int targetStartOffset,
                            int targetLength,
                            ElementInfo newElementInfo) {
    
    return true;
  }
  
  public boolean isInsertionAllowed(XmlEditorModel parent, int offset, ElementInfo insertable) { return true; }

  public boolean isInsertionAllowed(XmlEditorModel parent, int offset, ElementInfo[] insertables) { return true; }
  
    
  public Vector getMandatoryElements(XmlEditorModel node, StyleResolver resolver) { return emptyVector; }
  public boolean hasAttributes(XmlEditorModel node) { return true;}
  
  public Enumeration getTopLevelAttributes(String nn) {    return emptyEnumeration;  }
  public AttributeDecl getTopLevelAttribute(String nn,
                                            String an) { return null; }
  public Enumeration getNamespacesForAnyAttribute(XmlEditorModel element) {    return emptyEnumeration;  }
  public int getGrammarType() { return XMLGRAMMAR_OTHER;}
  public void createXMLAttributes(XmlEditorModel element, Attributes attributes) {
    // The element's AttributeSet2 from getDocumentType is reused, and one is created and attached
    // first if it is absent.
    AttributeSet2 al = element.getDocumentType();
    if (al==null) {
      al = new AttributeSet2();
      element.setDocumentType(al);
    }
    for (int i=0; i<attributes.getLength();i++) {
       // With SAX Attributes2, attributes not specified in the document (filled in from defaults)
       // are skipped. A plain Attributes gives no such flag, so every attribute is added.
       if(attributes instanceof Attributes2 && !(((Attributes2)attributes).isSpecified(i))) continue;
        al.add(new NamespacedAttribute(attributes.getQName(i), attributes.getValue(i), true));
    }
  }
  public void createXMLAttributes(XmlEditorModel element, NamedNodeMap map) {
    AttributeSet2 al = element.getDocumentType();
    if (al==null) {
      al = new AttributeSet2();
      element.setDocumentType(al);
    }
    for (int i=0; i<map.getLength(); i++) {
      Attr a = (Attr)map.item(i);
       // The DOM counterpart of the same rule: Attr.getSpecified() false marks a defaulted value,
       // which is left out.
       if(!(a.getSpecified())) continue;
       al.add(new NamespacedAttribute(a.getName(), a.getValue(), true));
    }
  }
  
  public void createNamespaceRegistry(XmlEditorModel root,
      NamedNodeMap map) { }
                   
  public String getTargetNamespaceURI() { return null; }
  public boolean getAttributeFormQualified(XmlEditorModel node, Attribute att){ return false; }
  public boolean getElementFormQualified(XmlEditorModel node) { return false; }
  
  public ElementInfo createElementInfo(XmlEditorModel node, String namespaceURI, String localName){
  
  // A null or empty namespace falls back to getGrammarNSKey, which returns null here, so such
  // elements get a null grammar namespace.
  String grammarNS = (namespaceURI != null && namespaceURI.length()>0) ? namespaceURI : getGrammarNSKey(node);
  return new ElementInfo(grammarNS, localName, null, localName,
                          namespaceURI, -2);
  }
  
  public boolean existsElement(String name){ return elements.get(name) != null; }
  
  public void addElement(String name ){
   
    // Idempotent: an existing declaration and its attributes are kept.
    if(elements.get(name) != null) return;
    
    ElementInfo info = new ElementInfo(name);
    elements.put(name, new LocalXMLElementDecl(info));
  }
  
  public boolean existsAttribute(String elementName, String attName){
      
      LocalXMLElementDecl elDecl = (LocalXMLElementDecl) elements.get(elementName);
      if(elDecl == null) return false;
      return elDecl.attributes.get(attName) != null;
  }
  public void addAttribute(String elementName, String attName){
    // Attributes of an unknown element are dropped, so addElement must come first; an attribute
    // already present is not replaced.
    if(!existsElement(elementName)) return;
    
    LocalXMLElementDecl eDecl = (LocalXMLElementDecl) elements.get(elementName);
    if(eDecl.attributes.get(attName) == null)
      eDecl.attributes.put(attName, new LocalXMLAttributeDecl(attName));
  }
  
  
  public void documentCreated(EditorDocument document) { }
  public void documentLoaded(final EditorDocument document) {
    // The anonymous Executer uses this reference to build the inner LocalXMLAttributeDecl bound to
    // this store.
    final XMLGrammarStore grammar = this;
    
    //Record every element of the loaded document together with its attributes
    NodeUtils.forEachFrom(new NodeUtils.Executer() {
            public void execute(
            XmlElement node) {
              // Only nodes for which getLineNumber() returns 1 or 3 are recorded; all others leave
              // the table untouched.
              if(node.getLineNumber() != 1 && node.getLineNumber() != 3) return;
              final XmlEditorModel  element = (XmlEditorModel) node;
              // The first node with a given name gets an empty declaration, and later nodes of the
              // same name add to it.
              LocalXMLElementDecl elDecl = (LocalXMLElementDecl) elements.get(node.getName());
              if(elDecl == null) {
                ElementInfo info = new ElementInfo(node.getName());
                elDecl = new LocalXMLElementDecl(info);
                elements.put(node.getName(), elDecl);
              }
              
                // Attribute names come from the element's getDocumentType() set. Each new name
                // becomes a plain LocalXMLAttributeDecl, and names already present keep their
                // entry.
                Enumeration e = element.getDocumentType().getAttributes();
                while(e.hasMoreElements()) {
                  Attribute a = (Attribute) e.nextElement();
                  if(elDecl.attributes.get(a.getName()) == null) 
                     elDecl.attributes.put(a.getName(), grammar.new LocalXMLAttributeDecl(a.getName()));
                }
            }
        }, (XmlElement)document.getDefaultRootElement());
  }

  /**
   * Any element may stand at the top level.
   */
  public boolean isTopLevelElement(XmlEditorModel node) { return true; }
}
