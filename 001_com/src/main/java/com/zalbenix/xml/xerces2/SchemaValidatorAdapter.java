/*
 * Bridges Xerces XML Schema processing to an editor's element tree. Grammars come into a shared
 * bucket from a pool, from xsi:schemaLocation hints kept in fLocationPairs, or from explicit input
 * sources. For any editor node, the code finds its declaration, effective type and content model
 * by replaying the node's ancestor stack through content-model transitions. It then answers
 * editing questions: child validity, elements insertable at a position or able to enclose a
 * selection, mandatory children, attribute declarations and namespaces. Location hints must be
 * stored through createXMLAttributes before lookups that rely on them, and documentCreated or
 * documentLoaded attach namespace bindings and schema locations to the root.
 */
package com.zalbenix.xml.xerces2;

import com.zalbenix.share.event.CancelException;
import com.zalbenix.share.xml.XMLEntityDecl;
import com.zalbenix.share.xml.XMLNotation;
import com.zalbenix.text.EditableElement;
import com.zalbenix.text.EditorDocument;
import com.zalbenix.text.EditorSettings;
import com.zalbenix.text.NodeUtils;
import com.zalbenix.text.XmlDocumentSource;
import com.zalbenix.text.XmlEditorModel;
import com.zalbenix.text.XmlElement;
import com.zalbenix.text.css.StyleResolver;
import com.zalbenix.utils.Encodings2;
import com.zalbenix.utils.Enumerations;
import com.zalbenix.utils.SortedStringList;
import com.zalbenix.xml.AttributeDecl;
import com.zalbenix.xml.Attribute;
import com.zalbenix.xml.AttributeSet2;
import com.zalbenix.xml.ElementInfo;
import com.zalbenix.xml.ElementVectors;
import com.zalbenix.xml.GroupSelector;
import com.zalbenix.xml.MandatorySequence;
import com.zalbenix.xml.NamespaceBindings;
import com.zalbenix.xml.NotationInfo;
import com.zalbenix.xml.ParseState;
import com.zalbenix.xml.VectorHolder;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

import org.apache.xerces.impl.InsertableElementsInfo;
import org.apache.xerces.impl.ValidationInfo;
import org.apache.xerces.impl.XMLErrorReporter;
import org.apache.xerces.impl.dtd.models.CMNode;
import org.apache.xerces.impl.dv.InvalidDatatypeValueException;
import org.apache.xerces.impl.dv.XSSimpleType;
import org.apache.xerces.impl.dv.xs.XSSimpleTypeDecl;
import org.apache.xerces.impl.validation.ValidationState;
import org.apache.xerces.impl.xs.SchemaGrammar;
import org.apache.xerces.impl.xs.SchemaLoaderAccess;
import org.apache.xerces.impl.xs.SchemaSymbols;
import org.apache.xerces.impl.xs.SubstitutionGroupHandler;
import org.apache.xerces.impl.xs.XMLSchemaLoader;
import org.apache.xerces.impl.xs.XSAttributeDecl;
import org.apache.xerces.impl.xs.XSAttributeGroupDecl;
import org.apache.xerces.impl.xs.XSAttributeUseImpl;
import org.apache.xerces.impl.xs.XSComplexTypeDecl;
import org.apache.xerces.impl.xs.XSDDescription;
import org.apache.xerces.impl.xs.XSElementDecl;
import org.apache.xerces.impl.xs.XSGrammarBucket;
import org.apache.xerces.impl.xs.XSGroupDecl;
import org.apache.xerces.impl.xs.XSModelGroupImpl;
import org.apache.xerces.impl.xs.XSNotationDecl;
import org.apache.xerces.impl.xs.XSParticleDecl;
import org.apache.xerces.impl.xs.XSWildcardDecl;
import org.apache.xerces.impl.xs.models.CMBuilder;
import org.apache.xerces.impl.xs.models.CMNodeFactory;
import org.apache.xerces.impl.xs.models.XSAllCM;
import org.apache.xerces.impl.xs.models.XSCMBinOp;
import org.apache.xerces.impl.xs.models.XSCMLeaf;
import org.apache.xerces.impl.xs.models.XSCMUniOp;
import org.apache.xerces.impl.xs.models.XSCMValidator;
import org.apache.xerces.impl.xs.models.XSContentModelAccess;
import org.apache.xerces.impl.xs.models.XSDFACM;
import org.apache.xerces.impl.xs.psvi.StringList;
import org.apache.xerces.impl.xs.psvi.XSAttributeUse;
import org.apache.xerces.impl.xs.psvi.XSConstants;
import org.apache.xerces.impl.xs.psvi.XSNamedMap;
import org.apache.xerces.impl.xs.psvi.XSObject;
import org.apache.xerces.impl.xs.psvi.XSObjectList;
import org.apache.xerces.impl.xs.psvi.XSTypeDefinition;
import org.apache.xerces.impl.xs.psvi.XSWildcard;
import org.apache.xerces.util.SymbolTable;
import org.apache.xerces.util.XMLAttributesImpl;
import org.apache.xerces.util.XMLSymbols;
import org.apache.xerces.xni.QName;
import org.apache.xerces.xni.XMLAttributes;
import org.apache.xerces.xni.grammars.Grammar;
import org.apache.xerces.xni.grammars.XMLGrammarPool;
import org.apache.xerces.xni.parser.XMLEntityResolver;
import org.apache.xerces.xni.parser.XMLInputSource;
import org.w3c.dom.Attr;
import org.w3c.dom.NamedNodeMap;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;

public class SchemaValidatorAdapter extends AbstractContentModelValidator {
  
  /**
   * Built-in xs:QName datatype from the schema-for-schemas grammar; getXsiType runs xsi:type
   * values through it to split a prefixed string into a QName with uri and localpart.
   */
  final protected XSSimpleType fQNameDV = 
    (XSSimpleType)SchemaGrammar.SG_SchemaNS.getGlobalTypeDecl(SchemaSymbols.ATTVAL_QNAME);
    
  /**
   * Pool asked by findSchemaGrammar before any parsing; the constructor also reads its initial
   * grammar set without a null check, so it must be non-null at construction.
   */
  protected XMLGrammarPool fGrammarPool;        
  /**
   * Grammars keyed by target namespace, with null as the key for a no-namespace schema; every
   * lookup asks here first, and every successful load is put here.
   */
  protected final XSGrammarBucket fGrammarBucket; 
  /**
   * Substitution groups of the bucket's grammars; used for content-model transitions and for
   * listing concrete substitutes of a head element.
   */
  protected final SubstitutionGroupHandler fSubGroupHandler; 
  /**
   * Loader sharing this reporter, bucket, handler and builder, so grammars it parses land in
   * fGrammarBucket and use the same content-model builder.
   */
  protected final XMLSchemaLoader fSchemaLoader;

  protected final CMNodeFactory nodeFactory = new CMNodeFactory();
  /**
   * Passed to getContentModel whenever a complex type's validator is needed; the loader is built
   * with the same instance.
   */
  protected final CMBuilder fCMBuilder  = new CMBuilder(nodeFactory);
  protected XMLErrorReporter fErrorReporter = new XMLErrorReporter();

  /**
   * The validation state used when validating QName values
   */
  protected ValidationState fValidationState = new ValidationState();
  /**
   * One description object reused by findSchemaGrammar and loadSchemaGrammar, which reset and
   * refill it before each load.
   */
  protected final XSDDescription         fXSDDescription = new XSDDescription();

  /** Schema location hints by namespace. */
  protected final Hashtable fLocationPairs = new Hashtable();  

  protected XMLEntityResolver fEntityResolver;
  protected SymbolTable fSymbolTable;
  protected ValidationContextImpl fValidationContext;

  /**
   * Grammar supplied at construction; used for global lookups by name such as
   * getElementContentSpecType(String), getNotations, attributeGroupByName and
   * getTargetNamespaceURI.
   */
  protected SchemaGrammar grammar;

  /**
   * Maps an attribute's namespace URI to its prefix, filled only for namespace attributes whose
   * prefix is xmlns; documentCreated reads it to pair each used namespace with a prefix.
   */
  protected Hashtable nsRegistry = new Hashtable();

  public SchemaValidatorAdapter (XMLGrammarPool aGrammarPool, SchemaGrammar aGrammar, XMLEntityResolver aEntityResolver, SymbolTable aSymbolTable) {
    grammar = aGrammar;
    fEntityResolver = aEntityResolver;
    fGrammarPool = aGrammarPool;
    fSymbolTable = aSymbolTable;
    fValidationContext = new ValidationContextImpl(fSymbolTable);
    fGrammarBucket = new XSGrammarBucket();
    fSubGroupHandler = new SubstitutionGroupHandler(fGrammarBucket);
    // The loader is built around the shared bucket, handler and builder so its results are visible
    // to all other lookups.
    fSchemaLoader = SchemaLoaderAccess.newLoader (fErrorReporter, fGrammarBucket,
      fSubGroupHandler, fCMBuilder);    
    fSchemaLoader.setProperty("http://apache.org/xml/properties/internal/symbol-table", fSymbolTable);
    fSchemaLoader.setProperty("http://apache.org/xml/properties/internal/entity-resolver", fEntityResolver);
    // Reset comes after both properties are set, so the loader picks up the symbol table and
    // entity resolver.
    fSchemaLoader.reset();
    // Seeds the bucket with grammars the pool already holds for the XML Schema grammar type, so
    // they are found without loading.
    Grammar []aSchemaAsGrammar = fGrammarPool.retrieveInitialGrammarSet("http://www.w3.org/2001/XMLSchema");

    // A null or empty initial set leaves the bucket empty; grammars are then loaded on demand by
    // findSchemaGrammar.
    if (aSchemaAsGrammar != null && aSchemaAsGrammar.length > 0) {
      for (int i = 0; i < aSchemaAsGrammar.length; i++) {
        SchemaGrammar aSchemaGrammar = (SchemaGrammar) aSchemaAsGrammar[i];
        this.fGrammarBucket.putGrammar (aSchemaGrammar);          
        // Substitution groups of each seeded grammar are registered too, otherwise oneTransition
        // could not match a substitute where its head is declared.
        this.fSubGroupHandler.addSubstitutionGroup(SchemaLoaderAccess.getSubstitutionGroups(aSchemaGrammar));
      }
    }
  }

  protected Grammar getGrammar() {
    return grammar;
  }

  public ValidationContextImpl getValidationContext () {
    return fValidationContext;
  }

  /**
   * Maps the null target namespace of a no-namespace grammar to "", the form used in ElementInfo
   * keys and namespace enumerations.
   */
  private static final String nullToEmpty(String s) {
    return (s != null) ? s : "";
  }  

  /**
   * Copies the SAX attributes of a node onto the model's AttributeSet2, creating the set when the
   * model has none. Schema location hints are stored first so later grammar lookups can use them.
   * Namespace-declaring attributes are routed to nsRegistry instead of the set.
   */
  public void createXMLAttributes (final XmlEditorModel model ,Attributes attrs) {
    AttributeSet2 attributes = model.getDocumentType ();
    if (attributes == null) {
      attributes = new AttributeSet2 ();
      model.setDocumentType (attributes);
    }
    
    storeLocations (
      attrs.getValue(SchemaSymbols.URI_XSI, SchemaSymbols.XSI_SCHEMALOCATION),
      attrs.getValue(SchemaSymbols.URI_XSI, SchemaSymbols.XSI_NONAMESPACESCHEMALOCATION)
    );
    
    for (int i = 0; i < attrs.getLength (); i++) {
      String qName = attrs.getQName (i);
      String uri = attrs.getURI (i);
      String value = attrs.getValue (i);
      
      String prefix = "";
      String localName = "";
      // Splits at the first colon: "xsi:type" gives prefix "xsi" and local name "type"; "id" gives
      // prefix "" and local name "id"; "a:" gives prefix "a" and local name "".
      int dx = qName != null? qName.indexOf (":") : -1;
      if (dx > -1) {
        prefix = qName.substring (0, dx);
        if (dx < qName.length ()) {
          localName = qName.substring (dx + 1);
        }
      }
      else {
        localName = qName;
      }
      if (NamespaceBindings.isSchemaAttribute (prefix, localName, uri)) {
        // Only prefixed xmlns attributes with a non-empty namespace URI are registered; other
        // schema attributes, such as a default namespace declaration, are dropped here.
        if ("xmlns".equals (prefix) && uri != null && uri.length () > 0) {
          nsRegistry.put (uri, prefix);
        }        
      }
      else {
        // createXMLAttributeNS may return null, and such attributes are skipped.
        Attribute at = createXMLAttributeNS (model, uri, localName, value, true);
        if (at != null) {
          attributes.add (at);
        }
      }
    }
  }
  
  /**
   * DOM counterpart of the SAX variant: reads the two xsi location attributes by exact namespace
   * and local name, stores them as hints, then converts each attribute. Attributes not explicitly
   * specified, that is defaulted ones, are skipped.
   */
  public void createXMLAttributes (final XmlEditorModel model, NamedNodeMap map) {
    AttributeSet2 attributes = model.getDocumentType ();
    if (attributes == null) {
      attributes = new AttributeSet2 ();
      model.setDocumentType (attributes);
    }
    
    // put all perfect matches for xsi:schemaLocation and xsi:noNamespaceSchemaLocation
    Attr locationAttr = (Attr)map.getNamedItemNS (SchemaSymbols.URI_XSI, SchemaSymbols.XSI_SCHEMALOCATION);
    String schemaLocation = locationAttr != null? locationAttr.getValue () : null;
    locationAttr = (Attr)map.getNamedItemNS (SchemaSymbols.URI_XSI, SchemaSymbols.XSI_NONAMESPACESCHEMALOCATION);
    String noNamespaceSchemaLocation = locationAttr != null? locationAttr.getValue () : null;
    
    // store the locations, if there are any (otherwise both null)
    storeLocations (schemaLocation, noNamespaceSchemaLocation);
    
    for (int i = 0; i < map.getLength (); i++) {
      Attr attr = (Attr)map.item (i);
      if (attr.getSpecified ()) {
        String prefix = attr.getPrefix ();
        String uri = attr.getNamespaceURI ();
        if (NamespaceBindings.isSchemaAttribute (attr)) {
          if ("xmlns".equals (prefix) && uri != null && uri.length () > 0) {
            nsRegistry.put (uri, prefix);
          }
        }
        else {
          Attribute at = createXMLAttributeNS (model, uri, attr.getLocalName (), attr.getValue (), true);
          attributes.add (at);
        }
      }
    }    
  }          

  /**
   * Builds NamespaceBindings for a node from its namespace attributes, creating the object lazily.
   * If processAttribute fails on the attribute that caused creation, the fresh object is dropped
   * again. For example, with xmlns:a failing and xmlns:b succeeding, the first pass creates and
   * discards, and the second creates and keeps. The model gets bindings only when at least one
   * attribute was accepted.
   */
  public void createNamespaceRegistry (XmlEditorModel model, NamedNodeMap map) {
    
    NamespaceBindings namespaces = null;
    for (int i = 0; i < map.getLength (); i++) {
      Attr attr = (Attr)map.item (i);
      if (NamespaceBindings.isSchemaAttribute (attr)) {
        boolean wasNull = false;
        if (namespaces == null) {
          namespaces = new NamespaceBindings ();
          wasNull = true;
        }
        if (!namespaces.processAttribute (attr, model)) {
          if (wasNull) {
            namespaces = null;
          }
        }
      }
    }
    if (namespaces != null) {
      model.setXmlNode (namespaces);
    }
  }

  /**
   * Target namespace of the constructor grammar, or "" when it has none.
   */
  public String getTargetNamespaceURI() {
    return nullToEmpty(grammar.getTargetNamespace());
  }

  /**
   * Answer comes from the schema-based check, which also logs when a namespace-only guess would
   * differ.
   */
  public boolean getAttributeFormQualified(XmlEditorModel model, Attribute att)
    {
    return checkAttributeFormQualified(model, att.getDeclaration());
    }

  /**
   * Decides qualification for the model's element. A name declared globally in the resolved
   * grammar counts as qualified. Otherwise the local declaration decides, being qualified when it
   * carries a namespace. Without a resolved info or grammar the answer is false.
   */
  public boolean getElementFormQualified(XmlEditorModel model)
    {
    XMLElementInfo info = getXMLElementInfo (model);
    if (info == null || info.grammar == null) {
      return false; // can't figure so don't care  
    }
    
    // trick: use global declaration; if not global it should be qualified?
    if (info.grammar.getGlobalElementDecl (intern(model.getContent3 ())) != null) {
      return true;
    }
    
    // not toplevel; look at namespace of declaration
    boolean b = info.elementDecl.getNamespace() != null;
    return b;
  }

  public int getGrammarType() {
    return XMLGRAMMAR_SCHEMA;
  }

  /**
   * One entry per grammar currently in the bucket, with "" for a no-namespace grammar; grammars
   * not yet loaded are not listed.
   */
  public Enumeration getNamespaces()
    {
    SchemaGrammar[] subgrammars = fGrammarBucket.getGrammars();
    Vector vec = new Vector();
    for (int i = 0; i < subgrammars.length; i++) {
      vec.addElement(nullToEmpty(subgrammars[i].getTargetNamespace()));
    }
    return vec.elements();
    }

  /**
   * Classifies a global element of the constructor grammar. A simple type or complex type with
   * simple content gives SIMPLE. Mixed content gives MIXED, except xs:anyType, which gives ANY. An
   * unknown name or missing type gives NONE. For example, an element typed xs:string yields
   * SIMPLE.
   */
  public int getElementContentSpecType(String uri)
    {
    XSElementDecl decl = grammar.getGlobalElementDecl(intern(uri));
    if(decl == null) {
      return ELEMENTCONTENTSPECTYPE_NONE;
    }
    XSTypeDefinition type = decl.fType;
    if (type == null) {
      return ELEMENTCONTENTSPECTYPE_NONE;
    }
    if(type.getTypeCategory() == XSTypeDefinition.SIMPLE_TYPE) { // simple type
      return ELEMENTCONTENTSPECTYPE_SIMPLE; 
    }
    XSComplexTypeDecl ctype = (XSComplexTypeDecl)type;
    switch(ctype.getContentType()) {
    case XSComplexTypeDecl.CONTENTTYPE_EMPTY:
      return ELEMENTCONTENTSPECTYPE_EMPTY;
    case XSComplexTypeDecl.CONTENTTYPE_SIMPLE:
      return ELEMENTCONTENTSPECTYPE_SIMPLE;
    case XSComplexTypeDecl.CONTENTTYPE_ELEMENT:
      return ELEMENTCONTENTSPECTYPE_ELEMENTS;
    case XSComplexTypeDecl.CONTENTTYPE_MIXED:
      if (ctype == SchemaGrammar.fAnyType) {
        return ELEMENTCONTENTSPECTYPE_ANY;
      }
      return ELEMENTCONTENTSPECTYPE_MIXED;
    }
    return ELEMENTCONTENTSPECTYPE_NONE;
    }

  /**
   * Lists non-abstract global elements of one loaded grammar, since abstract ones can never appear
   * in an instance. Null means every grammar; "" selects the no-namespace grammar, which is keyed
   * by null in the bucket. A namespace whose grammar is not in the bucket yields an empty vector,
   * as the bucket is read without loading.
   */
  public Vector getElementInfosVector(String namespace) {
    if (namespace == null) {
      return collectElementInfos();
    }
    Vector infos = new Vector();
    if (namespace != null && namespace.length() == 0) {
      namespace = null;
    }
    // This local grammar hides the field of the same name for the rest of the method.
    SchemaGrammar grammar = fGrammarBucket.getGrammar (namespace);
    if (grammar == null) {
      return infos;
    }
    XSNamedMap elements = grammar.getComponents(XSConstants.ELEMENT_DECLARATION); // element declarations
    String uri = nullToEmpty(grammar.getTargetNamespace());
    for (int i = 0; i < elements.getLength (); i++) {
      XSElementDecl decl = (XSElementDecl)elements.item (i);          
      if (!decl.getAbstract()) {
        infos.addElement(new ElementInfo(uri, decl.fName, null, decl.fName, decl.fTargetNamespace, -1));
      }
    }    
    return infos;
  }
  
  /**
   * Same listing as getElementInfosVector, but over every grammar in the bucket, each entry tagged
   * with its grammar's namespace key.
   */
  private Vector collectElementInfos () {
    Vector infos = new Vector ();
    SchemaGrammar[] grammarArray = fGrammarBucket.getGrammars ();
    for (int g = 0; g < grammarArray.length; g++) {
      SchemaGrammar grammar = grammarArray [g];
      String namespace = nullToEmpty (grammar.getTargetNamespace());
      XSNamedMap elements = grammar.getComponents (XSConstants.ELEMENT_DECLARATION); // element declarations
      for (int i = 0; i < elements.getLength (); i++) {
        XSElementDecl decl = (XSElementDecl)elements.item (i);          
        if (!decl.getAbstract()) {
          infos.addElement(new ElementInfo(namespace, decl.fName, null, decl.fName, decl.fTargetNamespace, -1));
        }
      }      
    }
    return infos;
  }

  /**
   * Names only, without namespaces, of the attributes declared on a global element of the
   * constructor grammar; an attribute wildcard adds nothing here.
   */
  public Enumeration getAttributeNames(String uri)
    {
    XSAttributeGroupDecl atts = attributeGroupByName (uri);
    if(atts == null || atts.getAttributeUses() == null || atts.getAttributeUses().getLength() == 0) {
      return emptyEnumeration;
    }
    XSObjectList attributeUses = atts.getAttributeUses();
    Vector attNames = new Vector();
    for(int i = 0; i < attributeUses.getLength(); i++) { 
      XSAttributeUse attrUse = (XSAttributeUse)attributeUses.item(i);
      XSAttributeDecl attDecl = (XSAttributeDecl)attrUse.getAttrDeclaration();
      if(attDecl != null) { 
        attNames.addElement(attDecl.getName());
      }        
    }
    return attNames.elements();
    }


  /**
   * XML Schema has no entity declarations, so the entity queries report none.
   */
  public XMLEntityDecl getXMLEntityDecl(String ename)
    {
    return null;
    }

  public Enumeration getXMLEntityDeclarations()
    {
    return emptyEnumeration;
    }

  public boolean isExternalEntityDecl(XMLEntityDecl ent)
    {
    return false;
    }

  /**
   * Wraps each notation declared in the constructor grammar with its name, public id and system
   * id.
   */
  public Enumeration getNotations ()
    {
    XSNamedMap nMap = grammar.getComponents (XSConstants.NOTATION_DECLARATION); // notation declarations
    if (nMap == null) {
      return emptyEnumeration;
    }
    Vector v = new Vector();
    for (int i = 0; i < nMap.getLength (); i++) {
      XSNotationDecl notation = (XSNotationDecl)nMap.item (i);
      v.addElement (new NotationInfo(notation.getName (), notation.getPublicId(), notation.getSystemId ()));
    }
    return v.elements();
    }

  /**
   * Every notation is treated as external.
   */
  public boolean isExternalNotation (XMLNotation notation)
    {
    return true;
    }

  public int getElementContentSpecType(XmlEditorModel model) {
    return getElementContentSpecType (getXMLElementInfo (model));
  }

  /**
   * True when character data may occur: mixed or simple content, a simple type, or an element
   * whose declaration cannot be resolved. Empty and element-only content give false.
   */
  public boolean containsPCDATA(XmlEditorModel model, int upTo) {
    XMLElementInfo info = getXMLElementInfo (model);
    if (info == null) {
      return true;   
    }
    if (info.typeDefinition.getTypeCategory() == XSTypeDefinition.COMPLEX_TYPE) { // complex type
      XSComplexTypeDecl t = (XSComplexTypeDecl)info.typeDefinition;
      switch (t.getContentType ()) {
      case XSComplexTypeDecl.CONTENTTYPE_EMPTY:
        return false;
      case XSComplexTypeDecl.CONTENTTYPE_MIXED:
        return true;
      case XSComplexTypeDecl.CONTENTTYPE_ELEMENT: 
        return false;
      case XSComplexTypeDecl.CONTENTTYPE_SIMPLE: 
        return true;  
      default:
        return false;
      }
    }
    return true;  
  }

  /**
   * Checks the content of the element against its schema type.
   */
  public ParseState getValidity(XmlEditorModel aModel) {
    // The returned state carries a result code in depth; the codes set below are 7, 2, 3, 0, 4, 5,
    // 1, and 8 or 9 from simpleTypeValidity.
    XMLElementInfo info  = getXMLElementInfo(aModel);
    ParseState state = new ParseState ();

    if (info == null || info.typeDefinition == null)  {
      state.depth = 7; // no schema information
      return state;
    }
    XSTypeDefinition typedef = info.typeDefinition ;
    int childCount = aModel.getChildCount2 ();

    /* simple case */
    if (typedef.getTypeCategory() == XSTypeDefinition.SIMPLE_TYPE) {
      XSSimpleTypeDecl t = (XSSimpleTypeDecl)typedef;  
      // Only text is allowed, so the state is marked closed for input before the text is checked
      // against the simple type.
      state.inputOpen = false; // only leaf data is containing white leaf nodes 
      return simpleTypeValidity(t, aModel, state);
    }    
     
    /* Retrieve the content spec for this element. */
    XSComplexTypeDecl type = (XSComplexTypeDecl)typedef;
    switch (type.getContentType ()) {
      case XSComplexTypeDecl.CONTENTTYPE_EMPTY:
        state.inputOpen = false;
        state.validating = false;
        // Code 2 marks an element whose type allows no content but which has children.
        if (childCount != 0) {
          state.depth = 2;
        }
        return state;
      case XSComplexTypeDecl.CONTENTTYPE_SIMPLE:
        XSSimpleTypeDecl t = (XSSimpleTypeDecl)type.getSimpleType ();
        state.inputOpen = false; // only leaf data is containing white leaf nodes 
        return simpleTypeValidity(t, aModel, state);
      case XSComplexTypeDecl.CONTENTTYPE_ELEMENT:
        // Element-only content clears the validating flag; mixed content keeps it as set by
        // ParseState.
        state.validating = false;
        break; // continue validation below
      case XSComplexTypeDecl.CONTENTTYPE_MIXED:      
        break; // continue validation below
      default:
        return state;  
    }
    
    // xs:anyType accepts any content, so the default state is returned without checking children.
    if (type == SchemaGrammar.fAnyType) {
      return state;
    }


    /* Get the element's content model. */
    if (info.contentModel == null) {
      // Code 3 marks a complex type whose content model could not be built.
      state.depth = 3;
      return state;
    }    
    ChildArrayInfo children = createQNameArray (aModel, true, -1, 0);
    // The -2 start value matches none of the branches below, so after an exception depth stays at
    // code 1.
    int mismatch = -2;
    
    try {
      // validateContent returns -1 when the children form a complete match, the index of the first
      // child that fails, or the child count when all match but the model wants more. For model
      // (a,b,c), children [a,b] give 2 and code 4; children [a,x] give 1, so code 5 with
      // parentIndex 1.
      mismatch = validateContent (info, children.getQNames(), 0, children.getNumberOfChildren());
    }
    catch (Exception e) {
      System.err.println("Exception in isValid: " + e + "[" + aModel + "]");
      e.printStackTrace();
      state.depth = 1;
    }

    if (mismatch == -1) { 
      // content is complete
      state.depth = 0;
    }
    else if (mismatch == childCount){
      // all children matched, but more are expected
      state.depth = 4;
    }
    else if (mismatch >= 0){  
      // index of the first child that does not match
      state.depth = 5;
      state.parentIndex = mismatch;
    }    

    return state;
  }

  /**
   * Builds a GroupSelector describing the current children against the content model. When no
   * content model applies (unknown element, simple type, simple content, anyType or no model), the
   * selector lists the existing children only. Otherwise the Xerces validation info supplies
   * matched elements, their info and lists of choices to insert at an index.
   */
  public GroupSelector getValidationInfo(XmlEditorModel model) {
    XMLElementInfo info = getXMLElementInfo (model);
    ChildArrayInfo children = createQNameArray (model, true, -1, 0);
    if (info == null || info.typeDefinition == null) { // do nothing 
      return new GroupSelector(qnamesRangeToFormInfos(model, children.getQNames(), 0, children.getNumberOfChildren()));  
    }

    XSTypeDefinition typeDefinition = info.typeDefinition ;
    model.getChildCount2 ();

    /* simple case - do nothing */
    if (typeDefinition.getTypeCategory() == XSTypeDefinition.SIMPLE_TYPE) {
      return new GroupSelector(qnamesRangeToFormInfos(model, children.getQNames(), 0, children.getNumberOfChildren()));
      }

    XSComplexTypeDecl typedef = (XSComplexTypeDecl)typeDefinition;

    /* Retrieve the content spec for this element. */
    if (typedef.getContentType () == XSComplexTypeDecl.CONTENTTYPE_SIMPLE) {
      return new GroupSelector(qnamesRangeToFormInfos(model, children.getQNames(), 0, children.getNumberOfChildren()));
    }

    if (typedef == SchemaGrammar.fAnyType) {
      return new GroupSelector(qnamesRangeToFormInfos(model, children.getQNames(), 0, children.getNumberOfChildren()));
    }

    /* Get the element's content model. */
    XSCMValidator builder = info.contentModel;
    if (builder == null) {
      return new GroupSelector(qnamesRangeToFormInfos(model, children.getQNames(), 0, children.getNumberOfChildren()));
      
    }    
    // toInsert holds arrays, one per choice; each array entry is an element declaration or a
    // wildcard and is converted below into ElementInfo form.
    ValidationInfo result = XSContentModelAccess.getValidationInfo (builder, children.getQNames(), 0, children.getNumberOfChildren(), fSubGroupHandler);
    
    Vector derived = new Vector ();
    if (result.toInsert != null) {
      for (int r = 0; r < result.toInsert.size (); r++) {
        Object choice [] = (Object [])result.toInsert.elementAt (r);
        Object info_choice [] = new Object [choice.length];
        boolean ok = true;
        // The loop stops at the first entry with no candidate, and such a choice is then left out
        // entirely.
        for (int c = 0; c < choice.length && ok; c++) {
          if (choice [c] instanceof XSElementDecl) {
            XSElementDecl decl = (XSElementDecl) choice [c];
            Vector tmp = new Vector ();
            if (!decl.getAbstract ()) {
              tmp.addElement (new ElementInfo (decl.getNamespace (), decl.fName, null, decl.fName, decl.getNamespace (), -1, true));
            }
            // A head element is offered together with its non-abstract substitutes; an abstract
            // head with substitutes S1 and S2 becomes the array {S1, S2}, and a concrete head with
            // no group stays a single ElementInfo.
            XSElementDecl [] subst = fSubGroupHandler.getSubstitutionGroup (decl);
            if (subst != null) {
              for (int s = 0; s < subst.length; s++) {
                XSElementDecl substDecl = subst [s];
                if (!substDecl.getAbstract ()) {
                  String ns = substDecl.getNamespace ();
                  tmp.addElement (new ElementInfo (ns, substDecl.fName, null, substDecl.fName, ns, -1, true));
                }
              }
            }
            int count = tmp.size ();
            if (count == 0) {
              ok = false; // no use to construct this list
            }
            else if (tmp.size() == 1) {
              info_choice [c] = tmp.firstElement ();
            }
            else {
              ElementInfo [] info_array = new ElementInfo [tmp.size ()];
              tmp.copyInto (info_array);
              info_choice [c] = info_array;              
            }
          }
          else if (choice [c] instanceof XSWildcardDecl){
            // A wildcard becomes every non-abstract global element of the loaded grammars whose
            // namespace it admits.
            ElementInfo [] wild = wildcardToElementInfos ((XSWildcardDecl)choice [c]);
            if (wild.length == 0) {
              ok = false; // no use to construct this list
            }
            else if (wild.length == 1) {
              info_choice [c] = wild [0];
            }
            else {
              info_choice [c] = wild;
            }            
          }
        }
        if (ok) {
          derived.addElement (info_choice);
        }
      }
    }
    
    // Null rather than an empty vector is passed when no choice survived.
    Vector d = null;
    if (derived.size () > 0) {
      d = derived;
    }
    
    return new GroupSelector(
      qnamesToFormInfos(model, result.validatedElems), 
      result.validatedInfos,
      d,
      result.toInsertIndex 
    );

  }

  private ElementInfo [] qnamesToFormInfos(XmlEditorModel model, QName[] values) {
    return qnamesRangeToFormInfos (model, values, 0, values.length);
  }
  
  /**
   * Wraps length QNames from offset as ElementInfos keyed by the model's grammar namespace,
   * keeping raw name, prefix, local part and uri, with the last flag set to true.
   */
  private ElementInfo [] qnamesRangeToFormInfos(XmlEditorModel model, QName[] values, int offset, int length) {
    ElementInfo [] infos = new ElementInfo [length];
    String grammarNSKey = getGrammarNSKey (model);
    for (int i = 0; i < length; i++) {
      QName value = values [offset + i];
      infos [i] = new ElementInfo (grammarNSKey, value.rawname, value.prefix, value.localpart, value.uri, -1, true);
    }
    return infos;
  }  
  
  /**
   * Expands a wildcard into the non-abstract global elements of the grammars already in the bucket
   * whose namespace the wildcard allows; "" is passed for a no-namespace grammar.
   */
  private ElementInfo [] wildcardToElementInfos (XSWildcardDecl decl) {
    Vector vector = new Vector ();
    SchemaGrammar[] grammarArray = fGrammarBucket.getGrammars ();
    for (int g = 0; g < grammarArray.length; g++) {
      String namespace = nullToEmpty (grammarArray [g].getTargetNamespace());
      if (decl.allowNamespace (namespace)) {
        SchemaGrammar grammar = grammarArray [g];        
        XSNamedMap elements = grammar.getComponents (XSConstants.ELEMENT_DECLARATION); // element declarations
        for (int i = 0; i < elements.getLength (); i++) {
          XSElementDecl elemDecl = (XSElementDecl)elements.item (i);          
          if (!elemDecl.getAbstract()) {
            vector.addElement(new ElementInfo(namespace, elemDecl.fName, null, elemDecl.fName, elemDecl.fTargetNamespace, -1));
          }
        }      
      }
    }
    ElementInfo [] infos = new ElementInfo [vector.size ()];
    vector.copyInto (infos);
    return infos;
  }

  /**
   * Checks an element whose content must be text. Element children give code 9. Otherwise the
   * concatenated text is validated: code 0 when valid, code 8 when not, with the datatype's
   * message stored in baseUri.
   */
  private ParseState simpleTypeValidity(
    XSSimpleTypeDecl decl, 
    XmlEditorModel aModel, 
    ParseState state) { 

    // No sub elements allowed
    if (NodeUtils.hasElementChild (aModel)) {
      state.depth = 9;
      return state;
    }    
     
    // Simple type 
    String result = validateSimple(aModel, decl);
    state.baseUri = result;
    state.depth = result == null? 0 : 8;
    return state;
  } 

  /**
   * Tests a hypothetical child list, such as one with an element inserted, against the model's
   * content model. Only the first pos entries of theChildren are checked, and the result is true
   * only on a complete match. An unresolved element or xs:anyType always passes, and any exception
   * counts as invalid.
   */
  protected boolean isSimulationValid(
      XmlEditorModel model,     // model  
      QName[] theChildren,      // simulated array of qnames representing children of model 
      int pos                   // number of qnames to validate
  ) {
  
    try {
      XMLElementInfo info = getXMLElementInfo (model);
      if (info == null || info.typeDefinition == SchemaGrammar.fAnyType) {
        System.err.println(" returning true [1] decl: " + info);
        return true;
      }
  
      int mismatch = validateContent (info, theChildren, 0, pos);
      return mismatch == -1;
    }
    catch (Exception e) {
      System.err.println("Exception in isSimulationValid:" + e);
      return false;
    }
  }

  /**
   * Attribute declarations of a global element of the constructor grammar, looked up by element
   * name.
   */
  public Enumeration getXMLAttributeDeclarations(String uri)
    {
    XSAttributeGroupDecl atts = attributeGroupByName(uri);
    return attributeEnumeration(atts);
    }

  /**
   * Attribute declarations of the model's resolved type, found through its ancestor stack.
   */
  public Enumeration getXMLAttributeDeclarations(XmlEditorModel model) {
    return attributeEnumeration (attributeGroupOf(model));
  }
  
  /**
   * Wraps each declared attribute use with its declaration, then appends one marker for an
   * attribute wildcard. The marker's type is ANY_ANY for any namespace, ANY_LIST for a namespace
   * list and ANY_OTHER for a negated namespace. The shared empty enumeration is returned when
   * nothing was collected.
   */
  private Enumeration attributeEnumeration(XSAttributeGroupDecl atts) {
    if (atts == null) {
      return emptyEnumeration;
    }
  
    XSObjectList attributeUses = (atts != null)? atts.getAttributeUses(): null;
    Vector attNames = null;
    for(int i = 0; i < attributeUses.getLength(); i++) { 
      XSAttributeUseImpl attrUse = (XSAttributeUseImpl)attributeUses.item(i);
      XSAttributeDecl attDecl = (XSAttributeDecl)attrUse.getAttrDeclaration();
      if(attDecl != null) { 
        if (attNames == null) {
          attNames = new Vector ();
        }
        attNames.addElement(new AttributeDeclWrapper(attDecl, attrUse));
      }        
    }
    if (atts.getAttributeWildcard() != null) { 
      short constraintType = atts.getAttributeWildcard().getConstraintType();                      
      int type = -1;
      if (constraintType == XSWildcard.NSCONSTRAINT_ANY) {
        type = AttributeDecl.DECLAREDTYPE_ANY_ANY;
      } else if (constraintType == XSWildcard.NSCONSTRAINT_LIST) {
        type = AttributeDecl.DECLAREDTYPE_ANY_LIST;
      } else if (constraintType == XSWildcard.NSCONSTRAINT_NOT) {
        type = AttributeDecl.DECLAREDTYPE_ANY_OTHER;
      }
      if (type != -1) {
        if (attNames == null) {
          attNames = new Vector ();
        }
        attNames.addElement(new LocaleAware(type));
      }
    }
    if (attNames != null) {
      return attNames.elements ();
    }
    return emptyEnumeration;
  }

  /**
   * Attribute group of a global element in the constructor grammar; null when the name is unknown
   * or the type is simple.
   */
  private XSAttributeGroupDecl attributeGroupByName(String name)
    {
    XSElementDecl decl = grammar.getGlobalElementDecl(intern(name));
    if(decl == null) {
      return null;
    }
    XSTypeDefinition typedef  = decl.fType;
    if (typedef != null && typedef.getTypeCategory() == XSTypeDefinition.COMPLEX_TYPE) {      
      XSComplexTypeDecl ctype = (XSComplexTypeDecl)typedef;
      return ctype.getAttrGrp();
    }
    return null;
  }

  /**
   * Attribute group of the model's resolved type; null for an unresolved element or a simple type.
   */
  private XSAttributeGroupDecl attributeGroupOf(XmlEditorModel model) {
    XMLElementInfo info = getXMLElementInfo(model);
    
    if(info == null) {
      return null;
    }
    XSTypeDefinition typedef = info.typeDefinition;
    if (typedef != null && typedef.getTypeCategory() == XSTypeDefinition.COMPLEX_TYPE) {      
      XSComplexTypeDecl ctype = (XSComplexTypeDecl)typedef;
      return ctype.getAttrGrp ();
    }
    return null;
  }
  
  /**
   * Finds the declaration of one attribute on the model's type. Declared uses match on namespace
   * and local name. Failing that, an attribute wildcard admits the name, and the top-level
   * declaration is returned. For a wildcard excluding namespace T, an attribute in U is looked up
   * as a top-level attribute of U, while one in T gives null.
   */
  public AttributeDecl getXMLAttributeDeclaration(
    XmlEditorModel model,  
    String attrURI, // can be null!
    String name) {
    
    if (name == null) {
      return null; // doesn't make sense
    }

    XSAttributeGroupDecl atts = attributeGroupOf (model);
    if (atts == null) {
      return null;
    }

    XSObjectList attributeUses = atts.getAttributeUses();
    if (attributeUses != null) {
      for (int i = 0; i < attributeUses.getLength (); i++) {
        XSAttributeUseImpl u = (XSAttributeUseImpl)attributeUses.item (i);
        XSAttributeDecl d = (XSAttributeDecl)u.getAttrDeclaration ();
        if (d != null) {
          if (NamespaceBindings.namesEqual (attrURI, d.getNamespace()) && name.equals (d.getName())) {
            return new AttributeDeclWrapper(d, u);
          }
        }
      }
    }
    
    XSWildcard any = atts.getAttributeWildcard();
    if (any != null) {
      switch (any.getConstraintType ()) {
        case XSWildcard.NSCONSTRAINT_ANY:
          return getTopLevelAttribute(attrURI, name);
        case XSWildcard.NSCONSTRAINT_NOT:
          // A negated wildcard carries the excluded namespace as the first list entry.
          String wildcardNS = any.getNsConstraintList ().item (0);
          if (!Encodings2.sameNamespace (attrURI, wildcardNS)) {
            return getTopLevelAttribute(attrURI, name);
          }
          break;
        case XSWildcard.NSCONSTRAINT_LIST:
          StringList uris = any.getNsConstraintList ();
          for (int i = 0; i < uris.getLength (); i++) {
            String uri = uris.item (i);
            if (Encodings2.sameNamespace (attrURI, uri)) {
              return getTopLevelAttribute(attrURI, name);
            }
          }
          break;
      }
    }
    return null;
  }

  /**
   * Global attribute declaration by namespace and name; the grammar for the namespace is loaded on
   * demand through getGrammar.
   */
  protected XSAttributeDecl getToplevelAttributeDecl (String namespace, String name) {
    SchemaGrammar grammar = getGrammar (namespace);
    if (grammar == null) {
      return null;
    }
    XSNamedMap attrs = grammar.getComponents(XSConstants.ATTRIBUTE_DECLARATION); // attribute declarations
    if (attrs == null) {
      return null;
    }    
    return (XSAttributeDecl)attrs.itemByName(namespace, name);
  }

  /**
   * Lists elements that could be inserted at index among the model's children. Candidates must
   * keep the content valid only when enforceValidity is set and the content is currently valid.
   * Xerces whatCanGoHere evaluates the model against the current children with an insertion point.
   * The results can be narrowed to text-capable elements, and in gesture mode 2 to elements that
   * can take the node at index as content.
   */
  public Enumeration getInsertableElementNames(
    XmlEditorModel aModel, 
    int index, 
    int gestureMode, 
    boolean enforceValidity, 
    boolean useNamespaceFiltering
    ) {
    
    Vector vect = new Vector();

    boolean mustHaveChildren =
      isValid (aModel)
      && enforceValidity;
    try {
      XMLElementInfo info = getXMLElementInfo(aModel);
      if (info == null || info.contentModel == null) {
        return vect.elements();
      }
      XSCMValidator  cm = info.contentModel;    
      InsertableElementsInfo easyInsertInfo = new InsertableElementsInfo();
      ChildArrayInfo children;
      // Gesture modes 1 and 2 pass 0 as the fourth argument where other modes pass 1; both record
      // the insertion index the array builder computed.
      if (gestureMode != 2 && gestureMode != 1) {
        boolean selectionSupport = false;
        children = createQNameArray (
          aModel, 
          false, 
          index, 
          1, 
          selectionSupport
        );
        easyInsertInfo.insertAt = children.getNewIndex();
      }
      else {
        children = createQNameArray (
          aModel, 
          false, 
          index, 
          0, 
          false
        );
        easyInsertInfo.insertAt = children.getNewIndex();
      }
      easyInsertInfo.curChildren = children.getQNames();
      easyInsertInfo.childCount = children.getNumberOfChildren ();
      // Fills possibleChildren and results; results[i] tells whether the i-th candidate keeps the
      // content valid.
      XSContentModelAccess.whatCanGoHere (cm, mustHaveChildren, easyInsertInfo, fSubGroupHandler);
      if (easyInsertInfo.resultsCount > 0) {
        processWhatCanGoHereResult (
          aModel, 
          vect, 
          cm, 
          easyInsertInfo, 
          mustHaveChildren
          );
      }
    }
    catch (Exception e) {
      System.err.println("Exception in getInsertableElementNames [1]: " + e);
      e.printStackTrace();
    }

    Vector v = new Vector ();
    // Keeps only candidates whose content type is NONE, SIMPLE or MIXED. The index is stepped back
    // after each removal so the next entry is not skipped: [a SIMPLE, b ELEMENTS, c MIXED] becomes
    // [a, c].
    if (useNamespaceFiltering) {
      for (int i = 0; i < vect.size(); i++) {
        int type = getElementContentSpecType(
          getXMLElementInfo(
            aModel, 
            getQName((ElementInfo)vect.elementAt(i))
          )
        );
        switch(type) {
          case ELEMENTCONTENTSPECTYPE_NONE:
          case ELEMENTCONTENTSPECTYPE_SIMPLE:
          case ELEMENTCONTENTSPECTYPE_MIXED:
            break;
          default:
            vect.removeElementAt(i);
            i--;
        }
      }
    }

    // Keeps only candidates able to take the existing child at index, with that child's own
    // children as content; the child's own element name is left out.
    if (gestureMode == 2 && mustHaveChildren) {
      XmlElement pasteNode = aModel.getChildNodeAt(index);
      if (pasteNode != null) {
        ChildArrayInfo children = 
          createQNameArray(
            pasteNode, 
            true, 
            -1, 
            0);
        QName selectedQName = getQName(pasteNode);
        for (int i = 0; i < vect.size (); i++) {
          ElementInfo info = ((ElementInfo)vect.elementAt(i));
          QName insertQName = getQName(info);    
          if (!qnameEquals(insertQName, selectedQName)) {
            // A fresh copy is handed to each check so validation works on an unchanged array for
            // every candidate.
            QName[] copy = new QName [children.getNumberOfChildren ()];
            System.arraycopy (children.getQNames(), 0, copy, 0, copy.length);
            try {
              XMLElementInfo insrtAlongElemInfo = getXMLElementInfo (aModel, insertQName);
              // NONE always passes, EMPTY only when the node has no children, ELEMENTS and MIXED
              // when the children form a complete match, and SIMPLE when the node has text and no
              // element children; ANY matches no case and is dropped.
              switch(getElementContentSpecType (insrtAlongElemInfo)) {
                case ELEMENTCONTENTSPECTYPE_NONE:
                  v.addElement(info);
                  break;
                case ELEMENTCONTENTSPECTYPE_EMPTY:
                  if (children.getNumberOfChildren () == 0) {
                    v.addElement(info);
                  }
                  break;
                case ELEMENTCONTENTSPECTYPE_ELEMENTS:
                case ELEMENTCONTENTSPECTYPE_MIXED:
                  XSCMValidator builder = insrtAlongElemInfo.contentModel;
                  int res = validateContent (
                    insrtAlongElemInfo, 
                    copy, 
                    0, 
                    copy.length
                  );
                  if (res == -1) {
                    v.addElement(info);
                  }
                  break;              
                case ELEMENTCONTENTSPECTYPE_SIMPLE:
                  if (!NodeUtils.hasElementChild ((XmlEditorModel)pasteNode) && NodeUtils.hasLeafChild (pasteNode)) {
                    v.addElement(info);
                  }
                  break;
              }
            }
            catch (Exception e) {
              System.err.println("Exception in getInsertableElementNames [2]: " + e);
              e.printStackTrace();
            }
          }
        }
        return v.elements ();
      }
    }
    for (int i = 0; i < vect.size (); i++) {
      v.addElement ((ElementInfo)vect.elementAt(i));
    }
    vect.removeAllElements();
    return v.elements();    
  }

  /**
   * Lists elements that could enclose the children from startIndex over leafCount positions. The
   * enclosed range is replaced by one placeholder slot, and the model is asked what may stand
   * there. With validity enforced, each candidate must also accept the enclosed children as its
   * own content. The work arrays qnameVect and qarray are fields, overwritten on each call.
   */
  public Enumeration getInclosableElementInfos(
    XmlEditorModel aModel, 
    int  startIndex, 
    int  leafCount, 
    boolean enforceValidity, 
    boolean namespaceFilter
    ) {

    Vector vect = new Vector();

    boolean mustHaveChildren =
      isValid (aModel)
      && enforceValidity;
    try {
      XMLElementInfo info = getXMLElementInfo(aModel);
      if (info == null || info.contentModel == null) {
        return vect.elements();
      }
      XSCMValidator  cm = info.contentModel;    
      InsertableElementsInfo easyInsertInfo = new InsertableElementsInfo();
      int i = 0;
      int insertIndex = -1;
      qnameVect.removeAllElements();      
      Enumeration elems = aModel.childElements();
  
      // Children a,b,c,d with startIndex 1 and leafCount 2 give [a, null, d] with insertAt 1.
      // Non-element children outside the range are left out. When startIndex is at or beyond the
      // child count, insertAt stays -1.
      while (elems.hasMoreElements()) {
        XmlElement model = (XmlElement)elems.nextElement();
        if (i == startIndex) {
          insertIndex = qnameVect.size();
          qnameVect.addElement(null);
        }
        // children outside the enclosed range keep their place
        if (
          (i < startIndex || i >= startIndex + leafCount)
          && (model instanceof XmlEditorModel)) {
          qnameVect.addElement(getQName(model));
        }
        i++;
      }
  
      easyInsertInfo.insertAt = insertIndex;
      // makeQNameArray fills qarray from qnameVect, so it must run after the vector is complete.
      makeQNameArray ();
      easyInsertInfo.curChildren = qarray;
      easyInsertInfo.childCount = qnameVect.size();
      XSContentModelAccess.whatCanGoHere(cm, mustHaveChildren, easyInsertInfo, fSubGroupHandler);
      if (easyInsertInfo.resultsCount > 0) {
        processWhatCanGoHereResult (
          aModel, 
          vect, 
          cm, 
          easyInsertInfo, 
          mustHaveChildren
          );
      }
    }
    catch (Exception e) {
      System.err.println("Exception in getInsertableElementNames [1]: " + e);
    }

    Vector v = new Vector ();
    // Same text-capable filter as in getInsertableElementNames: only NONE, SIMPLE and MIXED
    // candidates survive.
    if (namespaceFilter) {
      for (int i = 0; i < vect.size(); i++) {
        int type = getElementContentSpecType(
          getXMLElementInfo(
            aModel, 
            getQName((ElementInfo)vect.elementAt(i))
          )
        );
        switch(type) {
          case ELEMENTCONTENTSPECTYPE_NONE:
          case ELEMENTCONTENTSPECTYPE_SIMPLE:
          case ELEMENTCONTENTSPECTYPE_MIXED:
            break;
          default:
            vect.removeElementAt(i);
            i--;
        }
      }
    }
    if (mustHaveChildren) {
      int i = 0;
      qnameVect.removeAllElements();
      // Rebuilds qnameVect as the enclosed content: element children by QName and editable leaves
      // as the PCDATA marker.
      for (Enumeration e = aModel.childElements (); e.hasMoreElements() ;i++) {
        XmlElement child = (XmlElement)e.nextElement ();
        if (i >= startIndex && i < startIndex + leafCount) {
          if (child instanceof XmlEditorModel) {
            qnameVect.addElement(getQName(child));
          }
          else if (child instanceof EditableElement) {
            qnameVect.addElement(PCDATAQNAME);
          }
        }
      }
      // With the namespace filter, the content is padded with text at both ends. A selection [b]
      // becomes [#PCDATA, b, #PCDATA], which only text-accepting models can take.
      if (namespaceFilter) {
        if (qnameVect.size () == 0 || qnameVect.firstElement () != PCDATAQNAME) {
          qnameVect.insertElementAt (PCDATAQNAME, 0);
        }
        if (qnameVect.lastElement() != PCDATAQNAME) {
          qnameVect.addElement (PCDATAQNAME);
        }
      }
      makeQNameArray ();      
      for (i = 0; i < vect.size (); i++) {
        ElementInfo info  = ((ElementInfo)vect.elementAt(i));
        QName selectedQName = getQName(info);
        QName[] copy = new QName [qnameVect.size ()];
        System.arraycopy (qarray, 0, copy, 0, copy.length);
        try {
          XMLElementInfo insrtAlongElemInfo = getXMLElementInfo(aModel, selectedQName);
          // NONE always passes. EMPTY passes when the selection is empty and, through the
          // fall-through, also when it is not. SIMPLE passes for any non-empty selection. ELEMENTS
          // and MIXED need a complete match of the selection.
          switch(getElementContentSpecType (insrtAlongElemInfo)) {
            case ELEMENTCONTENTSPECTYPE_NONE:
              v.addElement(info);
              break;
            case ELEMENTCONTENTSPECTYPE_EMPTY:
              if (copy.length == 0) {
                v.addElement(info);
              }
              // falls through: a non-empty selection is accepted as well
            case ELEMENTCONTENTSPECTYPE_SIMPLE:
              for (int iqn = 0; iqn < copy.length; iqn++) {
                if (copy [iqn] != PCDATAQNAME) {
                }
              }
              if (copy.length > 0) {
                v.addElement(info);
              }
              break;
            case ELEMENTCONTENTSPECTYPE_ELEMENTS:
            case ELEMENTCONTENTSPECTYPE_MIXED:
              XSCMValidator builder = insrtAlongElemInfo.contentModel;
              int res = validateContent (insrtAlongElemInfo, copy, 0, copy.length);
              if (res == -1) {
                v.addElement(info);
              }
              break;              
          }
        }
        catch (Exception e) {
          System.err.println("Exception in getInsertableElementNames [2]: " + e);
          e.printStackTrace();
        }
      }
      return v.elements();
    }
    for (int i = 0; i < vect.size (); i++) {
      v.addElement((ElementInfo)vect.elementAt(i));
    }
    vect.removeAllElements();
    return v.elements();    
  }

  /**
   * Collects the mandatory children of the root's content model as a nested structure of single
   * entries, choices and sequences. Only when a choice was recorded is the result narrowed by the
   * selection model's filterElements, using the root's content name and the style resolver. The
   * structure is finally flattened into res by ElementVectors.collectElements.
   */
  public Vector  getMandatoryElements(XmlEditorModel aRoot, StyleResolver aResolver) throws CancelException {
    Vector v = new Vector ();
    XMLElementInfo info = getXMLElementInfo(aRoot);
    if (info == null || info.contentModel == null) {
      return v;
    }
    boolean ok = getMandatories (aRoot, info.contentModel, v);
    if (ok) {
      v = aRoot.getDocument2().getSelectionModel().filterElements (v, aRoot.getContent3(), aResolver);
    }
    Vector res = new Vector ();
    ElementVectors.collectElements (v, res);
    return res;
  }

    /**
     * True only for declared attribute uses; a type with nothing but an attribute wildcard gives
     * false.
     */
    public boolean hasAttributes(XmlEditorModel aModel)
        {
        XSAttributeGroupDecl agd = attributeGroupOf(aModel);
        if (agd == null) {
            return false;
        }
        XSObjectList l = agd.getAttributeUses();
        return l != null && l.getLength()  > 0;
        }

    /**
     * Wraps every global attribute declaration of the namespace's grammar, with no attribute use
     * attached.
     */
    public Enumeration getTopLevelAttributes(String namespaceURI)
        {
        SchemaGrammar s = getGrammar(namespaceURI);
        if (s == null) {
            return emptyEnumeration;
        }
        XSNamedMap attDecls = s.getComponents(XSConstants.ATTRIBUTE_DECLARATION); // attribute declarations
        if (attDecls == null || attDecls.getLength () == 0) {
            return emptyEnumeration;
        }
        Vector v = new Vector ();
        for (int d = 0; d < attDecls.getLength (); d++) {
            XSAttributeDecl attDecl = (XSAttributeDecl)attDecls.item (d);
            v.addElement(new AttributeDeclWrapper(attDecl, null));
        }
        return v.elements ();
        }

    /**
     * Namespaces from which the model's attribute wildcard admits attributes. A wildcard for any
     * namespace gives every loaded namespace. A negated one gives those minus the excluded
     * namespace. A list gives exactly the listed ones. No wildcard, or an unresolved or simple
     * type, gives none.
     */
    public Enumeration getNamespacesForAnyAttribute(XmlEditorModel model) {
      XMLElementInfo elemInfo = getXMLElementInfo (model);
      if (elemInfo == null || elemInfo.typeDefinition == null || elemInfo.typeDefinition.getTypeCategory() != XSTypeDefinition.COMPLEX_TYPE) {
          return emptyEnumeration;
          }
      XSComplexTypeDecl ctype = (XSComplexTypeDecl)elemInfo.typeDefinition;
      XSWildcard any = ctype.getAttributeWildcard();
      if (any == null) {
          return emptyEnumeration;
      }
      switch ( any.getConstraintType ()) {
          case XSWildcard.NSCONSTRAINT_ANY:
              return getNamespaces ();
      case XSWildcard.NSCONSTRAINT_NOT:
          String exceptionNS = any.getNsConstraintList ().item (0);
          Enumeration e = new Enumerations.SkipEnumeration (getNamespaces (), exceptionNS);
          return e;
      case XSWildcard.NSCONSTRAINT_LIST:
          return GrammarLoader.toEnumeration (any.getNsConstraintList ());
      default:
          return emptyEnumeration;
      }
      }

    /**
     * Names of global elements whose complex type has empty content, loading the namespace's
     * grammar on demand.
     */
    public Enumeration getEmptyElements(String namespaceURI)
        {
        SchemaGrammar g = getGrammar(namespaceURI);
        if (g == null) {
            return emptyEnumeration;
        }
        XSNamedMap elemDeclsMap = g.getComponents(XSConstants.ELEMENT_DECLARATION); // element declarations
        if (elemDeclsMap == null) {
            return emptyEnumeration;
        }
        Vector v = new Vector ();
        for (int i = 0; i < elemDeclsMap.getLength(); i++) { 
            XSElementDecl elemDecl = (XSElementDecl)elemDeclsMap.item(i);
            if (!(elemDecl.fType instanceof XSComplexTypeDecl)) {
                continue;
            }
            XSComplexTypeDecl ctype = (XSComplexTypeDecl)elemDecl.fType;
            if (ctype.getContentType() == XSComplexTypeDecl.CONTENTTYPE_EMPTY) {                
                v.addElement(elemDecl.getName());
            }
        }
        return v.elements ();
        }

    /**
     * Finds element names that may start the content of some mixed-content type in the grammar but
     * of no other type. For example, b allowed first inside a mixed p and nowhere in element-only
     * content is returned, while li allowed first in an element-only ul is not. Only names
     * whatCanGoHere reports at the first position of empty content are considered.
     */
    public Enumeration getElementsForInlineStyling(String namespaceURI) {
        Vector vector = new Vector();

        // names of the elements allowed in mixed content and in other content
        Hashtable mixed   = new Hashtable(); 
        Hashtable others  = new Hashtable(); 

        SchemaGrammar grammar = getGrammar(namespaceURI);
        if (grammar == null) {
            return emptyEnumeration;
            }

        Hashtable allElements = new Hashtable();
        // Gathers every element declaration reachable from the grammar's types, global elements
        // and model groups, not only global ones.
        fillInElementDecls(grammar, allElements);

        Enumeration elements = allElements.keys();
        while (elements.hasMoreElements()) {
            XSElementDecl elemDecl = (XSElementDecl) elements.nextElement();
            
            if (elemDecl.fType.getTypeCategory() == XSTypeDefinition.COMPLEX_TYPE) {
                XSComplexTypeDecl decl = (XSComplexTypeDecl)(elemDecl.fType);
                XSCMValidator builder = decl.getContentModel(fCMBuilder);
                if (builder == null) {
                    continue;
                }
                if (decl.getContentType () == XSComplexTypeDecl.CONTENTTYPE_MIXED) {
                    fillElementHashtable (mixed, builder);
                }
                else {
                    fillElementHashtable(others, builder);
                }
            }
        }

        Enumeration e = mixed.keys();
        while (e.hasMoreElements()){
            Object mixedName = e.nextElement();
            Object other = others.get(mixedName);
            if (other == null) {
                vector.addElement (mixedName);
            }
        }
        return vector.elements();
    }

    /**
     * Forces a grammar load for each namespace with a stored location hint, printing the hints and
     * whether the grammar was found. A hint stored under "" loads the no-namespace grammar, since
     * findSchemaGrammar maps "" to null.
     */
    protected void loadAllGrammarsFromHints(XmlEditorModel aModel) {
        System.err.println ("loadAllGrammarsFromHints");
        Enumeration locationPairsKeys = fLocationPairs.keys();
        while (locationPairsKeys.hasMoreElements()) {
            String hint = (String)locationPairsKeys.nextElement ();
            Object locations = fLocationPairs.get (hint);
            System.err.println ("  hint: " + hint + " => " + locations);
            String [] arr = SchemaLoaderAccess.getLocationArray (locations);
            for (int i = 0; i < arr.length; i++) {
              System.err.println ("    " + arr [i]);
            }
            System.err.println ("  grammar is " + (getGrammar (intern (hint), aModel) == null? "not " : "") + "loaded");
        }
    }

    /**
     * Attaches fresh namespace bindings to the root of a new document. They list each namespace
     * used by the filtered nodes, sorted and without duplicates, with the prefix from nsRegistry,
     * which may be null. The xsi namespace is also declared. The root's namespace becomes current
     * only when its grammar has a non-empty target namespace.
     */
    public void documentCreated (EditorDocument aDocument) {
        super.documentCreated (aDocument);
        
        XmlEditorModel root  = (XmlEditorModel)aDocument.getXmlRoot();
        NamespaceBindings namespaces = new NamespaceBindings();
        
        // collect the namespaces used in the document
        final SortedStringList names = new SortedStringList ();
        NodeUtils.forEachFrom (
          new NodeUtils.Executer () {
            public void execute (XmlElement model) {
              if (model.getLineNumber () != 1 && model.getLineNumber () != 3) {
                return; // not interested in leaves or white space
              }
              // The node's label is used as its namespace, with null stored as "".
              String namespace = model.getLabel ();
              if (namespace == null) {
                namespace = "";
              }
              if (names.indexOf (namespace) == -1) {
                names.insertSorted (namespace);  
              }
            }
          }, 
          root 
        );
        for (Enumeration e = names.elements (); e.hasMoreElements ();) {
          String space = (String)e.nextElement ();          
          String pref  = (String)nsRegistry.get (space);
          namespaces.addNamespace (new NamespaceBindings.NamespaceInfo (space, pref));
        }
        
        namespaces.declareXsiNamespace();
        String namespace = rootInfos != null ? rootInfos.getNamespace() : null;
        SchemaGrammar grammar = getGrammar (namespace);
        if (grammar != null && nullToEmpty (grammar.getTargetNamespace()).length() > 0) {
            namespaces.setCurrentNamespace(namespaces.findNamespaceByUri(namespace));
        }
        root.setXmlNode (namespaces);
    }    

    /**
     * Prepares a loaded document. Grammars are loaded for every namespace declared on any node,
     * with the document title as base system id. All stored hints are loaded too. Each loaded
     * grammar's location is then recorded on the root's bindings, which are created when the root
     * has none.
     */
    public void documentLoaded (EditorDocument aDocument) {
        XmlEditorModel root  = (XmlEditorModel)aDocument.getXmlRoot();
        NamespaceBindings ns = root.getXmlNode();
        
        Hashtable topLevelMap = new Hashtable (); 
 
        // load grammars, even if no namespace declaration exists
        NodeUtils.forEachFrom (
          new NodeUtils.Executer () {
            public void execute (XmlElement model) {
              if (model.getLineNumber () != 1 && model.getLineNumber () != 3) {
                return; // not interested in leaves or white space
              }
              XmlEditorModel m = (XmlEditorModel)model;
              if (m.getXmlNode () == null) {
                return;
              }              
              // Only namespaces declared through a node's bindings trigger a load, and only when
              // the bucket has no grammar for them yet.
              for (Enumeration e = m.getXmlNode().getNamespaces (); e.hasMoreElements ();) {
                NamespaceBindings.NamespaceInfo space = (NamespaceBindings.NamespaceInfo)e.nextElement ();
                String namespace = space.getNamespace ();
                if ("".equals (namespace)) {
                  namespace = null;
                }
                if (fGrammarBucket.getGrammar(namespace) == null) {
                  EditorSettings settings = m.getDocument2().getViewState();
                  String systemId = settings != null ? settings.getTitle () : null;
                  findSchemaGrammar(XSDDescription.CONTEXT_ELEMENT, namespace, null, getQName (m), getXMLAttributes (m), systemId);
                }
              }
            }
          },
          root 
        );
        
        loadAllGrammarsFromHints(root);
        
        // record a schema location for each loaded grammar
        Hashtable documentLocations = new Hashtable ();
          // A grammar loaded for urn:x from hint x.xsd records urn:x with x.xsd. The literal
          // system id of its description is preferred, and the first document location is the
          // fallback.
          for (Enumeration e = getNamespaces (); e.hasMoreElements ();) {
            String namespace = (String)e.nextElement ();
            String baseNamespace = namespace;
            if (baseNamespace.length () == 0) {
              baseNamespace = null;
            }
            SchemaGrammar grammar = fGrammarBucket.getGrammar(baseNamespace);
            if (grammar != null) {
              XSDDescription description = (XSDDescription)grammar.getGrammarDescription();
              String systemId = null;
              CHECK_SYSTEM_ID: {
                if (description != null) {              
                  systemId = description.getLiteralSystemId();
                  if (systemId != null) {
                    documentLocations.put (namespace, systemId);
                    // Leaving the labelled block skips the document-location fallback once a
                    // literal system id was found.
                    break CHECK_SYSTEM_ID;
                  }
                }
                StringList locations = grammar.getDocumentLocations();
                if (locations.getLength () >= 1) {  
                  systemId = locations.item (0);
                  if (systemId == null) {
                    break CHECK_SYSTEM_ID;
                  }
                  documentLocations.put (namespace, systemId);
                }
              }
            }
          }
          
          for (Enumeration e = documentLocations.keys (); e.hasMoreElements ();) {
            String namespace = (String)e.nextElement ();
            if (ns == null) {
              ns = new NamespaceBindings ();
              root.setXmlNode (ns);              
            }
            String location  = (String)documentLocations.get (namespace);
            // A location already listed on the root for that namespace is kept; only missing
            // namespaces are added.
            if (ns.findLocation (namespace) == null) {
              ns.addLocation (new NamespaceBindings.LocationInfo (namespace, location));
            }
          }
    }

  public boolean isTopLevelElement (XmlEditorModel model) {
    XMLElementInfo info = getXMLElementInfo (model);
    if (info == null || info.elementDecl == null) {
      return false;
    }
    
    // The scope value 1 is taken as global, so only globally declared elements count as top level.
    return info.elementDecl.getScope () == 1; // global scope
  }

  /**
   * Loads a schema from a SAX input source with a description that names no namespace or context
   * component, then adds it to the bucket. Only the byte stream is passed on. The target namespace
   * is returned when the bucket accepted the grammar. Null is returned on an I/O error, when
   * putGrammar refuses it, and also when a loaded schema has no target namespace.
   */
  public String loadSchemaGrammar (InputSource anEntry) {
    SchemaGrammar newGrammar = null;
    fXSDDescription.reset();
    fXSDDescription.setContextType(XSDDescription.CONTEXT_ELEMENT);
    fXSDDescription.setTargetNamespace(null);
    fXSDDescription.setEnclosingElementName(null);
    fXSDDescription.setTriggeringComponent(null);
    fXSDDescription.setAttributes(null);
    try {
      XMLInputSource xis = new XMLInputSource (
        anEntry.getPublicId (),
        anEntry.getSystemId (),  
        null,
        anEntry.getByteStream (),
        anEntry.getEncoding ()
      );
      newGrammar = SchemaLoaderAccess.loadSchema(fSchemaLoader, fXSDDescription, xis, emptyHashtable);
    } catch (IOException ioe) {
      System.err.println ("Exception trying to load grammar:");
      ioe.printStackTrace ();
      return null;
    }
    
    if (fGrammarBucket.putGrammar(newGrammar, true)) {
      return newGrammar.getTargetNamespace ();
    }
    return null;
  }          

  /**
   * Stores xsi:schemaLocation pairs and the no-namespace location into fLocationPairs. "urn:a
   * a.xsd urn:b b.xsd" gives a hint for urn:a and one for urn:b. A string that cannot be tokenized
   * is only logged. The no-namespace location goes under the empty-string key.
   */
  protected void storeLocations (String schemaLocationStr, String noNamespaceLocationStr) {

    // store location pairs
    if (schemaLocationStr != null &&
      !XMLSchemaLoader.tokenizeSchemaLocationStr(schemaLocationStr, fLocationPairs)) {
      logToStderr("Schema locations cannot be tokenized: " + schemaLocationStr);
    }
    if (noNamespaceLocationStr != null) {
      SchemaLoaderAccess.addLocation(fLocationPairs, XMLSymbols.EMPTY_STRING, noNamespaceLocationStr);
    }
  }
    
  /**
   * Rebuilds, from the node's namespace bindings, the attributes a schema loader expects on an
   * element. They are a default xmlns, one xmlns:p per prefixed namespace,
   * xsi:noNamespaceSchemaLocation and a combined xsi:schemaLocation. A node without bindings
   * yields an empty set, and a null node yields null.
   */
  protected XMLAttributes getXMLAttributes (XmlEditorModel m) {
    
    if (m == null) {
      return null;
    }
    
    NamespaceBindings ns = m.getXmlNode();
    XMLAttributes attributes = new XMLAttributesImpl ();
    if (ns == null) {
      return attributes;  
    }

    QName qname = new QName ();
    // The labelled block is left early when no current namespace is set, so no default namespace
    // attribute is added.
    DEFAULT: {
      NamespaceBindings.NamespaceInfo info = ns.getCurrentNamespace();
      if (info == null) {
        break DEFAULT;
      }
      qname.setValues (null, "xmlns", "xmlns", null);
      attributes.addAttribute (qname, "CDATA", info.getNamespace());
    }
    
    for (Enumeration e = ns.getNamespaces (); e.hasMoreElements ();) {
      NamespaceBindings.NamespaceInfo info = (NamespaceBindings.NamespaceInfo)e.nextElement ();
      String prefix = info.getPrefix ();
      if (prefix != null && prefix.length () > 0) {
        qname.setValues ("xmlns", prefix, "xmlns:" + prefix, null);
        attributes.addAttribute (qname, "CDATA", info.getNamespace());        
      }
    }
    
    // Locations (urn:a, a.xsd) and (urn:b, b.xsd) join into "urn:a a.xsd urn:b b.xsd " with a
    // trailing space; a location for "" becomes the no-namespace attribute instead.
    StringBuffer compositeSchemaLocation = new StringBuffer ();
    for (Enumeration e = ns.getLocations(); e.hasMoreElements ();) {
      NamespaceBindings.LocationInfo l = (NamespaceBindings.LocationInfo)e.nextElement ();
      if ("".equals (l.getNamespace ())) {
        qname.setValues (
          "xsi", 
          SchemaSymbols.XSI_NONAMESPACESCHEMALOCATION,
          "xsi:" + SchemaSymbols.XSI_NONAMESPACESCHEMALOCATION,
          SchemaSymbols.URI_XSI
        );         
        attributes.addAttribute (qname, "CDATA", l.getLocation ());
        continue;
      }
      compositeSchemaLocation.append (l.getNamespace ());
      compositeSchemaLocation.append (" ");
      compositeSchemaLocation.append (l.getLocation ());
      compositeSchemaLocation.append (" ");
    }
    if (compositeSchemaLocation.length () > 0) {
      qname.setValues (
        "xsi", 
        SchemaSymbols.XSI_SCHEMALOCATION,
        "xsi:" + SchemaSymbols.XSI_SCHEMALOCATION,
        SchemaSymbols.URI_XSI
      );         
      attributes.addAttribute (qname, "CDATA", compositeSchemaLocation.toString()); 
    }
    
    return attributes;
  }   
    
  /**
   * Returns the grammar for a namespace, loading it when needed. The bucket is asked first, then
   * the pool using a description filled with context, triggering component, attributes, base
   * system id and stored hints. Last, the document is resolved and parsed by the schema loader.
   * Pooled or parsed grammars are added to the bucket. An I/O failure is printed and yields null.
   */
  protected SchemaGrammar findSchemaGrammar(
    short aContextType, 
    String aNamespace, 
    QName  aEnclosingElement, 
    QName  aTriggeringComponent,
    XMLAttributes aAttributes,
    String aSystemId) {

    // The empty namespace is folded to null, the key the bucket and description use for
    // no-namespace schemas.
    if (Encodings2.sameNamespace(aNamespace, "")) aNamespace = null;

    SchemaGrammar grammar = null;

  // ask grammar bucket if grammar already exists
    
    grammar = fGrammarBucket.getGrammar(aNamespace);
    if (grammar == null) {
  
      fXSDDescription.reset();
      fXSDDescription.setContextType(aContextType);
      fXSDDescription.setTargetNamespace(aNamespace);
      fXSDDescription.setEnclosingElementName(aEnclosingElement);
      fXSDDescription.setTriggeringComponent(aTriggeringComponent);
      fXSDDescription.setAttributes(aAttributes);
      if (aSystemId != null) {
        fXSDDescription.setBaseSystemId (aSystemId);   
      }
      // get location hints from schemaLocation attributes 
      String [] locationHints = null;
      // Hints were stored under "" for no namespace, so null is mapped back to that key here.
      Object locationPairObj = fLocationPairs.get(aNamespace == null? XMLSymbols.EMPTY_STRING : aNamespace);
      if (locationPairObj != null) {
        locationHints = SchemaLoaderAccess.getLocationArray(locationPairObj);
      }        
    
      if (locationHints != null && locationHints.length != 0) {
        fXSDDescription.setLocationHints(new String[locationHints.length]);
        // The description gets its own copy of the hint array.
        System.arraycopy(locationHints, 0, fXSDDescription.getLocationHints(), 0, locationHints.length);
      }
    
      // check whether grammar exists in pool
      if (fGrammarPool != null) {
        grammar = (SchemaGrammar)fGrammarPool.retrieveGrammar(fXSDDescription);
        // if so, add it to the bucket
        if (grammar!=null) {
          // A pooled grammar that conflicts with one already in the bucket is not used, and
          // loading continues from the hints.
          if (!fGrammarBucket.putGrammar(grammar, true)) {
            // a conflict between the pooled grammar and a grammar in the bucket
            System.err.println("Trying to overwrite an existing grammar?");
            grammar = null;
          }
        }
      }
    
      // if the grammar hasn't been found yet - use entity resolver, XML Schema location, hints etc.
      if (grammar == null) {
        // try to parse it, first let's get the EntityResolver and XMLInputSource
        try {          
          XMLInputSource source = XMLSchemaLoader.resolveDocument(fXSDDescription, fLocationPairs, fEntityResolver);
        
          // finally, ask XML Schema loader to parse that schema document
          grammar = SchemaLoaderAccess.loadSchema(fSchemaLoader, fXSDDescription, source, fLocationPairs);
          // package grammar into the bucket
          if (grammar!=null) {
            fGrammarBucket.putGrammar(grammar, true);
          }
        } catch (IOException ioe) {
          System.err.println ("Exception trying to load grammar:");
          ioe.printStackTrace ();
        }
        
      }
    }
    return grammar;
  }

  
  /**
   * Resolves an xsi:type value to a type definition. The value is parsed as a QName, built-in
   * types are taken from the schema-for-schemas grammar, and other types are looked up globally in
   * the grammar of the type's namespace, loaded with the xsi:type context. Null is returned for an
   * invalid QName or an unknown type.
   */
  protected XSTypeDefinition getXsiType(QName aEnclosingElement, String elementTypeValue, XMLAttributes aAttributes) {
  
    // assign type if it is applicable
  
    QName elementType = null;
    try {
      Object actualValue = fQNameDV.validate(elementTypeValue, fValidationState, null);
      elementType = (QName)actualValue;
    } catch (InvalidDatatypeValueException ex) {
      ex.printStackTrace ();
      logToStderr(elementTypeValue + " is not a valid QName");
      return null;
    }
  
  
    XSTypeDefinition type = null;
  
    // built-in schema types
    if (elementType.uri==SchemaSymbols.URI_SCHEMAFORSCHEMA) {
      type = SchemaGrammar.SG_SchemaNS.getGlobalTypeDecl(elementType.localpart);
    }
  
    // otherwise look in the grammar of the type's namespace
    if (type == null) {
      SchemaGrammar sGrammar = findSchemaGrammar (XSDDescription.CONTEXT_XSITYPE, elementType.uri, aEnclosingElement, elementType, aAttributes, null);
      if (sGrammar!=null) {
        type = sGrammar.getGlobalTypeDecl(elementType.localpart);
      }
    }
    
    if (type == null) {
      System.err.println("could not figure the type for " + elementType);
      return null;
    }
    return type;
  }
  
  /**
   * Result of resolving an editor node: its content-model validator (null for simple types or when
   * no model is built), its element declaration, its effective type after any xsi:type override,
   * and a grammar.
   */
  private static final class XMLElementInfo {
    public XSCMValidator contentModel;
    public XSElementDecl elementDecl;
    public XSTypeDefinition typeDefinition;
    public SchemaGrammar grammar;
    
    XMLElementInfo (XSCMValidator contentModel, XSElementDecl elementDecl, XSTypeDefinition typdef, SchemaGrammar grammar) {
      this.contentModel = contentModel;
      this.elementDecl = elementDecl;
      this.typeDefinition = typdef;
      this.grammar = grammar; 
    }
  }    

  // ask a schema validator for a particular global element
  // or null if the namespace is not declared or the element is not found
  protected XMLElementInfo getXMLElementInfo(XmlEditorModel model, QName qname) {
    Stack stack = model.getStack ();
    stack.insertElementAt (qname, 0);
    return elementInfoFromStack (stack);
  }

  /**
   * Resolves the node itself from the stack of nodes leading to it.
   */
  protected XMLElementInfo getXMLElementInfo(XmlEditorModel model) {
    Stack stack = model.getStack ();
    return elementInfoFromStack (stack);  
  }
  
  /**
   * Walks the stack from the document root down to its bottom entry and returns the info for that
   * last entry. Each entry is matched by one transition of its parent's content model, taken from
   * the start state. A child is therefore matched as if it were the first child, regardless of
   * earlier siblings. A skip wildcard at any level, or no declaration for the last entry, gives
   * null.
   */
  private XMLElementInfo elementInfoFromStack(Stack stack) {


    int[] currentState = null;
    Object currentChild = null;
  
    XSCMValidator currentContent = null;
    XSTypeDefinition currentType = null;

    XSElementDecl currentElement = null;
    XSWildcardDecl currentAny = null;
    String xsiTypeValue = null;
    
    while (!stack.isEmpty ()) {
      XmlEditorModel model = null;
      QName qname = null;
      XMLAttributes attrs = null;
      String namespace = null;
      // Entries are either editor nodes, which supply attributes and possibly xsi:type, or bare
      // QNames pushed by getXMLElementInfo(model, qname).
      if (stack.peek () instanceof XmlElement) {
        if (stack.peek () instanceof XmlDocumentSource) {
          stack.pop (); // skip document root
          continue;
        }
        model = (XmlEditorModel)stack.pop ();
        qname = getQName (model);
        attrs = getXMLAttributes (model);
        namespace = model.getLabel ();
      }
      else {
        qname = (QName)stack.pop ();
        namespace = qname.uri;
      }
      // The grammar of the entry's namespace is loaded on demand, so resolving a node can trigger
      // schema parsing.
      SchemaGrammar grammar = findSchemaGrammar (XSDDescription.CONTEXT_ELEMENT, namespace, null, qname, attrs, null);
      currentChild = null;
      if (currentContent != null) { 
        currentChild = currentContent.oneTransition(
          qname, 
          currentState,
          fSubGroupHandler
          ); 
        if (currentState[0] == -1) {
        }              
      }
      
      currentElement = null;
      currentAny = null;
      // The transition yields an element declaration when a particle matched and a wildcard when a
      // wildcard matched.
      if (currentChild != null) {
        if (currentChild instanceof XSElementDecl) {
          currentElement = (XSElementDecl)currentChild;
        }
        else {
          currentAny = (XSWildcardDecl)currentChild;
        }
      }
    
      if (currentAny != null) {
        // wildcard matched with process contents 2: no declaration to report
        if (currentAny.fProcessContents == XSWildcard.PC_SKIP) {
          return null;
        }  
      }
  
      // When no particle of the parent matched, the global declaration of the same local name is
      // used, which makes the outermost element resolve through its grammar's globals.
      if (currentElement == null) {
        if (grammar != null)
          currentElement = grammar.getGlobalElementDecl(qname.localpart);
      }
  
      currentType = null;
      if (currentElement != null) {
        currentType = currentElement.fType;
      }
  
      xsiTypeValue = null;
      if (model != null) {
        // The xsi:type value is read only from editor nodes; a bare QName entry carries no
        // attributes.
        xsiTypeValue = model.setAttributeValue (SchemaSymbols.URI_XSI, SchemaSymbols.XSI_TYPE);
      }
      
      if (xsiTypeValue != null) {
        currentType = getXsiType(qname, xsiTypeValue, attrs);          
      }
  
      
      if (currentType == null) {
        // no element decl and no decl from xsi:type: fall back to anyType
        currentType = SchemaGrammar.fAnyType;      
      }              
  
      currentContent = null;
      // Only complex types have content models; a simple type leaves the next level without a
      // parent model, so its children resolve from global declarations.
      if (currentType.getTypeCategory() == XSTypeDefinition.COMPLEX_TYPE) {
          currentContent = ((XSComplexTypeDecl)currentType).getContentModel(fCMBuilder);
      }
      
      currentState = null;
      if (currentContent != null)
          currentState = currentContent.startContentModel(); 
      }
      
      if (currentElement == null || currentType == null) {
      return null;
      }
      
      return new XMLElementInfo(
        currentContent, 
        currentElement, 
        currentType, 
        this.grammar
        );
  }
  
  /**
   * Null becomes "" here, and findSchemaGrammar folds "" back to null, so both reach the
   * no-namespace grammar.
   */
  protected SchemaGrammar getGrammar (String namespaceURI) {
    if (namespaceURI == null) {
        namespaceURI = "";        
    }
    
    return findSchemaGrammar(XSDDescription.CONTEXT_ELEMENT, namespaceURI, 
                             null, null, null, null);          
  }

  /**
   * Loads with the node as triggering component, its rebuilt xmlns and xsi attributes, and the
   * document title as base system id.
   */
  protected SchemaGrammar getGrammar(String namespace, XmlEditorModel model) {
    EditorSettings settings = model.getDocument2().getViewState();
    String systemId = settings != null ? settings.getTitle () : null;
    return findSchemaGrammar (XSDDescription.CONTEXT_ELEMENT, namespace, null, getQName(model), getXMLAttributes(model), systemId);
  }
  
  /**
   * Same as the namespace variant, but the namespace is the model's grammar namespace key.
   */
  protected SchemaGrammar getGrammar(XmlEditorModel model) {
    String namespace = getGrammarNSKey (model);
    EditorSettings settings = model.getDocument2().getViewState();
    String systemId = settings != null ? settings.getTitle () : null;
    return findSchemaGrammar (XSDDescription.CONTEXT_ELEMENT, namespace, null, getQName(model), getXMLAttributes(model), systemId);
  }

  /**
   * Grammar named by the info's grammar key; null when the info yields no QName.
   */
  protected SchemaGrammar getGrammar(ElementInfo info) {
    QName qname = getQName (info);
    if (qname == null) {
      return null;
    }
  
    return findSchemaGrammar(XSDDescription.CONTEXT_ELEMENT, info.getGrammarNSKey(), 
                             null, qname, null, null);          
  }

  /**
   * Loads in attribute context for the attribute's namespace, with the model as enclosing element.
   */
  protected Grammar getGrammar(XmlEditorModel aModel, AttributeDecl decl) {
    String namespace = decl.getNamespaceURI();
    QName qname = new QName (null, decl.getName(), decl.getName(), namespace);
    EditorSettings settings = aModel.getDocument2().getViewState();
    String systemId = settings != null ? settings.getTitle () : null;
    return findSchemaGrammar (XSDDescription.CONTEXT_ATTRIBUTE, namespace, getQName(aModel), qname, getXMLAttributes(aModel), systemId);
  }
  
  /**
   * Checks length QNames from start against the resolved type. It returns -1 for a complete match,
   * the position of the first offending entry, or start+length when all matched but content is
   * incomplete. Simple types and simple content return the absolute position start+i. The model
   * branch returns the offset i-start. Empty content returns 0 for any child, as does a complex
   * type without a model.
   */
  protected int validateContent (
    XMLElementInfo info,
    QName[] qnames,
    int start,
    int length
    ) throws Exception {
  
    XSTypeDefinition typdef = info.typeDefinition;
    
    if (typdef.getTypeCategory() == XSTypeDefinition.SIMPLE_TYPE) { // simple type
      for (int i = 0; i < length; i++) {
        if (qnames [start + i] != PCDATAQNAME) {
          return start + i;  
        }
      }
      return -1;
    }
  
    switch (((XSComplexTypeDecl)typdef).getContentType ()) {
    case XSComplexTypeDecl.CONTENTTYPE_EMPTY:    // element decl w/o any content
      if(length != 0) {
        return 0;
      }
      return -1;
    case XSComplexTypeDecl.CONTENTTYPE_SIMPLE:    // element decl w/ simple content
      for (int i = 0; i < length; i++) {
        if (qnames [start + i] != PCDATAQNAME) {
          return start + i;  
        }
      }
      return -1;
    default:
  
      XSCMValidator cv = info.contentModel;
    
      if (cv == null) {
          return 0;  
      }
    
      boolean isMixed = info.typeDefinition instanceof XSComplexTypeDecl && 
                        ((XSComplexTypeDecl)info.typeDefinition).getContentType() == XSComplexTypeDecl.CONTENTTYPE_MIXED; 
    
      // With model (a,b), [a, #PCDATA, b] returns 1 for element-only content, while mixed content
      // skips the text and returns -1. The text marker is recognised by identity with PCDATAQNAME.
      int state[] = cv.startContentModel();
    
      // Check the element against the content model.
      // do not report error, since we can locate it better than validator
      for (int i = start; i < start + length; i++) {
        QName name = qnames [i];
        if (name == PCDATAQNAME) {
          if (isMixed) {
            continue; 
          }
          else {
            return i - start;
          }
        }
  
        cv.oneTransition (name, state, fSubGroupHandler);
        // A state value of -1 after a transition means the child cannot follow, and its offset is
        // returned.
        if (state[0] == -1) {
          return i - start;
        }
  
      }
      if (cv.endContentModel(state)) {
        return -1;
      }
      // content is incomplete
      return start + length;
    }
  
  }  
  
  // compares the schema based answer with the namespace of the declaration
  // and logs when they differ
  private boolean checkAttributeFormQualified(XmlEditorModel model, AttributeDecl decl) {
    // The lenient guess counts an attribute as qualified whenever its declaration has a non-empty
    // namespace.
    boolean strict = isAttributeFormQualifiedImpl (model, decl);
    boolean lenient = decl.getNamespaceURI() != null && decl.getNamespaceURI ().length () > 0;
    if (strict != lenient) {
      logToStderr("getAttributeFormQualified: decl trick is not working " + strict + ", " + lenient);
    }
    return strict;    
  }

  /**
   * Turns on tracing to standard error in isAttributeFormQualifiedImpl.
   */
  static boolean debugFlag = false;
  
  /**
   * Decides attribute qualification from the schema. No namespace on either side means
   * unqualified. A missing grammar gives true and a non-schema grammar false. A global attribute
   * of the same name gives true. A wrapped declaration is qualified when it is missing or carries
   * a namespace. Any other case gives true.
   */
  private boolean isAttributeFormQualifiedImpl(XmlEditorModel model, AttributeDecl decl) {
    if (debugFlag) logToStderr("getAttributeFormQualified " + model.getName() + ", " + decl.getName());

    if (NamespaceBindings.isNullOrEmpty(model.getLabel ()) && NamespaceBindings.isNullOrEmpty(decl.getNamespaceURI())) {
      return false; 
    }

    // The namespaces are compared by reference; an attribute declared without namespace is also
    // treated as belonging to the element's namespace.
    boolean sameNS = model.getLabel () == decl.getNamespaceURI() || NamespaceBindings.isNullOrEmpty(decl.getNamespaceURI()); // an element model can have a null namespace 
    if (debugFlag) logToStderr("  sameNS         = " + sameNS);  

    Grammar grammar = sameNS ? getGrammar(model) : getGrammar(model, decl);
    if (grammar == null) {
      if (debugFlag) logToStderr("getAttributeFormQualified true : no grammar");
      return true;
    }
    if (!(grammar instanceof SchemaGrammar)) {
      if (debugFlag) logToStderr("  false : no schema or no decl");
      return false;
    }

    XSAttributeDecl attributeDecl = ((SchemaGrammar)grammar).getGlobalAttributeDecl(decl.getName());
    if (attributeDecl != null) {
      if (debugFlag) logToStderr("getAttributeFormQualified true : top level attribute");
      return true;
    }

    if (decl instanceof AttributeDeclWrapper){
      attributeDecl = ((AttributeDeclWrapper)decl).getAttributeDecl();
    return attributeDecl == null || attributeDecl.getNamespace () != null;
    }
    // we've lost the type of the attribute; best we can do is to return a
    // dubious TRUE
    return true;
  }

  /**
   * For an element of simple type, the lexical values of its enumeration facet; complex types,
   * including those with simple content, give none.
   */
  public Enumeration getXMLElementChoices(XmlEditorModel aModel) {
    XMLElementInfo info = getXMLElementInfo (aModel);
    if (info == null || info.typeDefinition == null) {
      return Enumerations.EMPTY;
    }
    XSTypeDefinition typedef = ((XSTypeDefinition)info.typeDefinition);
    if(typedef.getTypeCategory() == XSTypeDefinition.SIMPLE_TYPE) {
      XSSimpleTypeDecl simple = (XSSimpleTypeDecl)(typedef);
      if (simple.isDefinedFacet(XSSimpleType.FACET_ENUMERATION)) { // enumeration facet
          StringList list = simple.getLexicalEnumeration();
          return GrammarLoader.toEnumeration (list);
      } 
      return Enumerations.EMPTY ;          
    } 
    return Enumerations.EMPTY ;
    }

  /**
   * Validates the concatenated text of the node's editable leaves against a simple type: children
   * "12" and "3" give "123". Returns null when valid, otherwise the datatype's message or the
   * exception text. If gathering the text fails, s stays null and null is what gets validated.
   */
  protected String validateSimple(XmlEditorModel model, XSSimpleTypeDecl decl) {
    String s = null;
    try {
      StringBuffer sb = new StringBuffer ();
      for (Enumeration e = model.childElements (); e.hasMoreElements ();) { 
        XmlElement child = (XmlElement)e.nextElement ();
        if (child.getLineNumber () == 2) { // editable leaf
          sb.append (((EditableElement)child).getText ());
        }
      }
      s = sb.toString ();
    }
    catch (Exception e) {
      System.err.println("validateSimple " + e);
    }
    try { 
      decl.validate (s, null, null);
      return null;
    }
    catch (InvalidDatatypeValueException e) {
      return e.getMessage ();
    }
    catch (Exception e) {
      return e.toString ();
    }
  }

  // for each element of infos that is abstract add all members of substitution group
  protected void expandAbstractInfos(XmlEditorModel model, Vector elementInfos) {
    
    Vector abstractElements = new Vector ();
    Vector concreteElements = new Vector ();
    
    for (Enumeration e = elementInfos.elements (); e.hasMoreElements (); ) {
      ElementInfo info = (ElementInfo)e.nextElement ();
      XMLElementInfo known = getXMLElementInfo (model, getQName (info));
      if (known == null) {
        continue;    
      }
      if (isAbstract(known)) {
          abstractElements.addElement (info);
      }
      XSElementDecl [] group = fSubGroupHandler.getSubstitutionGroup (known.elementDecl);
      
      if (group == null) {
          continue;
      }
      for (int i = 0; i < group.length; i++) {
        XSElementDecl decl = group [i];
        if (decl.getAbstract ()) {
            continue;  
        }
        String namespace = decl.getNamespace ();                    
        concreteElements.addElement (new ElementInfo (namespace, decl.fName, null, decl.fName, namespace, -1, true));
      }
    }
    for (Enumeration e = concreteElements.elements (); e.hasMoreElements ();) {
        elementInfos.addElement (e.nextElement ());     
    }
    for (Enumeration e = abstractElements.elements (); e.hasMoreElements ();) {
        elementInfos.removeElement (e.nextElement ());     
    }   
  }

  // adds the element and the members of its substitution group as one mandatory entry
  protected boolean addMandatory(Vector elements, XmlEditorModel model, QName qname) {
    
    boolean multiple = false;
    Vector orSet = new Vector ();
    XMLElementInfo known = getXMLElementInfo (model, qname);
    if (known == null) {
      System.err.println(" no elemInfo");
      // should never be the case
      elements.addElement (createElementInfo (qname.uri, qname, -1));
      return false;    
    }

    String namespace = nullToEmpty(known.grammar.getTargetNamespace());
    
    if (!isAbstract(known)) {
        orSet.addElement (createElementInfo (namespace, qname, -1));
    }
    XSElementDecl [] group = fSubGroupHandler.getSubstitutionGroup (known.elementDecl);
    if (group != null) {
        Vector andSet = new Vector ();
        for (int i = 0; i < group.length; i++) {
            XSElementDecl decl = group [i];
            if (decl.getAbstract ()) {
                continue;  
            }
            String ns = decl.getNamespace ();                    
            andSet.addElement (new ElementInfo (ns, decl.fName, null, decl.fName, ns, -1, true));
        }
        if (andSet.size () > 1) {
            multiple = true;
            orSet.addElement (new VectorHolder (andSet));
            }
        else if (andSet.size () == 1) {
            orSet.addElement (andSet.elementAt (0));            
            }
        }
    if (orSet.size () > 1) {
        multiple = true;
        elements.addElement (new VectorHolder (orSet));
        }
    else if (orSet.size () == 1) {
        elements.addElement (orSet.elementAt (0));
        }
    return multiple;
  }
  
  /**
   * Collects mandatory children of the model's content into vect and returns whether a choice was
   * recorded. DFA-based models walk the particle's node tree. All-group models add one entry for
   * each element whose flag from getOptionalArray is false, wrapped in a MandatorySequence. Other
   * validator kinds add nothing.
   */
  protected boolean  getMandatories (XmlEditorModel model, XSCMValidator validator, Vector vect) {

    boolean hasChoice = false;

    if (validator instanceof XSDFACM) {
      // The model is resolved again here, and its type must be complex since the particle is read
      // from it.
      CMNode contentSpecTree = XSContentModelAccess.getRootCMNode((XSParticleDecl) ((XSComplexTypeDecl) getXMLElementInfo(model).typeDefinition).getParticle());
      return appendMandatories (model, contentSpecTree, vect);
    }
    else {
      if (validator instanceof XSAllCM) {
        Vector outerOrSet = new Vector ();
        XSElementDecl[] elementDecls = XSContentModelAccess.getElementArray((XSAllCM)validator);
        boolean[] isNotOptional = XSContentModelAccess.getOptionalArray((XSAllCM)validator);
        for (int i = 0; i < elementDecls.length; i++) {
            if (!isNotOptional[i]) {
            hasChoice |= addMandatory (outerOrSet, model, new QName (null, elementDecls [i].fName, elementDecls [i].fName, elementDecls [i].fTargetNamespace));
                }
            }
        if (outerOrSet.size () > 0) {
          vect.addElement (new MandatorySequence (outerOrSet));
          }
        }
    }
    return hasChoice;
  }
  
  /**
   * Recursive walk of a content-model tree that appends the required parts to vect. removedMarker
   * stands for optional content, letting an enclosing choice tell it is optional. Returns whether
   * any choice was recorded below this node.
   */
  protected boolean appendMandatories (final XmlEditorModel model, CMNode aNode, Vector vect) {

    boolean hasChoice = false;
    
    if (aNode == null) {
      return hasChoice;
    }
    
    if (aNode instanceof XSCMUniOp) {
      final XSCMUniOp node = (XSCMUniOp)aNode;
      // A one-or-more node requires what its child requires; zero-or-one adds the optional marker;
      // other unary kinds add nothing.
      switch (node.type()) {
        case XSParticleDecl.PARTICLE_ONE_OR_MORE: // one or more
          hasChoice |= appendMandatories (model, XSContentModelAccess.getChild(node), vect);
          break;
        case XSParticleDecl.PARTICLE_ZERO_OR_ONE: // zero or one
          vect.addElement (ElementVectors.removedMarker); // we don't care!
          break;
      }
    }
    else if (aNode instanceof XSCMBinOp) {

      XSCMBinOp node = (XSCMBinOp)aNode;
      if (node.type() == XSModelGroupImpl.MODELGROUP_CHOICE) { // choice
        // A choice whose right branch is a nullable leaf can match nothing, so it requires
        // nothing.
        if (XSContentModelAccess.getRight(node) instanceof XSCMLeaf && ((XSCMLeaf)XSContentModelAccess.getRight(node)).isNullable()) {
          return hasChoice;  
        }
        Vector orSet = new Vector ();
        hasChoice |= appendMandatories (model, XSContentModelAccess.getRight(node), orSet);
        // Choices nest leftward, as in ((a|b)|c), so the walk takes each right branch while moving
        // left and then the last left branch.
        while (XSContentModelAccess.getLeft(node) instanceof XSCMBinOp && ((XSCMBinOp)XSContentModelAccess.getLeft(node)).type() == XSModelGroupImpl.MODELGROUP_CHOICE) {
          node = (XSCMBinOp)XSContentModelAccess.getLeft(node);
          hasChoice |= appendMandatories (model, XSContentModelAccess.getRight(node), orSet);
        }
        hasChoice |= appendMandatories (model, XSContentModelAccess.getLeft(node), orSet);
        // One alternative left after dropping optional markers is added directly. Several are
        // added as a holder and flagged as a choice, but only when none of them is optional.
        // Otherwise the whole choice is optional and adds nothing.
        Vector orSet1 = ElementVectors.sortElementsByName (ElementVectors.flattenLists (orSet));
        if (orSet1.size () == 1) {
          ElementVectors.removeRemoved (orSet1);
          if (orSet1.size () == 1) {
            vect.addElement (orSet1.elementAt (0));
          }
        }
        else if (orSet1.size () > 0 && !ElementVectors.containsRemoved (orSet1)) {
          ElementVectors.removeRemoved (orSet1);
          if (orSet1.size () > 0) {
            vect.addElement (new VectorHolder (orSet1));
            hasChoice = true;
          }
        }
      }
      else if (node.type() == XSModelGroupImpl.MODELGROUP_SEQUENCE) { // sequence
        Vector andSet = new Vector ();
        hasChoice |= appendMandatories (model, XSContentModelAccess.getRight(node), andSet);
        while (XSContentModelAccess.getLeft(node) instanceof XSCMBinOp && ((XSCMBinOp)XSContentModelAccess.getLeft(node)).type() == XSModelGroupImpl.MODELGROUP_SEQUENCE) {
          node = (XSCMBinOp)XSContentModelAccess.getLeft(node);
          hasChoice |= appendMandatories (model, XSContentModelAccess.getRight(node), andSet);
        }
        hasChoice |= appendMandatories (model, XSContentModelAccess.getLeft(node), andSet);
        // Parts of a sequence are flattened, normalized and stripped of optional markers. One
        // remaining part is added directly and several become a MandatorySequence. None gives the
        // optional marker, so an enclosing choice treats this branch as optional.
        Vector andSet1 = ElementVectors.flattenSequences(andSet);
        Encodings2.normalizeChoices (andSet1);
        ElementVectors.removeRemoved (andSet1);
        if (andSet1.size () == 1) {
          vect.addElement (andSet1.elementAt (0));
        }
        else if (andSet1.size () > 0) {
          vect.addElement (new MandatorySequence (andSet1));
        }
        else {
          vect.addElement (ElementVectors.removedMarker); // we don't care!  
        }
      }
    }
    else if (aNode instanceof XSCMLeaf) {
      XSCMLeaf leaf = (XSCMLeaf)aNode;
      // A non-nullable leaf naming an element is required; wildcard leaves add nothing.
      if (!leaf.isNullable ()) {
        if (XSContentModelAccess.getLeaf(leaf) instanceof XSElementDecl) {
            XSElementDecl decl = (XSElementDecl)XSContentModelAccess.getLeaf(leaf);
          addMandatory (vect, model, new QName (null, decl.fName, decl.fName, decl.fTargetNamespace));
        }
      }
    }
    return hasChoice;
  }
  
  /**
   * Prints a content-model tree to standard error in infix form, with unary operators after their
   * child: (a,b)+ prints as "(a,b)+". Nullable leaves print as "epsilon" and unknown node classes
   * by class name.
   */
  protected void  dumpContentModel(CMNode aNode) {
    if(aNode == null) {
      return ;
    }
    if (aNode instanceof XSCMUniOp) {
      dumpContentModel(XSContentModelAccess.getChild((XSCMUniOp)aNode));
      System.err.print(contentTypeToken(aNode.type()));
    }
    else if (aNode instanceof XSCMBinOp) {
      XSCMBinOp op = (XSCMBinOp)aNode;
      System.err.print("(");
      dumpContentModel(XSContentModelAccess.getLeft(op));
      System.err.print(contentTypeToken(aNode.type()));
      dumpContentModel(XSContentModelAccess.getRight(op));
      System.err.print(")");
    }
    else if (aNode instanceof XSCMLeaf) {
      XSCMLeaf leaf = (XSCMLeaf)aNode;
      if (!leaf.isNullable ()) {
        if (XSContentModelAccess.getLeaf(leaf) instanceof XSElementDecl) {
          XSElementDecl decl = (XSElementDecl)XSContentModelAccess.getLeaf(leaf);
          String n = decl.fName;
          if (n == null) {
            n = contentTypeToken(aNode.type());
          }
          System.err.print(n);
        }
      }
      else {
        System.err.print("epsilon");
      }
    }
    else {
      System.err.print("["+aNode.getClass().getName()+"]");
    }
  }

  /**
   * Maps model-group and particle type codes to the symbols used in the printed model; unmatched
   * codes give "[unknown]".
   */
  String contentTypeToken(int type) {
    switch(type) {
      case XSModelGroupImpl.MODELGROUP_CHOICE:
        return "|";
      case XSModelGroupImpl.MODELGROUP_SEQUENCE:
        return ",";
      case XSParticleDecl.PARTICLE_ZERO_OR_ONE:
        return "?";
      case XSParticleDecl.PARTICLE_ZERO_OR_MORE:
        return "*";
      case XSParticleDecl.PARTICLE_ONE_OR_MORE:
        return "+";
      case XSParticleDecl.PARTICLE_WILDCARD :
        return "[wildcard]";
      case XSParticleDecl.PARTICLE_ELEMENT :
        return "#PCDATA";
    }
    return "[unknown]";
  }
  
  /**
   * False when the info or its declaration is missing.
   */
  protected boolean isAbstract(XMLElementInfo info) {
    if (info == null || info.elementDecl ==  null) {
        return false;
    }
    return info.elementDecl.getAbstract ();    
  }
 
  /**
   * Turns whatCanGoHere results into ElementInfos appended to infos. When validity is not enforced
   * every candidate is kept, otherwise only those whose result is true. A candidate with neither
   * local part nor raw name stands for a wildcard. Abstract elements are then replaced by their
   * substitutes. Last comes one wildcard entry listing the admitted loaded namespaces and its
   * processing mode.
   */
  protected void processWhatCanGoHereResult(
    XmlEditorModel aModel, 
    Vector infos, 
    XSCMValidator cm, 
    InsertableElementsInfo easyInsertInfo, 
    boolean mustHaveChildren
    ) {

    boolean hasAnyChild = false;
    int namespaceType = 0;
    Vector namespaceCandidates = new Vector ();

    for (int i = 0; i < easyInsertInfo.possibleChildren.length; i++) {
        if (easyInsertInfo.results[i] || !mustHaveChildren ) {
            if ( easyInsertInfo.possibleChildren[i].localpart == null && easyInsertInfo.possibleChildren[i].rawname == null) {
                // wildcard
                if (cm instanceof XSDFACM) {
                    XSWildcardDecl decl = XSContentModelAccess.getWildcard((XSDFACM)cm);
                    if (decl != null) {
                        for (Enumeration e = getNamespaces (); e.hasMoreElements ();) {
                        String namespace = (String)e.nextElement ();
                        if (decl.allowNamespace (namespace)) {
                          namespaceCandidates.addElement (namespace);
                        }
                        }
                    }
                    hasAnyChild = true;
                    namespaceType = computeProcessContents (decl);
                }
            }
            else {
                ElementInfo ei = 
                  new ElementInfo(
                    getGrammarNSKey (aModel), 
                    easyInsertInfo.possibleChildren[i].rawname, 
                    easyInsertInfo.possibleChildren[i].prefix,
                    easyInsertInfo.possibleChildren[i].localpart,
                    easyInsertInfo.possibleChildren[i].uri,
                    -1,
                    easyInsertInfo.results[i]
                  );
                infos.addElement(ei);
            }
        }
    }
    expandAbstractInfos (aModel, infos);
    // The wildcard entry is added after the abstract expansion, which therefore never tries to
    // resolve it as an element.
    if (hasAnyChild) {
      infos.addElement (new ElementInfo (namespaceCandidates, namespaceType));
    }
    

  }

  /**
   * Skip and lax wildcards map to their own modes; every other value counts as strict.
   */
  protected int computeProcessContents (XSWildcardDecl decl) {
      switch (decl.getProcessContents()) {
          case XSWildcard.PC_SKIP: return VALIDATE_SKIP;
          case XSWildcard.PC_LAX: return VALIDATE_LAX;
          default:return VALIDATE_STRICT;
      }
  }

  /**
   * Same classification as getElementContentSpecType(String) but for an already resolved info;
   * null info or type gives NONE.
   */
  protected int getElementContentSpecType(XMLElementInfo info) {
    if (info == null) {
      return ELEMENTCONTENTSPECTYPE_NONE;
    }
    XSTypeDefinition type = info.typeDefinition;  
    if (type == null) {
      return ELEMENTCONTENTSPECTYPE_NONE;
    }
    if(type.getTypeCategory() == XSTypeDefinition.SIMPLE_TYPE) { // simple type
      return ELEMENTCONTENTSPECTYPE_SIMPLE; 
    }
    XSComplexTypeDecl ctype = (XSComplexTypeDecl)type;
    switch(ctype.getContentType()) {
    case XSComplexTypeDecl.CONTENTTYPE_EMPTY:
      return ELEMENTCONTENTSPECTYPE_EMPTY;
    case XSComplexTypeDecl.CONTENTTYPE_SIMPLE:
      return ELEMENTCONTENTSPECTYPE_SIMPLE;
    case XSComplexTypeDecl.CONTENTTYPE_ELEMENT:
      return ELEMENTCONTENTSPECTYPE_ELEMENTS;
    case XSComplexTypeDecl.CONTENTTYPE_MIXED:
      if (ctype == SchemaGrammar.fAnyType) {
        return ELEMENTCONTENTSPECTYPE_ANY;
      }
      return ELEMENTCONTENTSPECTYPE_MIXED;
    }
    return 0;
  }
  
  /**
   * Puts the names of the elements (not wildcards) that could start an empty instance of the model,
   * without enforcing validity. An exception leaves the table as it was.
   */
  protected void fillElementHashtable(Hashtable ht, XSCMValidator cm) {
    QName[] currentState = new QName[1];
    InsertableElementsInfo easyInsertInfo = new InsertableElementsInfo();
    easyInsertInfo.curChildren = new QName [0];
    easyInsertInfo.insertAt = 0;

    try {
      XSContentModelAccess.whatCanGoHere(cm, false, easyInsertInfo, fSubGroupHandler);
      if (easyInsertInfo.resultsCount > 0) {
        for (int i = 0; i < easyInsertInfo.possibleChildren.length; i++) {
          if (easyInsertInfo.results[i]) {
            if (easyInsertInfo.possibleChildren[i].rawname != null) { // elements, not wildcards
              String rawname = easyInsertInfo.possibleChildren[i].rawname;
              ht.put(rawname, rawname);
            }
          }
        }
      }
    }    
    catch( Exception e) {
    }
  }  
 
  /**
   * Returns the symbol table's canonical instance of the string, or null for null.
   */
  protected String intern (String s) {
    if (s == null) {
      return null;
    }
    return fSymbolTable.addSymbol (s);
  }  
  
  /**
   * An empty namespace is normalized to null, the key the bucket uses for no-namespace grammars.
   */
  protected QName getQName (XmlElement qname) {
    QName qn = super.getQName (qname);
    if (qn != null && Encodings2.sameNamespace ("", qn.uri)) {
      qn.uri = null;
    }
    return qn;
  }
  
  /**
   * Same normalization as for editor nodes, applied to an ElementInfo's QName.
   */
  protected QName getQName (ElementInfo qinfo) {
    QName qn = super.getQName (qinfo);
    if (qn != null && Encodings2.sameNamespace ("", qn.uri)) {
      qn.uri = null;
    }
    return qn;
  }
  
  /**
   * One seen-table is shared across the three passes, so each component is visited only once
   * overall.
   */
  protected void fillInElementDecls(SchemaGrammar grammar, Hashtable hashtable) {
    // collect the element declarations reachable from the grammar's
    // type definitions, element declarations and model group definitions
    Hashtable seenModelGroups   = new Hashtable();
    fillInElementDecls(grammar.getComponents(XSTypeDefinition.COMPLEX_TYPE),hashtable, seenModelGroups);
    fillInElementDecls(grammar.getComponents(XSConstants.ELEMENT_DECLARATION),hashtable, seenModelGroups);
    fillInElementDecls(grammar.getComponents(XSConstants.MODEL_GROUP_DEFINITION),hashtable, seenModelGroups);
  }


  /**
   * Visits every component of the map with the shared tables.
   */
  protected void fillInElementDecls(XSNamedMap nsMap, Hashtable hashtable, Hashtable seenModels) {
    int mapSize = nsMap.getLength();
    for (int i = 0; i < mapSize; i++) {
      fillInElementDecls(nsMap.item(i), hashtable, seenModels);
    }
  }

  /**
   * Records element declarations as keys of hashtable and descends through complex types, model
   * group definitions, model groups and particles. The seen check comes first, so a recursive type
   * such as a section containing section is visited once and the walk ends. Simple types,
   * wildcards and other component kinds end the recursion.
   */
  protected void fillInElementDecls(XSObject r, Hashtable hashtable, Hashtable seenModels) {
    // do not process circular definitions
    if (seenModels.containsKey(r)){
      return;
    }
    seenModels.put (r, "");
    XSParticleDecl p;
    switch(r.getType()) {
      case XSConstants.ELEMENT_DECLARATION: // element declaration
        XSElementDecl ed = (XSElementDecl)r;
      hashtable.put (ed, "");
      XSTypeDefinition typedef = ed.getTypeDefinition();
      if (typedef != null && typedef.getTypeCategory() == XSTypeDefinition.COMPLEX_TYPE) {  
        fillInElementDecls(typedef, hashtable, seenModels);
      }
      break;
      case XSConstants.TYPE_DEFINITION: // type definition
      typedef = (XSTypeDefinition)r;
      if (typedef.getTypeCategory() == XSTypeDefinition.COMPLEX_TYPE) {  
        XSComplexTypeDecl ctdecl = (XSComplexTypeDecl)typedef;
        p = (XSParticleDecl) ctdecl.getParticle();
        if (p != null) {
          fillInElementDecls(p, hashtable, seenModels);
        }
      }
      break;
      case XSConstants.MODEL_GROUP_DEFINITION: // model group definition
      // recurse through the elements in the model group
      XSGroupDecl group = (XSGroupDecl)r;
      if (group.getModelGroup() != null) {
        fillInElementDecls(group.getModelGroup(), hashtable, seenModels);
      }
      break;
      case XSConstants.MODEL_GROUP: // model group
      // recurse through the particles of the model group
      XSModelGroupImpl mg = (XSModelGroupImpl)r;
      XSObjectList particles = mg.getParticles();
      for (int eleIdx = 0; eleIdx < particles.getLength(); eleIdx++) {
        p = (XSParticleDecl)particles.item(eleIdx);
        fillInElementDecls(p, hashtable, seenModels);
      }
      break;
      case XSConstants.PARTICLE: // particle
      // recurse through the term of the particle
      p = (XSParticleDecl)r;
      if (p.getTerm() != null) {
        fillInElementDecls(p.getTerm(), hashtable, seenModels);
      }
      break;
      default:
      break;
    }
  }
}
