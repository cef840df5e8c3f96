package com.zalbenix.xml.xerces2;

import com.zalbenix.text.XmlDocumentSource;
import com.zalbenix.text.EditableElement;
import com.zalbenix.text.EditorDocument;
import com.zalbenix.text.ElementContainer;
import com.zalbenix.text.ElementIdRegistry;
import com.zalbenix.text.XmlElement;
import com.zalbenix.text.XmlEditorModel;
import com.zalbenix.utils.Encodings2;
import com.zalbenix.utils.Enumerations;
import com.zalbenix.xml.Attribute;
import com.zalbenix.xml.AttributeDecl;
import com.zalbenix.xml.AttributeSet2;
import com.zalbenix.xml.AttributeWrapper;
import com.zalbenix.xml.ElementGrammar;
import com.zalbenix.xml.ElementInfo;
import com.zalbenix.xml.ParseState;

import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.xerces.impl.dtd.models.ContentModelAccess;
import org.apache.xerces.xni.QName;
import org.apache.xerces.xni.grammars.Grammar;

/**
 * Base for validators that check editor edits against a Xerces grammar. Each check builds the
 * QName sequence an element's children would have after the edit and passes it to
 * isSimulationValid. Every check overwrites the shared qarray and qnameVect, so one instance must
 * not run two checks at once.
 */
public abstract class AbstractContentModelValidator implements ElementGrammar {

  protected static final boolean DEBUG=false;

  protected static final boolean DEBUG_ELEMENTDECL=false;
  protected static final boolean DEBUG_ATTRIBUTES=false;
  protected static final boolean DEBUG_TYPEINFO=false;
  protected static final boolean DEBUG_SUBSTITUTIONGROUPS=false;
  

  /**
   * The emptyEnumeration, no elements here at all.
   */
  protected static final Enumerations.EmptyEnumeration emptyEnumeration=new Enumerations.EmptyEnumeration();
  /**
   * The emptyVector, no elements here.
   */
  protected static final Vector emptyVector=new Vector();;
  /**
   * The emptyHashtable, no elements here at all.
   */
  protected static final Hashtable emptyHashtable=new Hashtable();

  /**
   * The name, used as element name of the document root.
   */
  protected String name;
  /**
   * The root element info, possibly with the wanted grammar uri.
   */
  protected ElementInfo rootInfos;

  /**
   * The qname array to start with
   */
  protected QName[] qarray = new QName[INITIALQNAMEARRAYSIZE];
  /**
   * The qname vector for intermediate results.
   */
  protected Vector qnameVect=new Vector(INITIALQNAMEARRAYSIZE);

  /**
   * the constant which defines the size of the qname array
   */
  protected static final int INITIALQNAMEARRAYSIZE=100;
  /**
   * The size for holding the used (default) attribute types
   */
  protected static final int INITIALATTRIBUTEDECLARRAYSIZE=100;

  /**
   * Flag value "skip".
   */
  protected static final boolean SKIP=true;
  /**
   * Flag value "leave".
   */
  protected static final boolean LEAVE=false;

  /**
   * The hashtable for storing the namespace uris which fell back to a different grammar type.
   */
  protected java.util.Hashtable fellbackNamespaces=null;

  /**
   * A parser can keep is own system id, if different from the grammar's.
   */
  protected String systemId;
  /**
   * A parser can keep is own public id, if different from the grammar's.
   */
  protected String publicId;

  /** The qname for #PCDATA content. */
  protected static final QName PCDATAQNAME = new QName(null, null, null, null);
  /** The qname for EOC (ends of content) validation (RegularExpression). */
  protected static final QName EOCQNAME = new QName(null, ContentModelAccess.getSpecialName(true), null, null);
	
  protected static final QName EPSILONQNAME = new QName(null, ContentModelAccess.getSpecialName(false), null, null);

  /**
   * Result of createQNameArray. qnames is the shared qarray, meaningful only below
   * numberOfChildren and only until the next array build. newIndex is the array slot where the
   * inserted or replaced block starts, or -1 if childIndex was never reached.
   */
  protected class ChildArrayInfo {
    
    QName[] qnames;
    
    int numberOfChildren;

    // index for inserting or editing
    int newIndex;
    
    ChildArrayInfo(
		   QName[] qnames,  
		   int numberOfChildren,
		   int newIndex) {
      this.qnames = qnames;
      this.numberOfChildren = numberOfChildren;
      this.newIndex = newIndex;
    }
    
    QName[] getQNames() {
      return qnames;
    }
    
    int getNumberOfChildren() {
      return numberOfChildren;
    }

    int getNewIndex() {
      return newIndex;
    }

    public String toString() {
      StringBuffer sb = new StringBuffer();
      sb.append("ChildArrayInfo[numberOfChildren="+numberOfChildren+
		", newIndex="+newIndex+ "]\n");
      // Only the first numberOfChildren slots are printed, because the reused array can hold older
      // entries beyond them.
      for (int i = 0; i < numberOfChildren; i++) {
	sb.append(" qarray["+i+"]="+qnames[i]);
	if (qnames[i] != null) {
	  if (sameQNAMES(qnames[i],PCDATAQNAME)) {
	    sb.append(", PCDATAQNAME\n");
	  } else if (sameQNAMES(qnames[i],EOCQNAME)) {
	    sb.append(", EOCQNAME\n");
	  } else if (sameQNAMES(qnames[i],EPSILONQNAME)) {
	    sb.append(", EPSILONQNAME\n");
	  } else {
	    sb.append(", "+qnames[i].rawname+"\n");
	  }
	} else {
	  sb.append(", empty slot\n");
	}
      }
      return sb.toString();
    }
  } // ChildArrayInfo

  protected static void logToStderr(Object o) {
    System.err.println(o);
  }

  /**
   * Sets the name, which is used as element name of the document root.
   * @param s Sets the name of the grammar.
   */
  public void setName(String s) {
    name = s;
  }

  /**
   * Returns the name set with setName.
   */ 
  public String getName() {
    return name;
  }

  /**
   * Sets the system id for the XML structure.
   * @param s The system id
   */
  public void setSystemId(String s) {
    systemId=s;
  }

  /**
   * Sets the Public id for the XML structure.
   * @param s The public id
   */
  public void setPublicId(String s) {
    publicId=s;
  }

  /**
   * Returns the system id.
   */
  public String getSystemId() {
    // An explicitly set id wins over the grammar description's. The result is null if neither
    // exists.
    if (systemId!=null) {
      return systemId;
    } else {
      if (getGrammar().getGrammarDescription()!=null) {
	return getGrammar().getGrammarDescription().getLiteralSystemId();
      } else {
	return null;
      }
    }
  }

  /**
   * Returns the Public id.
   */
  public String getPublicId() {
    // Same precedence as getSystemId.
    if (publicId!=null) {
      return publicId;
    } else {
      if (getGrammar().getGrammarDescription()!=null) {
	return getGrammar().getGrammarDescription().getPublicId();
      } else {
	return null;
      }
    }
  }

  /**
   * Sets the rootInfos.
   */
  public void setRootInfos(ElementInfo info) {
    rootInfos = info;
  }
  
  /**
   * Gets the rootInfos. May be null.
   */
  public ElementInfo getRootInfos() {
    return rootInfos;
  }
  
  /**
   * Returns the elements of the chosen grammar.
   * @param grammarUri The language in form of a namespace uri.
   * @return the elements as ElementInfo
   */
  public Enumeration getElementInfos(String grammarUri) {
    return getElementInfosVector(grammarUri).elements();
  }

  /**
   * @return should this parser be stored into the faster readable serialized form ?
   */
  public boolean shouldBeSerialized() {
    // Only a fallback recorded for the empty-string namespace prevents serialization. A null table
    // counts as none.
    return (fellbackNamespaces==null || (fellbackNamespaces.get("")==null));
  }
	
  /**
   * @return a hashtable containing all the fallbacked Namespaces
   */
  public Hashtable getFellbackNamespaces() {
    return fellbackNamespaces;
  }

  public void setFellbackNamespaces(Hashtable hashtable) {
    fellbackNamespaces=hashtable;
  }

  /**
   * Returns the grammar namespace key for the element: the first non-empty label found
   * by following getLastChild from the element, or an empty string if there is none.
   * @return the key.
   */
  public String getGrammarNSKey(XmlEditorModel element) {
    String ns="";
    // Example: an element with an empty label whose getLastChild is labelled "urn:x" gives
    // "urn:x". If the chain ends in null, "" is returned.
    while (element!=null &&
	   (element.getLabel()==null || element.getLabel().length()==0)) {
      element=(XmlEditorModel)element.getLastChild();
    }
    if (element!=null) {
      ns=element.getLabel();
    }
    return ns;
  }
  
  /**
   * Creates a specified attribute for the given declaration and value.
   * @param decl The declaration
   * @param value The attribute value
   * @return a new Attribute
   */
  public Attribute createXMLAttribute(AttributeDecl decl, String value) {
    return new AttributeWrapper(decl, value, true);
  }
     
  /**
   * Simple check to check if the current content model is valid according 
   * to the current grammar.
   * @return true if current contentmodel is valid.
   */
  public boolean isValid(XmlEditorModel element) {
    ParseState s = getValidity(element);
    // Depth 0 means the content model is complete and valid.
    return s.depth == 0;
  }
  
  /**
   * Checks if it is safe to remove the elements and all their children from the document. 
   * This check can be used before an actual removal is done.
   * @param elements The elements to test
   * @return the correctness of the request.
   */
  public boolean isRemovalAllowed(XmlElement[] elements) {
    if (elements==null || elements.length==0) return true;
    Hashtable selectedChildren=new Hashtable(elements.length);
    for (int i=0;i<elements.length;i++) {
      // Only entries with getLineNumber 1, 3 or 4 are checked. They are grouped by getLastChild,
      // so each container's remaining children are simulated once.
      if (elements[i].getLineNumber()==1 ||
	  elements[i].getLineNumber()==4 ||
	  elements[i].getLineNumber()==3) {
	XmlElement parent = elements[i].getLastChild();
	Vector v = (Vector)selectedChildren.get(parent);
	if (v==null) {
	  v = new Vector(elements.length);
	  selectedChildren.put(parent, v);
	}
	v.addElement(elements[i]);
      }
    }
    Enumeration parents = selectedChildren.keys();
    qnameVect.ensureCapacity(elements.length);
    while (parents.hasMoreElements()) {
      XmlEditorModel parent = (XmlEditorModel) parents.nextElement();
      // Content spec types 0, 1 and 2, and type 5 when getGrammarType is 2, never block a removal.
      switch(getElementContentSpecType(parent)) {
      case ELEMENTCONTENTSPECTYPE_NONE:
      case ELEMENTCONTENTSPECTYPE_EMPTY:
      case ELEMENTCONTENTSPECTYPE_ANY:
	continue;
      case ELEMENTCONTENTSPECTYPE_MIXED:
	if (getGrammarType()==XMLGRAMMAR_DTD) {
	  continue;
	}
      	break;
      }
      // A container already invalid before the removal is not checked, so an existing error cannot
      // refuse it.
      if (isValid(parent)==false) {
	continue;
      }
      Vector v = (Vector) selectedChildren.get(parent);
      qnameVect.removeAllElements();
      Enumeration children = parent.childElements();
      while (children.hasMoreElements()) {
	XmlElement child = (XmlElement) children.nextElement();
	// Among remaining children, type 1 becomes its QName and type 2 becomes PCDATA. Other types
	// are left out of the simulation.
	if (v.contains(child)==false) {
	  int type = child.getLineNumber();
	  if (type==1) {
	    // element
	    qnameVect.addElement(getQName(child));
	  } else if (type==2) {
	    // character data
	    qnameVect.addElement(PCDATAQNAME);
	  }
	}
      } 
      makeQNameArray();
      boolean result = isSimulationValid(parent,qarray,qnameVect.size());
      // The first container that would become invalid refuses the whole removal.
      if (result==false) return false;
    }
    return true;
  }

  /**
   * Simple method which tests whether from an array of sibling elements
   * can be split or not, for copy/cut and delete actions.
   * This check can be used before an actual edit or split is done.
   */
  public boolean canSplit(XmlElement element, int childIndex, int maxSplitLevel) {
    return canSplit(
	element, 
	childIndex, 
	maxSplitLevel, 
	true,true);
  }

  /**
   * Checks whether the children of the common parent, from the split ancestor of the first
   * element to the split ancestor of the last element, could be replaced by one element
   * of the given info, and whether both sides could be split.
   */
  public boolean canConvert(XmlElement firstElement, int firstChildIndex, int firstSplitLevel,
			    XmlElement lastElement, int lastChildIndex, int lastSplitLevel,
			    ElementInfo elementInfo) {
    // Example with level 2: firstAncestor ends at the grandparent of firstElement and firstChild
    // at its parent.
    int firstLevel = firstSplitLevel;
    XmlElement firstAncestor = firstElement;
    XmlElement lastAncestor = lastElement;
    XmlElement firstChild = null;
    XmlElement lastChild = null;
    for (; firstAncestor != null; firstAncestor = (XmlElement) firstAncestor.getParentElement()) {
      if (firstLevel-- <= 0) {
	break;
      }
      firstChild = firstAncestor;
    }
    int lastLevel = lastSplitLevel;
    for (; lastAncestor != null; lastAncestor = (XmlElement) lastAncestor.getParentElement()) {
      if (lastLevel-- <= 0) {
	break;
      }
      lastChild = lastAncestor;
    }
    // Running out of parents before the level is reached makes the conversion impossible.
    if (firstAncestor == null || lastAncestor == null) {
      return false;
    }
    int firstIndex = firstChild.getDepthLevel();
    XmlElement parent = firstChild.getLastChild();
    int lastIndex = lastChild.getDepthLevel();
    // Both sides must share the same getLastChild, whose children are then simulated.
    if (lastChild.getLastChild() != parent) {
      return false;
    }
    qnameVect.removeAllElements();
    Enumeration children = parent.childElements();
    int j;
    // Children up to and including firstIndex are kept, then one QName for elementInfo stands for
    // the converted range.
    for (j = 0; j <= firstIndex; j++) {
      XmlElement child = (XmlElement) children.nextElement();
      if (child instanceof XmlEditorModel) {
	qnameVect.addElement(getQName(child));
      } else if (child instanceof EditableElement) {
	qnameVect.addElement(PCDATAQNAME);
      }
    }
    qnameVect.addElement(getQName(elementInfo));
    // skip the children which are replaced
    for (; j < lastIndex; j++) {
      children.nextElement();
    }
    while (children.hasMoreElements()) {
      XmlElement child = (XmlElement) children.nextElement();
      if (child instanceof XmlEditorModel) {
	qnameVect.addElement(getQName(child));
      } else if (child instanceof EditableElement) {
	qnameVect.addElement(PCDATAQNAME);
      }
    }
    makeQNameArray();
    if (isSimulationValid((XmlEditorModel) parent, qarray, qnameVect.size()) == false) {
      return false;
    }
    // Content is checked first. Then the first side is split-checked only before its point and the
    // last side only after.
    return canSplit(firstElement, firstChildIndex, firstSplitLevel, true, false)
      && canSplit(lastElement, lastChildIndex, lastSplitLevel, false, true);
  }

  /**
   * Creates an attribute of a given namespace and name, using the attribute
   * declaration found for the element if there is one.
   * @param element The context in which the attribute was created.
   * @param uri The namespace uri of the attribute grammar
   * @param name The local name of the attribute
   * @param value The new value of the attribute
   * @param specified Whether the value was explicitly specified
   * @return the editor attribute
   */  
  public Attribute createXMLAttributeNS(XmlEditorModel element,
					String uri, String name, String value,
					boolean specified) {
    AttributeDecl decl = getXMLAttributeDeclaration(element, uri, name);
    if (decl!=null) {
      return createXMLAttribute(element, decl, value, specified);
    } else {
      // no declaration found, create an undeclared specified attribute
      return new AttributeWrapper(null, name, uri, value,true);
    } 
  }

  /**
   * Gets the top level attribute declaration of the namespace with the given name.
   * A return value of null means, this is no top level attribute.
   */
  public AttributeDecl getTopLevelAttribute(String namespace, String localName) {
    // Linear scan, first match wins. localName must not be null.
    Enumeration e =getTopLevelAttributes(namespace);
    while (e.hasMoreElements()) {
      AttributeDecl result = (AttributeDecl) e.nextElement();
      if (localName.equals(result.getName())) {
	return result;
      }
    }
    return null;
  }

  /** 
   * Returns an attribute declaration by namespace uri and attribute local name.
   */
  public abstract AttributeDecl getXMLAttributeDeclaration(XmlEditorModel element, 
				    final String namespace, 
				    final String localName);

  /**
   * Gets the grammar of this parser.
   * @return the xerces grammar
   */
  protected abstract Grammar getGrammar();

  /**
   * Method which tests whether a QName array under an element can be validated or not.
   * @param element The element to test
   * @param qnames The QName array
   * @param qnamesLength The length of the QName array
   */
  protected abstract boolean isSimulationValid(XmlEditorModel element, QName[] qnames, int qnamesLength);

  /**
   * Creates an attribute of the wanted grammar.
   * @param element The context in which the attribute is created.
   * @param decl The declaration, if existing.
   * @param value The Attribute value
   * @param specified Whether the value was explicitly specified
   * @return a new Attribute
   */
  protected Attribute createXMLAttribute(XmlEditorModel m, AttributeDecl decl, String value, boolean specified) {
    return new com.zalbenix.xml.AttributeWrapper(decl, value, specified);
  }

  
  /**
   * Method which adds the missing, but required, fixed or defaulted attributes.
   * @param element The element for which the attributes are created<br>
   * @param attributes The already existing attributes, to which the new ones are added.
   * @param idRegistry Used for generating unique ids for ID attributes.
   */
  public void createValidAttributes(XmlEditorModel element, AttributeSet2 attributes, ElementIdRegistry idRegistry) {
    // Existing attributes, looked up by namespace and local name, are never replaced. Implied
    // attributes and defaulted ones without a default are never added.
    Enumeration e = getXMLAttributeDeclarations(element);
    while (e.hasMoreElements()) {
      AttributeDecl d = (AttributeDecl) e.nextElement();      
      int defaultValueType=d.getDefaultValueType();
      // 14: required, 11: fixed, 12: default
      if ((defaultValueType==AttributeDecl.DEFAULTTYPE_REQUIRED || 
	  defaultValueType==AttributeDecl.DEFAULTTYPE_FIXED ||
	  (defaultValueType==AttributeDecl.DEFAULTTYPE_NOTFIXED && d.getDefaultValue()!=null))
	  &&
	  attributes.getByNamespace(d.getNamespaceURI(),d.getLocalName())==null) {
	// ID attributes get a generated unique id
	if (d.getAttributeType()==AttributeDecl.DECLAREDTYPE_ID) {
	  String value = idRegistry.generateId();
	  Attribute idAttribute = createXMLAttribute(element, d, value, true);
	  idAttribute.setChanged(true);
	  idAttribute.setSpecified(false);
	  attributes.add(idAttribute);
	} else {
	  String value = d.getDefaultValue();
	  // A required attribute without default gets an empty value.
	  if (value==null) {
	    value="";
	  }
	  Attribute attribute = createXMLAttribute(element, d, value, true);
	  attribute.setSpecified(false);
	  // Fixed and defaulted values come from the grammar and stay unchanged. Only the required
	  // ones are marked changed.
	  if (d.getDefaultValueType()==AttributeDecl.DEFAULTTYPE_FIXED) {
	    attribute.setChanged(LEAVE);
	  } else
	  if (d.getDefaultValueType()==AttributeDecl.DEFAULTTYPE_NOTFIXED &&
	      d.getDefaultValue()!=null) {
	    attribute.setChanged(LEAVE);
	  } else {
	    attribute.setChanged(true);
	  }
	  attributes.add(attribute);
	}
      }
    }
  } // createValidAttributes

  /**
   * Initializes the root element of a newly created document.
   */
  public void documentCreated(EditorDocument doc) {
    // The element name is always set from name. Content and label are set only when rootInfos
    // exists.
    XmlElement root = doc.getXmlRoot();
    if (rootInfos!=null) {
      root.setContent(rootInfos.getLocalName());
      root.setLabel(rootInfos.getNamespace());
    }
    root.setElementName(name);
  }

  /** Calls the array version */
  public boolean isInsertionAllowed(XmlEditorModel element, int index, ElementInfo ei) {
    return isInsertionAllowed(element, index, new ElementInfo[] {ei});
  }

  /** Checks if the elements described by the infos could be inserted at the 
   * given child index.
   */
  public boolean isInsertionAllowed(XmlEditorModel element, int index, ElementInfo[] vect) {
    // Closed input refuses any insertion. An element that is already invalid accepts any
    // insertion, since the simulation could not tell more.
    ParseState s = getValidity(element);
    if (s.inputOpen == false) {
      return false;
    } 
    if (s.depth != 0) {
      return true;
    }
    try {
      ChildArrayInfo cainfo = createQNameArray(element, false, index, vect.length);
      QName[] 
	qnames = cainfo.getQNames();
      int at = cainfo.getNewIndex();
      for(int i=0; i<vect.length; i++,at++) {
	// Compared by identity, so only the PCDATA_INFO object itself maps to PCDATAQNAME.
	if (vect[i] == PCDATA_INFO) {
	  qnames[at] = PCDATAQNAME;
	} else {
	  qnames[at] = getQName(vect[i]);
	}
      }
      return isSimulationValid(element, qnames, cainfo.getNumberOfChildren());
    } catch (Exception ex) {
      System.err.println("exception in isInsertionAllowed:"+ex);
      ex.printStackTrace();
      return false;
    }
  } // isInsertionAllowed

  /**
   * All parts are interned so equal strings are also the same reference for identity comparisons.
   */
  protected QName getQName(ElementInfo ei) {
    QName qname = new QName();
    qname.setValues(
		    intern(ei.getPrefix()),
		    intern(ei.getLocalName()), 
		    intern(ei.getName()),
		    intern(ei.getNamespace()));
    return qname;
  }
  
  /**
   * Returns a QName for the element. A null value is acceptable as an argument. 
   * Returns null for other node types than elements and character data.
   */
  protected QName getQName(XmlElement element) {
    if (element == null) {
      return null;
    }
    // Types 1 and 3 give a named QName, type 2 gives PCDATAQNAME, all others null. The values go
    // in setValues order: prefix, localpart, rawname, uri. An empty label becomes a null uri.
    switch(element.getLineNumber()) {
    case 1:
    case 3:
      QName qname = new QName();
      qname.setValues(
		      intern(element.getNamespace()), 
		      intern(element.getContent3()), 
		      intern(element.getName()), 
		      intern(!"".equals(element.getLabel())?
			      element.getLabel(): null));
      return qname;
    case 2:
      return PCDATAQNAME;
    }
    return null;
  }	
  
  /**
   * Interns the string, null-safe.
   */
  protected String intern(String string) {
    if (string == null) {
      return null;
    }
    return string.intern();
  }

  /**
   * Example: with qarray length 100 and 150 entries, a new array of 300 is made. Callers must pass
   * qnameVect.size() as the length, since later slots are stale.
   */
  protected void makeQNameArray() {
    if (qarray.length < qnameVect.size()) {
      qarray = new QName[qnameVect.size()*2];
    }
    qnameVect.copyInto(qarray);
  }
 
  /**
   * Compares all four fields. Two nulls are equal.
   */
  protected static final boolean sameQNAMES(QName q1,QName q2) {
    if (q1==null) {
      return q2==null;
    } else if (q2==null) {
      return false;
    } else {
      return  Encodings2.isEqual(q1.prefix,q2.prefix) &&
	Encodings2.isEqual(q1.localpart,q2.localpart) &&
	Encodings2.isEqual(q1.rawname,q2.rawname) &&
	Encodings2.isEqual(q1.uri,q2.uri);
    }
  }

  /**
   * Null never matches, not even null with null. If either side has no uri, only raw names are
   * compared. Otherwise localpart and uri decide and the prefix is ignored.
   */
  protected static boolean qnameEquals(QName q0, QName q1) {
    if (q0 == null || q1 == null) {
      return false;
    } else if (q0.uri == null || q1.uri == null) {
      // without namespaces compare the raw names
      return Encodings2.isEqual(q0.rawname, q1.rawname);
    } else {
      return Encodings2.isEqual(q0.localpart, q1.localpart) &&
	Encodings2.isEqual(q0.uri, q1.uri);
    }
  }

  /**
   * Creates the QName array of the children of parent.
   * 
   * At childIndex, numberChildren empty slots are inserted, or, in case of REPLACE,
   * numberChildren children are left out.
   */
  protected ChildArrayInfo createQNameArray(
	  XmlElement parent,
	  boolean REPLACE,
	  int childIndex, 
	  int numberChildren) {
    return createQNameArray(parent, REPLACE, childIndex, numberChildren, 
	true);
  }

  /**
   * Example: children [A, text, B], childIndex 1, numberChildren 2. Inserting gives [A, null,
   * null, PCDATA, B] with newIndex 1 and count 5. With REPLACE it gives [A] with newIndex 1 and
   * count 1. childIndex counts every child, while j counts only array entries, so skipped node
   * types and excluded text shift the two apart.
   */
  protected ChildArrayInfo createQNameArray(
	  XmlElement parent,
	  boolean REPLACE,
	  int childIndex, 
	  int numberChildren,
	boolean includesPCDATA
	) {
    int j = 0;
    qnameVect.removeAllElements();
    qnameVect.ensureCapacity(parent.getChildCount2());
    int at=-1;
    int currentIndex=0;
    Enumeration children = parent.childElements();
    while (children.hasMoreElements()) {
      if (currentIndex==childIndex) {
	at = j;
	while (numberChildren>0 && children.hasMoreElements()) {
	  numberChildren--;
	  if (REPLACE) {
	    children.nextElement(); // let the selected Node out
	  } else {
	    qnameVect.addElement(null); // don't let selection out
	    j++; // index between elements, included in count
	  }
	}
      }
      // Stops once REPLACE has consumed the remaining children, so nextElement is never called on
      // an exhausted enumeration.
      if (children.hasMoreElements() == false) {
	break;
      }
      XmlElement child = (XmlElement) children.nextElement();
      switch(child.getLineNumber()) {
      case 1:
	qnameVect.addElement(getQName(child));
	j++;
	break;
      case 2:
	if (includesPCDATA) {
	  qnameVect.addElement(PCDATAQNAME);
	  j++;
	} // else do nothing
	break;
      default:
      }
      currentIndex++;
    }
    // Handles childIndex equal to the child count, i.e. appending at the end. REPLACE there
    // removes nothing.
    if (currentIndex==childIndex) {
      at = j;
      while (numberChildren>0) {
	numberChildren--;
	if (REPLACE) {
	  // do nothing, simulated empty
	} else {
	  qnameVect.addElement(null); // don't let selection out
	  j++;
	}
      }
    }
    // Grows to twice the needed size. Slots past qnameVect.size() keep stale entries.
    if (qarray.length < qnameVect.size()) {
      qarray = new QName[qnameVect.size()*2];
    }
    qnameVect.copyInto(qarray);
    return new ChildArrayInfo(qarray, j, at);
  } // createQNameArray


  /**
   * Simple method which tests whether from an array of sibling elements
   * can be split or not, for copy/cut and delete actions.
   * This check can be used before an actual edit or split is done.
   */
  protected boolean canSplit(
			     XmlElement element, 
			     int childIndex,
			     int maxSplitLevel,
			     boolean TESTFORBEFORE, 
			     boolean TESTFORAFTER 
			     ) {
    // A split of zero levels never needs a content check.
    if (maxSplitLevel == 0) {
      return true;
    }
    if (element == null || childIndex < 0) {
      return false;
    }
    XmlElement child= element;

    boolean ADJOCHILD = true;
    // An EditableElement counts as its own split level. The check continues in its getLastChild,
    // just after its position. ADJOCHILD false makes the last entry before the split point
    // reappear at the start of the after-part.
    if (child instanceof EditableElement) {
      ADJOCHILD = false;
      maxSplitLevel--; // the editable element is a separate split
      if (maxSplitLevel <= 0) return true;
      childIndex = child.getDepthLevel()+1;
      child = child.getLastChild();
    }
    if (child instanceof ElementContainer) {
      // An entity element (XmlDocumentSource) uses up one level and is stepped over to its getLastChild.
      if (child instanceof XmlDocumentSource) {
		child = child.getLastChild();
		maxSplitLevel--;
      }
      ElementContainer parentElement=(ElementContainer) child;
      // Each pass checks one level. eom is the container above parentElement. Reaching the top or
      // running out of levels accepts the split.
      while (parentElement!=null) {
		XmlEditorModel eom = (XmlEditorModel) parentElement.getLastChild();
		if (eom == null || maxSplitLevel <= 0) {
	  		return true;
		}
		if (parentElement.getParentElement() != eom) {
	    	maxSplitLevel--;
		} 
		if (maxSplitLevel <= 0) {
	  		return true;
		}
		if (parentElement instanceof XmlEditorModel) {
	  	   XmlEditorModel element2 = (XmlEditorModel) parentElement;
	  	   // When both sides are tested and eom is valid, another element like element2 must be
	  	   // insertable in eom at element2's getDepthLevel, because the split leaves two such
	  	   // elements.
	  	   if (isValid(eom) && TESTFORBEFORE && TESTFORAFTER) {
			      	ElementInfo info = createElementInfo(element2);
	      			if (isInsertionAllowed(eom, element2.getDepthLevel(), info)==false) {
					return false;
	      			}
	  	   }
	  	   // An element2 that is already invalid is not checked, so existing errors never block a
	  	   // split.
	  	   if (isValid(element2)) {
		      		qnameVect.removeAllElements();
		      		Enumeration elements2 = element2.childElements();
		      		int j = 0;
		      		// Children before childIndex form the before-part. The enumeration must hold
		      		// at least childIndex children.
		      		while (j < childIndex) {
		  				XmlElement sibling = (XmlElement) elements2.nextElement();
		                if (sibling instanceof XmlEditorModel) {
		                  qnameVect.addElement(getQName(sibling));
		                } else if (sibling instanceof EditableElement){
		                  qnameVect.addElement(PCDATAQNAME);
		                }
		      			j++;
		      		}
	      			if (TESTFORBEFORE) {
						makeQNameArray();
						boolean valid = isSimulationValid(element2, qarray, qnameVect.size());
						if (valid == false) return false;
	      			}
					// With nothing before the split point the split is refused, even when only the
					// after side is tested.
					if (qnameVect.size()==0) {
						return false;
					}
					if (TESTFORAFTER) {
						Object lastQName = qnameVect.lastElement();
						qnameVect.removeAllElements();
						if (ADJOCHILD == false) {
		  					qnameVect.addElement(lastQName);
						}
						while (elements2.hasMoreElements()) {
		  					XmlElement sibling = (XmlElement) elements2.nextElement();
							if (sibling instanceof XmlEditorModel) {
			  					qnameVect.addElement(getQName(sibling));
							} else if (sibling instanceof EditableElement) {
			  					qnameVect.addElement(PCDATAQNAME);
							}
						} 
						makeQNameArray();
						boolean valid = isSimulationValid(element2, qarray, qnameVect.size());
						if (valid == false) return false;
	      			}
	  	   } // if isvalid
		} // instanceof XmlEditorModel
		// The next level splits just after parentElement inside eom, carrying the boundary entry
		// into the after-part.
		childIndex = parentElement.getDepthLevel()+1;
		parentElement = eom;
		maxSplitLevel--;
		ADJOCHILD = false;
      } // while
    } else {
      return true;
    }
    return true;
  } // canSplit

  /** Creates an element info for the given namespace and local name.
   * Without namespace, the grammar namespace key of the element is used as key.
   */
  public ElementInfo createElementInfo(XmlEditorModel m, String namespace, String localName) {
    // A null or empty namespace falls back to the element's grammar namespace key.
    String nsKey = ((namespace != null) && (namespace.length() > 0)) ? namespace : getGrammarNSKey(m);
    return new ElementInfo(nsKey, localName, null, localName, namespace, -2);
  }

  /** Creates an element info for the given key, qname and start state.
   */
  protected ElementInfo createElementInfo(String nsKey, QName qname, int startState) {
    return new ElementInfo(nsKey, qname.rawname, qname.prefix, qname.localpart, qname.uri, startState);
  }

  /** Creates an element info describing the given element.
   */
  protected ElementInfo createElementInfo(XmlEditorModel element) {
    // The key comes from the parser of the element's document, not from this instance.
    return new ElementInfo( 
			   element.getDocument2().getXmlParser().getGrammarNSKey(element),
			   element.getName(), 
			   element.getNamespace(), 
			   element.getContent3(), 
			   element.getLabel(), 
			   element.getColumn2());
  }

  protected void dumpQName(QName qname, PrintStream o) {
    o.println(
	      "dumpQName="
	      +"\n  localpart: "+qname.localpart
	      +"\n  rawname  : "+qname.rawname
	      +"\n  prefix: "+qname.prefix
	      +"\n  uri  : "+qname.uri
	      );
  }

}
