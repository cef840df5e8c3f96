/*
 * Extends the Xerces SAX parser so that a document without a DTD can be parsed against a
 * configured fallback DTD, and so that a grammar requested with neither a public nor a system id
 * can be located by its namespace. Each substitution is recorded in resolvedFallbacks; the parser,
 * its configuration and the scanner all hold the same fallback tables. A stack of per-entity
 * version and encoding values backs the Locator2 handed to handlers, and start tags reach the
 * content handler with an Attributes2 view. DTD declarations are also passed to an optional
 * listener, loaded grammars can be read per namespace as ElementGrammar, and stop() makes the next
 * parser callback throw.
 */
package com.zalbenix.xml.xerces2;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

import com.zalbenix.xml.ElementGrammar;

import org.apache.xerces.impl.XMLDocumentFragmentScannerImpl;
import org.apache.xerces.impl.XMLNSDocumentScannerImpl;
import org.apache.xerces.impl.dtd.DTDGrammar;
import org.apache.xerces.impl.xs.SchemaGrammar;
import org.apache.xerces.impl.xs.SchemaLoaderAccess;
import org.apache.xerces.impl.xs.XMLSchemaValidator;
import org.apache.xerces.parsers.AbstractSAXParser;
import org.apache.xerces.parsers.IntegratedParserConfiguration;
import org.apache.xerces.util.EntityResolverWrapper;
import org.apache.xerces.util.SymbolTable;
import org.apache.xerces.xni.Augmentations;
import org.apache.xerces.xni.NamespaceContext;
import org.apache.xerces.xni.QName;
import org.apache.xerces.xni.XMLAttributes;
import org.apache.xerces.xni.XMLDocumentHandler;
import org.apache.xerces.xni.XMLLocator;
import org.apache.xerces.xni.XMLResourceIdentifier;
import org.apache.xerces.xni.XMLString;
import org.apache.xerces.xni.XNIException;
import org.apache.xerces.xni.grammars.Grammar;
import org.apache.xerces.xni.grammars.XMLGrammarPool;
import org.apache.xerces.xni.parser.XMLConfigurationException;
import org.apache.xerces.xni.parser.XMLDocumentScanner;
import org.apache.xerces.xni.parser.XMLDocumentSource;
import org.apache.xerces.xni.parser.XMLEntityResolver;
import org.apache.xerces.xni.parser.XMLErrorHandler;
import org.apache.xerces.xni.parser.XMLInputSource;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.ext.Attributes2;
import org.xml.sax.ext.Attributes2Impl;
import org.xml.sax.helpers.XMLFilterImpl;
import org.xml.sax.ext.Locator2;

public class FallbackSAXParser extends AbstractSAXParser {

  /**
   * Maps a namespace ("" for none) to a replacement system id, plus one special marker key whose
   * value names a fallback DTD. The entity resolver reads this field and the scanner reads the
   * configuration's copy of the reference.
   */
  private Hashtable fallbackResources = new Hashtable();
  /**
   * Filled during parsing with each namespace-to-system-id substitution, and with "" when the
   * fallback DTD is used; the configuration holds this same instance.
   */
  private Hashtable resolvedFallbacks = new Hashtable();
  DtdEventHandler dtdListener;

  /**
   * Returns the table itself, not a copy, so it keeps changing while a parse runs.
   */
  public Hashtable getResolvedFallbacks() {
    return resolvedFallbacks;
  }

  /**
   * A null argument clears the table the configuration already holds instead of replacing it. A
   * non-null table must also be handed to the configuration, because the scanner reads the
   * configuration's reference and the resolver reads this field.
   */
  public void setFallbackResources(Hashtable fallbackResources) {
    if (fallbackResources != null) {
      this.fallbackResources = fallbackResources;
    }
    else {
      this.fallbackResources.clear();
    }
    ((MyParserConfiguration) fConfiguration).setFallbackResources(this.fallbackResources);
  }

  public void setDtdListener(DtdEventHandler dtdListener) {
    this.dtdListener = dtdListener;
  }

  /**
   * Uses a new symbol table and the grammar pool that GrammarLoader returns for the flag.
   */
  public FallbackSAXParser(boolean schemaCheck) {
      this(new SymbolTable(), GrammarLoader.getGrammarPool(schemaCheck));
  }

  //
  // Constructors
  //

  /** Constructs a parser. */
  public FallbackSAXParser(SymbolTable symbolTable, XMLGrammarPool grammarPool) {

    // The configuration is built before anything else because the base constructor needs it. The
    // fallback tables are passed by reference, so entries added later are still visible to it.
    super(new MyParserConfiguration());

    // pass fallback hashes to configuration
    ((MyParserConfiguration) fConfiguration).setFallbackResources(fallbackResources);
    ((MyParserConfiguration) fConfiguration).setResolvedFallbacks(resolvedFallbacks);


    // add recognized features
    fConfiguration.addRecognizedFeatures(recognizedFeatures);

    // report references to built-in entities
    fConfiguration.setFeature("http://apache.org/xml/features/scanner/notify-builtin-refs", true);

    // add recognized properties
    fConfiguration.addRecognizedProperties(recognizedProperties);

    // if specified, set locally...
    if (symbolTable != null)
      fConfiguration.setProperty("http://apache.org/xml/properties/internal/symbol-table", symbolTable);
    // A null symbol table or pool leaves the configuration's own default in place.
    if (grammarPool != null)
      fConfiguration.setProperty("http://apache.org/xml/properties/internal/grammar-pool", grammarPool);
  }

  /**
   * Wraps the resolver so the namespace-based fallback mapping runs before the given resolver is
   * called. A configuration exception is swallowed, which leaves the previous resolver in place.
   */
  public void setEntityResolver(EntityResolver er) {
    if (er == null) throw new NullPointerException();
    try {
      fConfiguration.setProperty("http://apache.org/xml/properties/internal/entity-resolver", new MyEntityResolverWrapper(er));
    }
    catch (XMLConfigurationException ex) {}

  }

  /**
   * Version and encoding of one entity that is open during scanning.
   */
  private static class EntityInfo {
    public String encoding;
    public String version;
    public String name;
    public String toString() {
      return "EntityInfo " + name + " version=\"" + version + "\" encoding=\"" + encoding + "\"";
    }
  }

  /**
   * The bottom entry is pushed by startDocument. Each external general entity declared in the DTD
   * adds an entry while it is open, and the top entry is what the locator reports.
   */
  private Stack entityStack = new Stack();

  /**
   * Returns null before startDocument and after endDocument, when the stack is empty.
   */
  private String getCurrentEncoding() {
    if (entityStack.size() > 0) {
      return ((EntityInfo) entityStack.peek()).encoding;
    }
    else {
      return null;
    }
  }

  private String getCurrentVersion() {
    if (entityStack.size() > 0) {
      return ((EntityInfo) entityStack.peek()).version;
    }
    else {
      return null;
    }
  }

  /**
   * Names of external general entities from the DTD. Only these push stack entries, so built-in
   * references such as &amp;, which the scanner also reports, leave the stack unchanged.
   */
  Vector declaredEntities = new Vector();

  private boolean isDeclaredEntity(String name) {
    return declaredEntities.contains(name);
  }

  /**
   * The name is recorded before the base handler runs, so startGeneralEntity can later tell this
   * entity apart from other references.
   */
  public void externalEntityDecl(String name, XMLResourceIdentifier identifier, Augmentations augs)
      throws XNIException {
    checkNotStopped();
    declaredEntities.addElement(name);
    super.externalEntityDecl(name, identifier, augs);
  }

  /**
   * Version defaults to 1.0 until xmlDecl overrides it. The base startDocument is not called; the
   * namespace context is stored here, and each handler gets its own LocatorProxy2 so it can be
   * cast to Locator2. A SAXException from a handler is rethrown as XNIException.
   */
  public void startDocument(XMLLocator locator, String encoding, NamespaceContext namespaceContext, Augmentations augs)
      throws XNIException {
    checkNotStopped();
    EntityInfo ei = new EntityInfo();
    ei.version = "1.0";
    ei.encoding = encoding;
    ei.name = "[The Document]";
    entityStack.push(ei);
    fNamespaceContext = namespaceContext;
    try {
      if (fDocumentHandler != null) {
        if (locator != null) {
          fDocumentHandler.setDocumentLocator(new LocatorProxy2(locator));
        }
        fDocumentHandler.startDocument();
      }
      if (fContentHandler != null) {
        if (locator != null) {
          fContentHandler.setDocumentLocator(new LocatorProxy2(locator));
        }
        fContentHandler.startDocument();
      }
    }
    catch (SAXException e) {
      throw new XNIException(e);
    }
  }

  /**
   * Updates the document entry pushed by startDocument. A value the declaration omits (null) keeps
   * the current default.
   */
  public void xmlDecl(String version, String encoding, String standalone,
                      Augmentations augs) throws XNIException {
    checkNotStopped();
    EntityInfo ei = (EntityInfo) entityStack.peek();
    if (version != null) {
      ei.version = version;
    }
    if (encoding != null) {
      ei.encoding = encoding;
    }
    super.xmlDecl(version, encoding, standalone, augs);
  }

  /**
   * Pops the document entry, leaving the stack empty for the next parse.
   */
  public void endDocument(Augmentations augs)
      throws XNIException {
    checkNotStopped();
    entityStack.pop();
    super.endDocument(augs);
  }

  /**
   * The scanner's detected encoding is the starting value, and a text declaration inside the
   * entity can replace it.
   */
  public void startGeneralEntity(String name, XMLResourceIdentifier identifier,
                                 String encoding, Augmentations augs) throws XNIException {
    checkNotStopped();
    if (isDeclaredEntity(name)) {
      EntityInfo ei = new EntityInfo();
      ei.version = "1.0";
      ei.encoding = encoding;
      ei.name = name;
      entityStack.push(ei);
    }
    super.startGeneralEntity(name, identifier, encoding, augs);
  }

  /**
   * Applies to the entry just pushed by startGeneralEntity, which is the top of the stack.
   */
  public void textDecl(String version, String encoding,
                       Augmentations augs) throws XNIException {
    checkNotStopped();
    EntityInfo ei = (EntityInfo) entityStack.peek();
    if (version != null) {
      ei.version = version;
    }
    if (encoding != null) {
      ei.encoding = encoding;
    }
    super.textDecl(version, encoding, augs);
  }

  /**
   * The base handler runs before the pop, so during the handler's end-entity callback the locator
   * still reports the entity's own version and encoding.
   */
  public void endGeneralEntity(String name, Augmentations augs)
      throws XNIException {
    checkNotStopped();
    super.endGeneralEntity(name, augs);
    if (isDeclaredEntity(name)) {
      entityStack.pop();
    }
  }

  /**
   * After stop(), every callback that calls this throws, which aborts the scan from inside the
   * handler chain.
   */
  protected void checkNotStopped() throws XNIException {
    if (stopped) {
      throw new StopException();
    }
  }

  /**
   * A distinct subtype, so callers can tell a requested stop apart from a real parse error.
   */
  protected class StopException extends XNIException {
    public StopException() {
      super("stopped");
    }
  }

  //
  // Fields
  //
  private final AttributesProxy2 attributesProxy = new AttributesProxy2();

  /**
   * Turns on reporting of built-in entity references so that they reach startGeneralEntity.
   */
  private static final String[] recognizedFeatures = {
    "http://apache.org/xml/features/scanner/notify-builtin-refs",
  };

  private static final String[] recognizedProperties = {
    "http://apache.org/xml/properties/internal/symbol-table",
    "http://apache.org/xml/properties/internal/grammar-pool",
  };

  /**
   * Once set by stop(), this flag is not cleared anywhere in this class.
   */
  private boolean stopped = false;

  public void stop() { stopped = true; }

  /**
   * A null namespace is treated as "". For "", the first DTD grammar in the pool is tried first.
   * If there is none, the no-namespace case falls through to the schema search. The search matches
   * a schema grammar's target namespace (null counts as ""). For example, with no DTD in the pool
   * and a schema that has no targetNamespace, a request for null returns a SchemaValidatorAdapter
   * for that schema. A miss returns null and is not cached, so the lookup is retried on the next
   * call.
   */
  public ElementGrammar getGrammarView(String namespace) {

    if (namespace == null) {
      namespace = "";
    }
    if (grammarCache.containsKey(namespace)) {
      return (ElementGrammar) grammarCache.get(namespace);
    }
    else {
      try {
        XMLGrammarPool grammarPool = (XMLGrammarPool) getProperty("http://apache.org/xml/properties/internal/grammar-pool");
        if (namespace.length() == 0) {
          Grammar[] grammars = grammarPool.retrieveInitialGrammarSet("http://www.w3.org/TR/REC-xml");
          if (grammars != null && grammars.length > 0) {
            DtdGrammarAdapter dga = new DtdGrammarAdapter((DTDGrammar) grammars[0]);
            grammarCache.put(namespace, dga);
            return dga;
          }
        }
        // The schema validator hands the grammars it loads to the pool only at the end of the
        // document, so they are handed on here.
        XMLSchemaValidator validator = ((MyParserConfiguration) fConfiguration).getSchemaValidator();
        if (validator != null) {
          // Copies the grammars held by the validator into the pool before the pool is searched.
          grammarPool.cacheGrammars("http://www.w3.org/2001/XMLSchema", SchemaLoaderAccess.getGrammars(validator));
        }
        Grammar[] grammars = grammarPool.retrieveInitialGrammarSet("http://www.w3.org/2001/XMLSchema");
        if (grammars != null && grammars.length > 0) {
          for (int i = 0; i < grammars.length; i++) {
            SchemaGrammar sg = (SchemaGrammar) grammars[i];
            String ns = sg.getTargetNamespace();
            if (ns == null) {
              ns = "";
            }
            if (namespace.equals(ns)) {
              SchemaValidatorAdapter sva = new
                  SchemaValidatorAdapter(grammarPool, sg, (XMLEntityResolver) fConfiguration.getProperty("http://apache.org/xml/properties/internal/entity-resolver"), (SymbolTable) fConfiguration.getProperty("http://apache.org/xml/properties/internal/symbol-table"));
              grammarCache.put(namespace, sva);
              return sva;
            }
          }
        }
      }
      catch (SAXNotRecognizedException ex) {
        // A property lookup error is printed and the method returns null.
        ex.printStackTrace();
      }
      catch (SAXNotSupportedException ex) {
        ex.printStackTrace();
      }

    }
    return null;
  }

  /**
   * Namespace ("" for none) to ElementGrammar adapter. Entries stay for the life of the parser.
   */
  private Hashtable grammarCache = new Hashtable();

  /**
   * The listener is notified only after the base handler has processed the event.
   */
  public void startDTD(XMLLocator locator, Augmentations augs) throws XNIException {
    super.startDTD(locator, augs);
    if (dtdListener != null) {
      dtdListener.startDtd();
    }
  }

  /**
   * The listener's endDtd fires when the external subset starts, not when the DTD ends.
   * Declarations from the external subset are still forwarded afterwards.
   */
  public void startExternalSubset(XMLResourceIdentifier identifier, Augmentations augs) throws XNIException {
    super.startExternalSubset(identifier, augs);
    if (dtdListener != null) {
      dtdListener.endDtd();
    }
  }


  /**
   * Each element declaration reaches the listener's startEntity with the raw content model string.
   */
  public void elementDecl(String name, String contentModel, Augmentations augs) throws XNIException {
    checkNotStopped();
    super.elementDecl(name, contentModel, augs);
    if (dtdListener != null) {
      dtdListener.startEntity(name, contentModel, augs);
    }
  }

  public void attributeDecl(String elementName, String attributeName,
                            String type, String[] enumeration, String defaultType,
                            XMLString defaultValue, XMLString nonNormalizedDefaultValue, Augmentations augs)
      throws XNIException {
    checkNotStopped();
    super.attributeDecl(elementName, attributeName, type, enumeration, defaultType, defaultValue, nonNormalizedDefaultValue, augs);
    if (dtdListener != null) {
      dtdListener.attributeDecl(elementName, attributeName, type, enumeration, defaultType, defaultValue, nonNormalizedDefaultValue, augs);
    }
  }

  public void internalEntityDecl(String name, XMLString text,
                                 XMLString nonNormalizedText, Augmentations augs) throws XNIException {
    checkNotStopped();
    super.internalEntityDecl(name, text, nonNormalizedText, augs);
  }

  public void unparsedEntityDecl(String name, XMLResourceIdentifier identifier,
                                 String notation, Augmentations augs) throws XNIException {
    checkNotStopped();
    super.unparsedEntityDecl(name, identifier, notation, augs);
  }

  public void notationDecl(String name, XMLResourceIdentifier identifier,
                           Augmentations augs) throws XNIException {
    checkNotStopped();
    super.notationDecl(name, identifier, augs);
  }


  /**
   * For the length of the base call, the content handler is replaced by attributes2Filter. The
   * finally block puts the original back even if a handler throws. The raw XMLAttributes are kept
   * so the filter can build the Attributes2 view, which needs their isSpecified data. With no
   * handler, the filter is not installed.
   */
  public void startElement(QName element, XMLAttributes attributes,
                           Augmentations augs) throws XNIException {
    checkNotStopped();
    // the content handler is passed the attributes as Attributes2, through attributes2Filter
    ContentHandler handler = fContentHandler;
    elementAttributes = attributes;
    attributes2Filter.setContentHandler(handler);
    if (handler != null) {
      fContentHandler = attributes2Filter;
    }
    try {
      super.startElement(element, attributes, augs);
    }
    finally {
      fContentHandler = handler;
    }
  }

  private XMLAttributes elementAttributes;

  /**
   * Ignores the Attributes the base class built and passes the shared proxy instead. The proxy is
   * refilled for each start tag, so a handler must copy anything it needs to keep.
   */
  private final XMLFilterImpl attributes2Filter = new XMLFilterImpl() {
    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
      attributesProxy.setAttributes(elementAttributes);
      super.startElement(uri, localName, qName, attributesProxy);
    }
  };

  public void endElement(QName element, Augmentations augs) throws XNIException {
    checkNotStopped();

    super.endElement(element, augs);
  }

  public void startParameterEntity(String name, XMLResourceIdentifier identifier,
                                   String encoding, Augmentations augs) throws XNIException {
    checkNotStopped();
    super.startParameterEntity(name, identifier, encoding, augs);
  }

  public void endParameterEntity(String name, Augmentations augs)
      throws XNIException {
    checkNotStopped();
    super.endParameterEntity(name, augs);
  }

  public void startCDATA(Augmentations augs) throws XNIException {
    checkNotStopped();
    super.startCDATA(augs);
  }

  public void endCDATA(Augmentations augs) throws XNIException {
    checkNotStopped();
    super.endCDATA(augs);
  }

  public void processingInstruction(String target, XMLString data,
                                    Augmentations augs) throws XNIException {
    checkNotStopped();
    super.processingInstruction(target, data, augs);
  }

  public void comment(XMLString text, Augmentations augs) throws XNIException {
    checkNotStopped();
    super.comment(text, augs);
  }

  public void characters(XMLString text, Augmentations augs)
      throws XNIException {
    checkNotStopped();
    super.characters(text, augs);
  }

  public void ignorableWhitespace(XMLString text, Augmentations augs)
      throws XNIException {
    checkNotStopped();
    super.ignorableWhitespace(text, augs);
  }


  //
  // Classes
  //

  protected class LocatorProxy2 extends AbstractSAXParser.LocatorProxy implements Locator2 {
    /**
     * Version and encoding come from the top of the entity stack, so they follow the entity being
     * read rather than staying fixed for the document.
     */
    public LocatorProxy2(XMLLocator locator) {
      super(locator);
    }

    public String getXMLVersion() {
      return getCurrentVersion();
    }

    public String getEncoding() {
      return getCurrentEncoding();
    }

  }

  /**
   * Copies each attribute into the Attributes2Impl storage in index order, and keeps the
   * XMLAttributes so that isSpecified can use them.
   */
  protected class AttributesProxy2 extends Attributes2Impl implements
      Attributes2 {

    protected XMLAttributes fAttributes;

    public void setAttributes(XMLAttributes attributes) {
      fAttributes = attributes;
      // Needed because one proxy instance is reused for every element.
      clear();
      for (int i = 0; i < attributes.getLength(); i++) {
        String uri = attributes.getURI(i);
        // A null namespace URI becomes "", because SAX uses the empty string for no namespace.
        addAttribute(uri != null ? uri : "", attributes.getLocalName(i), attributes.getQName(i),
                     attributes.getType(i), attributes.getValue(i));
      }
    }

    //
    // Attributes2 methods
    //

    /**
     * Returns true if a type is known for the attribute.
     *
     * @param index The attribute index (zero-based).
     * @return true if the attribute has a type.
     */
    public boolean isDeclared(int index) {
      return getType(index) != null;
    }

    /**
     * Returns true if a type is known for the attribute.
     *
     * @param uri       The Namespace URI, or the empty string if
     *                  the name has no Namespace URI.
     * @param localName The local name of the attribute.
     * @return true if the attribute has a type.
     */
    public boolean isDeclared(String uri, String localName) {
      return getType(uri, localName) != null;
    }

    /**
     * Returns true if a type is known for the attribute.
     *
     * @param qName The XML 1.0 name of the attribute.
     * @return true if the attribute has a type.
     */
    public boolean isDeclared(String qName) {
      return getType(qName) != null;
    }

    /**
     * Returns true unless the attribute value was provided
     * by DTD defaulting.
     * Same as java.org.xml.sax.ext.Attributes2#isSpecified(int).
     *
     * @param index The attribute index (zero-based).
     * @return true if the value was found in the document instance,
     *         false if the value was provided by DTD defaulting.
     */
    public boolean isSpecified(int index) {
      // Indexes match the XMLAttributes because setAttributes copied the attributes in the same
      // order.
      return fAttributes.isSpecified(index);
    }

    /**
     * Returns true unless the attribute value was provided
     * by DTD defaulting.
     * Same as java.org.xml.sax.ext.Attributes2#isSpecified(java.lang.String, java.lang.String).
     *
     * @param uri       The Namespace URI, or the empty string if
     *                  the name has no Namespace URI.
     * @param localName The local name of the attribute.
     * @return true if the value was found in the document instance,
     *         false if the value was provided by DTD defaulting.
     * @throws IllegalArgumentException When the
     *                                  supplied values does not identify an attribute.
     */
    public boolean isSpecified(String uri, String localName) {
      int index = getIndex(uri, localName);
      if (index != -1) {
        return isSpecified(index);
      }
      throw new IllegalArgumentException("This attribute {" + uri + ":" +
                                         localName + "} does not exist.");
    }

    /**
     * Returns true unless the attribute value was provided
     * by DTD defaulting.
     * Same as java.org.xml.sax.ext.Attributes2#isSpecified(java.lang.String).
     *
     * @param qName The XML 1.0 name of the attribute.
     * @return true if the value was found in the document instance,
     *         false if the value was provided by DTD defaulting.
     * @throws IllegalArgumentException When the
     *                                  supplied values does not identify an attribute.
     */
    public boolean isSpecified(String qName) {
      int index = getIndex(qName);
      if (index != -1) {
        return isSpecified(index);
      }
      throw new IllegalArgumentException("This attribute {" + qName +
                                         "} does not exist.");
    }
  }

  /**
   * ParserConfiguration.
   *
   */
  private static class MyParserConfiguration
      extends IntegratedParserConfiguration {

    private MyParserConfiguration() {
    }

    /**
     * Gives the outer parser access to the configuration's protected schema validator, for
     * getGrammarView.
     */
    private XMLSchemaValidator getSchemaValidator() {
      return fSchemaValidator;
    }

    protected XMLDocumentScanner createDocumentScanner() {

      // Stored in fNamespaceScanner so the rest of the configuration wires up this subclass
      // instead of the stock scanner.
      fNamespaceScanner = new MyXMLNSDocumentScannerImpl();
      return fNamespaceScanner;
    }

    private Hashtable fallbackResources;
    /**
     * This default is replaced by the parser's table in the parser constructor.
     */
    private Hashtable resolvedFallbacks = new Hashtable();

    private void setFallbackResources(Hashtable fallbackResources) {
      this.fallbackResources = fallbackResources;
    }

    private void setResolvedFallbacks(Hashtable resolvedFallbacks) {
      this.resolvedFallbacks = resolvedFallbacks;
    }

    private class MyXMLNSDocumentScannerImpl
        extends XMLNSDocumentScannerImpl {

      // set once the root element has been scanned with a fallback DTD in place
      boolean rootChecked;

      protected XMLDocumentFragmentScannerImpl.Dispatcher createContentDispatcher() {

        // Installs the dispatcher whose root-element hook adds the fallback DTD handling.
        return new NSContentDispatcher();
      }

      // with a fallback DTD the root element name cannot match the doctype name,
      // so that error is filtered out and the doctype name is taken from the root
      protected boolean scanStartElement() throws IOException, XNIException {
        // Any "" entry in resolvedFallbacks arms this, whether it came from the fallback DTD or
        // from the resolver's no-namespace mapping. For the first start tag only, errors with that
        // key are dropped. Afterwards the doctype name is set to the root element's name, the
        // original handler is restored and rootChecked is set.
        XMLErrorHandler errorHandler = fErrorReporter.getErrorHandler();
        if (resolvedFallbacks.get("") != null && !rootChecked) {
          FilteringErrorHandler filteringHandler = new FilteringErrorHandler(errorHandler, "RootElementTypeMustMatchDoctypedecl");
          fErrorReporter.setProperty("http://apache.org/xml/properties/internal/error-handler", filteringHandler);
        }
        boolean scanStartElement = super.scanStartElement();
        if (resolvedFallbacks.get("") != null && !rootChecked) {
          fDoctypeName = fCurrentElement.rawname;
          fErrorReporter.setProperty("http://apache.org/xml/properties/internal/error-handler", errorHandler);
          rootChecked = true;
        }
        return scanStartElement;
      }

      protected final class NSContentDispatcher
          extends ContentDispatcher {

        /**
         * Runs when the scanner reaches the root element. With no DTD validator, the scanner binds
         * namespaces itself. If the validator has no grammar and a fallback DTD is configured, a
         * doctype declaration is simulated and the DTD is scanned in place. If none is configured,
         * the validator is removed from the pipeline. In every case the root element is then
         * scanned.
         */
        protected boolean scanRootElementHook()
            throws IOException, XNIException {
          if (MyParserConfiguration.this.fDTDValidator == null) {
            fBindNamespaces = true;
          }
          else if (!MyParserConfiguration.this.fDTDValidator.hasGrammar()) {
            // fallback to DTD
            String fallbackDTDName = (String) fallbackResources.get("!*$FALLBACK_DTD$*!");
            // This message is printed before the null check, so it also appears, showing null,
            // when no fallback DTD is configured.
            System.err.println("falling back dtd to " + fallbackDTDName);
            if (fallbackDTDName != null) {
              fSeenDoctypeDecl = true;
              // A placeholder name; scanStartElement replaces it with the root element's name
              // because rootChecked is cleared below.
              fDoctypeName = "fallback-dtd";
              fDoctypePublicId = null;
              fDoctypeSystemId = fallbackDTDName;
              fHasExternalDTD = true;
              // Recording the fallback under "" is also what arms the error filtering in
              // scanStartElement.
              resolvedFallbacks.put("", fallbackDTDName);
              rootChecked = false;
              if (fDocumentHandler != null) {
                fDocumentHandler.doctypeDecl(fDoctypeName, fDoctypePublicId, fDoctypeSystemId, null);
              }
              setScannerState(SCANNER_STATE_DTD_EXTERNAL);
              setDispatcher(fDTDDispatcher);
              // scan the fallback DTD until the prolog is reached again
              while (true) {
                // When the external DTD is finished, the DTD dispatcher hands control to the
                // prolog dispatcher. That hand-off is caught here and the scanner jumps straight
                // to the root element, because the prolog has already been scanned. If dispatch
                // returns false, input has ended and the hook reports failure.
                if (fDispatcher == fPrologDispatcher) {
                  setScannerState(SCANNER_STATE_ROOT_ELEMENT);
                  setDispatcher(fContentDispatcher);
                  break;
                }
                if (!fDispatcher.dispatch(true)) {
                  return false;
                }
              }
            }
            else {
              // no fallback DTD: take the DTD validator out of the pipeline
              fBindNamespaces = true;
              // The validator's source is linked directly to its downstream handler, and the
              // validator's own links are cleared, so document events bypass it. The validation
              // flag keeps the value the validator reports.
              fPerformValidation = MyParserConfiguration.this.fDTDValidator.validate();
              XMLDocumentSource source = MyParserConfiguration.this.fDTDValidator.getDocumentSource();
              XMLDocumentHandler dtdValidatorDocumentHandler = MyParserConfiguration.this.fDTDValidator.getDocumentHandler();
              source.setDocumentHandler(dtdValidatorDocumentHandler);
              if (dtdValidatorDocumentHandler != null) {
                dtdValidatorDocumentHandler.setDocumentSource(source);
              }
              MyParserConfiguration.this.fDTDValidator.setDocumentSource(null);
              MyParserConfiguration.this.fDTDValidator.setDocumentHandler(null);
            }
          }
          // After the root element, control moves to the state that handles trailing misc content.
          if (scanStartElement()) {
            setScannerState(SCANNER_STATE_TRAILING_MISC);
            setDispatcher(fTrailingMiscDispatcher);
            return true;
          }
          return false;
        }

      }

    }

  }

  /**
   * Runs before the wrapped resolver. It applies only if the fallback table is non-empty, the
   * request has neither a public id nor an expanded system id, and no fallback DTD is configured.
   * It then looks up the request's namespace ("" for none) and substitutes the mapped system id.
   * For example, an import of "urn:x" without a location, with "urn:x" mapped to "x.xsd", gets
   * "x.xsd" as its expanded system id, and that pair is recorded in resolvedFallbacks.
   */
  private class MyEntityResolverWrapper extends EntityResolverWrapper {
    private MyEntityResolverWrapper(EntityResolver re) {
      super(re);
    }

    public XMLInputSource resolveEntity(XMLResourceIdentifier resourceIdentifier)
        throws XNIException, IOException {
      String publicId = resourceIdentifier.getPublicId();
      String systemId = resourceIdentifier.getExpandedSystemId();
      if (fallbackResources.size() > 0) {
        if ((publicId == null) && (systemId == null)) {
          // no identifiers given and no fallback DTD configured: map by namespace
          if (!fallbackResources.containsKey("!*$FALLBACK_DTD$*!")) {
            String key = resourceIdentifier.getNamespace();
            if (key == null) {
              key = "";
            }
            String replacementSystemId = (String) fallbackResources.get(key);
            if (replacementSystemId != null) {
              System.err.println("fallback to " + replacementSystemId + " for " + key);
              resolvedFallbacks.put(key, replacementSystemId);
              resourceIdentifier.setExpandedSystemId(replacementSystemId);
            }
          }
        }
      }
      // The wrapped resolver sees the substituted system id, if one was set above.
      return super.resolveEntity(resourceIdentifier);
    }
  }

}
