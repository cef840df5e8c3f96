/*
 * Builds and edits the model of an XML document for an editor: elements, text sections, comments,
 * processing instructions and entity references form a tree of element objects over one shared
 * character content. The three public constructors fill that tree from a DOM element (through
 * DOMHandler), from a SAX parse (through AbstractXercesHandler and Xerces2Handler), or from a
 * grammar's mandatory children. Each of them runs between startFeeding and stopFeeding, with the
 * stack undoStack2 holding the container that receives each new node. Editing methods take the
 * write lock, open an UltimateDocumentEvent with resetDocumentEvent, collect low-level edits
 * through pushUndoableEdit, then call endCompoundEdit, fireXtendedEvent and addUndoableEdit.
 * Public text and attribute edits pass through an optional FilterBypassDispatcher, which calls
 * back through DefaultXMLFilterBypass. Grammar checks before an insertion or removal apply only
 * while isKeepValid is true.
 */
package com.zalbenix.text;

import com.zalbenix.chooser.HistoryInfo;
import com.zalbenix.css.CSSParseException;
import com.zalbenix.share.css.CSSColor;
import com.zalbenix.share.css.Value;
import com.zalbenix.share.event.CancelException;
import com.zalbenix.share.event.XtendedMultipleEvent;
import com.zalbenix.share.utils.PropertiesSource;
import com.zalbenix.share.utils.ResourcesSource;
import com.zalbenix.text.css.StyleResolver;
import com.zalbenix.text.dom.AttributeMap;
import com.zalbenix.text.dom.ChildNode;
import com.zalbenix.text.spellingchecker.ConfiguredSpellingSession;
import com.zalbenix.text.spellingchecker.SpellChecker;
import com.zalbenix.ui.NamedCounter;
import com.zalbenix.ui.TaskMonitor;
import com.zalbenix.utils.CharArraySegment;
import com.zalbenix.utils.Encodings2;
import com.zalbenix.utils.JdkVersion;
import com.zalbenix.utils.Lifecycle;
import com.zalbenix.utils.UniqueId;
import com.zalbenix.xml.Attribute;
import com.zalbenix.xml.AttributeDecl;
import com.zalbenix.xml.AttributeSet2;
import com.zalbenix.xml.AttributeWrapper;
import com.zalbenix.xml.ElementGrammar;
import com.zalbenix.xml.ElementInfo;
import com.zalbenix.xml.EntityNameListener;
import com.zalbenix.xml.EntityStore;
import com.zalbenix.xml.NamespaceBindings;
import com.zalbenix.xml.NotationDecl;
import com.zalbenix.xml.NotationTable;
import com.zalbenix.xml.ParseErrorCollector;
import com.zalbenix.xml.SourceLocation;
import com.zalbenix.xml.StreamableEntityDecl;
import com.zalbenix.xml.XMLLibraryFactory;
import com.zalbenix.xml.XMLUtils;
import com.zalbenix.xml.entityresolvers.DelegatingInputSource;
import com.zalbenix.xml.entityresolvers.EntityBroker;
import com.zalbenix.xml.entityresolvers.EntityDefInfo;
import com.zalbenix.xml.validators.attributes.AttributeValidator;
import com.zalbenix.xml.validators.attributes.AttributeValidatorFactory;
import com.zalbenix.xml.xerces2.DtdDomHandler;
import com.zalbenix.xml.xerces2.FallbackSAXParser;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.StringBufferInputStream;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;
import javax.swing.event.UndoableEditEvent;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoableEdit;
import org.apache.xerces.impl.xs.SchemaSymbols;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.DTDHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.ext.Locator2;

/**
 * Document model for the XML editor; as an EntityNameListener it forwards entity names to the
 * entity broker through onEntityName.
 */
public class XmlDocument extends XMLAbstractDocument
    implements com.zalbenix.xml.EntityNameListener
{


    /**
     * Static switch for diagnostic printing across all instances; isDebug exposes it to the
     * package.
     */
    private static boolean debug = false;
   
    /**
     * Connects the SAX handler to a FallbackSAXParser. loadFromResolver sets the parser field
     * before parsing and clears it in its finally block, so both lookups below work only while a
     * load is in progress.
     */
    class Xerces2Handler extends AbstractXercesHandler
    {
        protected com.zalbenix.xml.xerces2.FallbackSAXParser parser;

        /**
         * Hands back the parser's error handler; startPrefixMapping reports old schema namespace
         * URIs through it.
         */
        protected ErrorHandler getErrorHandler()
        {
            return parser.getErrorHandler();
        }

        /**
         * Asks the parser for its grammar view of a namespace; handlePreRootElement calls this
         * first with the root's namespace and then with "" as the default.
         */
        protected com.zalbenix.xml.ElementGrammar findGrammar(String publicId)
        {
            return parser.getGrammarView(publicId);
        }
    }

    /**
     * Receives the callbacks of DOMTreeParser in the DOM-loading constructor and maps each one
     * onto a feeding method: notifyElement inserts text, notifyAttlist inserts CDATA,
     * notifyNotation inserts a comment, addChildNode opens an element, removeChildNode closes it,
     * notifyEntity and notifyComment open and close an entity reference, and
     * notifyProcessingInstruction adds a PI.
     */
    class DOMHandler implements com.zalbenix.xml.DtdEventSink

    {
        /**
         * A null value is turned into an empty string so that insertText always gets a string;
         * index -1 is turned into "append" by normalizeIndex.
         */
        public void notifyElement(String value)
        {
            if (value == null)
                value = "";
            
            // Goes through insertTextNode with preserveCDATA false, so whitespace may be
            // normalized and the grammar may reject the text.
            XmlDocument.this.insertText(value, -1);
        }

        /**
         * Inserted as CDATA: appendCharacters passes preserveCDATA true, which skips whitespace
         * normalization.
         */
        public void notifyAttlist(String value)
        {
            if (value == null)
                value = "";
            
            XmlDocument.this.appendCharacters(value, -1);

        }
        
        /**
         * The value becomes the body of a new comment in the current feeding container.
         */
        public void notifyNotation(String value)
        {
            if (value == null)
                value = "";
            
            XmlDocument.this.insertComment(value, -1);

        }
        
        /**
         * Opens an element with its DOM attributes copied and pushes it on the feeding stack;
         * every call must be matched by removeChildNode, which pops it.
         */
        public void addChildNode(Element e)
        {
            XmlDocument.this.createCommentElement(e, -1);
        }

        /**
         * closeElement works on the top of the feeding stack, so the element argument is not
         * consulted; calls must stay balanced with addChildNode.
         */
        public void removeChildNode(Element e)
        {
            closeElement();
        }

        /**
         * A predefined entity name inserts its character as text; any other name inserts an entity
         * element and pushes it so that the expansion lands inside it.
         */
        public void notifyEntity(String n)
        {
            XmlDocument.this.handleStartReference(n, -1);
        }
        /**
         * Ends the reference opened by notifyEntity, popping the entity element unless the name is
         * one of the five predefined entities.
         */
        public void notifyComment(String n)
        {
            XmlDocument.this.handleEndReference(n);
        }
        
        /**
         * With an empty feeding stack the PI is kept in the prolog list instead of the tree; see
         * createProcessingInstruction.
         */
        public void notifyProcessingInstruction(String target, String data)
        {
            createProcessingInstruction(target, data, -1);
        }
    }

    
    /**
     * Raised by applyGrammarAndStylesheet when no valid sheet was supplied, and cleared by
     * handleStyleSheetPi once a stylesheet PI yields a valid sheet; finishPreRoot reads it to
     * decide whether to load or generate a default sheet.
     */
    protected boolean defaultCssPending = false;

    /**
     * Shared by all public constructors. createSupport is an overridable call made from the
     * constructor, so a subclass override runs before that subclass's own field initializers.
     */
    protected XmlDocument(PropertiesSource pSource, ResourcesSource resources)
    {
        super(pSource, resources);
        elementLookup = new DocumentSettings(pSource);
        documentFilter = createSupport();
    }

    /**
     * The sheet used for rendering; it comes from the constructor argument, from a stylesheet PI,
     * from the configured default CSS, or from createDefaultStyleSheet.
     */
    protected StyleResolver styleSheet;
    /**
     * The DocumentInfo for this document: entity resolver, history entry, catalog id and title.
     * getViewState returns it, and commitChanges sets it to null.
     */
    protected EditorSettings currentNode = null;

    /**
     * Defaults to "1.0" and is replaced by the version the SAX locator reports before the root
     * element.
     */
    private String xmlVersion = "1.0";
    /**
     * Maps ID attribute values to elements; getDomMapper returns it, and the insert and remove
     * executers keep it in step with the tree.
     */
    private ElementIdRegistry editHelper = new ElementIdRegistry();
    /**
     * The entity declarations of the document, filled by applyDocumentType and closed at the end
     * of finishParsing.
     */
    private EntityStore entityResolver = com.zalbenix.xml.XMLLibraryFactory.createReader();
    /**
     * The notation table returned by getValidator; clearParseState and finishParsing fill it.
     */
    private NotationTable documentFactory = com.zalbenix.xml.XMLLibraryFactory.createTreeBuilder();
    /**
     * The grammar returned by getXmlParser; setDtd replaces it only while feeding is enabled.
     */
    protected com.zalbenix.xml.ElementGrammar currentGrammar = com.zalbenix.xml.XMLLibraryFactory.createDocumentBuilder();
    private Vector pendingEvents = new Vector();
    /**
     * Stack of open NamedDocumentEvents from beginCompoundEdit; while it is non-empty,
     * addUndoableEdit adds edits to the top entry instead of firing them. It is created on first
     * use.
     */
    private Stack compoundEdits = null;
    /**
     * Lifecycle of the loading task or of the owner; isDirty reports its isDying state, and the
     * die listener uses it to unregister itself.
     */
    protected com.zalbenix.utils.Lifecycle utilities;
    /**
     * Keep-valid override read by isKeepValid: 0 uses the stored preference, 1 forces validation
     * and 2 turns it off.
     */
    private int editDepth;
    /**
     * Collects parse errors. loadFromResolver treats a column number above zero on it after the
     * parse as "errors found" and throws.
     */
    protected com.zalbenix.xml.SourceLocation currentElement = null;
    /**
     * Low-level edits of the current operation. It is created by clearUndoStack, and while it is
     * still null pushUndoableEdit drops edits, so nothing pushed before the first
     * resetDocumentEvent is recorded.
     */
    protected Stack undoStack;
    /**
     * The event collecting the current operation; null between operations, which makes
     * addRootElement a no-op then.
     */
    protected XMLAbstractDocument.UltimateDocumentEvent documentEvent;
    /**
     * Settings loaded from a "morphon-document-settings" PI in the prolog; getLayoutEngine returns
     * them.
     */
    private DocumentSettings elementLookup;

    /**
     * Created on first use by getSpellingChecker from the document properties.
     */
    protected com.zalbenix.text.spellingchecker.ConfiguredSpellingSession spellChecker;

    /**
     * The feeding stack: its top is the container into which parsed or traversed nodes go.
     * startFeeding and stopFeeding empty it, and commitChanges sets it to null.
     */
    protected Stack undoStack2 = new Stack();
    /**
     * True from the start to the end of a predefined entity reference. characters() returns early
     * while it is set, so the parser's expansion of the entity is not inserted a second time next
     * to the value handleStartReference already inserted.
     */
    private boolean busy = false;
    /**
     * True between startFeeding and stopFeeding. checkParsing throws EditorError when it is false,
     * and insertElements uses it to choose BranchElement.replaceChildren over replaceElements.
     */
    private boolean branchInsertMode = false;
    /**
     * One-slot array reused by insertElement. insertElements clones the array before storing it in
     * an undo edit, so the next call can overwrite the slot.
     */
    private XmlElement[] buffer = new XmlElement[1];
    /**
     * One-slot array reused by insertTypedSectionAt for the same purpose; the section is read back
     * from it before the next call.
     */
    private EditableElement[] singleSectionBuffer = new EditableElement[1];
    /**
     * Processing instructions outside the root element, in document order. setMetadata replaces
     * the first xml-stylesheet entry, getErrors returns the vector itself, and normalize empties
     * it.
     */
    private Vector processingInstructions = new Vector();
    /**
     * Selection and recursion support; fillMandatoryChildren uses it to guard recursion, and
     * insertTextNode uses it to ask what to do with text the grammar does not allow.
     * releaseSupport clears it.
     */
    private RecursiveBuilder documentFilter;

    /**
     * Cleanup callbacks registered during loading; commitChanges runs each one once and then drops
     * the list.
     */
    private Vector cachedNodes;

    /**
     * Optional filter installed by setFilterBypass; when it is set, text, attribute and
     * default-attribute changes are offered to it instead of being applied directly.
     */
    private FilterBypassDispatcher documentContext;
    /**
     * Created on first use by getFilterBypass and reused for every filtered call.
     */
    private FilterBypassDispatcher.XMLFilterBypass bypassFilter;
    /**
     * Scratch set reused by initValidAttributes; it is cleared at the start of each call, so its
     * contents are valid only until the next call.
     */
    private AttributeSet2 attributeSet = new AttributeSet2();
    /**
     * Last insert edit of the current typing run; internalInsertString grows it while new text
     * continues exactly where it ends, and refresh clears it.
     */
    GapContent.ExtendableTextUndoableEdit currentEdit;
    GapContent.ExtendableTextUndoableEdit[] editBuffer;
    XMLAbstractDocument.UltimateDocumentEvent lastEvent;
    /**
     * Monitor held on pre-1.2 runtimes while fillMandatoryChildren swaps its write lock for a read
     * lock.
     */
    private final Object lock = new Object();
    /**
     * Applied by fireElementRemoved to each node reached from a removed element: it drops ID
     * registrations, passes entity elements to the entity store through appendParameterNode,
     * resets the counter and unlinks the DOM node.
     */
    private NodeUtils.Executer removeExecuter = new NodeUtils.Executer()
    {
        public void execute(XmlElement next)
        {
            if (next instanceof XmlEditorModel)
                unregisterIdAttribute((XmlEditorModel) next);
            
            if (next instanceof XmlDocumentSource)
                getEntityStore().appendParameterNode(((XmlDocumentSource) next).getEntityDecl(), next);
            
            next.resetCounter();
            next.setDomNode((Node) null);
        }
    };
    /**
     * Applied by fireElementInserted: it registers IDs, passes entity elements to the store
     * through appendGeneralNode and commits the node's pending changes.
     */
    private NodeUtils.Executer insertExecuter = new NodeUtils.Executer()
    {
        public void execute(XmlElement next)
        {
            if (next instanceof XmlEditorModel)
                registerIdAttribute((XmlEditorModel) next);
            
            if (next instanceof XmlDocumentSource)
                getEntityStore().appendGeneralNode(((XmlDocumentSource) next).getEntityDecl(), next);
            
            next.commitChanges();
        }
    };
    static boolean sharedFlag = false;
    com.zalbenix.xml.ElementGrammar cachedGrammar = null;
       
    /**
       Load from a parsed XML tree.
    **/

    public XmlDocument(Element element, com.zalbenix.xml.ElementGrammar dtd,
                       StyleResolver stylesheet, 
                       com.zalbenix.xml.SourceLocation pErrorHandler, EntityBroker helper,
                       PropertiesSource config, ResourcesSource resources)
    {
        // Builds the document from a DOM tree that is already parsed; the error collector and the
        // DocumentInfo with the broker are set before any node is fed.
        this(config, resources); 
        currentElement = pErrorHandler;
        currentNode = new DocumentInfo();
        currentNode.setEntityResolver(helper);
        
        // The write lock is held from here through the tree walk and released before notifyLoaded,
        // so the grammar's documentLoaded callback runs without it.
        writeLock();
        try
            {
                // Feeding must be enabled first, because setDtd inside applyGrammarAndStylesheet
                // calls checkParsing and would throw otherwise.
                startFeeding();
                applyGrammarAndStylesheet(dtd, stylesheet);
                // Runs before the tree walk so that the stylesheet, entities and notations exist
                // before any element is created.
                finishPreRoot();
        		// The feeding stack is still empty, so the first element the walk reports becomes
        		// the default root instead of a child (see createElement).
        		new com.zalbenix.xml.DOMTreeParser(element, false).parse(new DOMHandler());
                stopFeeding();
                writeUnlock();
                notifyLoaded(dtd);
            }
        catch (XmlEditException ex)
            {
                // A load failure already wrapped as XmlEditException passes through unchanged;
                // anything else is printed and wrapped, except OutOfMemoryError, which is rethrown
                // as it is.
                throw ex;
            }
        catch ( Throwable ge)
            {
                ge.printStackTrace();
                if (ge instanceof OutOfMemoryError)
                    throw (OutOfMemoryError)ge;
                throw new XmlEditException("Loading interrupted with message: " + ge.getMessage());
            }
       
    }


    /**
       Load from resolver.
    **/

    public XmlDocument(EntityResolver resolver, com.zalbenix.chooser.HistoryInfo historyInfo,
                       StyleResolver stylesheet, TaskMonitor monitor,
                       com.zalbenix.utils.Lifecycle life, PropertiesSource config, ResourcesSource resources)
    {
        // The switch has only a default branch, so every library version is loaded through
        // loadFromResolver.
        this(config, resources);
        switch (com.zalbenix.xml.XMLLibraryFactory.getVersion())
        {
        default:
            loadFromResolver(resolver, historyInfo, stylesheet, monitor, life, config, resources);
        }
    }
    
    /**
     * Parses the source named by historyInfo (or whatever the resolver returns for null ids) with
     * a validating SAX parser whose handler feeds this document. Cancellation through the
     * Lifecycle, progress through the monitor, and cleanup of the parser are handled here.
     */
    private void loadFromResolver( EntityResolver resolver, com.zalbenix.chooser.HistoryInfo historyInfo,
                                   StyleResolver stylesheet, TaskMonitor monitor,
                                   com.zalbenix.utils.Lifecycle life, PropertiesSource config, ResourcesSource resources)
    {
        if (debug)
            System.err.println("DefaultDocument " + resolver);
        // Created before the try block so that the finally block can reach the parser it will
        // hold.
        Xerces2Handler saxHandler = new Xerces2Handler();
        com.zalbenix.utils.Lifecycle.PleaseDieListener listener = null;
        // Stored first so that the die listener can unregister itself through the field.
        this.utilities = life;
        
        try
            {
                NamedCounter counter = null;
                if (monitor != null)
                    {
                        // The counter has six steps; each finishTask below advances it, and every
                        // call is guarded because the monitor is optional.
                        monitor.addTask((counter = new NamedCounter("Loading XML document ", 6)));
                    }
                // A fresh DocumentInfo holds the resolver and history entry; handleStyleSheetPi
                // and resolveEntityFragment read it later.
                currentNode =  new DocumentInfo();
                currentNode.setEntityResolver(resolver);
                currentNode.setChooser(historyInfo);
                if (debug)
                    System.err.println("DefaultDocument: contructor Docinfo is " + historyInfo);
                
                if (monitor != null)
                    monitor.finishTask(counter);
                
                currentElement = new com.zalbenix.xml.ParseErrorCollector()
                    {
                        // getXmlParser is read when the error arrives, so the grammar checked is
                        // the one set during the parse, not the one present at construction.
                        public void error(SAXParseException exception)
                            throws org.xml.sax.SAXException
                        {
                            // a missing declaration for the root element is ignored for grammar type 0
                            if (exception.getMessage().startsWith("cvc-elt.1:")
                                && XmlDocument.this.getXmlParser().getGrammarType() == 0)
                                {
                                    if (XmlDocument.debug)
                                        System.err.println("IGNORING NO_DECL_FOR_ROOT ERROR");
                                }
                            else
                                super.error(exception);
                        }
                    };
                 
                // Grammar caching is off unless the property is set.
                boolean mfgCaching = config.getPropertyAsBoolean("morphon.xml.grammar.caching",false);
                // Stored in the handler so that findGrammar and getErrorHandler can reach the
                // parser, and kept in a final local for the die listener.
                final com.zalbenix.xml.xerces2.FallbackSAXParser parser = saxHandler.parser = new com.zalbenix.xml.xerces2.FallbackSAXParser(mfgCaching);
                // A resolver that also implements DTDHandler receives notation and unparsed-entity
                // declarations.
                if (resolver instanceof org.xml.sax.DTDHandler)
                    parser.setDTDHandler((DTDHandler) resolver);
                
                // Validation errors go to the collector, which is inspected after the parse.
                parser.setErrorHandler((ErrorHandler) currentElement);
            
                // Records the DTD as a DOM document; it is handed to a DtdGrammarAdapter grammar
                // after the parse.
                DtdDomHandler dtdHandler = new DtdDomHandler();
                parser.setDtdListener(dtdHandler);
                
                if (life != null)
                    {
                        // A load that is already cancelled stops here, before any parsing starts.
                        if (life.isDying())
                            throw new com.zalbenix.share.event.CancelException("user pressed cancel");
                        // On a die request the parser is stopped mid-parse and the listener
                        // removes itself.
                        listener = new com.zalbenix.utils.Lifecycle.PleaseDieListener()
                            {
                                public void onPleaseDie()
                                {
                                    parser.stop();
                                    utilities.removeDieListener(this);
                                }
                            };
                        life.addDieListener(listener);
                    }
                if (monitor != null)
                    monitor.finishTask(counter);
                // The handler serves both as content handler and as lexical handler, so comments,
                // CDATA bounds, entity bounds and DTD bounds reach it.
                parser.setContentHandler(saxHandler);
                parser.setEntityResolver(resolver);
                parser.setProperty("http://xml.org/sax/properties/lexical-handler",
                                   saxHandler);
                if (monitor != null)
                    monitor.finishTask(counter);
                // Overridable; see setParserFeatures.
                setParserFeatures(parser);
		    
                if (monitor != null)
                    monitor.finishTask(counter);
		    
                // The write lock covers the whole parse, since every SAX callback changes the
                // tree.
                writeLock();

                startFeeding();
                // No grammar is passed: handlePreRootElement chooses one when the first element
                // arrives.
                applyGrammarAndStylesheet(null, stylesheet);

                InputSource src;
                // With a broker and a history entry the broker resolves the input, and the
                // source's tracker becomes the catalog id; that source must be a
                // DelegatingInputSource for the cast to succeed.
                if ((getEditorHelper() != null) && (historyInfo != null))
                    {
                        src = getEditorHelper().resolveInput(historyInfo);

                        currentNode.setCatalog(((DelegatingInputSource)src).getTracker());
                    }
                else if (historyInfo != null)
                    src = getResolver().resolveEntity(historyInfo.getPublicID(), historyInfo.getSystemID());
                else
                    src = resolver.resolveEntity(null, null);
                // Drives the callbacks of AbstractXercesHandler, which build the whole tree.
                parser.parse(src);
            
                stopFeeding();
                writeUnlock();
                // Errors the collector recorded make the load fail even though the parse finished.
                if (currentElement.getColumnNumber() > 0 )
                    throw new XmlEditException(getResources().getResourceAsString("xmleditor.parserlog.errors.detected"), currentElement);
                if (monitor != null)
                    monitor.finishTask(counter);

                // Only a DTD-backed grammar receives the DOM of the DTD that was recorded.
                if (getXmlParser() instanceof com.zalbenix.xml.xerces2.DtdGrammarAdapter)
                ((com.zalbenix.xml.xerces2.DtdGrammarAdapter) getXmlParser()).setGrammarDocument(dtdHandler.getDocument());
                notifyLoaded(getXmlParser());
            
                // Namespaces the parser resolved by fallback are handed to the grammar.
                getXmlParser().setFellbackNamespaces(parser.getResolvedFallbacks());

                if (monitor != null)
                    monitor.finishTask(counter);
                // The broker's context is set back to this document's catalog once loading is
                // over.
                if (getEditorHelper() != null && currentNode.getCatalog() != null)
                    getEditorHelper().setContextIgnoringHierarchy(currentNode.getCatalog());
            }

        catch (com.zalbenix.share.event.CancelException ex)
            {
                throw ex;
            }
        catch (SAXParseException sex )
            {
                // Parse exceptions are reported through the collector, which holds the details,
                // instead of through the exception's message.
                throw new XmlEditException(getResources().getResourceAsString("xmleditor.parserlog.errors.detected"), currentElement);
            }
        catch (SAXException e)
            {
                // A cancellation wrapped in a SAXException is unwrapped so that callers see
                // CancelException.
                if (e.getException() != null && e.getException() instanceof com.zalbenix.share.event.CancelException)
                    throw (com.zalbenix.share.event.CancelException)e.getException();
                com.zalbenix.utils.debug.DebugLog.logException(e.getException());
                e.printStackTrace();
                throw new XmlEditException("Loading interrupted with message:" + e.getException());
            }
        catch (XmlEditException ex)
            {
                com.zalbenix.utils.debug.DebugLog.logException(ex);
                throw ex;
            }
        catch ( Throwable ge)
            {
                com.zalbenix.utils.debug.DebugLog.logException(ge);
                ge.printStackTrace();
                // The partly built document releases its resources before the failure is wrapped.
                commitChanges();
                if (ge instanceof OutOfMemoryError)
                    throw (OutOfMemoryError)ge;
                throw new XmlEditException("Loading interrupted with message: " + ge.getMessage());
            }
        finally
            {
                // Hook for subclasses; it does nothing here.
                onReset();
                // the parser is reset later, when the document is cleaned up
                if (saxHandler.parser != null)
                    {
                        // The parser is reset by a registered cleanup instead of now, and the
                        // handler's reference is cleared.
                        final com.zalbenix.xml.xerces2.FallbackSAXParser savedParser = saxHandler.parser;
                        registerCleanable(new Cleanable()
                                          {
                                              public void clean()
                                              {
                                                  if (debug)
                                                      System.err.println("cleaning up saxparser");
                                                  try
                                                      {
                                                          savedParser.reset();
                                                      }
                                                  catch (Exception e)
                                                      {
                                                          e.printStackTrace();
                                                      }
                                              }
                                          });
                        saxHandler.parser = null;
                    }
                // Cancellation is checked again after loading. An exception thrown from a finally
                // block replaces any exception already on its way out.
                if (life != null && life.isDying())
                    throw new com.zalbenix.share.event.CancelException("user pressed cancel");
                // The die listener is removed on every path so that a later cancel request cannot
                // stop a parser that is finished.
                if (life != null && listener != null)
                    {
                        life.removeDieListener(listener);
                        listener = null;
                    }
            }
    }
    
    /**
     * Turns on validation (DTD and full schema checking), namespace processing with prefixes, and
     * expansion of external entities, and stops after a fatal error. A feature the parser does not
     * know is only logged, so the parse goes on with that feature at its default.
     */
    protected void setParserFeatures(com.zalbenix.xml.xerces2.FallbackSAXParser parser)
    {
        try
            {
                parser.setFeature("http://xml.org/sax/features/external-general-entities", true);
                parser.setFeature("http://xml.org/sax/features/external-parameter-entities", true);
                parser.setFeature("http://xml.org/sax/features/validation", true);
                parser.setFeature("http://apache.org/xml/features/continue-after-fatal-error", false);
                parser.setFeature("http://apache.org/xml/features/validation/schema", true);
                parser.setFeature("http://apache.org/xml/features/validation/schema-full-checking", true);
                parser.setFeature("http://xml.org/sax/features/namespaces", true);
                parser.setFeature("http://xml.org/sax/features/namespace-prefixes", true);
            }
        catch (org.xml.sax.SAXNotRecognizedException ex)
            {
                System.err.println("Exception is setParserFeatures " + ex);
            }
        catch (org.xml.sax.SAXNotSupportedException ex)
            {
               
                System.err.println("Exception is setParserFeatures " + ex);
               
            }
    }
                
    /**
       Create a new document for the given grammar.
    **/
    public XmlDocument(com.zalbenix.xml.ElementGrammar dtd,
                       StyleResolver stylesheet, com.zalbenix.xml.SourceLocation pErrorHandler, EntityBroker helper,
                       TaskMonitor counter, PropertiesSource config, ResourcesSource resources) throws XmlEditException, com.zalbenix.share.event.CancelException
    {
        // Creates a new document from a grammar: the root is named after the grammar and gets its
        // default attributes and mandatory children.
        this(config, resources);
        // A missing grammar is rejected before any state is touched.
        if (dtd == null)
            throw new XmlEditException(getResources().getResourceAsString("xmldocument.error.no.grammar"));

        try
            {
                // The counter has four steps. It is dereferenced here without a null check, so
                // this constructor requires a monitor.
                NamedCounter currentTask = new NamedCounter(getResources().getResourceAsString("xmldocument.creating.xml"), 4);
                counter.addTask(currentTask);
                counter.finishTask(currentTask);

                // Feeding starts before applyGrammarAndStylesheet because setDtd requires it.
                startFeeding();
                applyGrammarAndStylesheet(dtd, stylesheet);
                currentElement = pErrorHandler;
                currentNode = new DocumentInfo(); currentNode.setEntityResolver(helper);
                counter.finishTask(currentTask);

                writeLock();
            
                String dtdName = dtd.getName();
                // Prepares the stylesheet, entities and notations before the root is filled.
                finishPreRoot();

                // The grammar is told about the document before the root takes the grammar's name.
                XmlEditorModel root = (XmlEditorModel)getDefaultRootElement();
                dtd.documentCreated(this);
            
                root.setElementName(dtdName);

                initValidAttributes(root);
                counter.finishTask(currentTask);
            
                // Mandatory children are added recursively; see fillMandatoryChildren.
                insertMandatoryChildren(root);
            
                counter.finishTask(currentTask);
            
                notifyLoaded(dtd);
                getEditorHelper().setContextIgnoringHierarchy(currentNode.getCatalog());
            }

        catch (BadLocationException e)
            {
                throw new XmlEditException(getResources().getResourceAsString("xmldocument.create.error.internal") + e.getMessage());
            }
        catch (com.zalbenix.share.event.CancelException ex)
            {						
                throw ex;
            }
        catch ( Throwable ge)
            {
                if ( ge instanceof OutOfMemoryError)
                    throw (OutOfMemoryError)ge;
                ge.printStackTrace();
                throw new XmlEditException(getResources().getResourceAsString("xmldocument.create.error.interrupted") + ge.getMessage());
            }
        finally
            {
                // Feeding stops and the lock is released whatever the outcome.
                stopFeeding();
                writeUnlock();
            }
    }

    public com.zalbenix.text.spellingchecker.ConfiguredSpellingSession getSpellingChecker()
    {
        // Created on first use and then reused.
        if (spellChecker == null)
            spellChecker = com.zalbenix.text.spellingchecker.SpellingSupport.createSession(getProperties());
        return spellChecker;
    }

    /**
     * Factory called from the base constructor; subclasses may return their own RecursiveBuilder.
     */
    protected RecursiveBuilder createSupport()
    {
        return new RecursiveBuilder(this);
    }

    public RecursiveBuilder getSelectionModel()
    {
        return documentFilter;
    }

    /**
     * Calling it again does nothing; afterwards getSelectionModel returns null.
     */
    public void releaseSupport()
    {
        if (documentFilter != null)
            {
                documentFilter.clearDocument();
                documentFilter = null;
            }
    }

    /**
     * Finalization runs the same cleanup as an explicit commitChanges; the null checks in
     * commitChanges let a second run pass over fields already cleared.
     */
    protected void finalize()
        throws Throwable
    {
        super.finalize();
        commitChanges();
    }

    /**
     * Null is ignored; the list is created on first use and run by commitChanges.
     */
    protected void registerCleanable(Cleanable c)
    {
        if (c == null) return;
        if (cachedNodes == null)
            cachedNodes = new Vector();
        cachedNodes.addElement(c);

    }
        
    /**
     * Releases the document's resources: stylesheet cleanup, registered cleanups, selection
     * support and most references. Afterwards getXmlParser, getEntityStore, getValidator,
     * getDomMapper and getViewState return null.
     */
    public void commitChanges()
    {
        if (debug)
            System.err.println("DEFAULT DOCUMENT CLEANUP");
        super.commitChanges();
        if (styleSheet != null)
            styleSheet.cleanupForXMLDocument();
        styleSheet = null;
        currentNode = null;

        currentGrammar = null;
        editHelper = null;
        entityResolver = null;
        documentFactory = null;
    

        currentElement = null;
        if (undoStack2 != null)
            undoStack2.removeAllElements();
        undoStack2 = null;
        if (buffer != null)
            buffer[0] = null;
        buffer = null;
        if (singleSectionBuffer != null)
            singleSectionBuffer[0] = null;
        
        singleSectionBuffer = null;
    
        if (processingInstructions != null)
            processingInstructions.removeAllElements();
        processingInstructions = null;
        if (undoStack != null)
            undoStack.removeAllElements();
        undoStack = null;
        if (cachedNodes != null)
            {
                // Cleanups run in registration order before the list is dropped.
                for (int i = 0; i < cachedNodes.size(); i++)
                    {
                        ((Cleanable)cachedNodes.elementAt(i)).clean();
                    }
                cachedNodes.removeAllElements();
                cachedNodes = null;
            }
        releaseSupport();
        removeExecuter = null;
        insertExecuter = null;
            
    }

    /**
     * Adjusts namespace bindings on each new element when the grammar type is 1; for other
     * grammars the element from the superclass is returned unchanged.
     */
    protected XmlEditorModel createTagElement(javax.swing.text.Element parent, int pos, com.zalbenix.xml.ElementInfo info)
    {
        XmlEditorModel result = super.createTagElement(parent, pos, info);
        // the namespace fix-up below only applies to grammar type 1
        if (getXmlParser().getGrammarType() != 1)
            return result;
        // The new element's label is used as the prefix in the lookup below and as the namespace
        // URI of any binding created.
        String passedNS = result.getLabel();
        com.zalbenix.xml.NamespaceBindings.NamespaceInfo defaultNS = NodeUtils.findNamespaceInfo((XmlElement)parent);

        // The first branch covers elements that carry a label, top-level elements, and parents
        // with no declared default namespace; the else branch covers unlabelled nested elements
        // under a declared default namespace.
        if ((passedNS != null && passedNS.length() != 0)
            || getXmlParser().isTopLevelElement(result)
            || defaultNS == null
            || defaultNS.isUndeclared())
            {
                String declaredNS=NodeUtils.getUriForPrefix(result, passedNS);
                String currentDefaultNS = defaultNS != null ? defaultNS.getNamespace() : null;
                // A top-level element whose label resolves to no URI, and whose label differs from
                // the inherited default, gets its own binding with that label as the current
                // namespace.
                if (getXmlParser().isTopLevelElement(result)
                    && (null == declaredNS || declaredNS.length() == 0)
                    && !(com.zalbenix.xml.NamespaceBindings.namesEqual(currentDefaultNS,passedNS)))
                    {
                    System.err.println("fixing the missing prefix for "+info);
                    System.err.println("  defaultNS: "+defaultNS);

                    com.zalbenix.xml.NamespaceBindings tMap= result.getXmlNode();
                    if (tMap == null)  {
                        result.setXmlNode(tMap = new com.zalbenix.xml.NamespaceBindings());
                    }
                    tMap.setCurrentNamespace(new com.zalbenix.xml.NamespaceBindings.NamespaceInfo(passedNS, null));
                    }

            }
        else
            {
                System.err.println("fixing the default ns for "+info);
                System.err.println("  defaultNS: "+defaultNS);
                // An unlabelled nested element gets a binding whose current namespace is
                // undeclared, so it does not take on the parent's declared default.
                com.zalbenix.xml.NamespaceBindings tMap= result.getXmlNode();
                if (tMap == null)  {
                    result.setXmlNode(tMap = new com.zalbenix.xml.NamespaceBindings());
                }
                com.zalbenix.xml.NamespaceBindings.NamespaceInfo namespace = new com.zalbenix.xml.NamespaceBindings.NamespaceInfo(null, null);
                namespace.undeclare();
                tMap.setCurrentNamespace(namespace);
            }
        return result;
    }
    
    /**
     * A null grammar keeps the current one. A valid sheet is installed; a null or invalid sheet
     * raises defaultCssPending so that finishPreRoot supplies one.
     */
    protected void applyGrammarAndStylesheet(com.zalbenix.xml.ElementGrammar dtd, StyleResolver stylesheet)
    {

        if (dtd != null)
            {
                setDtd(dtd);
            }
        if (stylesheet != null && stylesheet.isValid())
            {
                this.styleSheet = stylesheet;
            }
        else
            {
                defaultCssPending = true;
            }

    }
    /**
     * Notifies the grammar currently installed, which may differ from the argument if the parse
     * replaced it.
     */
    protected void notifyLoaded(com.zalbenix.xml.ElementGrammar dtd)
    {
        getXmlParser().documentLoaded(this);

    }
    /**
     * Writes an xml-stylesheet PI for the given href and optional title, always with type
     * "text/css". The href is passed through maskPassword first, and a null result means nothing
     * is written.
     */
    public void setMetadata(String style, String title)
    {
        style = com.zalbenix.net.UrlUtils.maskPassword(style);
        if (style == null) return;
        writeLock();
        try
            {
                if (debug) com.zalbenix.utils.debug.DebugLog.logMessage("Setting stylesheet pui to"+style);
                // The PI is created without a parent; it lives only in the prolog list, not in the
                // element tree.
                SystemIdentified entry = createPIElement((javax.swing.text.Element) null,
                                                         "xml-stylesheet",
                                                         ((title != null)?("title=\""+title+"\" "):"")
                                                         + "href=\"" + style + "\" " + "type=\"text/css\"" ,
                                                         0);
            
                // The new PI replaces the first existing xml-stylesheet entry at its position.
                // With none present, index stays 0 and the PI goes first; for example [a,
                // xml-stylesheet, b] becomes [a, new, b], and [a] becomes [new, a].
                int index = 0;
                for (int i = 0; i < processingInstructions.size(); i++)
                    {
                        SystemIdentified pi = (SystemIdentified)processingInstructions.elementAt(i);

                        if (pi.getSystemId().equals("xml-stylesheet"))
                            {
                                index = i;
                                processingInstructions.removeElementAt(i);
                                break;
                            }
                    }
                processingInstructions.insertElementAt(entry, index);
            }
        finally
            {
                writeUnlock();
            }
    }
    /**
     * Rebuilds the first xml-stylesheet PI as markup, or returns null if there is none; the target
     * is kept as the system id and the data as the public id, so data href="s.css" gives
     * <?xml-stylesheet href="s.css"?>.
     */
    public String getLanguage()
    {
        String result = null;
        for (int i = 0; i < processingInstructions.size(); i++)
            {
                SystemIdentified pi = (SystemIdentified)processingInstructions.elementAt(i);
            
                if (pi.getSystemId().equals("xml-stylesheet"))
                    {
                        result = "<?" + pi.getSystemId() + " " + pi.getPublicId()+ "?>";
                        break;
                    }
            }
        if (debug) System.err.println("getStylesheetPI() from DefaultDocument return " + result);
        return result;
    
    }

    /**
     * Hook called in the finally block of loadFromResolver; it does nothing here.
     */
    protected void onReset()
    {
    }

    /**
     * Installs a new sheet. When the sheet has a system id and the autoupdate setting is on, the
     * prolog PI is rewritten to point at it; then styles are invalidated, counters reset and text
     * re-normalized.
     */
    public void changeCSS(StyleResolver newStyle)
    {
        String ns = newStyle.getSystemID();
        styleSheet.getSystemID();
        if (ns != null)
            if (getLayoutEngine().getPropertyAsBoolean("morphon.document.settings.stylesheetpi.autoupdate"))
                setMetadata(ns, newStyle.getTitle());
        styleSheet = newStyle;
        XmlEditorModel root = (XmlEditorModel)getDefaultRootElement();
        if (root != null)
            root.invalidateStyles(false);
        resetCounters();
        refreshAfterStylesheetChange();
    }
    /**
     * Collapses and normalizes text sections throughout the tree under one event, then fires it
     * together with a whole-document CHANGE event. The event is fired but not added to the undo
     * history; exceptions are only printed.
     */
    private void refreshAfterStylesheetChange()
    {
        writeLock();
        
        try
            {
                XmlEditorModel root = (XmlEditorModel)getDefaultRootElement();
                XMLAbstractDocument.UltimateDocumentEvent event = new XMLAbstractDocument.UltimateDocumentEvent("xmldocument.labelchangecss");
                resetDocumentEvent(event);
                processChildren(root);
            
                endCompoundEdit();
                fireXtendedEvent((XtendedMultipleEvent) event);
                fireChangedUpdate(new javax.swing.text.AbstractDocument.DefaultDocumentEvent(-1, 0, javax.swing.event.DocumentEvent.EventType.CHANGE));
            }
        catch (Exception t)
            {
                t.printStackTrace();
            }
        finally
            {
                writeUnlock();
            }
    }
    /**
     * Switches the stylesheet's print mode, rebuilds its cache, and repaints the whole document
     * through a CHANGE event with offset -1 and length 0.
     */
    public void setModified(boolean preview)
    {
        writeLock();
        try
            {
                styleSheet.setPrintMode(preview);
                styleSheet.initLevel2Cache();
        
                XmlEditorModel root = (XmlEditorModel)getDefaultRootElement();
                if (root != null)
                    root.invalidateStyles(false);
                resetCounters();
                fireChangedUpdate(new javax.swing.text.AbstractDocument.DefaultDocumentEvent(-1, 0, javax.swing.event.DocumentEvent.EventType.CHANGE));
            }
        catch (Exception t)
            {
                t.printStackTrace();
            }
        finally
            {
                writeUnlock();
            }
    }

    protected void normalizeTextNode(EditableElement node) throws BadLocationException
    {

        // Records the change (NOTIFY) so that it joins the current operation's undo.
        normalizeText(node, true);
   
    }

    protected void normalizeText(EditableElement node, boolean commit) throws BadLocationException
    {
        // Sections under whitespace-preserving elements are left as they are.
        if (NodeUtils.isWhitespacePreserved(node))
            {
                return;
            }

        String oldText = node.getText();
        int pos0 = node.getStartOffset();
        // Every section ends with a newline, so the text range excludes the last character; a
        // section [10,16) covers characters 10 to 14.
        int pos1 = node.getEndOffset() - 1;
        String newText = com.zalbenix.utils.Encodings2.normalize(oldText, false, false);
        // A replace edit is recorded only if normalization changed something.
        if (!(oldText.equals(newText)))
            {
                replaceTextAt(node, pos0, pos1 - pos0, newText, commit ? EVENT.NOTIFY : EVENT.SILENT);
            }
    
    }

    /**
     * Typesafe flag: NOTIFY registers the changed element as a root of the current event and, for
     * element insertions and removals, pushes a BetterElementEdit; SILENT does neither.
     */
    protected static final class EVENT
    {
        public static final EVENT NOTIFY = new EVENT();
        public static final EVENT SILENT = new EVENT();
        private EVENT(){}
    }

    /**
     * Cleanup action run once by commitChanges.
     */
    private interface Cleanable
    {
        void clean();
    }





    /**
     * Section kind passed to the insert helpers. A CDATA section is created with
     * setEditable(true), and the rest of the file reads isRemovable() as the CDATA flag.
     */
    protected static final class TYPE {
        private TYPE() {}

        public static final TYPE TEXT = new TYPE();
        public static final TYPE CDATA = new TYPE();
    }

    /**
     * Merges each run of adjacent non-CDATA text sections into one and normalizes it, recursing
     * into every other child. Under whitespace-preserving elements sections are left alone and
     * only non-text children are visited.
     */
    protected void processChildren(XmlElement cn) throws BadLocationException {
        if (!NodeUtils.isWhitespacePreserved(cn)) {
            int first = -1;
            int last = -1;
            for (int i = 0; i < cn.getElementCount(); i++) {
                XmlElement n = (XmlElement) cn.getElement(i);
                // Line type 2 marks a text section; CDATA sections (isRemovable) end a run.
                if (n.getLineNumber() == 2 && !((EditableElement) n).isRemovable()) {
                    // collect a run of text elements
                    if (first == -1)
                        first = i;
                    last = i;
                } else {
                    // collapse the collected run

                    if (first != -1) {
                        last = i;
                        collapseRange((ElementContainer) cn, first, last);
                        // collapseRange removed last-first-1 children, so the index is moved back
                        // by that many. For children [T,T,E], the run is 0..2, one section is
                        // removed, i goes from 2 to 1 and then to 2, which ends the loop over the
                        // two remaining children.
                        i -= (last - first - 1); // Account for removed elements when bumping up the loop counter...

                        last = first = -1;
                    }

                    processChildren(n);
                }
            }

            // A run reaching the last child is collapsed with the child count as its exclusive
            // end.
            if (first != -1) {
                last = cn.getElementCount();
                collapseRange((ElementContainer) cn, first, last);
                first = last = -1;
            }
        } else {
            // Inside whitespace-preserving elements only the non-text children are descended into.
            for (int i = 0; i < cn.getElementCount(); i++) {
                XmlElement n = (XmlElement) cn.getElement(i);
                if (n.getLineNumber() == 2)
                    continue;

                processChildren(n);
            }
        }
    }

    /**
     * Joins the sections from first (inclusive) to last (exclusive) into the first one. Only the
     * element objects in between are removed, not their characters; joinTextElements then merges
     * the last section of the range into n0. For first=2 and last=5 the sections at 3 and 4 are
     * removed and n0 takes over up to the old section 4.
     */
    protected void collapseRange(ElementContainer cn, int first, int last) throws BadLocationException {
        EditableElement n0 = (EditableElement) cn.getElement(first);
        if (first < last - 1) {
            EditableElement n1 = (EditableElement) cn.getElement(last - 1);
            removeElementRange(cn, first + 1, last - first - 1, EVENT.NOTIFY);
            joinTextElements(n0, n1);
        }

        // Runs even for a run of one section, which then only gets its whitespace normalized.
        normalizeTextNode(n0);

    }

    /** Creates a default stylesheet that shows all elements as blocks, except those the grammar marks for inline styling. */
    protected StyleResolver createDefaultStyleSheet(com.zalbenix.xml.ElementGrammar g) {

        // Builds a stylesheet from the grammar: every element is a block with a margin and a
        // white-space mode, elements the grammar lists for inline styling are inline, and comments
        // and PIs get colors. The factory receives the editor helper and the catalog id of the
        // document.
        StyleResolver generated =
            com.zalbenix.text.css.StyleSheetFactory.getInstance().create(getEditorHelper(), currentNode.getCatalog());

        generated.setType(2);

        PropertiesSource prefs = getProperties();
        // The margin property is a bare number; "pt" is appended, so the default gives "5pt".
        String docMargin = prefs.getPropertyAsString("xmleditor.ini.default.margin.value", "5");
        docMargin += "pt";
        String piColor = CSSColor.getColorStringRepresentation(prefs.getPropertyAsString("xmleditor.ini.default.picolor.value", "purple"));
        String commentColor = CSSColor.getColorStringRepresentation(prefs.getPropertyAsString("xmleditor.ini.default.commentcolor.value", "navy"));
        // Comment markers are wrapped in double quotes so that they become CSS string content.
        String commentBefore = "\"" + prefs.getPropertyAsString("xmleditor.ini.default.commentbefore.value", "<!--") + "\"";
        String commentAfter = "\"" + prefs.getPropertyAsString("xmleditor.ini.default.commentafter.value","-->") + "\"";

        String wsChar;
        String wsString = prefs.getPropertyAsString("xmleditor.ini.generatedcss.whitespace");
        // White space is "normal" only when the setting equals that exact key; a missing or other
        // value gives "pre".
        if ("xmleditor.ini.generatedcss.whitespace.normal".equals(wsString)) {
            wsChar = "normal";
        } else {
            wsChar = "pre";
        }

        // Each non-empty namespace gets the generated prefix prefix1, prefix2 and so on, in
        // enumeration order; the empty namespace uses bare selectors.
        int nsIndex = 1;

        for (Enumeration ens = g.getNamespaces(); ens.hasMoreElements(); ) {

            String ns = (String) ens.nextElement();

            String prefix = null;

            if (ns != null && ns.length() > 0) {
                prefix = "prefix" + Integer.toString(nsIndex++);
                generated.addNamespace(ns, prefix);
            }
            // For example, the second non-empty namespace gets rules on "prefix2|*" and inline
            // rules such as "prefix2|em".
            String star = prefix == null ? "*" : prefix + "|*";

            generated.addAttributeRule(star, StyleResolver.Display, "block");
            generated.addAttributeRule(star, StyleResolver.Margin, docMargin);
            generated.addAttributeRule(star, StyleResolver.WhiteSpace, wsChar);

            try {
                for (Enumeration en = g.getElementsForInlineStyling(ns); en.hasMoreElements(); ) {
                    String elName = (String) en.nextElement();
                    generated.addAttributeRule(prefix == null ? elName : prefix + "|" + elName, StyleResolver.Display, "inline");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // no namespace
        generated.addAttributeRule("*", StyleResolver.Display, "block");
        generated.addAttributeRule("*", StyleResolver.Margin, docMargin);
        generated.addAttributeRule("*", StyleResolver.WhiteSpace, wsChar);

        for (Enumeration en = g.getElementsForInlineStyling(""); en.hasMoreElements(); ) {
            String elName = (String) en.nextElement();
            generated.addAttributeRule(elName, StyleResolver.Display, "inline");
        }

        // $comment and $processing-instruction are selectors for comment and PI nodes.
        generated.addAttributeRule("$comment", StyleResolver.Color, commentColor);
        generated.addAttributeRule("$comment:before", StyleResolver.Content, commentBefore);
        generated.addAttributeRule("$comment:after", StyleResolver.Content, commentAfter);

        generated.addAttributeRule("$comment", StyleResolver.Margin, docMargin);
        generated.addAttributeRule("$processing-instruction", StyleResolver.Color, piColor);
        generated.addAttributeRule("$processing-instruction", StyleResolver.Margin, docMargin);

        // Builds the sheet's cache and marks it unmodified, so the generated rules do not count as
        // user changes.
        generated.initLevel2Cache();
        generated.setModified(false);

        return generated;
    }

    protected void setDtd(com.zalbenix.xml.ElementGrammar p) {
        // The grammar can only be replaced while feeding is enabled, that is during a load or a
        // traversal.
        checkParsing("Cannot set DTD outside a parsing operation");
        currentGrammar = p;
    }

    /** Return the current XML grammar. */
    public com.zalbenix.xml.ElementGrammar getXmlParser(){
        // Null after commitChanges; most methods dereference it without a check.
        return currentGrammar;
    }
    
    protected EditableElement insertText(String data, int pos) {
        // Plain text, whitespace normalized unless preserved; see insertTextNode.
        return insertTextNode(data, pos, false);
    }

    /**
     * Adds parsed text at index pos of the feeding container. It returns the new section, or null
     * when the text was dropped, turned into a comment, or merged into the preceding section, so
     * callers cannot link a DOM node to merged text.
     */
    protected EditableElement insertTextNode(String raw, int pos, boolean preserveCDATA){
        if(debug) System.err.println("inserting text!! :" + raw + ":" + pos);
        checkParsing("Cannot add text element outside a parsing operation");
        // Text that arrives while no container is open, such as text before the root, is dropped.
        if(!isFeedingActive()){
            if(debug) System.err.println("feeding stack is empty");
            return null;
        }
        if(debug) System.err.println("feeding stack is not empty");

        ElementContainer elementToAppend = getFeedingElement();

        /*
         * The position that has been determined by the parser is recomputed
         * against the elements already in the container.
         */
        int adjustedIndex = normalizeIndex(elementToAppend, pos);

        String unquoted = raw;

        // Inside comments (LabelledOffset containers) the grammar is not consulted and the text is
        // kept verbatim.
        if(!(elementToAppend instanceof LabelledOffset)){
            XmlEditorModel parent;

            // For an entity element, the element that owns it decides whitespace handling and what
            // content is allowed.
            if (elementToAppend instanceof XmlDocumentSource) {
                parent = (XmlEditorModel) elementToAppend.getOwnerElement();
            } else
                parent = (XmlEditorModel) elementToAppend;

            if (!preserveCDATA && ! NodeUtils.isWhitespacePreserved(parent)) {
                unquoted = Encodings2.normalizeWhitespace(raw, false, false);
            }

            // What happens to text the grammar does not allow at this index depends on its content
            // and on xmleditor.ini.load.text.nodes.
            if(!getXmlParser().containsPCDATA(parent, adjustedIndex)){
                if(debug) System.err.println("PCDATA not allowed by DTD for " + parent);

                /* whitespace-only data is dropped where the DTD allows no PCDATA */
                if (!Encodings2.containsNonWhitespace(raw)) {
                    if (debug) {
                        System.err.println("Ignoring whitespace data of length " + raw.length());
                    }
                    return null;
                } else if (debug) {
                    System.err.println("Found non whitespace data in " + parent.getTagName());
                    System.err.println("  raw=[" + raw + "]");
                }

                //  now decide what to do with that
               
                String set = getProperties().getPropertyAsString("xmleditor.ini.load.text.nodes", "ignore");


                // With "ask", the selection model returns the choice; "as.comment" keeps the raw
                // text as a comment and "ignore", the default, drops it. Any other value falls
                // through and the text is inserted anyway.
                if ("ask".equals(set)) { /* the user knows best */
                    set = getSelectionModel().getIgnoredValue(elementToAppend, unquoted);
                }
                if ("as.comment".equals(set)) {
                    insertComment(raw, adjustedIndex);
                    return null;
                } else if ("ignore".equals(set)) {
                    return null;
                }
            }

        }



        if(debug) System.err.println("DTD not there or PCDATA allowed");
               
        // Character offset of the insertion point: the start of the child at that index, or the
        // container's end when appending.
        int docPos = getElementEndOffset(elementToAppend, adjustedIndex);
        if(debug) System.err.println("inserting text in " + elementToAppend + " at index " +adjustedIndex +
                                     " at offset " + docPos + " ["+raw+"]");

        try{
            javax.swing.text.Element preceding;
            // If the previous sibling is a section of the same kind (CDATA versus text), the text
            // is added to it just before docPos instead of creating a new section.
            if(adjustedIndex > 0 && (preceding = elementToAppend.getElement(adjustedIndex - 1)) instanceof EditableElement && ((EditableElement)preceding).isRemovable() == preserveCDATA){
                insertTextAt((EditableElement) preceding, docPos-1, unquoted);
                return null;
            }

            return insertTypedSection(elementToAppend, adjustedIndex, unquoted, preserveCDATA ? TYPE.CDATA : TYPE.TEXT);
        }
        catch(Exception e){
            e.printStackTrace();
            return null;
        }
    }

    /** Insert CDATA data. */
    protected EditableElement appendCharacters(String data, int pos){
        // CDATA text: whitespace is not normalized and the text only merges with a preceding CDATA
        // section.
        return insertTextNode(data, pos, true);
    }

    /** Insert a comment at the current SAX insertion index */
    protected LabelledOffset insertComment(String data, int pos) {
        // The data becomes a CDATA section inside a new comment element; index -1 appends.
        checkParsing("Cannot add comment element outside a parsing operation");
        if (!isFeedingActive()) {
            return null;
        }

        ElementContainer c = getFeedingElement();
        return insertCommentElement(c, normalizeIndex(c, pos), data);
    }

    /**
     * Registers only the first attribute whose declaration is of ID type. An ID the registry
     * rejects is printed, not thrown, so loading goes on.
     */
    protected void registerIdAttribute(XmlEditorModel el) {
        for (Enumeration en = el.getDocumentType().getAttributes(); en.hasMoreElements(); ) {
            com.zalbenix.xml.Attribute a = (com.zalbenix.xml.Attribute) en.nextElement();
            if (a.getDeclaration() != null && a.getDeclaration().isTypeID()) {
                try {
                    getDomMapper().setId(el, a.getValue());
                } catch (ElementIdRegistry.BadIDException id) {
                    System.out.println("bad id for " + el.getName() + " with value " + a.getValue());
                }
                break;
            }
        }
    }

    /**
     * Mirror of registerIdAttribute: removes the registration of the first ID-typed attribute.
     */
    protected void unregisterIdAttribute(XmlEditorModel el) {
        for (Enumeration en = el.getDocumentType().getAttributes(); en.hasMoreElements(); ) {
            com.zalbenix.xml.Attribute a = (com.zalbenix.xml.Attribute) en.nextElement();
            if (a.getDeclaration() != null && a.getDeclaration().isTypeID()) {
                getDomMapper().removeId(el, a.getValue());
                break;
            }
        }

    }

    protected void createCommentElement(Element elem, int pos) {
        // Passes processAttributes true, so the DOM attributes are copied.
        handleStartElementAttributes(elem, pos, true);
    }
    
    /**
     * Opens an element from a DOM element at index pos of the feeding container and leaves it on
     * the feeding stack; the caller must closeElement once its children are fed. With an empty
     * stack, the element becomes the document root.
     */
    protected void handleStartElementAttributes(Element eltRaw, int pos, boolean processAttributes) {
        checkParsing("Cannot handle start element outside a parsing operation");

        System.err.println("handleStartTag: " + eltRaw.getNodeName());

        ElementContainer elementToAppend = isFeedingActive() ? getFeedingElement() : null;

        XmlEditorModel parent;
        if(elementToAppend == null)
            parent = null;
        else if (elementToAppend instanceof XmlEditorModel)
            parent = (XmlEditorModel) elementToAppend;
        else
            parent = (XmlEditorModel) elementToAppend.getOwnerElement();


        // A DOM element built without namespaces has no local name, so the node name is used.
        String name = eltRaw.getLocalName();
        if(name == null || name.length() == 0)
            name = eltRaw.getNodeName();

        /** Get the element structure */
        ElementInfo el = getNodeValue(parent, eltRaw.getNamespaceURI(), name);

        NamedNodeMap idMap = eltRaw.getAttributes();

        // The set becomes the new element's own attribute set (see createElement).
        AttributeSet2 atts = new AttributeSet2();

        XmlEditorModel newNode = createElement(el, pos, atts);

        // When true, attributes and namespace declarations come from the DOM; otherwise the
        // grammar's defaults are applied.
        if(processAttributes){
            getXmlParser().createXMLAttributes(newNode, idMap);
            getXmlParser().createNamespaceRegistry(newNode, idMap);
        }
        else{
            initValidAttributes(newNode);
        }

        /** register the id attribute but not any other atributes */
        registerIdAttribute(newNode);
    }

    /**
     * With an empty feeding stack, the default root is reused and renamed, and the grammar takes
     * the element's name; otherwise a new element is inserted silently at the normalized index.
     * Either way the element is pushed and becomes the feeding container.
     */
    protected XmlEditorModel createElement(ElementInfo el, int pos, AttributeSet2 atts) {
        checkParsing("Cannot handle start element outside a parsing operation");

        XmlEditorModel newNode;
        if (!isFeedingActive()) {
            // no open element yet: this is the document element
            newNode = (XmlEditorModel) getDefaultRootElement();

            NodeUtils.copyNameInfo(newNode, el);
            getXmlParser().setName(el.getName());
            newNode.setDocumentType(atts);
        } else {
            ElementContainer elementToAppend = getFeedingElement();
            int index = normalizeIndex(elementToAppend, pos);

            newNode = insertNewElementWithAttrs(elementToAppend, index, el, atts);
        }

        pushFeedingElement(newNode);
        return newNode;
    }

    /**
     * Pads the children of the feeding container with empty text sections wherever the grammar
     * allows text, then normalizes the container and pops it.
     */
    protected void closeElement() {
        checkParsing("Cannot handle end element outside a parsing operation");

        int pos = 0;

        boolean wasSingleSectionNode = true;

        ElementContainer elementToAppend = getFeedingElement();

        XmlEditorModel parent;

        if (elementToAppend instanceof XmlDocumentSource) {
            parent = (XmlEditorModel) elementToAppend.getOwnerElement();
        } else {
            parent = (XmlEditorModel) elementToAppend;
        }

        // wasSingleSectionNode stays true while no text section precedes the current child. For
        // children [E1,E2] with text allowed everywhere, sections are added before E1 and before
        // E2, then one at the end, giving [S,E1,S,E2,S].
        while (pos < elementToAppend.getElementCount()) {
            XmlElement el = (XmlElement) elementToAppend.getElement(pos);
            /** An empty node is inserted when there is a potential text node between children of a node */
            if (el instanceof ElementContainer && getXmlParser().containsPCDATA(parent, pos) && wasSingleSectionNode) {
                try {
                    insertEmptySection(elementToAppend, pos);
                } catch (Exception e) {
                    System.err.println("Exception in handleEndTag[1] " + e);
                }
                // The extra increment skips the element just moved right by the inserted section.
                pos++;
            }
            else if (el.getLineNumber() == 2 && wasSingleSectionNode) {
                wasSingleSectionNode = false;
            } else if (el.getLineNumber() != 2)
                wasSingleSectionNode = true;
            pos++;
        }

        /*
            when the parent allows PCDATA at the end and the element has no
            children or does not end with text, add an empty text section.
          */
        if (getXmlParser().containsPCDATA(parent, pos) && (elementToAppend.isEmptyElement() || !(elementToAppend.getLastElementChild() instanceof EditableElement))) {
            try {
                insertEmptySection(elementToAppend, pos);
            } catch (Exception e) {
                System.err.println("Exception in handleEndTag[2] " + e);
            }
        }

        // Normalizes the container after padding, before it stops receiving nodes.
        elementToAppend.normalize();

        popFeedingElement();
    }

    /**
     * Starts an entity reference at index pos of the feeding container. With no open container,
     * such as a DTD boundary before the root, nothing happens; handleEndReference returns early in
     * the same case, so calls stay balanced.
     */
    protected void handleStartReference(String nm, int pos) {
        
        checkParsing("Cannot handle start reference outside a parsing operation");

        StreamableEntityDecl entity = getEntityStore().getEntity(nm);

        if (isFeedingActive()) {

            ElementContainer elementToAppend = getFeedingElement();
            pos = normalizeIndex(elementToAppend, pos);

            int docPos = getElementEndOffset(elementToAppend, pos);

            /*
                    The predefined entities are not referenced; their value is
                    inserted into the document as text.
                  */
            if (XMLUtils.isPredefinedEntity(nm)) {
                // Blocks characters() until handleEndReference, so the parser's own expansion of
                // the entity is not inserted too.
                busy = true;
                String str = XMLUtils.predefinedEntityValue(nm);


                try {
                    javax.swing.text.Element preceding;
                    // The value joins a preceding non-CDATA section, or goes into a new text
                    // section; for example "a" followed by &lt; yields "a<" in one section.
                    if (pos != 0 && (preceding = elementToAppend.getElement(pos - 1)) instanceof EditableElement && !((EditableElement) preceding).isRemovable()) {
                        insertTextAt((EditableElement) preceding, docPos - 1, str);
                    } else {
                        insertSectionWithText(elementToAppend, pos, str);
                    }
                } catch (javax.swing.text.BadLocationException be) {
                    be.printStackTrace();
                }
                        
            } else {
                // An undeclared entity is declared on the spot as a general entity, using its name
                // for the declaration values given.
                if (entity == null) {
                    getEntityStore().addGeneralEntity(nm, nm, null, null, null, null, null);
                    entity = getEntityStore().getEntity(nm);
                }

                // The entity element is pushed so that the replacement content lands inside it.
                pushFeedingElement(insertXmlElement(elementToAppend, pos, entity));

            }
        }

    }

    protected void handleEndReference(String nm) {

        checkParsing("Cannot handle end reference outside a parsing operation");
        if (!isFeedingActive())
            return;
        
        // The five predefined entities pushed nothing, so they only clear the block.
        if (nm.equals("lt") || nm.equals("gt") || nm.equals("amp") || nm.equals("apos") || nm.equals("quot")) {
            busy = false;
        } else {
            StreamableEntityDecl dec = getEntityStore().getEntity(nm);

            /* If the user created this element, a stream ref may not have been provided. */
            if (dec != null) {
                // An external entity without a stream id takes the broker's current context id,
                // which resolveEntityFragment later uses to resolve it again.
                if (dec.isExternal() && dec.getStreamUID() == null && getEditorHelper() != null) {
                    dec.setStreamUID(getEditorHelper().getContextID());
                }

            }

            popFeedingElement();

        }
    }

    /**
     * Adds a processing instruction. With an empty feeding stack (prolog or epilog) it is kept
     * outside the tree and null is returned; otherwise it is inserted into the open container at
     * pos.
     */
    protected SystemIdentified createProcessingInstruction(final String target, final String data, int pos) {
        checkParsing("Call to this function outside a parsing operation is irrelevant");
        if (!isFeedingActive()) {

            SystemIdentified pi =

                createPIElement((javax.swing.text.Element) null, target, data, 0);

            // The document-settings PI is read into DocumentSettings and is not kept in the prolog
            // list.
            if(target.equals("morphon-document-settings")){
                elementLookup.loadProperties(new StringBufferInputStream(data));
            }
            else if (target.equals("xml-stylesheet")) {
                processingInstructions.addElement(pi);
                // An xml-stylesheet PI is kept and may also become the document's stylesheet.
                handleStyleSheetPi(target, data);
            }
            else
                processingInstructions.addElement(pi);

            return null;
        } else {
            ElementContainer c = getFeedingElement();
            
            return insertProcessingInstruction(c, pos, target, data);

        }


    }

    /**
     * Tries to load the sheet an xml-stylesheet PI points at. Once a sheet is installed, from the
     * constructor or an earlier PI, later PIs are ignored.
     */
    protected void handleStyleSheetPi(String target, String data) {
        // A local flag that hides the class-wide debug switch in this method.
        boolean debug = false;
        if(debug) System.err.println("handleStyleSheetPI style " + styleSheet);
        if (styleSheet != null)
            return; // we already have a style sheet

        if(debug) System.err.println("handleStyleSheetPI " + target + ":" + data + ":" + XMLUtils.isStylesheetPI(target) + ":" + defaultCssPending);
        if (XMLUtils.isStylesheetPI(target)) {
            try {
                String href = XMLUtils.getStylesheetHref(data);
                // A relative href names the sheet beside the document, where it is also saved.
                if (currentNode.getTitle() != null)
                    href = com.zalbenix.net.UrlUtils.resolveUri(com.zalbenix.utils.FileUtils.toUri(currentNode.getTitle()).toString(), href);
                String type = XMLUtils.getStylesheetType(data);
                String title = XMLUtils.getStylesheetTitle(data);

                StyleResolver piStyle = null;
				
                // Only text/css sheets are loaded, and only when a resolver is available; other
                // types leave defaultCssPending as it was.
                if (type.equals("text/css")) {
                    if (getResolver() != null) {                   
                        try {
                            HistoryInfo newUiState = new HistoryInfo(href, "3");       
                            // A load failure is only printed, so a broken href falls back to the
                            // default sheet.
                            piStyle = CssLoader.loadCssQuietly(getResolver(), newUiState); 
                            
                            if (debug) System.err.println("handleStyleSheetPI piStyle " + piStyle);
                        } catch (Exception e) {
                            System.err.println("Exception in handlePI: " + e);
                        }
                    }

                }

                // Only a valid sheet is installed; its title comes from the PI and it clears the
                // default-CSS request.
                if ((piStyle != null) && piStyle.isValid()) {
                    styleSheet = piStyle;
                    if (title != null)
                        styleSheet.setTitle(title);
                    defaultCssPending = false;
                }



            } catch (Exception ex) {

                if (debug) System.err.println("Exception in handlePI " + ex);

            } 
        }
    }

    protected boolean isBlocked() {
        checkParsing("Call to this function outside a parsing operation is irrelevant");
        // True inside a predefined entity reference; see busy.
        return busy;
    }

    protected ElementContainer getFeedingElement(){
        checkParsing("Cannot get a feeded element outside a parsing operation");
        // Stack.peek throws EmptyStackException when the stack is empty, so callers check
        // isFeedingActive first.
        return (ElementContainer) undoStack2.peek();
    }

    protected void startFeeding(){
        // Enables feeding with an empty stack; the first element fed becomes the root.
        branchInsertMode = true;
        undoStack2.removeAllElements();
    }

    protected void beginFeeding(ElementContainer container){
        // Used by editing code to feed nodes into an existing container instead of the root.
        startFeeding();
        pushFeedingElement(container);
    }

    protected void pushFeedingElement(ElementContainer node){
        checkParsing("Cannot set a feeded element outside a parsing operation");       

        undoStack2.push(node);
    }

    protected boolean isFeedingActive(){
        // Requires both the enabled flag and an open container.
        return isFeedingEnabled() && !undoStack2.isEmpty();
    }

    protected boolean isFeedingEnabled(){
        return branchInsertMode;
    }

    protected void popFeedingElement(){
        checkParsing("Cannot set a feeded element outside a parsing operation");
        // Callers pop exactly once for each push, in closeElement and handleEndReference.
        undoStack2.pop();
    }

    protected void stopFeeding(){
        // Disables feeding and forgets every open container.
        branchInsertMode = false;
        undoStack2.removeAllElements();
    }

    protected void checkParsing(String msg){
        // Guards methods that only make sense while a load or traversal is feeding nodes.
        if(!branchInsertMode) throw new EditorError(msg);
    }

    /** Load all the parameter entities in the entity manager
     */
    protected void finishParsing() {
        // Loads the entity declarations, copies the grammar's notations into the notation table,
        // adds placeholders for notations that entities name but nobody declares, and then closes
        // both stores.
        applyDocumentType();
        clearParseState();

        for (Enumeration en = getEntityStore().getParameterEntities(); en.hasMoreElements();) {
            StreamableEntityDecl dec = (StreamableEntityDecl) en.nextElement();
            // the notation may be declared elsewhere: add [?] as a fallback
            if (dec.getNotationName() != null && !getValidator().hasNotation(dec.getNotationName())) {
                getValidator().addNotationDecl(dec.getNotationName(), "[?]", "[?]", false);
            }
        }
        for (Enumeration en = getEntityStore().getGeneralEntities(); en.hasMoreElements();) {
            StreamableEntityDecl dec = (StreamableEntityDecl) en.nextElement();
            if (dec.getNotationName() != null && !getValidator().hasNotation(dec.getNotationName())) {
                getValidator().addNotationDecl(dec.getNotationName(), "[?]", "[?]", false);
            }
        }

        // Both stores are closed at the end of each parse.
        getEntityStore().close();
        getValidator().close();
    }

    /**
     * Runs once when the prolog is done, before the root's content arrives; it runs finishParsing
     * even when a stylesheet is already installed.
     */
    protected void finishPreRoot() {
        /*
         * When no style sheet came from the document, load the configured
         * default CSS, or else generate one from the grammar.
         */
        if (defaultCssPending) {

            // The default CSS named in the settings is loaded only when
            // xmleditor.ini.use.default.css is true; a CSS parse failure is printed and leaves the
            // sheet unset.
            if (getProperties().getPropertyAsBoolean("xmleditor.ini.use.default.css")) {
                try {
                    HistoryInfo newUiState = new HistoryInfo(getProperties().getPropertyAsString("xmleditor.ini.default.css"), "3");
                    styleSheet = CssLoader.loadCssWithDialog(getResolver(), getProperties(), getResources(), newUiState);

                } catch (CSSParseException cse) {
                    System.err.println("Cannot load fallback CSS : " + cse.toString());
                }
            }

            // When no sheet could be loaded, one is generated from the grammar.
            if (styleSheet == null) {
                styleSheet = createDefaultStyleSheet(getXmlParser());
            }


        }

        finishParsing();
    }

    public DocumentSettings getLayoutEngine() {
        return elementLookup;
    }

    public EntityResolver getResolver() {
        // Depends on the view state, so it fails after commitChanges.
        return getViewState().getEntityResolver();
    }

    /**
     * Returns a resolver that sets the broker's interactive flag for one resolveEntity call,
     * restores the old value, and then tells the broker that no entity name is current.
     */
    public EntityResolver getEntityResolver(boolean interactive) {
            return new EntityResolver(){
                
                private final boolean interactiveMode;
                
                {
                    
                    this.interactiveMode = interactive;
                }
                
                @Override
                public InputSource resolveEntity(String publicId, String systemId)throws SAXException, IOException {
                    
                    // The broker is looked up on each call, so the view state in effect at that
                    // moment is used.
                    EntityBroker br = getEditorHelper();
                    boolean oldi = br.isInteractive();
                    
                    br.setInteractive(interactiveMode);
                    InputSource ret = br.resolveEntity(publicId, systemId);
                    br.setInteractive(oldi);
                    br.onEntityName((String) null);
                    
                    return ret;
                }
            };
    }

    
    public String getXmlString() {
        // Returns the XML version string, "1.0" unless the locator reported another.
        return xmlVersion;
    }

    public void setXmlVersion(String version) {
        xmlVersion = version;
    }

    /**
     * Entities come from the pending grammar that setDocumentName recorded, if there is one, and
     * otherwise from the current grammar.
     */
    private void applyDocumentType() {
        if (getRootElement() != null) {
            getEntityStore().loadEntities(getRootElement());
        } else {
            getEntityStore().loadEntities(getXmlParser());
        }
    }

    private void clearParseState() {
        // Each grammar notation is added to the table and flagged internal when the grammar does
        // not call it external.
        for (Enumeration ens = getXmlParser().getNotations(); ens.hasMoreElements();) {
            NotationDecl not = (NotationDecl) ens.nextElement();
            getValidator().addNotationObject(not, !getXmlParser().isExternalNotation(not));

        }

    }

    /** Read only access to the dom mapper */
    public ElementIdRegistry getDomMapper() {
        // The ID registry the executers keep in step with the tree.
        return editHelper;
    }

    public EntityStore getEntityStore() {
        return entityResolver;
    }

    public NotationTable getValidator() {
        return documentFactory;
    }

    public Vector getErrors() {
        // Returns the prolog PI vector itself, not a copy, so callers can change the document's
        // list.
        return processingInstructions;
    }


    public void normalize() {
        // Empties the prolog PI list; the element tree is not touched.
        if (processingInstructions != null)
            processingInstructions.removeAllElements();
    }

    public XmlDocumentSource createEditorView(StreamableEntityDecl dec) {
        // Searches from the default root; see findElementByName.
        return findElementByName((ElementContainer) getDefaultRootElement(), dec);
    }


  // Finds the first element below top with type code 4 whose name
  // equals the declaration's node name:
  protected XmlDocumentSource findElementByName(ElementContainer top, final StreamableEntityDecl decl) {
    // Line type 4 is the entity element kind; the first match in depth-first order is returned.
    return (XmlDocumentSource) NodeUtils.findFirstDepthFirst(top, new NodeUtils.Seeker() {
      private final StreamableEntityDecl entityDecl;
      public boolean accept(XmlElement e) {
	return (e.getLineNumber() == 4)
	  && e.getName().equals(entityDecl.getNodeName());
      }
      { entityDecl = decl; }
    });
  }

  public StyleResolver getStyleSheet() { return styleSheet; }

  /**
   * Moves the given <code>elements</code>: removes them and inserts
   * <code>fragment</code> into <code>where</code> at <code>index</code>
   * (corrected for removed siblings before it), as one undoable edit.
   * If the insertion fails, the removal is undone.
   */
  public void insertFragments(XmlElement[] elements, ElementContainer where,
			      int index, DocumentFragment fragment,
			      boolean enableXInclude) {
    // Each element being moved from the same parent and sitting before index moves the target one
    // step left. Moving children 1 and 3 of where to index 5 gives a difference of -2, so the
    // fragment goes in at 3.
    int indexDifference = 0;
    for (int i = 0; i < elements.length; i++) {
      if (elements[i].getParentElement() == where
	  && elements[i].getChildIndex() < index) indexDifference--;
    }
    // The removal is recorded but not yet added to the undo history; both parts are added together
    // below.
    UndoableEdit remove = removeElementsEdit(elements);
    int movedIndex = index+indexDifference;
    if (debug) System.err.println("moveElements(...): patching difference: " + indexDifference);
    UndoableEdit insert = internalInsertDOMNode(where, movedIndex, fragment,
					 enableXInclude);
    // A failed or cancelled insertion undoes the removal under the write lock, so the elements are
    // not lost.
    if (insert == null) {
      writeLock();
      try {
	((UltimateDocumentEvent) remove).__undo();
      } finally {
	writeUnlock();
      }
    } else {
      // Removal and insertion become one undo entry labelled as a move.
      NamedDocumentEvent event = new NamedDocumentEvent("xmldocument.labelmoveelements");
      event.addEdit(remove);
      event.addEdit(insert);
      event.end();
      addUndoableEdit(event);
    }
  }


  /**
   * Splits <code>target</code> at <code>offset</code> and inserts the
   * content of <code>dom</code> into the parent of <code>target</code>
   * right after the split point.
   */
  public void insertDOMNodeInText(final EditableElement target,
				  final int offset, DocumentFragment dom,
				  final boolean enableXInclude) {
    // Splits target at offset and inserts the fragment after the first half. The insertion is
    // reported as one undoable event whose cursor sits just after the split.
    if (debug) System.err.println("inserting a DOM Node into "
		       + target.getName() + " at pos " + offset);
    final ElementContainer top = (ElementContainer) target.getParentElement();
    int index = target.getChildIndex();
    writeLock();
    try {
      UltimateDocumentEvent insertDOM
	= new UltimateDocumentEvent(offset+1, "xmldocument.labelinsertdom");
      resetDocumentEvent(insertDOM);
      
      // The split makes the insertion index point just after the first half.
      splitSectionAt(target, offset, EVENT.NOTIFY);
      index++;

      // Feeding targets the parent, so traverseDOMTree2 inserts at index in it.
      beginFeeding(top);
      int childElementCount = top.getElementCount();
      boolean canceled = false;
      try {
	traverseDOMTree2(dom, index, enableXInclude);
      } catch (CancelException pause) {
	canceled = true;
      }
      top.normalize();
      // Number of children the traversal added; they were inserted silently and are recorded
      // below.
      int movedByModel = top.getElementCount()-childElementCount;
      // The label names the first inserted child when there is one.
      if (index < top.getElementCount()) { // sanity check
	insertDOM.setAddInfo(top.getElement(index).getName());
      }
      if (movedByModel > 0) {
	// Records the added children as one element edit so that undo can remove them; the tree is not
	// changed here.
	removeElementsAt(top, index, movedByModel);
      }      
	
      endCompoundEdit();

      // A cancelled traversal rolls the whole event back and reports nothing.
      if (canceled) {
	insertDOM.__undo();
	return ;
      }
      fireXtendedEvent(insertDOM);
      addUndoableEdit(insertDOM);
    } catch (BadLocationException e) {
    } finally {
      stopFeeding();
      writeUnlock();
    }
  }


  /**
   * Inserts a DOM fragment at <code>index</code> in <code>target</code>
   * and records the change as an undoable edit.
   */
    public void insertFragmentAt(ElementContainer target, int index,
				 DocumentFragment fragment,
				 boolean enableXInclude) {
      if (debug) System.err.println("inserting a DOM Node into "
				    + target.getName() + " at index "
				    + index);
      // Records the edit only when the insertion succeeded.
      UndoableEdit ed = internalInsertDOMNode(target, index, fragment,
					      enableXInclude);
      if (ed != null) addUndoableEdit(ed);
    }

  
  /**
   * Adds a DOM fragment at <code>index</code> to <code>target</code>.
   * Returns the resulting edit, or <code>null</code> if the insertion
   * was canceled or failed.
   */
  protected UndoableEdit internalInsertDOMNode(ElementContainer target, int index,
					DocumentFragment fragment,
					final boolean enableXInclude) {
    // Feeds the fragment into target at index, pads with empty text sections where the grammar
    // allows text, and returns one event holding all changes, or null after cancellation or
    // failure. The caller decides whether to add it to the undo history.
    writeLock();
    try {
      beginFeeding(target);
      // Offset of the insertion point, used as the event's cursor.
      int offset = getElementEndOffset(target, index);
      if (debug) System.err.println("internalInsertDOMNode offs="+offset+",where="+target+", index="+index);
      UltimateDocumentEvent insertDOM
	= new UltimateDocumentEvent(offset, "xmldocument.labelinsertdom");
      resetDocumentEvent(insertDOM);
      
      int childElementCount = target.getElementCount();
      boolean canceled = false;
      try {
	traverseDOMTree2(fragment, index, enableXInclude);
      } catch (CancelException pause) {
	canceled = true;
      }
      int movedByModel = target.getElementCount()-childElementCount;

      boolean resetPos = false;
      // Padding applies only when target allows text at index. Example: target [E0] receives <x/>
      // at 1; if x is not a text section, a section goes between E0 and x and another after x,
      // giving [E0,S,x,S] and three added children.
      if (!canceled) {
      // check if pcdata is allowed over potentially added sections
	if ((target instanceof XmlEditorModel)
	    && getXmlParser().containsPCDATA((XmlEditorModel) target, index)) {
	  if (index != 0) {
	    XmlElement previous = (XmlElement) target.getElement(index-1);
	    XmlElement current = (XmlElement) target.getElement(index);
	    if ((previous instanceof ElementContainer)
		&& !(current instanceof EditableElement)) {
	      insertEmptySection(target, index);
	      movedByModel++;
	      resetPos = true;
	    }
	  } else if (target.getElementCount() > 0 && !(target.getElement(0) instanceof EditableElement)) {
	    insertEmptySection(target, 0);
	    movedByModel++;
	    resetPos = true;
	  }
	  if (index + movedByModel < target.getElementCount()) {
	    if (!((XmlElement) target.getElement(index+movedByModel) instanceof EditableElement)) {
	      insertEmptySection(target, index+movedByModel);
	      movedByModel++;
	    }
	  } else if (!((XmlElement) target.getElement(index+movedByModel-1) instanceof EditableElement)) {
	    insertEmptySection(target, target.getElementCount());
	    movedByModel++;
	  }
	}
      }
      // A section added in front of the fragment moves the cursor one character further.
      if (resetPos) insertDOM.setCursorPos(insertDOM.getCursorPos()+1);

      target.normalize();
      
      if (index < target.getElementCount()) {
	insertDOM.setAddInfo(target.getElement(index).getName());
      }

      // The silently added children are recorded for undo, padding included.
      if (movedByModel > 0) {
        removeElementsAt(target, index, movedByModel);
      }

      endCompoundEdit();
      if (canceled) {
	insertDOM.__undo();
	return null;
      }
      fireXtendedEvent(insertDOM);
      return insertDOM;
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    } finally {
      stopFeeding();
      writeUnlock();
    }
  }

  /**
   * Walks the DOM subtree starting at <code>dom</code> and builds the
   * matching document elements at <code>index</code> of the element
   * being fed (-1 appends). Text and CDATA nodes are only inserted when
   * <code>enableXInclude</code> is set.
   */
  protected void traverseDOMTree2(Node dom, int index,
				  boolean enableXInclude) {
    // Recursively turns a DOM node into document nodes at index of the feeding container; -1
    // appends. enableXInclude also decides whether DOM attributes are copied onto new elements,
    // because it is passed as processAttributes.
    boolean traceDOMTree = true;
    try {
      if (traceDOMTree) {
	System.err.println("traverseDOMTree(" + dom.getNodeName()
			   + ", " + index + ", " + enableXInclude + ")");
      }
      switch (dom.getNodeType()) {
      case Node.ELEMENT_NODE:
	if (traceDOMTree) {
	  System.err.println("traverseDOMTree.node start");
	}
	// The new element stays on the feeding stack while its children are fed, so they land inside
	// it.
	handleStartElementAttributes((Element) dom, index, enableXInclude);
	if (dom.hasChildNodes()) {
	  NodeList children = dom.getChildNodes();
	  for (int i = 0; i < children.getLength(); i++) {
	    traverseDOMTree2(children.item(i), -1, enableXInclude);
	  }
	}
	// A ChildNode is linked to the new element before closeElement pops it.
	if (dom instanceof ChildNode) {
	  ((ChildNode) dom).attach(getFeedingElement());
	}
	closeElement();
	if (traceDOMTree) {
	  System.err.println("traverseDOMTree.node end");
	}
	break;
      case Node.TEXT_NODE:
	if (enableXInclude) {
	  if (traceDOMTree) {
	    System.err.println("traverseDOMTree.text start");
	  }
	  EditableElement e = insertText(dom.getNodeValue(), index);
	  // Merged or dropped text returns null and is not linked.
	  if ((dom instanceof ChildNode) && e != null) {
	    ((ChildNode) dom).attach(e);
	  }
	  if (traceDOMTree) {
	    System.err.println("traverseDOMTree.text end");
	  }
	}
	break;
      case Node.CDATA_SECTION_NODE:
	if (enableXInclude) {
          EditableElement e = appendCharacters(dom.getNodeValue(), index);
	  if ((dom instanceof ChildNode) && e != null) {
	    ((ChildNode) dom).attach(e);
	  }
	}
        break;
      case Node.ENTITY_NODE:
      case Node.ENTITY_REFERENCE_NODE:
	// Only a declared entity gets an entity element; the children of an unknown one are fed into
	// the current container directly.
	boolean tolerateExpand = false;
	if (getEntityStore().getEntity(dom.getNodeName()) != null) {
	  handleStartReference(dom.getNodeName(), index);
	  tolerateExpand = true;
	}
	if (dom.hasChildNodes()) {
	  NodeList children = dom.getChildNodes();
	  for (int i = 0; i < children.getLength(); i++) {
	    traverseDOMTree2(children.item(i), -1, enableXInclude);
	  }
 	}
	if (tolerateExpand) {
	  handleEndReference(dom.getNodeName());
	  if (dom instanceof ChildNode) {
	    ((ChildNode) dom).attach(getFeedingElement());
	  }
	}
	break;
      case Node.PROCESSING_INSTRUCTION_NODE:
	SystemIdentified pi
	  = createProcessingInstruction(dom.getNodeName(),
					dom.getNodeValue(), index);
	if (dom instanceof ChildNode) {
	  ((ChildNode) dom).attach(pi);
	}
	break;
      case Node.COMMENT_NODE:
	LabelledOffset c = insertComment(dom.getNodeValue(), index);
	if (dom instanceof ChildNode) {
	  ((ChildNode) dom).attach(c);
	}
	break;
      case Node.DOCUMENT_FRAGMENT_NODE:
	if (dom.hasChildNodes()) {
	  NodeList children = dom.getChildNodes();
	  // With an explicit index, children go in one after another. index grows by the number of
	  // children each one added, so three one-node children inserted at 3 land at 3, 4 and 5.
	  if (index != -1) {
	    ElementContainer container = getFeedingElement();
	    for (int i = 0; i < children.getLength(); i++) {
	      if (i == 0) {
		// Registers the section before the insertion point as changed; nothing is removed.
		detachElementAt(container, index-1);
	      }
	      int originalContainerElementCount = container.getElementCount();
	      traverseDOMTree2(children.item(i), index, enableXInclude);
	      index += container.getElementCount()-originalContainerElementCount;
	      if (i == children.getLength()-1) {
		// After the last child, the node at the new boundary is merged with the one after it when
		// both are text sections of the same kind.
		joinAdjacentSections(container, index-1, index, false);
	      }
	    }
	  } else {
	    for (int i = 0; i < children.getLength(); i++) {
	      traverseDOMTree2(children.item(i), -1, enableXInclude);
	    }
	  }
	}
	break;
      }
    } catch (CancelException ce) {
      // Cancellation propagates to the caller; any other failure is printed and the traversal goes
      // on, which can leave a partial tree.
      throw ce;
    } catch (Throwable e) {
      e.printStackTrace();
    }
  }




  /**
   * Splits the section at offset as one undoable operation and returns the section after the
   * split, or the same section when offset is its start (see splitSectionAt); returns null on
   * failure.
   */
  public EditableElement getElementAfter(EditableElement editorModel, int offset) {
    final ElementContainer top = (ElementContainer) editorModel.getParentElement();
    writeLock();
    try {
      UltimateDocumentEvent insertText
	= new UltimateDocumentEvent(offset+1, "xmldocument.labelinserttextelement");
      resetDocumentEvent(insertText);

      EditableElement e = splitSectionAt(editorModel, offset, EVENT.NOTIFY);
      
      endCompoundEdit();

      fireXtendedEvent(insertText);
      addUndoableEdit(insertText);
      return e;
    } catch (Exception ex) {
      System.out.println("DOMsplitText: " + ex + " offset:" + offset);
      ex.printStackTrace();
      return null;
    } finally {
      writeUnlock();
    }
  }


  /**
   * Adds the given attribute to the given element.
   */
  public void setNodeContent(XmlEditorModel element, Attribute attribute) {
    // Null arguments are ignored; with a filter installed the filter decides, and it may apply the
    // change through the bypass.
    if (element == null || attribute == null) return ;
    FilterBypassDispatcher filter = getXMLFilter();
    writeLock();
    try {
      if (filter != null) {
	filter.insertNode(getFilterBypass(), element, attribute);
      } else {
	internalSetAttribute(element, attribute);
      }
    } finally {
      writeUnlock();
    }
  }

  /**
   * Adds or replaces an attribute and records the old and new attribute for undo. Grammar type 1
   * uses the attribute's namespace and name; other grammars split its qualified name.
   */
  protected void internalSetAttribute(XmlEditorModel element, Attribute attribute) {
    String uri;
    String name;
    if (getXmlParser().getGrammarType() == 1) {
      uri = attribute.getNamespace();
      name = attribute.getName();
    } else {
      String[] result = getAttributeNamesFor(element, attribute, new String[3]);
      uri = result[0];
      name = result[1];
    }
    // Looks up an existing attribute with that name and namespace; it becomes the replaced value,
    // or null when the attribute is new.
    Attribute replacement = createNode(element, uri, name);
    element.addNode(attribute);
    element.invalidateStyles(true);
    UltimateDocumentEvent setAttribute
      = new UltimateDocumentEvent("xmldocument.labelsetattribute");
    resetDocumentEvent(setAttribute);
    // Pushed after resetDocumentEvent so that it becomes part of this event.
    pushUndoableEdit(new AttributesChangedEdit(element, replacement,
					       attribute));
    addRootElement((XmlElement) element);
    endCompoundEdit();
    // The DOM view of the element is updated to match: replaced or added.
    if (element instanceof XMLAbstractDocument.XMLAbstractElement) {
      if (replacement != null) {
	replaceAttributeInDom
	  ((XMLAbstractDocument.XMLAbstractElement) element, replacement, attribute);
      } else {
	addAttributeToDom
	  ((XMLAbstractDocument.XMLAbstractElement) element, attribute);
      }
    }
    fireXtendedEvent(setAttribute);
    addUndoableEdit(setAttribute);
  }

  /**
   * Removes the attribute given by <code>name</code> and
   * <code>stringValue</code> from <code>element</code>.
   */
  public void setNodeAttribute(final XmlEditorModel element,
			   String name, String stringValue) {

    // Null or empty values and values the element rejects are ignored before anything else
    // happens; the change itself goes to internalRemoveAttribute or to the filter's setAttribute.
    if (element == null || stringValue == null || stringValue.equals("")) return;
    if (!element.isValidAttribute(name, stringValue)) return;
    FilterBypassDispatcher filter = getXMLFilter();
    writeLock();
    try {
      if (filter != null) {
	filter.setAttribute(getFilterBypass(), element, name, stringValue);
      } else {
	internalRemoveAttribute(element, name, stringValue);
      }
    } finally {
      writeUnlock();
    }
  }
  /**
   * Finds the attribute through createNode, removes it, releases its ID registration if it is
   * declared as an ID, and records the removal as an attribute change with no new value. The DOM
   * copy is updated after the event is fired.
   */
  protected void internalRemoveAttribute(final XmlEditorModel element,
				      String name, String stringValue) {

      element.invalidateStyles(true);
      Attribute attribute = createNode(element, name, stringValue);
      element.removeNode(attribute);
      if (attribute.getDeclaration() != null
          && attribute.getDeclaration().isTypeID()) {
        getDomMapper().removeId(element, attribute.getValue());
      }
      UltimateDocumentEvent removeAttribute
        = new UltimateDocumentEvent("xmldocument.labelremoveattribute");
      resetDocumentEvent(removeAttribute);
      pushUndoableEdit(new AttributesChangedEdit(element, attribute, null));
      addRootElement((XmlElement) element);
      endCompoundEdit();
      fireXtendedEvent(removeAttribute);
      addUndoableEdit(removeAttribute);
      if (element instanceof XMLAbstractDocument.XMLAbstractElement) {
        removeAttributeFromDom
	  ((XMLAbstractDocument.XMLAbstractElement) element, attribute);
      }
    }

  // Sets target and data of an existing processing instruction:
  public void applyAttribute(SystemIdentified pi, String target,
			     String data) {
    // Null arguments are ignored. The target is stored as the PI's system id and the data as its
    // public id, and PIEdit keeps both old and new values for undo.
    if (pi == null || target == null || data == null) return ;
    writeLock();
    try {
      String oldTarget = pi.getSystemId();
      String oldData = pi.getPublicId();
      pi.setSystemId(target);
      pi.setPublicId(data);

      UltimateDocumentEvent setPI
	= new UltimateDocumentEvent("xmldocument.labelsetpi");
      resetDocumentEvent(setPI);
      pushUndoableEdit(new PIEdit(pi, oldTarget, target, oldData, data));
      addRootElement(pi);
      endCompoundEdit();
      fireXtendedEvent(setPI);
      addUndoableEdit(setPI);
    } finally {
      writeUnlock();
    }
  }


  public SystemIdentified createAttribute(String name, String data) {
    // Appends at the end of the prolog PI list.
    return createAttributeAt(name, data, -1);
  }


  /**
   * Adds a PI outside the element tree at index, or at the end for -1. No event or undo entry is
   * made, and the write lock covers only the creation; after commitChanges the list is null and
   * null is returned.
   */
  public SystemIdentified createAttributeAt(String name, String data, int index) {
    if (debug) System.err.println(name + ":" + data);
    if (processingInstructions != null) {
      writeLock();
      SystemIdentified ds = createPIElement(null, name, data, 0);
      writeUnlock();

      if (index == -1) { // default behavior is add:
	processingInstructions.addElement(ds);
      } else {
	processingInstructions.insertElementAt(ds, index);
      }
      return ds;
    }
    return null;
  }


  public void insertTextAt(int offset, String str) throws BadLocationException {
    // No attributes are passed; see insertString.
    insertString(offset, str, null);
  }

  /**
   * Inserts some string content into the document, through the XML
   * filter if one is set.
   *
   * @param offs the starting offset >= 0
   * @param str the string to insert; does nothing with null/empty strings
   * @param a the attributes for the inserted content
   *
   * @exception BadLocationException  the given insert position is not a valid
   *   position within the document
   */
  public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
    // With a filter installed, the filter receives the bypass and may call internalInsertString
    // through it.
    if ((str == null) || (str.length() == 0)) return ;

    FilterBypassDispatcher proxy = getXMLFilter();
    writeLock();
    try {
      if (proxy != null) {
	proxy.insertText(getFilterBypass(), offs, str);
      } else {
	internalInsertString(offs, str, a);
      }
    } finally {
      writeUnlock();
    }
  }

  /**
   * Inserts text into the section at offs, trimming whitespace that would double the whitespace
   * around the insertion point, and merges consecutive typing into one undo entry.
   */
  private void internalInsertString(int offs, String str, AttributeSet a) throws BadLocationException {

    if (debug)
      System.err.println("insertString(offs:" + offs + ", str:'" + str + "')");

    if ((str == null) || str.equals("")) return ;

    EditableElement i = getElementAt(offs);
    if (debug) System.err.println("insertString: " + offs + ":" + "'" + str + "'" + ":" + i);
    // Read-only sections reject the insertion.
    if (i.isInline()) {
      throw new BadLocationException("Cannot insert in a read-only element.", offs);
    }
    if (debug) System.err.println("  " + i + ":" + NodeUtils.isWhitespacePreserved(i));
    if (!NodeUtils.isWhitespacePreserved(i)) {
      try { // Handle White Space:
	CharArraySegment seg = new CharArraySegment();
	int off = i.getStartOffset();
	int end = i.getEndOffset()-1;
	getText(off, end-off, seg);

	// Leading whitespace is dropped when the character before offs is whitespace, trailing
	// whitespace when the character at offs is. Inserting " x " between "a" and " b" gives " x",
	// so the text reads "a x b".
	boolean trimHead = (offs > off)
	  && Encodings2.isWhitespace(seg.charAtIndex(offs-off-1));
	boolean trimTail = (offs < end)
	  && Encodings2.isWhitespace(seg.charAtIndex(offs-off));
	

	if (debug) System.err.println("trimming head:" + trimHead
			   + " and tail:" + trimTail);
	String trimmed = Encodings2.trim(str,
						       trimHead, trimTail);
	if (debug) System.err.println("trimmed string: '" + str + "'");
	if (trimmed.equals("")) {
	  // A single whitespace character typed before existing whitespace changes nothing, but an
	  // event with the cursor one step right is still fired.
	  if ((trimTail && str.length() == 1 && offs < end) ) {
	    if (debug) System.err.println("firing fake event");
	    UltimateDocumentEvent e = new UltimateDocumentEvent(offs+1, "xmlabstractdocument.labelinsert");
	    e.end();
	    fireXtendedEvent(e);
	  }
	  return ;
	} else {
	  str = trimmed;
	}
      } catch (BadLocationException ex) {
	ex.printStackTrace();
      }
    }

    GapContent.ExtendableTextUndoableEdit[] prevBuffer = null;
    UltimateDocumentEvent event
      = new UltimateDocumentEvent(offs+str.length(), "xmlabstractdocument.labelinsert");
    
    event.setAddInfo("'" + str + "'");
    resetDocumentEvent(event);
    UndoableEdit insert = insertTextWithEvent(i, offs, str, EVENT.NOTIFY);
    endCompoundEdit();
    fireXtendedEvent(event);
    // Typing that continues where the last insert ended grows that edit; "a" typed at 10 and then
    // "b" at 11 end up as one undo entry labelled 'ab'.
    if (currentEdit != null
	&& currentEdit.getEndOffset() == offs
	&& currentEdit.canUndo()) {
      currentEdit.extendBy(str.length());
      if (editBuffer != null) {
	for (int j = 0; j < editBuffer.length; j++) {
	  editBuffer[j].extendBy(str.length());
	}
      }
      lastEvent.setAddInfo("'"+currentEdit.getText()+"'");
      lastEvent.setCursorPos(lastEvent.getCursorPos()+str.length());
      // A null event tells listeners the existing entry changed without ending the typing run.
      fireUndoableEditUpdate(null);
    } else {
      // Otherwise the event becomes a new undo entry and starts a new typing run.
      addUndoableEdit(event);
      currentEdit = ((GapContent.ExtendableTextUndoableEdit) insert);
      editBuffer = prevBuffer;
      lastEvent = event;
    }
  }

  public void refresh() {
      // Ends the typing run, so the next insert starts a new undo entry.
      currentEdit = null;
      lastEvent = null;
      editBuffer = null;
  }

  protected void fireUndoableEditUpdate(UndoableEditEvent le) {
    // A real event ends the current typing run:
    if (le != null) {
      refresh();
    }
    super.fireUndoableEditUpdate(le);
  }


  /**
   * Returns the top level nodes between startSection and endSection.
   */
  protected XmlElement[] getTopLevelNodesInRange(EditableElement startSection,
						 EditableElement endSection)
    throws BadLocationException {
    // Copies the enumeration into an array, keeping the document order.
    Vector r = new Vector();
    Enumeration selectedElements
      = new TopLevelNodesInRangeEnumeration(startSection, endSection);
    while (selectedElements.hasMoreElements()) {
      XmlElement e = (XmlElement) selectedElements.nextElement();
      r.addElement(e);
    }
    XmlElement[] result = new XmlElement[r.size()];
    int index = 0;
    for (Enumeration e = r.elements(); e.hasMoreElements(); ) {
      result[index++] = (XmlElement) e.nextElement();
    }
    return result;
  }

  
  /**
   * Deletes the region of text from <code>offs</code> to
   * <code>offs + len</code>, through the XML filter if one is set.
   *
   * @param offs the offset from the begining >= 0
   * @param len the number of characters to remove >= 0
   * @exception BadLocationException  the given remove position is not a valid
   *   position within the document
   */
  public void remove(int offset, int length) throws BadLocationException {

    // With a filter installed, the filter receives the bypass and may call internalRemove through
    // it.
    FilterBypassDispatcher proxy = getXMLFilter();
    writeLock();
    try {
      if (proxy != null) {
	proxy.removeText(getFilterBypass(), offset, length);
      } else {
	internalRemove(offset, length);
      }
    } finally {
      writeUnlock();
    }
  }

  /**
   * Deletes a range that may span sibling elements, after checking that every whole element inside
   * it can be removed.
   */
  private void internalRemove(int offs, int len)
    throws BadLocationException {

    if (debug) System.err.println("remove(offs: " + offs + ", len: " + len + ") total length is "+getLength());

    // Zero or negative lengths, and ranges that reach the document end, are ignored without an
    // error.
    if (len <=0 || offs+len>=getLength()) return;
    
    EditableElement startSection = getElementAt(offs);
    EditableElement endSection = getElementAt(offs+len);
    // Read-only sections at either end refuse the deletion.
    if (startSection.isInline() || endSection.isInline()) {
      throw new BadLocationException("Removal would change readonly elements", offs);
    }
    XmlElement[] elements
      = getTopLevelNodesInRange(startSection, endSection);
    boolean edit = canDetachElements(elements);
    if (debug) System.err.println("Removal would be " + (edit ? "OK :)" : "not OK :("));
    if (!edit) {
      throw new BadLocationException("Removal would make document invalid", offs);
    }

    UltimateDocumentEvent event
      = new UltimateDocumentEvent(offs, "xmlabstractdocument.labelremove");
    // The label counts the characters removed, for example "3 characters".
    event.setAddInfo("" + len + " character" + (len > 1 ? "s" : ""));
    resetDocumentEvent(event);
    removeRange(startSection, endSection, elements, offs, len);

    endCompoundEdit();
    fireXtendedEvent(event);
    addUndoableEdit(event);
  }

    
    /**
     * Removes text from firstNome, every whole element between it and lastNome, and the leading
     * text of lastNome, then joins what remains of the two sections.
     */
    public void removeRange(EditableElement firstNome, EditableElement lastNome, XmlElement[] toEliminate, int offset, int len) throws BadLocationException {
	// The word-boundary widening is skipped inside a compound edit and under whitespace-preserving
	// elements.
	if (!NodeUtils.isWhitespacePreserved(firstNome)
	    && !isCompoundEditing()) {
	    try {
		CharArraySegment contText = new CharArraySegment();
		int start = firstNome.getStartOffset();
		int end = lastNome.getEndOffset()-1;
		getText(start, end-start, contText);
		boolean spaceBefore = 
		    offset>start
		    && Encodings2.isWordChar(contText.charAtIndex(offset-start-1));
		boolean spaceAfter = 
		    offset+len<end
		    && Encodings2.isWordChar(contText.charAtIndex(offset+len-start));
		// When word characters touch the range on both sides, the range grows by one character.
		if (spaceAfter && spaceBefore) {
		    len++;
		}
	    }
	    catch (BadLocationException ex) {
		ex.printStackTrace();
	    }
	}
	// Taken before anything is removed, as an offset relative to the start of lastNome, so it
	// stays valid while offsets shift.
	int lastEndAdjusted = offset+len-lastNome.getStartOffset();
	
	// First remove texts...
	int realEndAdjusted;
	if(firstNome==lastNome) {
	    realEndAdjusted = len;
	}
	else {
	    // In the first section, only the text from offset up to its trailing newline is removed.
	    realEndAdjusted = firstNome.getEndOffset() - offset - 1;
	}
	removeTextSpan(firstNome, offset, realEndAdjusted, EVENT.NOTIFY);
	// Then elements, one call for each run of siblings sharing a parent
	int len2;
	// Elements are removed in runs of siblings that share a parent: [a,b] under P and [c] under Q
	// give one call for two elements in P and one for c in Q.
	if(toEliminate.length>0) {
	    ElementContainer parent=(ElementContainer)toEliminate[0].getParentElement();
	    int where = toEliminate[0].getChildIndex();
	    len2 = 1;
	    for(int i=1; i<toEliminate.length; i++) {
		ElementContainer newparent=(ElementContainer)toEliminate[i].getParentElement();
		if(newparent==parent) {
		    len2++;
		}
		else {
		    if (debug) {
			System.err.println("internalRemoveElementsAndText for "+parent+" where="+where+" len="+len2);
		    }
		    removeElementRangeAndText(parent, where, len2, EVENT.NOTIFY);
		    where=toEliminate[i].getChildIndex();
		    parent=newparent;
		    len2=1;
		}
	    }
	    // Finish deleting
	    if (debug) {
		System.err.println("internalRemoveElementsAndText for "+parent+" where="+where+" len="+len2);
	    }
	    removeElementRangeAndText(parent, where, len2, EVENT.NOTIFY);
	}
	
	// Delete remaining text
	if(firstNome!=lastNome) {
	    // The rest of lastNome is cut from its start, and it is joined with its new previous
	    // sibling.
	    int replacePos=lastNome.getChildIndex();
	    removeTextSpan(lastNome, lastNome.getStartOffset(), lastEndAdjusted, EVENT.NOTIFY);
	    if (replacePos>0) {
		joinAdjacentSections((ElementContainer)lastNome.getParentElement(), replacePos-1, replacePos, true);
	    }
	}
    }
    
    public void replaceText(int offset, int length, String text)
	throws BadLocationException {
        // No attributes are passed; see replaceTextWithAttributes.
        replaceTextWithAttributes(offset, length, text, null);
    }
    
    public void replaceTextWithAttributes(int offset, int length, 
					  String text, javax.swing.text.AttributeSet as)
	throws BadLocationException {
        // With a filter installed, the filter receives the bypass and may call replaceTextInternal
        // through it.
        final FilterBypassDispatcher filter = getXMLFilter();
        writeLock();
        try{
            if (filter != null) {
		filter.replaceText(getFilterBypass(), offset, length, text);
            }
	    else{
		replaceTextInternal(offset, length, text, as);
	    }
        } finally {
            writeUnlock();
        }
    }
    
    /**
     * Replaces length characters at offset with text. A null or empty text becomes a removal and a
     * zero length an insertion, both through the public methods, so a filter sees them again.
     */
    private void replaceTextInternal(final int offset, final int length,
				     String text, javax.swing.text.AttributeSet as)
	throws BadLocationException
    {
	if(length>0 || text!=null) {
	    if(text==null || text.length()==0) {
		remove(offset, length);
		return;
	    }
	    else if(length==0) {
		insertString(offset, text, as);
		return;
	    }
	    
	    EditableElement nome1=getElementAt(offset);
	    EditableElement nome2=getElementAt(offset+length);
	    // Both ends must be in one section or in sibling sections.
	    if(nome1!=nome2 && nome1.getParentElement()!=nome2.getParentElement()) {
		throw new BadLocationException("Cannot remove text between two levels of parents", offset);
	    }
	    
	    if(nome1.isInline() || nome2.isInline()) {
		throw new BadLocationException("Cannot remove read-only elements", offset);
	    }
	    // Text and CDATA sections are never merged by a replacement.
	    if(nome1.isRemovable()!=nome2.isRemovable()) {
		throw new BadLocationException("Cannot merge TEXT and CDATA", offset);
	    }
	    
	    if (!NodeUtils.isWhitespacePreserved(nome1)) {
		try {
		    CharArraySegment contText = new CharArraySegment();
		    int start = nome1.getStartOffset();
		    int end = nome2.getEndOffset()-1;
		    getText(start, end-start, contText);
		    boolean spaceBefore = 
			offset>start
			&& Encodings2.isWordChar(contText.charAtIndex(offset-start-1));
		    boolean spaceAfter = 
			offset+length<end
			&& Encodings2.isWordChar(contText.charAtIndex(offset+length-start));
		    // Spacing of the new text is adjusted to the word characters on either side; if
		    // nothing is left, nothing changes.
		    text = Encodings2.adjustSpacing(text, spaceBefore, spaceAfter);
		    if (text.equals("")) {
			return;
		    }
		}
		catch (BadLocationException ex) {
		    ex.printStackTrace();
		}
	    }
	    int len2 = text.length();    
	    final UltimateDocumentEvent event = new UltimateDocumentEvent(offset+len2, "xmlabstractdocument.labelreplace");
	    event.setAddInfo(""+length+" char"+(length>1?"s":"")+" with "+text);
	    resetDocumentEvent(event);
	    // First remove texts...
	    ElementContainer ec1=(ElementContainer)nome1.getParentElement();
	    // Across sections, the sections in between and the range text are removed and the sections
	    // joined before the new text goes in at offset.
	    if(nome1!=nome2) {
		removeElementSpan(ec1, offset, length, EVENT.NOTIFY);
		insertTextWithEvent(nome1, offset, text, EVENT.NOTIFY);
	    }
	    else {
		replaceTextAt(nome1, offset, length, text, EVENT.NOTIFY);
	    }
	    endCompoundEdit();
	    fireXtendedEvent(event);
	    addUndoableEdit((UndoableEdit)event);
	}
    }
    
    /**
     * Collects the text of n clipped to [start,end), then continues with n.getParentEditable() as
     * long as it starts before end. On a bad location it returns "".
     */
    public String getTextOf(final int start, final int end, EditableElement n) {
	StringBuffer sb=new StringBuffer();
	try {
	    do {
		int from=Math.max(start, n.getStartOffset());
		// The end is clipped before the section's trailing newline.
		int to=Math.min(end, n.getEndOffset()-1);
		sb.append(n.getDocument().getText(from, (to-from)));
		n=n.getParentEditable();
	    } while(n!=null && n.getStartOffset()<end);
	}
	catch (BadLocationException ex) {
	    System.err.println("Exception in collectText "+ex);
	    return "";
	}
	return sb.toString();
    }
    
    // Flattens the element, keeping its text
    public void selectElement(XmlElement e) throws BadLocationException {
	if (e==null) {
	    return;
	}
	// The range covers the character before the element as well; an element at [10,20) gives
	// selectRange(9, 11).
	selectRange(e.getStartOffset()-1, e.getEndOffset()-e.getStartOffset()+1);
    }
    
    /**
     * Replaces everything between two sibling sections with their text, keeping the first section.
     * Zero length, or both ends in one section, changes nothing; other invalid ranges throw.
     */
    public void selectRange(final int offset, final int length) throws BadLocationException {
	if (length>0) {
	    EditableElement nome1=getElementAt(offset);
	    EditableElement nome2=getElementAt(offset+length);
	    if (nome1==nome2) {
		return;
	    }
	    
	    if(nome1==null || nome2==null) {
		throw new BadLocationException("Cannot flatten given range: invalid range", offset);
	    }
	    if(nome1.getParentElement()!=nome2.getParentElement()) {
		throw new BadLocationException("Cannot flatten across several parents", offset);
	    }
	    if (nome1.isRemovable()!=nome2.isRemovable()) {
		throw new BadLocationException("Cannot flatten across different types of text", offset);
	    }
	    if(nome1.isInline() || nome2.isInline()) {
		throw new BadLocationException("Removal would change readonly elements", offset);
	    }
	    XmlElement[] flatten=getTopLevelNodesInRange(nome1,nome2);
	    boolean ok=canDetachElements(flatten);
	    if(debug) {
		System.err.println("Removal would be "+(ok?"OK :)":"not OK :("));
	    }
	    if (!ok) {
		throw new BadLocationException("Removal would make document invalid", offset);
	    }
	    writeLock();
	    try{
		final UltimateDocumentEvent event = new UltimateDocumentEvent(offset, "xmldocument.labelflatten");
		
		resetDocumentEvent(event);
		// Get contents before removing elements!
		String contentsToInsert = getTextOf(nome1.getStartOffset(), nome2.getEndOffset()-1,
						    nome1);
		
		// First remove elements, one call for each run of siblings sharing a parent
		ElementContainer parent=null;
		int len2;
		if(flatten.length>0) {
		    parent=(ElementContainer)flatten[0].getParentElement();
		    int where=flatten[0].getChildIndex();
		    len2 = 1;
		    for(int i=1; i<flatten.length; i++) {
			ElementContainer newparent=(ElementContainer)flatten[i].getParentElement();
			if(newparent==parent) {
			    len2++;
			}
			else {
			    if (debug) {
				System.err.println("internalRemoveElementsAndText for "+parent+" where="+where+" len="+len2);
			    }
			    removeElementRangeAndText(parent, where, len2, EVENT.NOTIFY); 
			    where=flatten[i].getChildIndex();
			    parent=newparent;
			    len2=1;
			}
		    }
		    // Finish deleting
		    if (debug) {
			System.err.println("internalRemoveElementsAndText for "+parent+" where="+where+" len="+len2);
		    }
		    removeElementRangeAndText(parent, where, len2, EVENT.NOTIFY); 
		}
		// Delete the final container!
		removeElementRangeAndText((ElementContainer)nome2.getParentElement(),
					  nome2.getChildIndex(),
					  1, EVENT.NOTIFY);
		
		// Add selection as text!
		if (!NodeUtils.isWhitespacePreserved(nome1)) {
		    // Spacing is adjusted unless whitespace is preserved, and the result replaces the
		    // whole first section.
		    contentsToInsert = Encodings2.adjustSpacing(contentsToInsert,
								false,
								false);
		}
		replaceTextAt(nome1, nome1.getStartOffset(), nome1.getEndOffset()-1-nome1.getStartOffset(), contentsToInsert, EVENT.NOTIFY);
		endCompoundEdit();
		fireXtendedEvent(event);
		addUndoableEdit((UndoableEdit)event);
	    }
	    finally {
		writeUnlock();
	    }
	}
    }
    
    
    
    // #########  Insert methods ########
    
    
    public void appendNode(final ElementContainer parent, final int where, ElementInfo info) {
	// Inserts a new element at index where with its default attributes and mandatory children. A
	// grammar error or cancellation while filling it undoes the whole insertion.
	writeLock();
	try {
	    final UltimateDocumentEvent event = new UltimateDocumentEvent("xmldocument.labelinsertelement");
	    event.setAddInfo(info.getName());
	    resetDocumentEvent(event);
	    
	    boolean error=false;
	    getElementEndOffset(parent, where);
	    final XmlEditorModel newElement=insertNewElementWithEvent(parent, where, info, EVENT.NOTIFY);
            try {
		initValidAttributes(newElement);
                insertMandatoryChildren(newElement);
            }
	    catch(XmlEditException ex) {
                error=true;
            }
	    catch (CancelException cex) {
                error=true;
	    }
	    endCompoundEdit();
	    if (debug) {
		System.out.println(" XMLDocument firing insertupdate with event:"+event.toString());
	    }
	    if(error) {
		event.__undo();
	    }
	    else {
		// Inserting a root moves the cursor to its start.
		if(newElement.isRoot()) {
		    event.setCursorPos(newElement.getStartOffset());
		}
		fireXtendedEvent(event);
		addUndoableEdit((UndoableEdit)event);
	    }
	}
	catch(Exception ex) {
	    System.err.println("Exception in insertElement: "+ex);
	    ex.printStackTrace();
	}
	finally {
	    writeUnlock();
	}
    }
    
    /**
     * Renames the element in place through internalReplaceElement; a cancelled attribute prompt
     * undoes the rename.
     */
    public void renameElement(XmlEditorModel node, ElementInfo info) {
   	writeLock();
	try {
	    System.err.println("renameElement "+node+":"+info);
	    int insertPos=node.getStartOffset();
	    final UltimateDocumentEvent event = new UltimateDocumentEvent(insertPos, "xmldocument.labelrenameelement");
	    event.setAddInfo(NodeUtils.getDisplayName(node)+" <-> "+info.getName());
	    resetDocumentEvent(event);
	    
	    boolean error=false;
	    try {
		internalReplaceElement(node, info, EVENT.NOTIFY);
	    }
	    catch (CancelException cex) {
		error=true;
	    }
	    endCompoundEdit();
	    if(error) {
		event.__undo();
            }
            else {
		fireXtendedEvent(event);
		addUndoableEdit((UndoableEdit)event);
	    }
	}
	catch(Exception ex) {
	    System.err.println("Exception in renameElement: "+ex);
	    ex.printStackTrace();
	}
	finally {
	    writeUnlock();
	}
    }
    
    /**
     * Removes the old element with its text and inserts a new one at the same index; the old
     * content is not carried over. Errors while filling the new element undo everything.
     */
    public void replaceElement(XmlEditorModel oldNode, ElementInfo newElement) {
	writeLock();
	try {
	    System.err.println("replaceElement "+oldNode+":"+newElement);
	    int insertPos=oldNode.getStartOffset();
	    final UltimateDocumentEvent event = new UltimateDocumentEvent(insertPos,
									  "xmldocument.labelreplaceelement");
	    event.setAddInfo(NodeUtils.getDisplayName(oldNode)+" <-> "+newElement.getName());
	    resetDocumentEvent(event);
	    
	    boolean error=false;
	    
	    try {
		XmlEditorModel n = doReplaceElement(oldNode, newElement, EVENT.NOTIFY);
		initValidAttributes(n);
		insertMandatoryChildren(n);
	    }
	    catch(XmlEditException ex) {
		error=true;
	    }
	    catch (CancelException cex) {
		error=true;
	    }
	    
	    endCompoundEdit();
	    if(error) {
		event.__undo();
	    }
	    else {
		fireXtendedEvent(event);
		addUndoableEdit((UndoableEdit)event);
	    }
	}
	catch(Exception ex) {
	    System.err.println("Exception in replaceElement: "+ex);
	    ex.printStackTrace();
	}
	finally {
	    writeUnlock();
	}
    }
    
    public void detachElements(XmlElement[] toBeDetached) {
	// Also removes the text of text sections; see removeElementsImpl.
	setElementsSelected(toBeDetached, true);
    }
    
    public void setElementsSelected(final XmlElement[] toBeDetached, boolean removeText) {
	// Only a non-null edit, meaning something was removed, is added to the history.
	final UndoableEdit e = removeElementsImpl(toBeDetached, removeText);
	if (e!=null) {
	    addUndoableEdit(e);
	}
    }
    
    /**
     * Compares by identity, not equals.
     */
    private final static boolean notInArray(Object o, Object[]  b) {
	for(int i=0; i<b.length; i++) {
	    if(b[i]==o) {
		return false;
	    }
	}
	return true;
    }
    
    protected UndoableEdit removeElementsEdit(final XmlElement[] toBeDetached) {
        // Returns the event without adding it to the undo history, so the caller can combine it
        // with other edits.
        return removeElementsImpl(toBeDetached, true);
    }
    
    /**
     * Removes each given element and fires one event for all of them, which is returned. remotext
     * controls whether a text section only loses its text and whether neighbouring sections are
     * joined afterwards.
     */
    protected UndoableEdit removeElementsImpl(final XmlElement[] toBeDetached, final boolean remotext) {
	if(toBeDetached.length==0) {
	    return null;
	}
	UltimateDocumentEvent event = null;
	
	// Drop duplicates
	Vector withDups = new Vector(toBeDetached.length);
	// Duplicates are dropped by equals, keeping the first occurrence in order.
	for(int i=0; i<toBeDetached.length; i++) {
	    if(!withDups.contains(toBeDetached[i])) {
		withDups.addElement(toBeDetached[i]);
	    }
	}
	XmlElement[] el = new XmlElement[withDups.size()];
	withDups.copyInto(el);
	
	writeLock();
	try {
	    if (debug) {
		System.err.print("removing elements: ");
		for(int i=0; i<el.length; i++) {
		    System.err.print(" "+el[i].getName());
		}
		System.err.println("");
	    }
	    for(int i=0; i<el.length; i++) {
		// Elements of line type 3 are skipped; if every element is of that type, no event is made
		// and null is returned.
		if(el[i].getLineNumber()==3) {
		    continue;
		}
		if (event == null) {
		    event = new UltimateDocumentEvent("xmldocument.labelremoveelement");
		    resetDocumentEvent(event);
		}
		int range1=el[i].getStartOffset();
		int range2=el[i].getEndOffset();
		if (debug) {
		    System.err.println("from range ["+range1+","+range2+"] ("+(range2-range1)+")");
		}
		// remove the elements
		ElementContainer e=(ElementContainer)el[i].getParentElement();
		XmlEditorModel n=(XmlEditorModel)el[i].getLastChild();
		int where =el[i].getChildIndex();
		boolean hasTextContent=getXmlParser().containsPCDATA(n, where);

		// With remotext, a text section whose parent allows text only has its text cut, and the
		// section stays in place.
		if(remotext && el[i].getLineNumber()==2 && hasTextContent) {
		    if (debug) {
			System.err.println(" anal mode for textnodes!");
		    }
		    removeTextSpan((EditableElement)el[i], range1, range2-range1-1, EVENT.NOTIFY);
		}
		else {
		    // Delete in parent...
		    removeElementRangeAndText(e, where, 1, EVENT.NOTIFY);
		}

		// Join the sections now lying next to each other
		if(remotext && where>0 && where<e.getElementCount()) {
		    XmlElement left=(XmlElement)e.getElement(where);
		    XmlElement rght=(XmlElement)e.getElement(where-1);
		    if((left.getLineNumber()==2
			|| notInArray(left, el))
		       && (rght.getLineNumber()==2
			   || notInArray(rght, el))) {
			joinAdjacentSections(e, where-1, where, true);
		    }
		}
	    }
	    if(event!=null) {
		if (el.length>0) {
		    // The cursor goes to the end of the last removed element; when that element is of line
		    // type 3, the one before it is used.
		    XmlElement lastEl=el[el.length-1];
		    if(lastEl.getLineNumber()==3) {
			if(el.length>1) {
			    event.setCursorPos(el[el.length-2].getEndOffset());
			}
		    }
		    else {
			event.setCursorPos(lastEl.getEndOffset());
		    }
		}
		event.setAddInfo(""+el.length+"element"+(el.length>1?"s":""));
		endCompoundEdit();
		fireXtendedEvent(event);
	    }
	    return event;
	}
	catch (Throwable t) {
	    t.printStackTrace();
	}
	finally {
	    writeUnlock();
	}
	return null;
    }
    
    /**
     * Inserts a new text or CDATA section holding s at where as one undoable step; s must not be
     * null.
     */
    public void insertTextElement2(ElementContainer parent, int where, String s, boolean isCDATA) {
	writeLock();
	try {
	    int insertPos=getElementEndOffset(parent, where);
	    final UltimateDocumentEvent event = new UltimateDocumentEvent(insertPos+s.length(), "xmldocument.labelinserttextelement");
	    
	    resetDocumentEvent(event);
	    insertTypedSectionWithEvent(parent, where, s, isCDATA?TYPE.CDATA:TYPE.TEXT, EVENT.NOTIFY);
	    endCompoundEdit();
	    fireXtendedEvent(event);
	    addUndoableEdit((UndoableEdit)event);
	}
	catch(javax.swing.text.BadLocationException ex) {
	    System.out.println("-/-/-/ EXCEPTION IN XMLDOC#insertTextElement() -/-/-/");
	    ex.printStackTrace();
	}
	finally {
	    writeUnlock();
	}
    }
    
    /**
     * Inserts an empty comment at where and puts the cursor one character in, inside the comment.
     */
    public void insertCommentElement(ElementContainer parent, int where)  {
	writeLock();
	try {
	    final int insertPos=getElementEndOffset(parent, where);
	    final UltimateDocumentEvent event = new UltimateDocumentEvent(insertPos, "xmldocument.labelinsertcomment");
	    resetDocumentEvent(event);
	    insertEmptyComment(parent, where, EVENT.NOTIFY);
	    event.setCursorPos(insertPos+1);
	    endCompoundEdit();
	    fireXtendedEvent(event);
	    addUndoableEdit((UndoableEdit)event);
	}
	catch(Exception ex) {
	    System.out.println("insertCommentElement: "+ex+" index:"+where);
	}
	finally {
	    writeUnlock();
	}
    }
    
    
    /**
     * Splits the section at insertPos and puts an empty comment right after the first half. At the
     * section's start, the split adds an empty section first, so the comment lands between it and
     * the original.
     */
    public void insertCommentElementAt(EditableElement en, int insertPos) {
	ElementContainer parent=(ElementContainer)en.getParentElement();
	int where=en.getChildIndex();
	writeLock();
	try {
	    final UltimateDocumentEvent event = new UltimateDocumentEvent(insertPos, "xmldocument.labelinsertcomment");
	    resetDocumentEvent(event);
	    splitSectionAt(en, insertPos, EVENT.NOTIFY);
	    insertEmptyComment(parent, where+1, EVENT.NOTIFY);
	    event.setCursorPos(insertPos+1);
	    endCompoundEdit();
	    fireXtendedEvent(event);
	    addUndoableEdit((UndoableEdit)event);
	}
	catch(Exception ex) {
	    System.out.println("insertCommentElement: "+ex+" index:"+insertPos);
	}
	finally {
	    writeUnlock();
	}
    }
    
    
    
    /**
     * The insertion offset is computed before the lock is taken.
     */
    public void insertPIElement(ElementContainer parent, String tgt, String data, int index)  {
	int insertPos = getElementEndOffset(parent, index);
	writeLock();
	try {
	    final UltimateDocumentEvent event = new UltimateDocumentEvent(insertPos, "xmldocument.labelinsertpi");
	    event.setAddInfo(tgt);
	    resetDocumentEvent(event);
	    insertProcessingInstructionWithEvent(parent, index, tgt, data, EVENT.NOTIFY);
	    endCompoundEdit();
	    fireXtendedEvent(event);
	    addUndoableEdit((UndoableEdit)event);
	}
	catch(Exception ex) {
	    System.out.println("insertPIElement: "+ex+" index:"+index);
	}
	finally {
	    writeUnlock();
	}
    }
    
    
    /**
     * Splits the section and puts the PI after the first half, as insertCommentElementAt does for
     * comments.
     */
    public void insertPIElementAt(EditableElement en, String tgt, String data, int insertPos) {
	ElementContainer parent=(ElementContainer)en.getParentElement();
	int where=en.getChildIndex();
	writeLock();
	try {
	    final UltimateDocumentEvent event = new UltimateDocumentEvent(insertPos, "xmldocument.labelinsertpi");
	    event.setAddInfo(tgt);
	    resetDocumentEvent(event);
	    splitSectionAt(en, insertPos, EVENT.NOTIFY);
	    insertProcessingInstructionWithEvent(parent, where+1, tgt, data, EVENT.NOTIFY);
	    endCompoundEdit();
	    fireXtendedEvent(event);
	    addUndoableEdit((UndoableEdit)event);
	}
	catch(Exception ex) {
	    System.out.println("insertPIElement: "+ex+" index:"+insertPos);
	}
	finally {
	    writeUnlock();
	}
    }
    
    
    
    
    /**
     * Inserts an entity element and fills it silently with the entity's parsed content, all in one
     * event.
     */
    public void insertNode(ElementContainer parent, StreamableEntityDecl ent, int where) {
	int insertPos = getElementEndOffset(parent, where);
	writeLock();
	try {
	    final UltimateDocumentEvent event = new UltimateDocumentEvent(insertPos, "xmldocument.labelinsertentity");
	    event.setAddInfo(ent.getNodeName());
	    resetDocumentEvent(event);
	    XmlDocumentSource newEntity = insertXmlElementWithEvent(parent, where, ent, EVENT.NOTIFY);
	    DocumentFragment df=resolveEntityFragment((XmlElement)parent, ent);
	    // An entity whose content cannot be resolved or parsed stays as an empty entity element.
	    if(df!=null) {
		beginFeeding(newEntity);
		try {
		    traverseDOMTree2(df, -1, true);
		}
		finally {
		    // Feeding always stops, even if the traversal fails.
		    stopFeeding();
		}
	    }
	    endCompoundEdit();
	    fireXtendedEvent(event);
	    addUndoableEdit((UndoableEdit)event);
	}
	catch(Exception ex) {
	    System.out.println("insertEntity: "+ex+" index:"+where);
	    ex.printStackTrace();
	}
	finally {
	    writeUnlock();
	}
    }


    /**
     * Returns the entity's replacement text parsed as a DOM fragment, or null when reading fails
     * or there is no text. Internal entities use their stored value; external ones are read
     * through the broker.
     */
    protected DocumentFragment resolveEntityFragment(XmlElement  target, StreamableEntityDecl entityDecl) {
      String entityContents=null;
      if (entityDecl.isExternal()) {
        XmlDocumentSource parent = target.getDocumentSource();
 
        //Strategy:
        //First get the current context as defined by the
        //UID. I.e. either this doc or the doc where the entity came from
        if (debug) System.err.println("GETTING UID ");
        UniqueId uid;
        // An entity inside another entity takes that entity's stream id; at top level the
        // document's catalog id is used.
        if (parent != null) {
          uid = parent.getEntityDecl().getStreamUID();
          if (debug) System.err.println("UID came from parent entity");
        }
        else {
          uid = currentNode.getCatalog();
          if (debug) System.err.println("UID came from doc");
        }
        //Now ask the broker to create a new reader based on this context
        EntityBroker broker = getEditorHelper();
        if (debug) System.err.println("Got UID " + uid);

        // The broker is moved to that context before resolving, and resolution does not prompt the
        // user (false).
        broker.resetContextTo(uid);
        try {
          if (debug) System.err.println("asking the broker to resolve "+entityDecl.getPublicId()
                                                                    + " | " +entityDecl.getSystemId());
          entityContents = XMLUtils.readXmlSource(broker.resolveEntityOrPrompt(entityDecl.getPublicId(),entityDecl.getSystemId(),false));
        } catch (java.lang.Exception e) {e.printStackTrace(); return null;}
      }
      else
        entityContents = entityDecl.getValue();
      if (debug) System.err.println("got this xml: " + entityContents);
      if (entityContents != null) {
        DocumentFragment oldFrag = XMLLibraryFactory.parseFragment(entityContents,true);
        if (debug) System.err.println("got this parsed: " +oldFrag);
        return oldFrag;
      }
      return null;
    }

    /**
     * Splits the section at pos, inserts the entity element after the first half, and feeds the
     * entity's content into it.
     */
    public void insertChildNode(EditableElement at, StreamableEntityDecl doc, int pos) {

    ElementContainer where = (ElementContainer)at.getParentElement();
    int index              = at.getChildIndex();

    writeLock();

    try {

      UltimateDocumentEvent documentEvent =
        new UltimateDocumentEvent(pos,"xmldocument.labelinsertentity");
	  documentEvent.setAddInfo(doc.getNodeName());
      resetDocumentEvent(documentEvent);

      splitSectionAt(at,pos,EVENT.NOTIFY);
      XmlDocumentSource newEle = insertXmlElementWithEvent(where, index + 1, doc, EVENT.NOTIFY);

      // feed the contents of the entity into the new entity element
      DocumentFragment parseFragment;

      parseFragment = resolveEntityFragment(at,doc);
      if (parseFragment != null ) {
        beginFeeding(newEle);
        try{
          traverseDOMTree2(parseFragment, -1, true );
        } finally {
          stopFeeding();
        }
      }

      endCompoundEdit();      
      fireXtendedEvent(documentEvent);
      addUndoableEdit(documentEvent);
    } catch (Exception e1) {
        System.out.println("insertEntity: " + e1 + " pos:" + pos);
        return;
    } finally { writeUnlock(); }
  }

  /**
   * Wraps length characters starting at startPos in a new element described by w3CElement, as one
   * undoable event. A range that reaches the end of the section is handled by englobe; one that
   * stays inside it is split out here.
   */
  public void insertInline(EditableElement at, int startPos, int length, ElementInfo w3CElement) {

    ElementContainer parentElement = (ElementContainer)at.getParentElement();
    String text = "";
    boolean error=false;
    writeLock();
    try {
      UltimateDocumentEvent documentEvent =
          new UltimateDocumentEvent(startPos + 1, "xmldocument.labelinsertinline");
      documentEvent.setAddInfo(w3CElement.getName());
      resetDocumentEvent(documentEvent);
      if ((startPos+length)>=at.getEndOffset())
      {
          try {
              englobe(at,startPos,length,w3CElement); 
          }catch (CancelException ce) {error=true;}
      }
      else
      {
        boolean mandatoriesAdded=false;
        int index = at.getChildIndex();
        // The selected text is taken out first and offered to the new element.
        if (length > 0) {
          text = content.getString(startPos, length);
          removeTextSpan(at, startPos, length, EVENT.NOTIFY);
        }
        // After removing the text, the split point is the old start; the new element goes between
        // the two halves.
        EditableElement lastElement=splitSectionAt(at,startPos,EVENT.NOTIFY);
        index++;
        XmlEditorModel newEle=insertNewElementWithEvent(parentElement, index, w3CElement, EVENT.NOTIFY);  
        try {
           initValidAttributes(newEle);
           // fillMandatoryChildren places the text in each mandatory subtree that accepts text; if
           // none did, the text goes back at the start of the second half.
           mandatoriesAdded = fillMandatoryChildren(newEle,text);
        } catch (CancelException ce) {error=true;}
        // Only a split at the section's start returns the same section, and only then is the
        // re-insertion notified.
        if (!error && !mandatoriesAdded) 
            insertTextWithEvent(lastElement,lastElement.getStartOffset(),text,at==lastElement?EVENT.NOTIFY:EVENT.SILENT);
      }
      endCompoundEdit();
      if (error)
          documentEvent.__undo();
      else { 
          fireXtendedEvent(documentEvent);          
          addUndoableEdit(documentEvent);
      }
    } catch (Exception e1) {
      System.out.println("insertInline: " + e1 + " pos:" + startPos);
      e1.printStackTrace();
      return;
    } finally {
      writeUnlock();
    }
  }

  /**
   * Wraps a range that starts in section t1 and ends in a later sibling section t2 in a new
   * element: t1's tail, the siblings between, and t2's head become its children.
   */
  protected void englobe(EditableElement t1,int startPos, int length, ElementInfo w3CElement) 
                  throws BadLocationException,CancelException {
      EditableElement t2=getElementAt(startPos+length);
      if (debug)
          System.err.println("englobe: t1:"+t1+", t2:"+t2);
      // The tail of t1 and the head of t2 are saved with their kinds before either is removed.
      String t1saved=content.getString(startPos,t1.getEndOffset()-1-startPos);
      boolean t1Removable=t1.isRemovable();
      String t2saved=content.getString(t2.getStartOffset(),(startPos+length)-t2.getStartOffset());
      boolean t2Removable=t2.isRemovable();
      if (debug)
        System.err.println("t1saved:"+t1saved+", t2:"+t2saved);        
    
      if (debug)
          System.err.println("remove t1 "+startPos+" "+(t1.getEndOffset()-1));
      removeTextSpan(t1, startPos, t1saved.length(), EVENT.NOTIFY);
      if (debug)
          System.err.println("remove t2 "+t2.getStartOffset()+" "+(startPos+length));
      removeTextSpan(t2, t2.getStartOffset(), t2saved.length(), EVENT.NOTIFY);
      int t1Index=t1.getChildIndex();
      int first=t1Index+1;
      ElementContainer parent=(ElementContainer)t1.getParentElement(); 
      if (debug)
          System.err.println(" insert "+w3CElement+" at "+(t1Index+1)+" in "+parent);
      // The new element is inserted right after t1, so the former siblings now start one index
      // further.
      XmlEditorModel newEle=insertNewElementWithEvent(parent, t1Index+1, w3CElement, EVENT.NOTIFY); 
      initValidAttributes(newEle);
      int t2Index=t2.getChildIndex();
      if (debug)
          System.err.println(" put first text elem");
      insertTypedSection(newEle,0,t1saved,t1Removable?TYPE.CDATA:TYPE.TEXT);
      int fec=first+1;
      int copy=1;
      // Siblings are copied deeply and silently into the new element, after the first text
      // section.
      while (fec<t2Index)
      {
          if (debug)
            System.err.println(" copy "+parent.getElement(fec));
          insertElementCopy(newEle,copy, (XmlElement)parent.getElement(fec),true,EVENT.SILENT);
          ++fec;++copy;
      }
      if (debug)
          System.err.println(" put second text elem");
      insertTypedSection(newEle,newEle.getElementCount(),t2saved,t2Removable?TYPE.CDATA:TYPE.TEXT);
      if (debug)
          System.err.println(" remove from "+parent+" at "+(t1Index+1)+" "+(t2Index-t1Index-1)+" elements");
      // Removes a run of siblings from the parent after the copies are made.
      removeElementRangeAndText(parent,(t1Index+1),(t2Index-t1Index-1),EVENT.NOTIFY);
  }
  
  /**
   * Removes previous with its text, then inserts a new element at targetIndex, which counts
   * children after that removal. Errors while filling the new element undo both steps.
   */
  public void insertNodeBefore(ElementContainer targetParent, int targetIndex, ElementInfo nodeInfo, XmlElement previous) {
    writeLock();

    try {
      UltimateDocumentEvent documentEvent =
          new UltimateDocumentEvent("xmldocument.labelinsertelement");
      documentEvent.setAddInfo(nodeInfo.getName());
      resetDocumentEvent(documentEvent);

      removeElementRangeAndText((ElementContainer)previous.getParentElement(), previous.getChildIndex(), 1, EVENT.NOTIFY);

      boolean error=false;
      getElementEndOffset(targetParent,targetIndex);
      XmlEditorModel newEle=insertNewElementWithEvent(targetParent, targetIndex, nodeInfo, EVENT.NOTIFY);
      try {
        initValidAttributes(newEle);
        insertMandatoryChildren(newEle);
      } catch (XmlEditException x) {
        System.err.println("Exception taken care of:");x.printStackTrace();
        error=true;
      } catch (CancelException ce) {error=true;}    

      endCompoundEdit();
      if (debug) System.out.println(" XMLDocument firing insertupdate with event:"+documentEvent.toString());
      if (error)
          documentEvent.__undo();
      else { 
          if (newEle.isRoot())
            documentEvent.setCursorPos(newEle.getStartOffset());
          fireXtendedEvent(documentEvent);
          addUndoableEdit(documentEvent);
      }            

    } catch (BadLocationException e) {
      System.out.println("-/-/-/ EXCEPTION " + " IN XMLDOC#insertEmptyCopySpecial() -/-/-/" + e);
    } finally {
      writeUnlock();
    }
  }

  /**
   * Wraps the selected range in a new element inserted at targetIndex: the whole nodes in the
   * range are cloned as DOM, the range is removed, and the new element is filled with the start
   * text, the clones and the end text.
   */
  public void insertNodeRange(ElementContainer targetParent, int targetIndex, ElementInfo nodeInfo, int startPos, int length) {
    if (debug)
        System.err.println("insertElementWithText where="+targetParent+"\n  index="+targetIndex+"\n  what="+nodeInfo+"\n  start="+startPos+"\n  length="+length);

    ElementContainer parentElement = (ElementContainer)targetParent.getParentElement();
    boolean error = false;
    writeLock();
    try {
      UltimateDocumentEvent documentEvent =
          new UltimateDocumentEvent(startPos + 1, "xmldocument.labelinsertinline");
      documentEvent.setAddInfo(nodeInfo.getName());
      resetDocumentEvent(documentEvent);
      
      EditableElement start = getElementAt(startPos); 
      EditableElement end = getElementAt(startPos+length);
      XmlElement[] rangeNodes = getTopLevelNodesInRange(start,end);
      DocumentFragment rangeFragment = getDomDocument().createDocumentFragment();
      
      for (int i=0;i<rangeNodes.length;i++) {
        // Deep DOM clones keep the nodes' content after the originals are removed.
        rangeFragment.appendChild(rangeNodes[i].getDomNode().cloneNode(true));
      }
      
      String startText="";
      String endText="";
      //save bounding text, specific case if start == end: element completely selected.
      if (length > 0) {
        int lengthStart = length;
        int posStart = startPos;
        if (rangeNodes.length > 0) {
          // When whole nodes lie inside the range, the start text runs only to the end of the
          // first section.
          lengthStart = start.getEndOffset()-posStart-1; 
        }
        startText = content.getString(posStart, lengthStart);
        if (start != end) {
          int lengthEnd = end.getEndOffset()-end.getStartOffset()-1;
          int posEnd =  end.getStartOffset();
          endText = content.getString(posEnd, lengthEnd);
        }
      } 
      
      // Removes the range with the same rules as a text deletion.
      removeRange(start,end,rangeNodes,startPos,length);
      
      XmlEditorModel newEle=insertNewElementWithEvent(targetParent, targetIndex, nodeInfo, EVENT.NOTIFY);
      try { 
        initValidAttributes(newEle);
        insertMandatoryChildren(newEle);
      } catch (CancelException ce) {error=true;}
     
      if (!error)
      {
        // The first section inside the new element receives the start text.
        EditableElement firstElement = getElementAt(newEle.getStartOffset());
        ElementContainer newElementParent = (ElementContainer)firstElement.getParentElement();
        if (rangeNodes.length == 0) {
          insertTextAt(firstElement,firstElement.getStartOffset(),startText);
        }
        else if (rangeNodes.length > 0) {
          //take first element and use that as parent to insert all the range elements
          insertTextAt(firstElement,firstElement.getStartOffset(),startText);
          
          try {
            // The clones are fed after the start text, and the end text is appended as a new
            // section.
            beginFeeding(newElementParent);
            traverseDOMTree2(rangeFragment, -1, true );
          } catch (Exception e) {System.err.println("Exception while traverseDOMTree "+e);}
          finally {stopFeeding();}
          
          insertSectionWithText(newElementParent,-1,endText);
        }
        newElementParent.normalize();
      }
      endCompoundEdit();
      if (error)
          documentEvent.__undo();
      else { 
          fireXtendedEvent(documentEvent);
          addUndoableEdit(documentEvent);
      }
      
    } catch (Exception e) {
      System.out.println("insertElementWithText: " + e + " start:"+startPos+", length="+length);
      e.printStackTrace();
      return;
    } finally {
      writeUnlock();
    }
  }

  /**
   * Inserts a fresh node of the same kind as newChild; only its name or declaration is used, not
   * its content. Invalid arguments are ignored.
   */
  public void insertElementRange(ElementContainer where, int index, XmlElement newChild, int firstCharPos, int numberOfCharsToStyle) {
    if (where!=null && index >= 0 && index <= where.getElementCount() && newChild!=null)
    {
        // 1: element, 4: entity, 5: processing instruction, 7: comment
        switch (newChild.getLineNumber()) {
          case 1: 
            // An element with a character range wraps that range; without one it is inserted
            // empty.
            if (numberOfCharsToStyle>0)
                insertNodeRange(where,index,getNodeText((XmlEditorModel)newChild),firstCharPos,numberOfCharsToStyle);
            else
                appendNode(where,index,getNodeText((XmlEditorModel)newChild));
             break;
          case 4:       insertNode(where, ((XmlDocumentSource)newChild).getEntityDecl(), index);
                                                              break;
          // PIs get placeholder target and data, which the user edits later.
          case 5: this.insertPIElement(where, "notarget", "nodata", index);
                                                               break;
          case 7: insertCommentElement(where, index);
                                                        break;
          default: break;
        }
    }
  }
  
  /**
   * Turns the elements into one comment holding their serialized XML. They must be contiguous
   * siblings starting at the first one's index, because that many children are removed from there.
   */
  public void deleteElements(XmlElement[] elements) {
    
    if (elements == null || elements.length == 0) return;
    
    ElementContainer tt=(ElementContainer)elements[0].getParentElement();
    int index=elements[0].getChildIndex();
    //convert to text
    XmlElement element=null;
    String xml = null;
    try{
      StringWriter writer = new StringWriter();
      DocumentWriter locWriter = getEditContext();
      for (int i = 0;i<elements.length;i++) {
        element = elements[i];
        locWriter.writeNode(element,writer);
      }
      writer.close();
      // The markup is escaped so that it is valid inside a comment; if serialization fails,
      // nothing changes.
      xml = XMLUtils.escapeCommentText(writer.toString());
    } catch (Exception ex) {
      ex.printStackTrace();
      return;
    }

    writeLock();
        
    try {
      UltimateDocumentEvent documentEvent = new UltimateDocumentEvent("xmldocument.labelinsertcomment");
      resetDocumentEvent(documentEvent);
  
      removeElementRange(tt,index,elements.length,EVENT.NOTIFY);
      // The comment is created empty, and the markup goes in as its CDATA section.
      insertTypedSection(insertEmptyComment(tt,index,EVENT.NOTIFY),0,xml,TYPE.CDATA);

      endCompoundEdit();
      fireXtendedEvent(documentEvent);
      addUndoableEdit(documentEvent);
    } catch (BadLocationException e) {
      e.printStackTrace();
      return;
    } finally {
      writeUnlock();
    }
    return;
  }
  
  /**
   * Does the reverse of deleteElements: parses the comment's text as XML and replaces the comment
   * with the parsed nodes. Text that does not parse leaves the comment as it is.
   */
  public void setEditPolicy(LabelledOffset where) {
    
    writeLock();
    try {
      DocumentFragment frag = XMLLibraryFactory.parseFragment(where.getLabel2(),true);
      if (frag==null) return;

 
      UltimateDocumentEvent documentEvent =
        new UltimateDocumentEvent("xmldocument.labelinsertelement");
      resetDocumentEvent(documentEvent);

      ElementContainer tt=(ElementContainer)where.getParentElement();
      int index=where.getChildIndex();
      
      removeElementRange(tt,index,1,EVENT.NOTIFY);

      beginFeeding(tt);
      int lenPrev=tt.getElementCount();
      // The parsed nodes are fed at the comment's old index.
      traverseDOMTree2(frag, index, true);
      tt.normalize();
      int lenNew=tt.getElementCount();
      //need to find newly added element
      int inserted=lenNew-lenPrev; 
      if (index<tt.getElementCount())
          documentEvent.setAddInfo(tt.getElement(index).getName());
      // The silently added children are recorded for undo.
      if (inserted>0)
          removeElementsAt(tt,index,inserted);
      
      endCompoundEdit();
      fireXtendedEvent(documentEvent);
      addUndoableEdit(documentEvent);
    } catch (BadLocationException e) {
      e.printStackTrace();
    } finally {
      stopFeeding();
      writeUnlock();
    }
  }

  // -------------------------- Split/Join/Convert
  public void setElementBounds(XmlElement targetElement, int startOffset, int endOffset) {
    // startOffset is passed to splitAt as the character offset and endOffset as the depth index;
    // nothing is recorded when no split happens.
    writeLock();

    try {
      UltimateDocumentEvent documentEvent =
          new UltimateDocumentEvent("xmldocument.labelsplit");
      resetDocumentEvent(documentEvent);
      boolean performedSplit=splitAt(targetElement,startOffset,endOffset); 
      endCompoundEdit();
      if (!performedSplit) return;
      fireXtendedEvent(documentEvent);
      addUndoableEdit(documentEvent);
    } catch (Exception e) {
      e.printStackTrace();
      return;
    } finally {
      writeUnlock();
    }
  }
  
  /**
   * Splits the ancestors of start at the character offset, down to the level given by index. Each
   * level's content after the split point moves into a copy inserted after the original. Returns
   * false for index 0, a null element, a negative offset, or a path with no more than index
   * entries.
   */
  protected boolean splitAt(XmlElement start, int offset , int index) throws BadLocationException{
    // If either target or offset are invalid, just return false
    if (index==0 || start==null || offset < 0) return false;
    Stack path=start.getStack();
    if (path.size()<=index) return false;
    // Entries beyond the given depth are dropped, so the split stops at that level.
    while (path.size()>index)
        path.pop();
    XmlElement current=(XmlElement)path.peek();
    ElementContainer eparent=(ElementContainer)current.getParentElement();
    // The first copy goes right after current in its parent; deeper copies go at index 0 of the
    // copy above them.
    int indexInCurrent=current.getChildIndex()+1;//insert after current
    int top=0;
    do
    {
        if (path.isEmpty()) break;
        if (path.peek() instanceof EditableElement)
        {
            EditableElement leaf=(EditableElement)path.pop();
            int chars_length=offset-leaf.getStartOffset();
            String splitContent=leaf.getText().substring(chars_length);
            // A text section keeps the text before offset; the rest becomes a new section at the
            // insertion point.
            removeTextSpan(leaf,offset,splitContent.length(),EVENT.NOTIFY);
            //listeners are only notified when the split text stays under the same parent
            insertTypedSectionWithEvent(eparent,indexInCurrent,splitContent,
                    leaf.isRemovable()?TYPE.CDATA:TYPE.TEXT,
                    eparent==leaf.getParentElement()?EVENT.NOTIFY:EVENT.SILENT);
        }
        else
        if (path.peek() instanceof ElementContainer)
        {
            ElementContainer dup=(ElementContainer)path.pop();
            ElementContainer insertLocation=
                (ElementContainer)insertElementCopy(eparent,indexInCurrent,dup,false,top==0?EVENT.NOTIFY:EVENT.SILENT);
            int i=path.isEmpty()?offset:((XmlElement)path.peek()).getChildIndex()+1;
            int firstMoved=i;
            int copyIndex=0;
            while (i<dup.getElementCount())
            {
                XmlElement toCopy = (XmlElement)dup.getElement(i);
                insertElementCopy(insertLocation, copyIndex, toCopy ,true,EVENT.SILENT);
                ++i;++copyIndex;
            }
            removeElementRangeAndText(dup,firstMoved,dup.getElementCount()-firstMoved,EVENT.NOTIFY);
            indexInCurrent=0;
            eparent=insertLocation;
        }
        top=1;
    }while (true);     
    return true;
  }
 
  /**
   * Wraps the range between the two positions in a new element, as one undoable event; nothing is
   * recorded when convertRange refuses.
   */
  public void convert(XmlElement start, int offset, XmlElement end, int offset2, ElementInfo ei) {
    writeLock();

    try {
      UltimateDocumentEvent documentEvent =
          new UltimateDocumentEvent("xmldocument.labelconvert");
      resetDocumentEvent(documentEvent);
    
      boolean convertDone=convertRange(start,offset,end,offset2,ei);
      endCompoundEdit();
      if (!convertDone) return;
      
      fireXtendedEvent(documentEvent);
      addUndoableEdit(documentEvent);

    } catch (Exception e) {
      e.printStackTrace();
      return;
    } finally {
      writeUnlock();
    }
  }
  
    /**
     * The new element receives only the text of the range, collected with getTextOf; the nodes in
     * the range are removed. Positions are text offsets when both ends are sections and child
     * indices when both are containers; a mixed pair is refused.
     */
    protected boolean convertRange(XmlElement start, int offset, XmlElement end, int offset2, ElementInfo ei) throws BadLocationException {
    int off1,off2;
    
    if (start instanceof EditableElement && end instanceof EditableElement )
    {
        off1=offset;off2=offset2;
    }
    else
    if (!(start instanceof EditableElement || end instanceof EditableElement))
    {
        javax.swing.text.Element startElement = start.getElement(offset);
        javax.swing.text.Element endElement = end.getElement(offset2);
        off1=startElement.getStartOffset();
        off2=endElement.getEndOffset();
    }
    else
    {
        return false;
    }
    
    // strip the ancestors both paths have in common
    Stack path1=start.getStack(); 
    Stack path2=end.getStack();
    // Common ancestors are popped from both paths; if either path runs out, the positions are not
    // in sibling subtrees and nothing is done.
    while (!path1.isEmpty() && !path2.isEmpty() && (path1.peek() == path2.peek()))
    {
        path1.pop();
        path2.pop();
    }
    if (path1.isEmpty() || path2.isEmpty()) return false;
    EditableElement t=getElementAt(off1);
    if (t == null ) return false;
    
    String str=getTextOf(off1,off2,t);

    if (str==null) return false;
    
    XmlElement current1=(XmlElement)path1.pop();
    XmlElement current2=(XmlElement)path2.pop();
    ElementContainer parent=(ElementContainer)current1.getParentElement();
    
    int index1=current1.getChildIndex();
    int index2=current2.getChildIndex();
    int len2=0;
    // len2 is how much of the end section falls inside the range.
    if (!path2.isEmpty() && (path2.firstElement() instanceof EditableElement))
    {
        len2 = offset2 - ((XmlElement)path2.firstElement()).getStartOffset();
    }
    else
        if (path2.isEmpty() && (current2 instanceof EditableElement))
        {
            len2 = offset2 - current2.getStartOffset();
        }

    if (debug)
        System.err.println("len for t2 is "+len2);
    
    if (current1 instanceof EditableElement)
    {
        if (current1.getEndOffset() - offset - 1 > 0) {
            removeTextSpan((EditableElement)current1, offset,
                           current1.getEndOffset() - offset - 1, EVENT.NOTIFY);
        }
    }
    if (index2-index1-1>0)
    {
        removeElementRangeAndText(parent,index1+1,index2-index1-1,EVENT.NOTIFY);
    }
    if (current2 instanceof EditableElement && len2 >0)
    {
        removeTextSpan((EditableElement)current2,current2.getStartOffset(),len2,EVENT.NOTIFY);        
    }
    // The new element goes right after the start branch, with the collected text as its only
    // section.
    insertSectionWithTextEvent(insertNewElementWithAttrsEvent(parent, index1+1, ei, new AttributeSet2(), EVENT.NOTIFY),0,str,EVENT.NOTIFY);
    int i=0;
    // Deeper levels of the start branch lose everything after the range start.
    while (!path1.isEmpty())
    {
        XmlElement current=(XmlElement)path1.pop();
        if (debug)
          System.err.println("popped "+current);
        if (current instanceof EditableElement)
        {
            if (current.getEndOffset() - offset - 1 > 0)
            {
                if (debug)
                  System.err.println("removing text from "+offset+" len "+(current.getEndOffset() - offset - 1));
                removeTextSpan((EditableElement)current, offset, current.getEndOffset() - offset - 1, EVENT.NOTIFY);
            }
        }
        int i2=current.getChildIndex()+1;
        int len = current1.getElementCount()-i2;
        if (len>0)
        {
            removeElementRangeAndText((ElementContainer)current1,i2,len,EVENT.NOTIFY);
            if (debug)
              System.err.println("removing el and text from "+i2+" len "+(current1.getElementCount()-i2));
        }
        current1=current;
    }
    // Deeper levels of the end branch lose everything before the range end.
    while (!path2.isEmpty())
    {
        XmlElement current=(XmlElement)path2.pop();
        i=current.getChildIndex();
        if (i>0)
        {
            removeElementRangeAndText((ElementContainer)current2,0,i,EVENT.NOTIFY);
        }
        if (current instanceof EditableElement && len2>0)
        {
            removeTextSpan((EditableElement)current,current.getStartOffset(),len2,EVENT.NOTIFY);
        }
        current2=current;
    }
    return true;
  }

    /**
     * Changed attributes collected by addValidAttributes; this class never clears the list.
     */
    private Vector validAttributes = new Vector();
    
    /**
     * Menu action that toggles a section between text and CDATA.
     */
    protected class ToggleTextCDATAListener implements ActionListener {
	EditableElement element;
	
	public ToggleTextCDATAListener(EditableElement element) {
	    this.element = element;
	}
	
	public void actionPerformed(ActionEvent e) {
	    toggleTextCDATA(element);
	}
	
	protected void finalize() throws Throwable {
	    super.finalize();
	    element = null;		
	}
    }
    
    /**
     * Menu action: replace true renames the element, false replaces it with a new one.
     */
    protected class ReplaceElementListener implements ActionListener {
	XmlEditorModel element;
	ElementInfo elementInfo;
	boolean replace;
	
	public ReplaceElementListener(XmlEditorModel element, ElementInfo elementInfo, boolean replace) {
	    this.element = element;
	    this.elementInfo = elementInfo;
	    this.replace = replace;
	}
	
	public void actionPerformed(ActionEvent e) {
	    if (replace) {
		renameElement(element, elementInfo);
	    } else {
		replaceElement(element, elementInfo);
	    }
	}
	
	protected void finalize() throws Throwable {
	    super.finalize();
	    element = null;		
	}
    }
    
    /**
     * Menu action that runs convert for a stored range and element type.
     */
    public class ConvertElementListener implements ActionListener {
	XmlElement fromElement;
	XmlElement toElement;
	int fromOffset;
	int toOffset;
	ElementInfo elementInfo;
	
	public ConvertElementListener(XmlElement fromElement, int fromOffset, XmlElement toElement, int toOffset, ElementInfo elementInfo) {
	    this.fromElement = fromElement;
	    this.fromOffset = fromOffset;
	    this.toElement = toElement;
	    this.toOffset = toOffset;
	    this.elementInfo = elementInfo;
	}
	
	public void actionPerformed(ActionEvent e) {
	    convert(fromElement, fromOffset, toElement, toOffset, elementInfo);
	}
	
	protected void finalize() throws Throwable {
	    super.finalize();
	    toElement = null;		
	    fromElement = null;		
	    elementInfo = null;		
	}
    }

    /**
     * Menu action that wraps a stored range in a new inline element.
     */
    public class InsertInlineElementListener implements ActionListener {

        javax.swing.text.Element element;
        public int offset;
        public int length;
        ElementInfo elementDecl;

        public InsertInlineElementListener(javax.swing.text.Element element, int offset, int length, ElementInfo elementDecl) {
            this.element = element;
            this.offset = offset;
            this.length = length;
            this.elementDecl = elementDecl;
        }

        public void actionPerformed(ActionEvent e) {
            insertInline((EditableElement) element, offset, length, elementDecl);
        }

        protected void finalize() throws Throwable {
            super.finalize();
            element = null;
	}
    }

    /**
     * Menu action: inside a section it splits the section and inserts a comment; on a container it
     * inserts at the stored child index.
     */
    protected class InsertCommentListener implements ActionListener {

        javax.swing.text.Element element;
        int offset;

        public InsertCommentListener(javax.swing.text.Element element, int offset) {
            this.element = element;
            this.offset = offset;
        }

        public void actionPerformed(ActionEvent e) {
            if (element instanceof EditableElement) {
		insertCommentElementAt((EditableElement) element, offset);
	    } else {
		insertCommentElement((ElementContainer) element, offset);
	    }
        }

        protected void finalize() throws Throwable {
            super.finalize();
            element = null;
        }
    }

    /**
     * Menu action that inserts a PI with placeholder target and data, as InsertCommentListener
     * does for comments.
     */
    protected class InsertPIElementListener implements ActionListener {

        javax.swing.text.Element element;
        int offset;

        public InsertPIElementListener(javax.swing.text.Element element, int offset) {
            this.element = element;
            this.offset = offset;
        }

        public void actionPerformed(ActionEvent e) {
            if (element instanceof EditableElement) {
		insertPIElementAt((EditableElement) element, "target", "data", offset);
	    } else {
		insertPIElement((ElementContainer) element, "target", "data", offset);
	    } 
        }
        
        protected void finalize() throws Throwable {
            super.finalize();
            element = null;
        }
    }
    
    /**
     * For a container, start2 is a child index turned into that child's depth level; entity
     * elements hand the check to their last child with end reduced by one. Read-only elements
     * never split.
     */
    public boolean canSetBounds(XmlElement element, int start2, int end) {
	if (element.isInline()) {
	    return false;
	} else if (!(element instanceof EditableElement)) {
	    // not EditableElement
	    start2 = ((XmlElement)element.getElement(start2)).getDepthLevel();
	    if (element instanceof XmlDocumentSource) {
		end--;
		element = element.getLastChild();
	    }
	}
	return getXmlParser().canSplit(element, start2, end);
    }
    

    public void insertMandatoryChildren(XmlEditorModel element) 
	throws BadLocationException, XmlEditException, CancelException {
	// An empty string means that no user text is placed.
	fillMandatoryChildren(element, "");
    }


    /**
     * Adds the grammar's mandatory children at the end of element, recursively, and places str in
     * every subtree's deepest spot that allows text. If a requires b and c, both of which allow
     * text, b and c each get str and a gets none. Returns whether any text section was placed.
     */
    public boolean fillMandatoryChildren(XmlEditorModel element, String str) 
	throws BadLocationException, XmlEditException, CancelException {

	// Guards against grammars whose mandatory children recurse without end.
	getSelectionModel().checkRecursion();
	if (str == null)
	    str = "";
	
	String pcdata=null;
	
	Vector mandatoryElements = null;
	// On pre-1.2 runtimes the write lock is swapped for a read lock while the grammar is queried,
	// and taken back in the finally block.
	if (JdkVersion.isPre12()) {
	    synchronized(lock) {
		try {
		    writeUnlock();
		    readLock();
		    mandatoryElements = getXmlParser().getMandatoryElements(element, styleSheet);
		} finally {	
		    readUnlock();
		    writeLock();
		}
	    }
	} else {
	    mandatoryElements = getXmlParser().getMandatoryElements(element, styleSheet);
	}
	
	
	boolean hasPCDATA = false;
	
	if (mandatoryElements != null) {		
	    for (int i = 0; i < mandatoryElements.size(); i++) {		
		ElementInfo elementInfo = (ElementInfo)mandatoryElements.elementAt(i);

		XmlEditorModel subelement = insertNewElement(element, -1, elementInfo);
		initValidAttributes(subelement);
		
		try {
		    // Each level is pushed for the recursion check and always popped, even when an
		    // exception is thrown.
		    getSelectionModel().pushNode(elementInfo);
		    hasPCDATA |= fillMandatoryChildren(subelement, str);
		} catch (BadLocationException be) {
		    throw be;
            	} catch (CancelException ce) {
	    	    throw ce;
	    	} catch (XmlEditException ave) {
	    	    throw ave;
                } finally {
        	    getSelectionModel().popNode();
                }
	    }
	}
	
	// A text section is added here only when no descendant took one and the element allows text at
	// index 0.
	if (!hasPCDATA) {
	    if (getXmlParser().containsPCDATA(element, 0)) {
		insertSectionWithText(element, 0, str);
		pcdata = "";
		hasPCDATA = true;
	    }	
	}
	
	return hasPCDATA;
    }


    /**
     * Returns the changed valid attributes collected while initializing
     * new elements.
     *
     */
    public Vector getValidAttributes() {
	// Returns the live list; see validAttributes.
	return validAttributes;
    }

    /**
     * Creates the valid attributes for the given element. They are handed to
     * the XML filter if one is set, otherwise they are added to the element,
     * which also sets the id of the new element where needed.
     *
     * @param newElement The currently created XMLElement.
     */
    protected void initValidAttributes(XmlEditorModel newElement) 
	throws CancelException {
	// The grammar fills the scratch set with default attributes; a filter may accept or change
	// them before addValidAttributes applies them.
	attributeSet.clear();
	getXmlParser().createValidAttributes(newElement, attributeSet, getDomMapper());

	if (documentContext != null)  {
	    documentContext.removeNode(getFilterBypass(), newElement, attributeSet);
	} else {
	    addValidAttributes(newElement, attributeSet);
	}
    }
    
    /**
     * Adds each attribute to the element, notes changed ones in validAttributes, and registers
     * attribute type 3 (treated as an ID by the inline comment) with the ID registry; rejected IDs
     * are printed.
     */
    private void addValidAttributes(XmlEditorModel newElement, AttributeSet2 attributeSet) {
	Enumeration attriutes = attributeSet.getAttributes();
	while (attriutes.hasMoreElements()) {
	    Attribute att = (Attribute)attriutes.nextElement();
	    if (att.isChanged()) {
		getValidAttributes().addElement(att);    
	    }
	    
	    // check if this element has an id attribute. Set the id if 
	    // this element is an id.
	    AttributeDecl decl = att.getDeclaration();
	    
	    if (decl != null && decl.getAttributeType() == 3) {
		try {
		    editHelper.setId(newElement, att.getValue());
		} catch (ElementIdRegistry.BadIDException e) {
		    System.out.println("Bad id in createValidAttributes " 
				       + att.getValue());
		}
	    }
	    
	    newElement.addNode(att);
	}	
    }
    
    public void setFilterBypass(FilterBypassDispatcher documentContext) {
	// Installs or removes the filter; with null, edits are applied directly.
	this.documentContext = documentContext;
    }
    
    public FilterBypassDispatcher getXMLFilter() {
	return documentContext;
    }
    /**
     * Created on first use; the filter receives it to make changes without being called again.
     */
    private FilterBypassDispatcher.XMLFilterBypass getFilterBypass() {
	if (bypassFilter == null) {
	    bypassFilter = new DefaultXMLFilterBypass();
	}
	return bypassFilter;
    }
    
    /**
     * Builds the menu of element types the range between two positions can be converted into.
     * Invalid positions, read-only elements, or ends that are not in sibling subtrees give an
     * empty list.
     */
    public NamedItemList getConvertMenu(XmlElement fromElement, int fromOffset,  XmlElement toElement, int toOffset) {
	NamedItemList neList = new NamedItemList();
	try {
	    if (fromElement.isInline() || toElement.isInline()) 
		return neList;
	    if (fromElement== null || toElement == null || fromOffset < 0 || toOffset < 0)
		return neList;
	    
	    // Text sections take character offsets that must lie inside them; containers take child
	    // indices below their child count; a mixed pair is refused.
	    if(fromElement instanceof EditableElement && toElement instanceof EditableElement) {
		if (fromOffset < fromElement.getStartOffset() ||
		    fromOffset >= fromElement.getEndOffset())
		    return neList;
		
		if (toOffset < toElement.getStartOffset() ||
		    toOffset >= toElement.getEndOffset())
		    return neList;
	    }
	    else if (fromElement instanceof EditableElement || toElement instanceof EditableElement) {
		return neList;
	    }
	    else if(fromOffset >= fromElement.getElementCount() ||
		    toOffset >= toElement.getElementCount()) {
	    
		return neList;
	    }

	    
	    Stack stack1 = fromElement.getStack();
	    Stack stack2 = toElement.getStack();
	    
	    // After common ancestors are popped, the top of the first path names the menu.
	    while (!stack1.isEmpty() && !stack2.isEmpty() && stack1.peek() == stack2.peek()) {
		stack1.pop();
		stack2.pop();
	    }
	    
	    if (stack1.isEmpty() || stack2.isEmpty()) {
		return neList;
	    } 
	    
	    XmlElement ancestor = (XmlElement)stack1.peek();
	    
	    neList.setName(ancestor.getName());
	    
	    ElementGrammar parser = getXmlParser();
	    Enumeration list = parser.getInsertableElementNames((XmlEditorModel)ancestor.getLastChild(), ancestor.getDepthLevel() + 1, 0, isKeepValid(), true);
	    
	    while (list.hasMoreElements()) {
		ElementInfo elementInfo = (ElementInfo)list.nextElement();
		// The grammar filters each candidate by whether this range can become that element.
		if(getXmlParser().canConvert(fromElement, fromOffset, stack1.size(), toElement, toOffset, stack2.size(), elementInfo)) {
		    ConvertElementListener cel = new  ConvertElementListener(fromElement, fromOffset, toElement, toOffset, elementInfo);
		    EditAction ea = new EditAction(elementInfo, cel, EditAction.ACTIONLISTENER);
		    ea.setSpecialName(NodeUtils.getAttributeValue(styleSheet, elementInfo.getName()));
		    neList.addItem(ea);
		}
	    }

	} 
	catch (Exception e) {
	    System.err.println("Exception during building menu of convertable elements: " + e);
	    e.printStackTrace();
	}
	return neList;
	
    }
    
    /**
     * Builds the menu of items that can be inserted at the given offset or,
     * for a non-zero length, that can enclose the given range.
     *
     * @return the list of insertable items, empty if nothing can be inserted.
     */
    public NamedItemList getNodeAt(int offset, int length) {
	// Builds the menu for a caret or selection: elements that can be inserted at offset or can
	// enclose the range, plus PI, entity, comment and text/CDATA items when nothing is selected.
	// Failures are printed and the items gathered so far are returned.
	NamedItemList neList = new NamedItemList();
	
	try {
	    
            if (debug) {
        	System.err.println("getting insertable list " + offset + ", " + length);
            }
            
	    EditableElement element = getElementAt(offset);
	    
	    if (element == null || element.isInline()) {
		if (debug) System.err.println("out 1");
		return neList;
	    }

	    int depth = 0;

	    if(length != 0) {
		if (length < 0) return neList;
		EditableElement t2 = getElementAt(offset + length);
		if (debug) System.err.println("t2: " + t2);
		if (t2 == null) return neList;
		if (element == t2) {
		    //same as below, but included to speedup
		} else if (element.getParentElement() == t2.getParentElement()) {
		    depth = ((t2.getDepthLevel() - element.getDepthLevel()) - 1);
		    
		} else if (element != t2){
		    if (debug) System.err.println("out 2");
		    return neList;
		} 
	    } 
            
            XmlEditorModel parent = NodeUtils.getContainerElement(element);
	    if (debug) System.err.println("  parent=" + parent.getName());
	    neList.setName(parent.getName());
	    ElementGrammar parser = getXmlParser();
	   
	    Enumeration list = depth == 0 ? parser.getInsertableElementNames(parent, element.getDepthLevel() + 1, 0, isKeepValid(), length != 0) :
				parser.getInclosableElementInfos(parent, element.getDepthLevel() + 1, depth, isKeepValid(), length != 0);

	    while (list.hasMoreElements()) {
		    ElementInfo elementDecl = (ElementInfo)list.nextElement();
		    // Elements with allowed namespaces give one entry per namespace instead of one entry
		    // per element.
		    if (elementDecl.getAllowedNamespaces() != null) {
		        Enumeration namespaces = elementDecl.getAllowedNamespaces().elements();
		        while (namespaces.hasMoreElements()) {
			    String namespaceUri = (String)namespaces.nextElement();
			    EditAction ne = new EditAction(element, namespaceUri, -1, offset);
			    neList.addItem(ne);
			    if (debug) System.err.println("  added[1]: " + ne + ", for " + elementDecl);
		        }
		    } else {
                        
			InsertInlineElementListener actionListener = new InsertInlineElementListener(element, offset, length, elementDecl);
			EditAction ne = new EditAction(elementDecl, actionListener, EditAction.ACTIONLISTENER);
			ne.setSpecialName(NodeUtils.getAttributeValue(styleSheet, elementDecl.getName()));
			neList.addItem(ne);
			if (debug) System.err.println("  added[2]: " + ne + ", for " + elementDecl);
		    }
	    }
	    
	    if (length == 0) {
		    // No selection is made, so we should add the PI, entity and comment items
		    InsertPIElementListener actionListener = new InsertPIElementListener(element, offset);
		    ResourcesSource rs = getResources();
		    EditAction ne = new EditAction(rs.getResourceAsString("xmldocument.labelpi"), actionListener, EditAction.ACTIONLISTENER);
		    neList.addItem(ne);
		    if (debug) System.err.println("  added: " + ne);
		    ne = new EditAction(rs.getResourceAsString("xmldocument.labelentity"), element, EditAction.ENTITYACTION, -1, offset);
		    neList.addItem(ne);
		    if (debug) System.err.println("  added: " + ne);
		    InsertCommentListener commentListener = new InsertCommentListener(element, offset);
		    ne = new EditAction(rs.getResourceAsString("xmldocument.labelcomment"), commentListener, EditAction.COMMENTACTION);
		    neList.addItem(ne);
		    if (debug) System.err.println("  added: " + ne);
		    // Sections inside comments (parent line type 7) get no text/CDATA toggle.
		    if (((XmlElement)element.getParentElement()).getLineNumber() != 7) {
			// add non-parsed switch
			ToggleTextCDATAListener nonParsedListener = new ToggleTextCDATAListener(element);
			ne = new EditAction(rs.getResourceAsString("insertable.element.info.string"), nonParsedListener, EditAction.ACTIONLISTENER);
			neList.addItem(ne);
			if (debug) System.err.println("  added: " + ne);
		    }
	    }
	    
        } catch (Exception e) {
	    System.err.println("Exception during building menu of insertable elements: " + e);
	    e.printStackTrace();
        }
	    return neList;
    }
    
    /**
     * Prefers the stylesheet's special name, then the element name; comment nodes show
     * "[comment]".
     */
    protected String getElementLabel(javax.swing.text.Element element) {
	Value value = (Value)((XmlElement)element).getAttribute(StyleResolver.SpecialName);
	String label = null;
	if (value != null) {
	    label = value.getValueAsString();
	}
	if (label == null) {
	    label = element.getName();
	}
	if (label.equals("$comment")) {
	    return "[comment]";
	}
	return label;
    }
    
    /**
     * Builds insertion menus around an element: type 0 for each gap between its children, 1 and 2
     * before and after it at each ancestor level, 3 for rename and 4 for replace candidates.
     * Read-only elements give an empty list.
     */
    public Vector getChildrenAt(XmlElement element, int type) {
	
        if (debug) {
            System.err.println("getInsertableElementList " + element + ", " + type);
        }
	Vector neList = new Vector(); 
	if (element.isInline()) {

            if (debug) {
        	System.err.println("  isReadOnly so returning " + neList);
            }
	    return neList;
	}
	XmlEditorModel text = (XmlEditorModel)element.getLastChild();
	
	ResourcesSource rs = getResources();
	
        try {
    	    
	    String label = null;
	    NamedItemList neList2 = null; 
	    switch (type) {
		case 0:
		    javax.swing.text.Element current = null;
		    if (element.getLineNumber() == 4 || 
			element.getLineNumber() == 3 ||
			element.getLineNumber() == 1) {
			
			XmlEditorModel el = (XmlEditorModel)(element.getLineNumber() == 4 ? text : element);
			
			int count = element.getElementCount();
			// count children give count+1 gaps, labelled begin, between each pair, and end.
			for (int i = 0; i <= count; i++) {
			    javax.swing.text.Element previous = current;
			    current = element.getElement(i);			
			
			    if (previous == null) {
				label = rs.getResourceAsString("xmldocument.labelbegin").concat(" " + getElementLabel(element));
			    } else if  (i < count) {
				label = (new String(rs.getResourceAsString("xmldocument.labelbetween") + " ")).concat(getElementLabel(previous)).concat(" " + rs.getResourceAsString("xmldocument.labeland") + " ").concat(getElementLabel(current));
			    } else if  (i == count) {
				label = rs.getResourceAsString("xmldocument.labelend").concat(" " + getElementLabel(element));
			    }
                	    
			    int depth = 0;
			    // Without a following child (the end gap), the depth is counted from the child
			    // count, offset by the element's own depth for entity elements.
			    if (current != null) {
				depth = ((XmlElement)current).getDepthLevel();
			    } else if (element.getLineNumber() == 4) {
				// append at the end
				depth = element.getDepthLevel() + element.getChildCount2();
			    } else {
				// append at the end
				depth = element.getChildCount2();
			    }			    
			    neList2 = getInsertableItems(el, depth, element, i);	
			    // Gaps with no insertable item are left out.
			    if (neList2.getCount() >0)
				neList.addElement(new NamedValue(label, neList2));
			    neList2.setName(el.getName());
			    previous = current;
			}		    		    
		    }		    
		    break;
		    
		case 1:
		case 2:
		    current = element.getParentElement();
		    // Walks up to the root, adding one before or after list per ancestor level.
		    while (current != null) {			
			label = getElementLabel(element);
			int place = element.getChildIndex();
			int depth = element.getDepthLevel();
			if (type == 1) {
			    // before
			    neList2 = getInsertableItems(text, depth, (XmlElement)current, place);	
			}
			else {
			    // after
			    neList2= getInsertableItems(text, depth+1, (XmlElement)current, place+1);
			}
			neList2.setName(element.getName());
			neList.addElement(new NamedValue(label, neList2));
 			element = (XmlElement)current;
			current = element.getParentElement();
			text = (XmlEditorModel)element.getLastChild();
		    }
		    break;
		case 3:
		case 4:
		    neList2 = new NamedItemList();
		    neList2.setName(element.getName());
		    if (text != null && element.getLineNumber() == 1) {
			// Type 3 builds rename actions (ReplaceElementListener with replace true) and type 4
			// replace actions.
			boolean before = type == 3;
			Enumeration enumeration = getXmlParser().getInsertableElementNames(text, element.getDepthLevel(), before ? 2 : 1, isKeepValid(), false);
			while (enumeration.hasMoreElements()) {
			    ElementInfo elementDecl = (ElementInfo)enumeration.nextElement();
			    ReplaceElementListener actionListener = new ReplaceElementListener((XmlEditorModel)element, elementDecl, before);
			    EditAction ne = new EditAction(elementDecl, actionListener, EditAction.ACTIONLISTENER);
			    ne.setSpecialName(NodeUtils.getAttributeValue(getStyleSheet(), elementDecl.getName()));
			    neList2.addItem(ne);
			}
		    }

		    neList.addElement(new NamedValue(getElementLabel(element), neList2));
		    break;
	    }
	    
        }catch (Exception e) {
	    System.err.println("Exception during building list of insertable elements: " + e);
	    e.printStackTrace();
        }

	return neList;
    }

    public Vector[] getElementLists(XmlElement element) {
	// Index i holds the list for getChildrenAt type i.
	Vector[] elementLists = new Vector[5];
	elementLists[0] = getChildrenAt(element, 0);
	elementLists[2] = getChildrenAt(element, 2);
	elementLists[1] = getChildrenAt(element, 1);
	elementLists[3] = getChildrenAt(element, 3);
	elementLists[4] = getChildrenAt(element, 4);
	return elementLists;
    }
    
    public ElementInfo getNodeValue(XmlEditorModel el, String name, String namespace){
	ElementGrammar parser = getXmlParser();
	// Passes its arguments to the grammar in the order received.
	ElementInfo nve = parser.createElementInfo(el, name, namespace);
	return nve;
    }

    public ElementInfo getNodeText(XmlEditorModel el){
	String key = "";
	ElementGrammar parser = getXmlParser();
	// Describes an existing element (grammar namespace key, name, namespace and other name data)
	// so that a copy or a validity check can refer to it.
	key = parser.getGrammarNSKey(el);
	ElementInfo nve = new ElementInfo(key,
					  el.getName(),
					  el.getNamespace(),
					  el.getContent3(),
					  el.getLabel(),
					  el.getColumn2());
	return nve;
    }

    protected void addUndoableEdit(UndoableEdit undoableEdit) {
	// With no compound edit open the edit goes to listeners, which ends the typing run; otherwise
	// it joins the innermost compound edit.
	if (compoundEdits == null || compoundEdits.size()==0) {
	    fireUndoableEditUpdate(new UndoableEditEvent(this, undoableEdit));
	} else {
	    CompoundEdit ce = (CompoundEdit)compoundEdits.peek();
	    ce.addEdit(undoableEdit);
	}
    }
 

    /**
     * Nested calls are allowed; each needs a matching endCompoundEdit2 or undoCompoundEdit.
     */
    public void beginCompoundEdit(String name) {
	if (compoundEdits == null) {
	    compoundEdits = new Stack();
	}
	compoundEdits.push(new NamedDocumentEvent(name));	
    }

    private boolean isCompoundEditing() {
	// While true, removeRange does not widen deletions at word boundaries.
	return compoundEdits != null && compoundEdits.size() > 0;
    }

    public void endCompoundEdit2() {
	if (compoundEdits == null || compoundEdits.size()==0) {
	} else {
	    // The innermost compound edit goes to listeners directly, not into an outer one, and only
	    // when it is significant; with none open nothing happens.
	    CompoundEdit ce = (CompoundEdit)compoundEdits.pop();
	    ce.end();
	    if (ce.isSignificant()) {
		fireUndoableEditUpdate(new UndoableEditEvent(this, ce));
	    }
	}
    }
    
    public void undoCompoundEdit() {
	if (compoundEdits == null || compoundEdits.size()==0) {
	} else {
	    // Rolls back and discards the innermost compound edit without notifying listeners.
	    CompoundEdit ce = (CompoundEdit)compoundEdits.pop();
	    ce.end();
	    ce.undo();
	}
    }
    
    /**
     * Insertion offset for a child index: the start of the child at index, or the container's end
     * when appending. With children starting at 5 and 9 and the container ending at 14, index 1
     * gives 9 and index 2 gives 14.
     */
    protected int getElementEndOffset(ElementContainer element, int index) {
	return (index == element.getElementCount() 
		? element.getEndOffset() 
		: element.getElement(index).getStartOffset());
    }

    protected int normalizeIndex(ElementContainer element, int index) {
	// Only -1 means "append"; other values pass through unchanged.
	return (index == -1 ? element.getElementCount() : index);
    }
   
    protected void pushUndoableEdit(UndoableEdit undoableEdit) {
	// Edits are dropped until the first resetDocumentEvent creates the stack, so changes made
	// while loading leave no undo record.
	if (undoStack != null) {
	    undoStack.push(undoableEdit);
	}
    }
    
    protected void addRootElement(XmlElement element) {
	// Without a current event, no roots are tracked.
	if(documentEvent != null) {
	    documentEvent.addRoot(element);
	}
    }
    
    protected void setDocumentEvent(XMLAbstractDocument.UltimateDocumentEvent documentEvent) {
	this.documentEvent = documentEvent;
    }
    
    /**
     * Creates the stack on first use and empties it otherwise.
     */
    protected void clearUndoStack() {
	if(undoStack == null) {
	    undoStack = new Stack();
	}
	undoStack.removeAllElements();
    }
    
    /**
     * Starts every editing operation: later pushed edits belong to this event. It must come before
     * the first pushUndoableEdit of the operation.
     */
    protected void resetDocumentEvent(XMLAbstractDocument.UltimateDocumentEvent documentEvent) {
	clearUndoStack();
	setDocumentEvent(documentEvent);
    }


	/**
	 * Copies the collected edits into the event in push order and ends it. resetDocumentEvent
	 * creates the stack whenever it sets an event, so the stack exists here.
	 */
	protected void endCompoundEdit() {
		if (documentEvent != null) {
			addPendingEdits(documentEvent);
			documentEvent.end();
			documentEvent = null;
		}
		setDocumentEvent(null);
	}

	protected void addPendingEdits(CompoundEdit ce) {
		// The stack is not emptied here; the next resetDocumentEvent does that.
		for (int i = 0; i < undoStack.size(); i++)
			ce.addEdit((UndoableEdit) undoStack.elementAt(i));
	}

	/**
	 * Copies a node of any kind to index offset of parentNode. copyAttributes also makes the copy
	 * deep and then forbids copying an element into its own subtree; unknown kinds give null.
	 */
	protected XmlElement insertElementCopy(ElementContainer parentNode,
			int offset, XmlElement xdn, boolean copyAttributes, EVENT event)
			throws BadLocationException {
		// test whether parentNode is not in xdn's subtree
		if (copyAttributes) {
			if (parentNode.isAncestorOf(xdn)) {
				throw new RuntimeException(
						"Trying to insert a copy of an element in which we're putting the copy => would lead to infinite recursion");
			}
		}
		int endOffset = getElementEndOffset(parentNode, offset);

		// node kinds: 1 and 3 element, 2 text section, 4 entity,
		// 5 processing instruction, 7 comment
		switch (xdn.getLineNumber()) {
			case 1 :
			case 3 : {
				XmlEditorModel xdn1 = (XmlEditorModel) xdn;
				ElementInfo ti = getNodeText(xdn1);

				// Attributes and namespace bindings are cloned so that the copy does not share
				// them with the original.
				XmlEditorModel ee = createTagElement((javax.swing.text.Element) parentNode,
						endOffset, ti);
				AttributeSet2 ats = ee.getDocumentType();
				AttributeSet2 aats = xdn1.getDocumentType();

				for (int i = 0; i < aats.size(); i++) {
					Attribute a = (Attribute) aats.getAt(i).clone();
					ats.add(a);
				}

				NamespaceBindings cdt = xdn.getXmlNode();

				if (cdt != null) {
					NamespaceBindings cdt1 = (NamespaceBindings) cdt.clone();
					ee.setXmlNode(cdt1);
				}

				insertElement(parentNode, offset, ee, event);

				// Children are copied silently; only the top-level insertion is notified.
				if (copyAttributes) {
					for (int i = 0; i < xdn.getElementCount(); i++)
						insertElementCopy(ee, i, (XmlElement) xdn.getElement(i),
								copyAttributes, EVENT.SILENT);
				}
				return ee;
			}
			case 2 : {
				EditableElement xdn1 = (EditableElement) xdn;
				// A text section copies its text and its CDATA flag.
				String subst = xdn1.getText();
				return insertTypedSectionWithEvent(parentNode, offset, subst,
						xdn1.isRemovable() ? TYPE.CDATA : TYPE.TEXT, event);
			}

			case 4 : {
				XmlDocumentSource xdn1 = (XmlDocumentSource) xdn;
				StreamableEntityDecl owner = xdn1.getEntityDecl();

				XmlDocumentSource dn = insertXmlElementWithEvent(parentNode,
						offset, owner, event);

				if (copyAttributes) {
					for (int i = 0; i < xdn1.getElementCount(); i++)
						insertElementCopy(dn, i, (XmlElement) xdn1.getElement(i),
								copyAttributes, EVENT.SILENT);
				}

				return dn;
			}

			case 5 : {
				SystemIdentified i = (SystemIdentified) xdn;
				return insertProcessingInstructionWithEvent(parentNode, offset,
						i.getSystemId(), i.getPublicId(), event);
			}

			case 7 : {
				LabelledOffset ppl = (LabelledOffset) xdn;
				// A comment is copied from its stored text, getLabel2.
				return insertCommentElementWithEvent(parentNode, offset, ppl
						.getLabel2(), event);
			}

			default:
				break;
		}
		return null;
	}

	protected void detachElementAt(ElementContainer d, int offset)
			throws BadLocationException {
		// Only registers the section at offset as a changed root of the current event; nothing is
		// removed, and offsets out of range are ignored.
		if (offset >= 0 && offset < d.getElementCount()) {
			javax.swing.text.Element leaf1 = d.getElement(offset);

			if (leaf1 instanceof EditableElement) {
				addRootElement((XmlElement) leaf1);
			}
		}
	}

	protected void joinAdjacentSections(ElementContainer d, int from, int to,
			boolean event) throws BadLocationException {
		// Only neighbours (to == from+1) that are both sections of the same kind are joined.
		// "ab\n" followed by "cd\n" becomes one section "abcd\n", kept in the object at to.
		if (from >= 0 && to == from + 1 && to < d.getElementCount()) {
			javax.swing.text.Element leaf1 = d.getElement(from);
			javax.swing.text.Element leaf2 = d.getElement(to);

			if ((leaf1 instanceof EditableElement)
					&& (leaf2 instanceof EditableElement)) {
				EditableElement t1 = (EditableElement) leaf1;
				EditableElement t2 = (EditableElement) leaf2;

				if (t1.isRemovable() == t2.isRemovable()) {
					removeElementRange(d, from, 1,
							event ? EVENT.NOTIFY : EVENT.SILENT);
					// The newline ending the first section is deleted so that the texts run
					// together.
					removeTextRange(t1.getEndOffset() - 1, 1);
					prependTextElements(t2, t1, EVENT.NOTIFY);
					// The joined text is re-normalized silently.
					normalizeText(t2, false);
				}
			}
		}
	}

	protected void replaceTextAt(EditableElement t, int offset, int len,
			String data, EVENT event) throws BadLocationException {
		// An edit at the very start of the section uses replaceWithUndo; others use replaceText.
		if (t.getStartOffset() == offset) {
			pushUndoableEdit(content.replaceWithUndo(offset, len, data));
		} else {
			pushUndoableEdit(content.replaceText(offset, len, data));
		}
		if (event == EVENT.NOTIFY) {
			addRootElement(t);
		}
	}

	protected UndoableEdit insertTextAt(EditableElement t, int offset,
			String data) throws BadLocationException {
		// Silent: the section is not registered as a changed root.
		return insertTextWithEvent(t, offset, data, EVENT.SILENT);
	}

	protected UndoableEdit insertTextWithEvent(EditableElement t, int offset,
			String data, EVENT event) throws BadLocationException {
		UndoableEdit r;
		// As in replaceTextAt, inserting at the section's start uses insertText and inserting
		// inside it uses insertString; the edit is returned so that typing can grow it.
		if (t.getStartOffset() == offset) {
			pushUndoableEdit(r = content.insertText(offset, data));
		} else {
			pushUndoableEdit(r = content.insertString(offset, data));
		}
		if (event == EVENT.NOTIFY) {
			addRootElement(t);
		}
		return r;
	}

	protected void removeTextRange(int offset, int len)
			throws BadLocationException {
		// Removes characters only; the element tree is not changed.
		pushUndoableEdit(content.remove(offset, len));
	}

	protected void removeTextSpan(EditableElement t, int offset, int len,
			EVENT event) throws BadLocationException {
		removeTextRange(offset, len);
		if (event == EVENT.NOTIFY) {
			addRootElement(t);
		}
	}

	protected void removeElementSpan(ElementContainer d, int offset,
			int length, EVENT event) throws BadLocationException {

		// Removes the sections from just after t1 up to and including t2, the characters of the
		// range, and then joins t1 with t2. With t1 at index 2 and t2 at 5, children 3, 4 and 5
		// are removed.
		EditableElement t1 = getElementAt(offset);
		EditableElement t2 = getElementAt(offset + length);
		int from = t1.getChildIndex() + 1;
		int elems = t2.getChildIndex() - from + 1;

		if (debug) {
			System.err.println("t1.getIndex()=" + t1.getChildIndex()
					+ " t2.getIndex()= " + t2.getChildIndex());
			System.err.println("removing from " + from + " " + elems
					+ " elements");
		}

		removeElementRange(d, from, elems, event);
		removeTextRange(offset, length);
		joinTextElementsWithEvent(t1, t2, event);
	}

	/**
	 * joins the text element t2 into t1
	 *
	 * @param t1
	 *            the textelement that is kept
	 * @param t2
	 *            the textelement that is joined into t1
	 *
	 * @return <code>t1</code>
	 */
	protected EditableElement joinTextElements(EditableElement t1,
			EditableElement t2) {
		// Silent: t1 is not registered as a changed root.
		return joinTextElementsWithEvent(t1, t2, EVENT.SILENT);
	}

	protected EditableElement joinTextElementsWithEvent(EditableElement t1,
			EditableElement t2, EVENT event) {
		if (event == EVENT.NOTIFY) {
			addRootElement(t1);
		}
		// The join edit is pushed so that undo can separate the sections again.
		pushUndoableEdit(((TextElement) t1).joinForward(t2));
		return t1;
	}

	protected EditableElement prependTextElements(EditableElement t1,
			EditableElement t2, EVENT event) {
		if (event == EVENT.NOTIFY) {
			addRootElement(t1);
		}
		// The backward join makes t1 take in t2 from before it.
		pushUndoableEdit(((TextElement) t1).joinBackward(t2));
		return t1;
	}

	protected void removeElementRangeAndText(ElementContainer parent,
			int offset, int length, EVENT event) throws BadLocationException {

		// A zero-length range does nothing; otherwise the text from the first element's start to
		// the last one's end is removed too. Children at [10,15) and [15,22) lose 12 characters.
		if (length == 0)
			return;

		int p1 = parent.getElement(offset).getStartOffset();
		int p2 = parent.getElement(offset + length - 1).getEndOffset();

		// Element objects are removed before their characters.
		removeElementRange(parent, offset, length, event);
		removeTextRange(p1, p2 - p1);
	}

	protected void removeElementRange(ElementContainer e, int offset,
			int length, EVENT event) throws BadLocationException {
		// With NOTIFY, one BetterElementEdit lists all removed children for undo. Every removed
		// element runs the remove executer in either mode, while their characters stay in the
		// content.
		Vector v = new Vector();
		for (int i = offset; i < offset + length; i++)
			v.addElement((XmlElement) e.getElement(i));
		XmlElement[] removed = new XmlElement[v.size()];
		v.copyInto(removed);

		if (event == EVENT.NOTIFY) {
			addRootElement(e);
			pushUndoableEdit(new BetterElementEdit(e, offset, removed,
					EMPTY_ELEMENTS));
		}

		for (int i = 0; i < removed.length; i++) {
			detachElement(removed[i]);
		}

		e.replaceElements(offset, removed.length, EMPTY_ELEMENTS);
	}

	protected XmlDocumentSource createEntityElement(javax.swing.text.Element parent,
			StreamableEntityDecl e, int start) {
		XmlDocumentSource xdn = super.createEntityElement(parent, e, start);
		// New entity elements run the insert executer, which registers them with the entity store.
		fireElementInserted(xdn);
		return xdn;
	}

	protected void fireElementRemoved(XmlElement leaf) {
		// Runs the remove executer starting at leaf.
		NodeUtils.forEachFrom(removeExecuter, leaf);
	}

	protected void fireElementInserted(XmlElement leaf) {
		// Runs the insert executer starting at leaf.
		NodeUtils.forEachFrom(insertExecuter, leaf);
	}

	protected void detachElement(XmlElement e) {
		fireElementRemoved(e);
	}

	protected void attachElement(XmlElement e) {
		fireElementInserted(e);
	}

	protected EditableElement insertEmptySection(ElementContainer parent,
			int index) throws BadLocationException {
		// Silent, empty text section.
		return insertEmptySectionWithEvent(parent, index, EVENT.SILENT);
	}

	protected EditableElement insertEmptySectionWithEvent(
			ElementContainer parent, int index, EVENT event)
			throws BadLocationException {
		return insertSectionWithTextEvent(parent, index, "", event);
	}

	protected EditableElement insertSectionWithText(ElementContainer parent,
			int index, String text) throws BadLocationException {
		return insertSectionWithTextEvent(parent, index, text, EVENT.SILENT);
	}

	protected EditableElement insertSectionWithTextEvent(
			ElementContainer parent, int index, String text, EVENT event)
			throws BadLocationException {
		return insertTypedSectionWithEvent(parent, index, text, TYPE.TEXT,
				event);
	}

	protected EditableElement insertTypedSection(ElementContainer parent,
			int index, String type, TYPE nodes) throws BadLocationException {
		return insertTypedSectionWithEvent(parent, index, type, nodes,
				EVENT.SILENT);
	}

	protected EditableElement insertTypedSectionWithEvent(
			ElementContainer parent, int index, String type, TYPE nodes,
			EVENT event) throws BadLocationException {
		if (type == null)
			type = "";

		// Every section ends with its own newline: "ab" inserted at 40 becomes "ab\n" at [40,43).
		// The characters are inserted before the section object is created over them.
		type = type + "\n";
		index = normalizeIndex(parent, index);
		int offset = getElementEndOffset(parent, index);
		pushUndoableEdit(content.insertString(offset, type));

		return insertTypedSectionAt(parent, index, nodes, offset, offset
				+ type.length(), false, event);
	}

	protected EditableElement insertTypedSectionAt(ElementContainer parent,
			int index, TYPE nodes, int offset, int endOffset,
			boolean refresh, EVENT event) {
		// Creates a section over characters already in the content; the CDATA flag is set through
		// setEditable.
		singleSectionBuffer[0] = createTextElement((javax.swing.text.Element) parent,
				offset,
				endOffset, 
				refresh);
		singleSectionBuffer[0].setEditable(nodes == TYPE.CDATA);
		insertElements(parent, index, singleSectionBuffer, event);
		return singleSectionBuffer[0];
	}

	/**
	 * splits the textelement at offset.
	 *
	 * @param section
	 *            the text element to split
	 * @param offset
	 *            the offset to split at
	 * @return the section after the split is made (new section is inserted
	 *         after <code>section</code>), or <code>section</code> itself
	 *         when <code>offset</code> is its start offset
	 */
	protected EditableElement splitSectionAt(EditableElement section, int offset,
			EVENT event) throws BadLocationException {

		// Returns the section after the split point. At the section's start no split is needed: an
		// empty section is inserted before it and the original is returned, so callers inserting
		// at index+1 still land after the empty part.
		ElementContainer parent = (ElementContainer) section.getParentElement();
		int index = section.getChildIndex();

		if (offset == section.getStartOffset()) {
			insertEmptySectionWithEvent(parent, index, event);
			return (EditableElement) section;
		}

		int len = section.getEndOffset();

		// now insert the newline that ends the first part
		pushUndoableEdit(content.insertString(offset, "\n"));

		// Splitting "hello\n" at [20,26) at offset 23 inserts a newline, giving "hel\nlo\n"; the
		// original is cut to [20,24) and the new section covers [24,27), the old end plus one.
		offset++;

		// now truncate the original textspan.
		pushUndoableEdit(((TextElement) section).truncate(offset));

		if (event == EVENT.NOTIFY)
			addRootElement(section);

		return insertTypedSectionAt(parent, index + 1, section.isRemovable() ? TYPE.CDATA : TYPE.TEXT, offset, len + 1,
				true, event);
	}

	/**
	 * inserts one element in the specified container.
	 *
	 * if event is NOTIFY, an undoable edit is recorded.
	 */
	protected XmlElement insertElement(ElementContainer parent,
			int index, XmlElement elem, EVENT event) {
		// Uses the shared one-slot buffer.
		buffer[0] = elem;
		insertElements(parent, index, buffer, event);
		return elem;
	}

	protected XmlElement[] insertElements(ElementContainer parent,
			int index, XmlElement[] elems, EVENT event) {
		// While feeding, children are added with BranchElement.replaceChildren; otherwise with
		// replaceElements.
		if (branchInsertMode) {
			((BranchElement) parent).replaceChildren(index, 0, elems);
		} else {
			parent.replaceElements(index, 0, elems);
		}
		if (event == EVENT.NOTIFY) {
			addRootElement(parent);
			// The array is cloned because callers reuse their one-slot buffers.
			pushUndoableEdit(new BetterElementEdit(parent,
					index, EMPTY_ELEMENTS, (XmlElement[]) elems.clone()));
		}
		return elems;
	}

	protected XmlEditorModel insertNewElement(ElementContainer parent,
			int offset, ElementInfo ti) {
		return insertNewElementWithEvent(parent, offset, ti, EVENT.SILENT);
	}

	protected XmlEditorModel insertNewElementWithEvent(
			ElementContainer parent, int offset, ElementInfo ti, EVENT event) {
		return insertNewElementWithAttrsEvent(parent, offset, ti, null, event);
	}

	protected XmlEditorModel insertNewElementWithAttrs(
			ElementContainer parent, int offset, ElementInfo ti, AttributeSet2 ats) {
		return insertNewElementWithAttrsEvent(parent, offset, ti, ats,
				EVENT.SILENT);
	}

	protected XmlEditorModel insertNewElementWithAttrsEvent(
			ElementContainer parent, int offset, ElementInfo ti,
			AttributeSet2 ats, EVENT event) {
		// Index -1 appends; the element is created at the offset of its position.
		offset = normalizeIndex(parent, offset);
		XmlEditorModel ee = createTagElement((javax.swing.text.Element) parent,
				getElementEndOffset(parent, offset), ti);

		// A given attribute set becomes the element's own, as startElement and
		// handleStartElementAttributes expect.
		if (ats != null) {
			ee.setDocumentType(ats);
		}

		insertElement(parent, offset, ee, event);
		return ee;
	}

	protected LabelledOffset insertCommentElement(ElementContainer parent,
			int index, String data) {
		return insertCommentElementWithEvent(parent, index, data, EVENT.SILENT);
	}

	protected LabelledOffset insertEmptyComment(ElementContainer parent,
			int index, EVENT event) {
		return insertCommentElementWithEvent(parent, index, "", event);
	}

	protected LabelledOffset insertCommentElementWithEvent(
			ElementContainer parent, int offset, String data, EVENT event) {
		// Every comment gets a CDATA section, even for empty data, so that the comment always
		// holds an editable section.
		offset = normalizeIndex(parent, offset);
		LabelledOffset cde = createCommentElement((javax.swing.text.Element) parent,
				getElementEndOffset(parent, offset));
		insertElement(parent, offset, cde, event);
		try {
			insertTypedSection(cde, -1, data, TYPE.CDATA);
		} catch (BadLocationException ble) {
			System.err
					.println("Exception in internalInsertCommentElement " + ble);
		}
		return cde;
	}

	protected XmlDocumentSource insertXmlElement(ElementContainer parent,
			int offset, StreamableEntityDecl e) {
		return insertXmlElementWithEvent(parent, offset, e, EVENT.SILENT);
	}

	protected XmlDocumentSource insertXmlElementWithEvent(
			ElementContainer parent, int offset, StreamableEntityDecl e, EVENT event) {
		// Index -1 appends; see normalizeIndex.
		offset = normalizeIndex(parent, offset);
		XmlDocumentSource xde = createEntityElement(parent, e,
				getElementEndOffset(parent, offset));
		insertElement(parent, offset, xde, event);
		return xde;
	}

	protected SystemIdentified insertProcessingInstruction(
			ElementContainer parent, int offset, String target,
			String instruction) {
		return insertProcessingInstructionWithEvent(parent, offset, target,
				instruction, EVENT.SILENT);
	}

	protected SystemIdentified insertProcessingInstructionWithEvent(
			ElementContainer parent, int offset, String target,
			String instruction, EVENT event) {
		// Index -1 appends; see normalizeIndex.
		offset = normalizeIndex(parent, offset);
		SystemIdentified p = createPIElement(parent, target, instruction,
				getElementEndOffset(parent, offset));
		insertElement(parent, offset, p, event);
		return p;
	}

	/**
	 * Renames e in place: it takes ee's name, gets a fresh attribute set filled with defaults, and
	 * the children of its last child are cleared. A cancellation while filling attributes is held
	 * back until the undo record has been pushed, and then rethrown.
	 */
	protected XmlEditorModel internalReplaceElement(XmlEditorModel e,
			ElementInfo ee, EVENT event) throws CancelException {
		AttributeSet2 old = e.getDocumentType();
		ElementInfo old_ti = getNodeText(e);
		NodeUtils.copyNameInfo(e, ee);
		e.setDocumentType(new AttributeSet2());
		CancelException exp = null;
		try {
			initValidAttributes(e);
		} catch (CancelException ce1) {
			exp = ce1;
		}
		XmlEditorModel x = (XmlEditorModel) e.getLastChild();
		x.normalize();
		x.removeChildren();

		if (event == EVENT.NOTIFY) {
			pushUndoableEdit(new ElementReplacedEdit(e, ee, old_ti, old));
			addRootElement((XmlElement) x);
		}

		if (exp != null) {
			throw exp;
		} else {
			return e;
		}
	}

	/**
	 * Replaces the element <code>d</code> by a new element described by
	 * <code>ti</code> at the same position.
	 */
	protected XmlEditorModel doReplaceElement(XmlEditorModel d,
			ElementInfo ti, EVENT event) throws CancelException {
		// Removes d with its text and inserts a new element at the same index. A failure while
		// removing is printed and the insertion still happens.
		ElementContainer p = (ElementContainer) d.getParentElement();
		int at = d.getChildIndex();
		try {
			removeElementRangeAndText(p, at, 1, event);
		} catch (BadLocationException ble) {
			System.err.println("Exception in internalReplaceElement: " + ble);
		}
		return insertNewElementWithEvent(p, at, ti, event);
	}

	/**
	 * Records children that are already inserted, from index1 for len entries, as an element edit
	 * for undo; the tree is not changed.
	 */
	protected void removeElementsAt(javax.swing.text.Element leaf2, int index1, int len) {
		XmlElement[] v = new XmlElement[len];
		for (int i = index1, j = 0; i < index1 + len; i++, j++) {
			v[j] = (XmlElement) leaf2.getElement(i);
		}
		addRootElement((XmlElement) leaf2);
		pushUndoableEdit(new BetterElementEdit(leaf2, index1,
				EMPTY_ELEMENTS, v));
	}

	/**
	 * 
	 * test is  a fragment of nodes can be inserted in the element <code>parent</code>
	 * at position <code>posn</code> 
	 */
	public boolean canInsertFragment(XmlEditorModel parent, int posn,
			DocumentFragment node) {
		// Returns whether the grammar accepts all nodes of the fragment at posn. Empty fragments
		// and read-only parents are refused; with validation off, anything else is accepted.
		if (!node.hasChildNodes()) {
			System.err.println("no childnodes");
			return false;
		}

		if (parent.isInline()) {
			System.err.println("elemen is readonly");
			return false;
		}

		if (!isKeepValid()) {
			System.err.println("!getKeepValid()");
			return true;
		}

		// 1: EMPTY content model
		if (getXmlParser().getElementContentSpecType(parent) == 1) {
			System.err.println("element should be empty");
			return false;
		}

		NodeList nl = node.getChildNodes();

		Vector allowed_names = new Vector(nl.getLength());
		if (!fillVectorWithNodes(parent, nl, allowed_names)) {
			System.err.println("!fillVectorWithNodes");
			return false;
		}

		ElementInfo nodes[] = new ElementInfo[allowed_names.size()];
		allowed_names.copyInto(nodes);

		return getXmlParser()
				.isInsertionAllowed(parent, posn, nodes);
	}

	/*
	 collects the element infos of the dom nodes: elements by their name,
	 text and cdata by PCDATA_INFO; entity references are descended into
	 */
	private boolean fillVectorWithNodes(XmlEditorModel parent, NodeList nodes,
			Vector allowed_names) {
		// Turns DOM nodes into the infos the grammar checks: elements by name, text and CDATA as
		// PCDATA_INFO, and entity references by their expansion. Whitespace-only text is ignored
		// when the parent allows no text at index 0.
		boolean data_allowed = (getXmlParser()
				.containsPCDATA(parent, 0)); 

		for (int i = 0; i < nodes.getLength(); i++) {
			Node n = nodes.item(i);

			switch (n.getNodeType()) {
				case Node.ELEMENT_NODE : {
					// prefer the local name, fall back to the node name
					String nodename = n.getLocalName();
					if (nodename == null || nodename.length() == 0) {
						nodename = n.getNodeName();
					}
					allowed_names.addElement(getNodeValue(parent, n
							.getNamespaceURI(), nodename));
					break;
				}

				case Node.TEXT_NODE :
					if (!data_allowed
							&& Encodings2.isBlank(n.getNodeValue()))
						break;
					// fall through
				case Node.CDATA_SECTION_NODE :
					allowed_names.addElement(ElementGrammar.PCDATA_INFO);
					break;

				case Node.ENTITY_REFERENCE_NODE :
					if (!fillVectorWithNodes(parent, n.getChildNodes(),
							allowed_names))
						return false;
					break;

				default : {
				}
			}
		}
		return true;
	}

	/**
	 * Test is elements in <code>v</code> can be inserted  
	 * at position <code>index</code> as child node of the 
	 * element <code>parent</code>
	 */
	public boolean canInsertNodes(XmlEditorModel parent, int index,
			XmlElement[] v) {

		// Like canInsertFragment for existing elements; parents that take no children are refused
		// before the grammar is asked.
		if (parent.isInline()) {
			if (debug)
				System.err.println("isInsertionAllowed false -> isReadOnly");
			return false;
		}

		if (!parent.getAllowsChildren()) {
			if (debug)
				System.err
						.println("isInsertionAllowed false -> getAllowsChildren");
			return false;
		}

		// without validation anything may be inserted
		if (!isKeepValid())
			return true;

		// 1: EMPTY content model
		if (getXmlParser().getElementContentSpecType(parent) == 1) {
			if (debug)
				System.err.println("isInsertionAllowed false -> Empty");
			return false;
		}

		Vector allowed_names = new Vector(v.length);
		if (!fillVectorWithNodes(parent, v, allowed_names)) {
			if (debug)
				System.err
						.println("isInsertionAllowed false -> fillVectorWithNodes");
			return false;
		}

		ElementInfo nodes[] = new ElementInfo[allowed_names.size()];
		allowed_names.copyInto(nodes);

		return getXmlParser()
				.isInsertionAllowed(parent, index, nodes);
	}

	/*
	 * collects the element infos of the elements in nodes; entities are
	 * descended into, text sections must be allowed as pcdata
	 */
	private boolean fillVectorWithNodes(XmlEditorModel parent,
			XmlElement[] nodes, Vector allowed_names) {
		// Text sections are checked against their position in the array, not against the insertion
		// index; entity elements add the infos of their children.
		for (int i = 0; i < nodes.length; i++) {

			XmlElement n = nodes[i];
			switch (n.getLineNumber()) {

				case 1 :
				case 3 :
					XmlEditorModel nn = (XmlEditorModel) n;
					allowed_names.addElement(getNodeText(nn));
					break;

				case 2 :
					if (!getXmlParser().containsPCDATA(parent, i))
						return false;
					break;

				case 4 :
					XmlElement[] nodesi = new XmlElement[n.getElementCount()];
					for (int j = 0; j < n.getElementCount(); j++)
						nodesi[j] = (XmlElement) n.getElement(j);
					if (!fillVectorWithNodes(parent, nodesi, allowed_names))
						return false;
					break;

				default :
					break;
			}
		}
		return true;
	}

	/**
	 * return true if node <code>d</code> can be inserted at  <code>offset</code> 
	 * as a child of node <code>parent</code>
	 */
	public boolean canInsertElement(XmlEditorModel parent,
			int offset, XmlElement d) {
		// Returns whether one node may be inserted at offset. Comments and PIs are always
		// accepted, line type 1 elements and entities are checked against the grammar, and kinds
		// the switch does not list are refused.
		if (parent.isInline())
			return false;

		if (!parent.getAllowsChildren())
			return false;

		if (!isKeepValid())
			return true;

		// 1: EMPTY content model
		if (getXmlParser()
				.getElementContentSpecType(parent) == 1) {
			return false;
		}

		boolean result = true;

		switch (d.getLineNumber()) {

			case 1 :
				XmlEditorModel xdn2 = (XmlEditorModel) d;
				ElementInfo ti2 = getNodeText(xdn2);
				result = canInsertChild(parent, offset, ti2);
				break;

			case 2 :
				result = getXmlParser()
						.containsPCDATA(parent, offset);
				break;

			case 4 :
				Vector allowed_names = new Vector();
				if (!fillVectorWithNodes(parent, new XmlElement[]{d},
						allowed_names)) {
					result = false;
					break;
				}
				ElementInfo nodes[] = new ElementInfo[allowed_names.size()];
				allowed_names.copyInto(nodes);
				result = getXmlParser()
						.isInsertionAllowed(parent, offset, nodes);
				break;

			case 7 :
			case 5 :
				result = true;
				break;

			default : {
				result = false;
			}
		}
		return result;
	}

	/**
	 * Returns whether the grammar accepts an element of info ti at offset in parent; read-only
	 * parents and parents without children are refused, and with validation off anything else is
	 * accepted.
	 */
	public boolean canInsertChild(XmlEditorModel parent, int offset,
			ElementInfo ti) {
		if (parent.isInline())
			return false;

		if (!parent.getAllowsChildren())
			return false;

		if (!isKeepValid())
			return true;

		return getXmlParser().isInsertionAllowed(
				parent, offset, ti);
	}

	/**
	 * test if text from <code>offset</code> to <code>offset+length</code>
	 * can be replaced by <code>text</code>
	 */
	public boolean canReplace(int offset, int length, String text) {

		// Checks what replaceTextInternal would accept: an empty replacement needs a removable
		// range, a zero length a valid insertion point, and otherwise both ends in sibling
		// sections of the same kind that are not read-only.
		if (length <= 0 && text == null) {
			return false;
		} else if (text == null || text.length() == 0) {
			return isRangeEditable(offset, length);
		} else if (length == 0) {
			return canInsert(offset, text);
		}

		// goal: must be in same section or in sibling sections
		EditableElement t1 = getElementAt(offset);
		EditableElement t2 = getElementAt(offset + length);

		if (!(t1 == t2 || (t1.getParentElement() == t2.getParentElement())))
			return false;

		if (t1.isInline() || t2.isInline())
			return false;

		if (t1.isRemovable() != t2.isRemovable())
			return false;

		ElementContainer parent = (ElementContainer) t1.getParentElement();

		if (t1 != t2) {
			return !parent.isInline();
		} else {
			return true;
		}
	}

	public boolean isRangeEditable(int offset, int length) {

		// A non-empty range between sections that are not read-only is editable only if its whole
		// elements may be detached; zero or negative lengths are not.
		if (length > 0) {
			EditableElement t1 = getElementAt(offset);
			EditableElement t2 = getElementAt(offset + length);
			if (!(t1.isInline() || t2.isInline())) {
				try {
					return canDetachElements(getTopLevelNodesInRange(t1,
							t2));
				} catch (BadLocationException e) {
					return false;
				}
			}
		}
		return false;
	}



  /**
   * Switch for the attribute-check diagnostics below.
   */
  static boolean debugEnabled = false;

  /**
   * Menu action inserting an empty text or CDATA section at a stored index.
   */
  protected class InsertTextListener implements ActionListener {
    javax.swing.text.Element element;
    int index;
    boolean cdata;

    public InsertTextListener(javax.swing.text.Element element, int index, boolean cdata) {
      this.element = element;
      this.index = index;
      this.cdata = cdata;
    }

    public void actionPerformed(ActionEvent event) {
      insertTextElement2((ElementContainer) element, index, "", cdata);
    }

    protected void finalize() throws Throwable {
      super.finalize();
      element = null;
    }
  }

  /**
   * Menu action inserting a new element with its mandatory children at a stored index.
   */
  public class InsertElementListener implements ActionListener {
    javax.swing.text.Element element;
    public int index;
    ElementInfo elementInfo;

    public InsertElementListener(javax.swing.text.Element element, int index, ElementInfo elementInfo) {
      this.element = element;
      this.index = index;
      this.elementInfo = elementInfo;
    }

    public void actionPerformed(ActionEvent event) {
      appendNode((ElementContainer) element, index, elementInfo);
    }

    protected void finalize() throws Throwable {
      super.finalize();
      element = null;
      elementInfo = null;
    }
  }

  /**
   * Checks whether the given element, together with the character before it, can be removed.
   *
   * @param element - The element to be removed
   * @return True if ok to remove the element
   */
  public boolean canRemoveElement(XmlElement element) {

    if (element == null) {
      return false;
    }

    // The range starts one character before the element and ends at its end; an element at [10,20)
    // gives offset 9 and length 11, which must stay inside the document.
    int offs = (element.getStartOffset() - 1);
    int len = (element.getEndOffset() - element.getStartOffset()) + 1;

    if (offs < 0 || len >= getLength()) {
      return false;
    }

    return isPositionValid(offs, len);
  }

  /**
   * True only for a range whose ends are different sibling sections of the same kind, neither
   * read-only, with at least one line type 1 element between them that can be detached.
   */
  public boolean isPositionValid(int offs, int len) {
    if (len > 0) {
      EditableElement startEl = getElementAt(offs);
      EditableElement endEl = getElementAt(offs + len);

      if (startEl == endEl) {
        return false;
      }

      if (startEl == null || endEl == null) {
        return false;
      }

      if (startEl.getParentElement() != endEl.getParentElement()) {
        // The elements are not siblings
        return false;
      }

      if (startEl.isRemovable() != endEl.isRemovable()) {
        return false;
      }

      if (!(startEl.isInline() || endEl.isInline())) {
        try {
          XmlElement[] list = getTopLevelNodesInRange(startEl, endEl);

          for (int i = 0; i < list.length; i++) {
            if (list[i].getLineNumber() == 1) {
              return canDetachElements(list);
            }
          }

          return false;
        }
        catch (BadLocationException ble) {
          return false;
        }
      }
      else {
        return false;
      }
    }
    else {
      return false;
    }
  }

  /**
   * Only the section at offs being read-only blocks an insertion; the grammar is not asked.
   */
  public boolean canInsert(int offs, String str) {
    if (str == null || str.length() == 0) {
      return false;
    }

    EditableElement el = getElementAt(offs);

    if (el.isInline()) {
      return false;
    }

    return true;
  }

  public boolean canDeleteElements(XmlElement[] elements) {
    if (elements == null) {
      return true;
    }

    return true;
  }

  /**
   * Empty or null input is detachable. Elements without a parent, or with a read-only parent, are
   * not; with validation on, the grammar decides the rest.
   */
  public boolean canDetachElements(XmlElement[] elements) {
    if (elements == null || elements.length == 0) {
      return true;
    }

    for (int i = 0; i < elements.length; i++) {
      if (elements[i].getParentElement() == null) {
        return false;
      }

      if ( ( (XmlElement) elements[i].getParentElement()).isInline()) {
        return false;
      }
    }

    if (isKeepValid()) {
      return getXmlParser().isRemovalAllowed(elements);
    }
    else {
      return true;
    }
  }

  /**
   * Builds the items insertable at offset in parentElement, depending on element's content type in
   * the grammar. PI, entity and comment items appear when the element list was built or validation
   * is off; text and CDATA items appear when text is allowed or validation is off.
   */
  public NamedItemList getInsertableItems(XmlEditorModel element,
                                          int position,
                                          XmlElement parentElement,
                                          int offset) {
    NamedItemList itemList = new NamedItemList();

    boolean allOptionsFilled = false;
    boolean containsPCDATA = false;

    if (parentElement.isInline()) {
      return itemList;
    }

    switch (getXmlParser().getElementContentSpecType(element) ) {
      case 2: {
        // Content type 2 lists every element the grammar gives for the parent's label.
        Enumeration enumeration = getXmlParser().getElementInfos(parentElement.getLabel());

        while (enumeration.hasMoreElements()) {
          ElementInfo elementDecl = (ElementInfo) enumeration.nextElement();
          EditAction action =
              new EditAction(elementDecl,
                             new InsertElementListener(parentElement,
                              offset, elementDecl),
                             EditAction.ACTIONLISTENER);
          action.setSpecialName(NodeUtils.getAttributeValue(styleSheet, elementDecl.getName()));

          itemList.addItem(action);
        }

        allOptionsFilled = true;
        break;
      }

      case 3:
      case 5: {
        Enumeration enumeration = getXmlParser().
            getInsertableElementNames(element, position, 0, isKeepValid(), false);

        EditAction action = null;

        // Read at the insertion depth; it decides below whether text items are offered.
        containsPCDATA = getXmlParser().containsPCDATA(element, position);

        boolean isInline = parentElement.getElementCount() > 0;

        while (enumeration.hasMoreElements()) {
          ElementInfo elementDecl = (ElementInfo) enumeration.nextElement();

          if (elementDecl.getAllowedNamespaces() != null) {
            Enumeration elements = elementDecl.getAllowedNamespaces().
                elements();

            while (elements.hasMoreElements()) {
              String namespace = (String) elements.nextElement();

              action = new EditAction(parentElement, namespace, offset, -1);
              itemList.addItem(action);
            }
          }
          else {
            action = new EditAction(elementDecl,
                                    new InsertElementListener(parentElement,
                offset, elementDecl), EditAction.ACTIONLISTENER);
            action.setSpecialName(NodeUtils.getAttributeValue(styleSheet, elementDecl.getName()));

            // Elements without a display name are not listed.
            if (action.getName() != null) {
              itemList.addItem(action);
            }
          }
        }

        allOptionsFilled = true;
        break;
      }

      default:
        break;
    }

    ResourcesSource res = getResources();

    if (allOptionsFilled || !isKeepValid()) {
      InsertPIElementListener insertProcNode =
          new InsertPIElementListener(parentElement, offset);
      itemList.addItem(new EditAction(res.
                                             getResourceAsString(
          "xmldocument.labelpi"),
                                             insertProcNode,
                                             EditAction.ACTIONLISTENER));

      EditAction action =
          new EditAction(res.getResourceAsString("xmldocument.labelentity"),
                         parentElement,
                         EditAction.ENTITYACTION,
                         offset,
                         -1);
      itemList.addItem(action);

      InsertCommentListener insertComment =
          new InsertCommentListener(parentElement, offset);
      itemList.addItem(new EditAction(res.
                                              getResourceAsString(
          "xmldocument.labelcomment"),
                                              insertComment,
                                              EditAction.ACTIONLISTENER));

    }

    if (containsPCDATA || !isKeepValid()) {
      // A text or CDATA item is omitted when a section of that kind already touches the position.
      if (!isAdjacentTextOfType(parentElement, offset, TYPE.TEXT)) {
        InsertTextListener insTextProc =
            new InsertTextListener(parentElement, offset, false);
        itemList.addItem(new EditAction(res.
                                               getResourceAsString(
            "xmldocument.labeltext"),
                                               insTextProc,
                                               EditAction.ACTIONLISTENER,
                                               containsPCDATA));

      }

      if (!isAdjacentTextOfType(parentElement, offset, TYPE.CDATA)) {
        InsertTextListener insCDATAProc =
            new InsertTextListener(parentElement, offset, true);
        itemList.addItem(new EditAction(res.
                                               getResourceAsString(
            "xmldocument.labelcdata"),
                                               insCDATAProc,
                                               EditAction.ACTIONLISTENER,
                                               containsPCDATA));
      }
    }

    return itemList;
  }

  /**
   * Checks the children just before and just at position for a section of the given kind.
   */
  private boolean isAdjacentTextOfType(XmlElement parentElement, int position,
                                       TYPE type) {
    boolean isCDATA = type == TYPE.CDATA;

    // First test the previous element
    if (position > 0) {
      if (parentElement.getElement(position - 1) instanceof EditableElement &&
          ( ( (EditableElement) parentElement.getElement(position - 1)).
           isRemovable() == isCDATA)) {
        return true;
      }
    }

    // Then test the following element
    if (position < parentElement.getElementCount()) {
      if (parentElement.getElement(position) instanceof EditableElement &&
          ( ( (EditableElement) parentElement.getElement(position)).
           isRemovable() == isCDATA)) {
        return true;
      }
    }

    return false;
  }

  /**
   * With no override the setting applies and defaults to true; 1 forces validation and 2 turns it
   * off.
   */
  protected boolean isKeepValid() {
    if (editDepth == 0) {
      return getProperties().getPropertyAsBoolean("xmleditor.ini.xml.keepvalid",
          true);
    }
    else {
      return (editDepth == 1);
    }
  }


  /**
   * 0 = use the stored keep-valid preference | 1 = keep valid | 2 = don't keep valid
   */
  public void setUndoLevel(int level) {
    // Values other than 0, 1 and 2 are ignored.
    if (level == 0 || level == 1 || level == 2) {
      editDepth = level;
    }
  }

  public ActionListener createInsertAction(javax.swing.text.Element el,
                                           int offset, int len,
                                           ElementInfo elementDecl) {
    // The listener wraps the given range when triggered.
    return new InsertInlineElementListener(el, offset, len, elementDecl);
  }

  public ActionListener createRemoveAction(javax.swing.text.Element el,
                                           int offset, ElementInfo elementDecl) {
    // Returns an InsertElementListener, which inserts a new element at offset when triggered.
    return new InsertElementListener(el, offset, elementDecl);
  }

  /**
   * Moves all text of fromElementRoot into toElementRoot, at its start or before its trailing
   * newline, as one undoable event. fromElementRoot must be a root; null or identical arguments
   * are ignored.
   */
  public void replaceElement(EditableElement fromElementRoot,
                             EditableElement toElementRoot, boolean atStart) {
    UltimateDocumentEvent ev;

    int offset;
    int length;

    // remove or move an element
    if ( (fromElementRoot == null) || (toElementRoot == null) || (fromElementRoot == toElementRoot)) {
      return;
    }

    if (!fromElementRoot.isRoot()) {
      return;
    }

    writeLock();
    try {
      // Gather the relevant offsets
      offset = fromElementRoot.getStartOffset();
      length = fromElementRoot.getEndOffset() - offset - 1;

      ev = new UltimateDocumentEvent(offset, "xmlabstractdocument.labelremove");
      resetDocumentEvent(ev);

      String elementText = getText(offset, length);
      removeTextSpan(fromElementRoot, offset, length, EVENT.NOTIFY);
      insertTextWithEvent(toElementRoot, atStart ? toElementRoot.getStartOffset() : toElementRoot.getEndOffset() - 1,
                          elementText, EVENT.NOTIFY);

      endCompoundEdit();

      fireXtendedEvent((XtendedMultipleEvent) ev);
      addUndoableEdit((UndoableEdit) ev);
    }
    catch (BadLocationException ex) {
      System.err.println("Exception in moveText : " + ex);
    }
    finally {
      writeUnlock();
    }
  }

  /**
   * Toggle the CDATA state of a text node.
   */
  public void toggleTextCDATA(EditableElement leaf) {

    if (leaf == null) {
      return;
    }

    int offset;
    int length;

    UltimateDocumentEvent ev;

    // Sections inside comments cannot change kind.
    if ( ( (XmlElement) leaf.getParentElement()).getLineNumber() == 7) {
      return;
    }

    writeLock();
    try {
      offset = leaf.getStartOffset();
      length = leaf.getEndOffset() - offset;

      ev = new UltimateDocumentEvent("ultimate.document.event.string");
      resetDocumentEvent(ev);

      // The toggle edit is pushed after the change so that undo can switch it back.
      toggleCDATA(leaf);
      pushUndoableEdit(new ToggleTextCDATAEvent(leaf));

      endCompoundEdit();

      fireXtendedEvent((XtendedMultipleEvent) ev);
      addUndoableEdit((UndoableEdit) ev);
    }
    catch (Exception ex) {
      System.err.println("Exception in toggleTextCDATA : " + ex);
    }
    finally {
      writeUnlock();
    }
  }

  protected void toggleCDATA(EditableElement child) {
    toggleCDATAInternal(child, EVENT.NOTIFY);
  }

  /**
   * Toggle the CDATA state of a text leaf and join it with its previous
   * sibling when both are of line type 2.
   *
   * @param child The child element to toggle (CDATA &lt; = &gt; Text).
   */
  protected void toggleCDATAInternal(EditableElement child, EVENT event) {

    // Switches the section's kind; a section becoming text is normalized. Afterwards it is joined
    // with its previous sibling when both are text sections of the same kind; [text "a", CDATA
    // "b"] with "b" toggled becomes one section "ab".
    try {

      if (child.isRemovable()) {
        child.setEditable(false);

        normalizeTextNode(child);
      }
      else {
        child.setEditable(true);
      }

      ElementContainer parentRoot = (ElementContainer) child.getParentElement();
      int index = child.getChildIndex();

      if (index > 0 && index < parentRoot.getElementCount()) {
        XmlElement prevchild = (XmlElement) parentRoot.getElement(index);
        XmlElement nextchild = (XmlElement) parentRoot.getElement(index - 1);

        if (prevchild.getLineNumber() == 2 && nextchild.getLineNumber() == 2) {
          System.err.println(" calling checkForJoinure");
          joinAdjacentSections(parentRoot, index - 1, index, true);
        }
      }
    }
    catch (BadLocationException bl) {
      System.err.println("BadLocationException in internalToggleTextCDATA " +
                         bl);
    }

    if (event == EVENT.NOTIFY) {
      addRootElement(child);
    }
  }

  public SourceLocation getDocumentNode() {
    // Returns the collector that gathered the parse errors.
    return (currentElement);
  }

  /**
   * Creates a DocumentWriter for this document.
   */
  public DocumentWriter getEditContext() {
    // Each call asks the library for a new writer.
    return XMLLibraryFactory.createHandler(this);
  }

  /**
   * Lists, in depth-first order, every element for which isDeletable returns false.
   */
  public Vector getEditHistory() {
    Vector history = new Vector();

    Enumeration e = NodeUtils.depthFirstEnumeration(new NodeUtils.Seeker() {
      public boolean accept(XmlElement node) {
        if (node instanceof XmlEditorModel) {
          XmlEditorModel bnode = (XmlEditorModel) node;

          if (!isDeletable(bnode)) {
            return true;
          }
        }

        return false;
      }
    }, this);

    while (e.hasMoreElements()) {
      history.addElement(e.nextElement());
    }

    return history;
  }

  /**
   * Checks the node against the grammar and checks its attributes.
   */
  public boolean isDeletable(XmlEditorModel node) {
    // True only when the grammar finds the node valid, hasSpecified reports false, no attribute
    // fails canRemoveNode, isMovable holds and no attribute of default type 14 is missing.
    if (!getXmlParser().isValid(node)) {
      return false;
    }

    if (node.getDocumentType().hasSpecified()) {
      return false;
    }

    if (canRemoveNode(node)) {
      return false;
    }

    if (!isMovable(node)) {
      return false;
    }

    if (isNodeLocked(node)) {
      return false;
    }

    return true;
  }

  /**
   * Lists, in depth-first order, every element carrying namespace bindings.
   */
  public Vector getWarnings() {
    Vector warnings = new Vector();
    Enumeration e = NodeUtils.depthFirstEnumeration(new NodeUtils.Seeker() {

      public boolean accept(XmlElement node) {
        return (node instanceof XmlEditorModel &&
                ( (XmlEditorModel) node).getXmlNode() != null);
      }
    }, this);

    while (e.hasMoreElements()) {
      warnings.addElement(e.nextElement());
    }

    return warnings;
  }

  /**
   * Returns true when a required attribute declared for the node is missing.
   */
  public boolean isNodeLocked(XmlEditorModel node) {
    // Only declarations with default-value type 14 are checked; true as soon as one of them has no
    // matching attribute on the node.
    Enumeration enumeration = getXmlParser().
        getXMLAttributeDeclarations(node);

    while (enumeration.hasMoreElements()) {
      AttributeDecl declaration = (AttributeDecl) enumeration.nextElement();

      if (declaration.getDefaultValueType() != 14) {
        continue;
      }
      if (createNode(node, declaration.getNamespaceURI(),
                     declaration.getName()) != null) {
        continue;
      }
      else {
        if (debugEnabled) {
          System.err.println("missesRequiredAttribute " +
                             declaration.getName() +
                             ":" + declaration.getNamespaceURI());
        }
        return true;
      }
    }

    return false;
  }

  /**
   * Returns false when an attribute namespace is not a valid URI or when
   * two attributes share the same namespace and local name.
   */
  public boolean isMovable(XmlEditorModel node) {
    // Each attribute is keyed as namespace:local, with null parts as "", so that two attributes
    // with the same key or a namespace that is not a valid URI make the result false.
    Hashtable table = new Hashtable();
    String ns;
    String ln;
    String qn;

    Enumeration e = node.getDocumentType().getAttributes();

    while (e.hasMoreElements()) {
      Attribute attr2 = (Attribute) e.nextElement();
      if (debugEnabled) {
        System.err.println("checking attribute " + attr2 + " " +
                           (attr2 != null ? attr2.getName() : ""));
      }
      if ( (ns = attr2.getNamespace()) == null) {
        ns = "";
      }
      else if (ns.length() > 0 && !XMLUtils.isValidURI(ns)) {
        if (debugEnabled) {
          System.err.println("  invalid URI: " + ns);
        }
        return false;
      }
      if ( (ln = attr2.getLocalName()) == null) {
        ln = "";
      }
      qn = ns + ':' + ln;
      if (table.containsKey(qn)) {
        if (debugEnabled) {
          System.err.println("  duplicate name: " + qn);
        }
        return false;
      }
      table.put(qn, "");
    }

    return true;
  }

  /**
   * Returns true when an attribute of the node has no usable declaration
   * or a value that fails validation.
   */
  public boolean canRemoveNode(XmlEditorModel node) {
    // xsi:type is not checked; any other attribute without a real declaration, or with a value its
    // validator rejects, makes the result true.
    Enumeration e = node.getDocumentType().getAttributes();

    while (e.hasMoreElements()) {
      Attribute attr2 = (Attribute) e.nextElement();
      if (debugEnabled) {
        System.err.println("checking attribute " + attr2);
      }
      if ("http://www.w3.org/2001/XMLSchema-instance".
          equals(attr2.getNamespace()) &&
          "type".equals(attr2.getName())
          ) {
        // xsi:type is skipped
      }
      else if (attr2.getDeclaration() == null ||
               attr2.getDeclaration() instanceof
               AttributeWrapper.GrammarXMLAttributeDecl) {
        if (debugEnabled) {
          System.err.println("  no declaration");
        }
        return true;
      }
      else if (! (isAttributeValid(node, attr2.getDeclaration(), attr2.
                                   getValue()))) {
        return true;
      }
    }
    return false;
  }

  /**
   * Is this value valid for this attribute?
   */
  public boolean isAttributeValid(XmlEditorModel node,
                                  AttributeDecl declaration,
                                  String value) {
    // Returns false without a declaration or when the validator's result is not 0. For default
    // type 11 (logged as DEFAULTTYPE_FIXED) the value must also equal the declared default, and a
    // null default accepts only a null value.
    if (debugEnabled) {
      System.err.println("isAttributeValid element=" + node.getTagName() +
                         "\n  attrDecl=" + declaration + "\n  value=" + value);
    }

    if (declaration == null) {
      if (debugEnabled) {
        System.err.println(" no declaration so returning false");
      }
      return false;
    }

    AttributeValidator validator = AttributeValidatorFactory.
        getValidator(declaration);

    int result = -1;
    if ( (result = validator.validate(this, value, node, declaration)) != 0) {
      if (debugEnabled) {
        System.err.println("  validator reported " + result + "\n  " +
                           validator.getMessage() + "\n  " + validator);
      }
      return false;
    }

    if (declaration.getDefaultValueType() == 11) {
      boolean isValid = true;

      if (declaration.getDefaultValue() != null) {
        isValid = declaration.getDefaultValue().equals(value);

      }
      else if (value != null) {
        isValid = false;
      }

      if (debugEnabled && !isValid) {
        System.err.println("  invalid  on DEFAULTTYPE_FIXED" +
                           declaration.getName() + "=" + value + ", def=" +
                           declaration.getDefaultValue());
      }

      return isValid;
    }

    return true;
  }

  public EditorSettings getViewState() {
    // Null after commitChanges.
    return currentNode;
  }

  public void setViewState(EditorSettings newViewState) {
    // Replacing the view state also changes the resolver and broker the document uses.
    currentNode = newViewState;
  }

  public EntityBroker getEditorHelper() {
    // Entity broker taken from the view state; code that relies on it checks for null.
    return getViewState().getEntityResolverConfig();
  }

  public void onEntityName(String entityName) {
    // Without a broker, entity names are dropped.
    if (getEditorHelper() != null) {
      getEditorHelper().onEntityName(entityName);
    }
  }

  public WordBoundaries getUndoManager() {
    // A new instance over the current content on every call.
    return new WordBoundaries(getContent2(), getProperties());
  }

  public boolean isDirty() {
    // Reports whether the attached Lifecycle is dying; false without one.
    return utilities != null ? utilities.isDying() : false;
  }

  public void setPreferences(Lifecycle pref) {
    // Sets the Lifecycle that isDirty consults.
    this.utilities = pref;
  }

  public boolean isWriting() {
    // True while some thread holds the write lock.
    return getCurrentWriter() != null;
  }

  /**
   * Acquires a read lock unless a writer currently holds the document.
   */
  public synchronized boolean isModified() {
    // On true the read lock stays held, so the caller must release it with readUnlock; on false no
    // lock is taken.
    if (isWriting()) {
      return false;
    }
    readLock();
    return true;
  }

  public String[] getAttributeNames(XmlElement node, String[] namesBuffer) {
    if ( (namesBuffer == null) || namesBuffer.length < 3) {
      namesBuffer = new String[3];
    }
    // Element kinds 1 and 3 under grammars other than type 1 split their qualified name here;
    // everything else goes to the superclass.
    if ( (node.getLineNumber() == 1 || node.getLineNumber() == 3) &&
        getXmlParser().getGrammarType() != 1) {
      return NodeUtils.splitQualifiedName( (XmlEditorModel) node,
          namesBuffer);
    }
    else {
      return super.getAttributeNames(node, namesBuffer);
    }
  }

  public String[] getAttributeNamesFor(XmlElement contextNode,
                                       Attribute attrNode, String[] namesBuffer) {
    // A buffer shorter than three entries is replaced by a new one.
    if ( (namesBuffer == null) || namesBuffer.length < 3) {
      namesBuffer = new String[3];
    }
    if (getXmlParser().getGrammarType() == 1) {
      return super.getAttributeNamesFor(contextNode, attrNode, namesBuffer);
    }
    else {
      return NodeUtils.splitQualifiedNameInto( (XmlEditorModel)
          contextNode,
          attrNode.getName(),
          false, namesBuffer);
    }
  }

  /**
   * Finds an existing attribute; it does not create one and returns null when there is no match.
   * Without a namespace the local name is matched; with one, each attribute's qualified name is
   * split and both parts compared.
   */
  public Attribute createNode(XmlEditorModel node, String namespace,
                                  String attrName) {
    if (getXmlParser().getGrammarType() == 1) {
      return super.createNode(node, namespace, attrName);
    }
    else {
      if (namespace == null || namespace.length() == 0) {
        return node.getDocumentType().getByLocalName(attrName);
      }
      for (Enumeration e = node.getDocumentType().
           getAttributes(); e.hasMoreElements(); ) {
        Attribute attr = (Attribute) e.nextElement();
        String names[] = NodeUtils.
            splitQualifiedNameInto(node, attr.getName(), false, new String[3]);
        if (names[0].equals(namespace) && names[1].equals(attrName)) {
          return attr;
        }
      }
      return null;
    }
  }

  public Attribute createNodeWithAttributes(
      XmlEditorModel contextNode,
      String uri, String attrName,
      String prefix, String value,
      boolean specified) {
    if (getXmlParser().getGrammarType() == 1) {
      return getXmlParser().createXMLAttributeNS(
          contextNode,
          uri,
          attrName,
          value,
          specified);
    }
    else {
      // Other grammars store a qualified name, so prefix "x" and name "id" give "x:id".
      String name = (prefix == null || prefix.length() <= 0) ? attrName :
          prefix + ":" + attrName;
      return getXmlParser().createXMLAttributeNS(
          contextNode,
          uri,
          name,
          value,
          specified);
    }
  }

  protected void addAttributeToDom(XMLAbstractDocument.XMLAbstractElement contextNode,
                                   Attribute attrNode) {
    // Elements without a DOM node have no DOM copy to update.
    if (contextNode.hasDomNode()) {
      ((AttributeMap)((org.w3c.dom.Element) contextNode.getDomNode()).getAttributes()).attributeAdded(attrNode);
    }
  }

  protected void removeAttributeFromDom(XMLAbstractDocument.XMLAbstractElement contextNode,
                                        Attribute attrNode) {
    if (contextNode.hasDomNode()) {
      ((AttributeMap)((org.w3c.dom.Element) contextNode.getDomNode()).getAttributes()).attributeRemoved(attrNode);
    }
  }

  protected void replaceAttributeInDom(XMLAbstractDocument.XMLAbstractElement contextNode,
                                       Attribute oldNode, Attribute newNode) {
    if (contextNode.hasDomNode()) {
      ((AttributeMap)((org.w3c.dom.Element) contextNode.getDomNode()).getAttributes()).attributeReplaced(oldNode, newNode);
    }
  }

  /**
   * Grammar recorded by setDocumentName; applyDocumentType prefers it as the source of entities.
   */
  com.zalbenix.xml.ElementGrammar pendingGrammar = null;

  /**
   * Names the grammar and records it as pending; handlePreRootElement calls this for a default
   * grammar of type 2 with the DOCTYPE name.
   */
  public void setDocumentName(com.zalbenix.xml.ElementGrammar root,
                              String name) {
    root.setName(name);
    this.pendingGrammar = root;
  }

  public com.zalbenix.xml.ElementGrammar getRootElement() {
    return pendingGrammar;
  }

  public void removeRange(int start, int end) throws BadLocationException {
    // Takes an end offset instead of a length, so (10, 15) removes 5 characters.
    remove(start, end - start);
  }

  public void removeElement(XmlElement element) throws BadLocationException {
    // Goes through deleteElements, so the element becomes a comment holding its markup.
    deleteElements(new XmlElement[] {element});
  }


    static boolean isDebug(){
        // Lets other package classes share the debug switch.
        return debug;
    }

    // lets a document filter change the document without being filtered again
    private class DefaultXMLFilterBypass implements FilterBypassDispatcher.XMLFilterBypass {

        private DefaultXMLFilterBypass() {
        }

        /**
         * Returns the enclosing document, so a filter can tell which document it is changing.
         */
        public EditorDocument getDocument() {
            return XmlDocument.this;
        }

        public void insertText(int offset, String text) throws BadLocationException {
            // Calls the unfiltered operations directly, so a filter's own changes are not filtered
            // again.
            internalInsertString(offset, text, null);
        }

        public void removeText(int offset, int length) throws BadLocationException {
            internalRemove(offset, length);
        }

        public void replaceText(int offset, int length, String text) throws BadLocationException {
            replaceTextInternal(offset, length, text, null);
        }

        /**
         * Adds or replaces the attribute through internalSetAttribute.
         */
        public void insertNode(XmlEditorModel element, Attribute attribute) {
            internalSetAttribute(element, attribute);
        }

        /**
         * Goes to internalRemoveAttribute, which removes the attribute.
         */
        public void setAttribute(XmlEditorModel element, String name, String value) {
            internalRemoveAttribute(element, name, value);
        }

        /**
         * Applies the default attributes the filter let through.
         */
        public void removeNode(XmlEditorModel element, AttributeSet2 attributes) {
            addValidAttributes(element, attributes);
        }
    }

    /**
     * SAX content and lexical handler that builds the tree while a document is parsed. It chooses
     * the grammar when the first element arrives, feeds elements, text, CDATA, comments, PIs and
     * entity bounds, and applies namespace mappings. Subclasses supply the error handler and the
     * grammar lookup.
     */
    abstract class AbstractXercesHandler implements ContentHandler,
            org.xml.sax.ext.LexicalHandler {

        protected abstract ErrorHandler getErrorHandler();

        protected abstract ElementGrammar findGrammar(String namespaceURI);

        /**
         * The parser must supply a Locator2, because the cast is unchecked; the XML version and
         * encoding are read from it.
         */
        private Locator2 locator;
        /**
         * DOCTYPE identifiers from startDTD; endDTD may replace them with those the broker
         * recorded.
         */
        protected String publicId, systemId;
        protected String grammarName; // grammarName means DOCTYPE name (-> root element name)

        protected int scope;
        private boolean inCdata = false;

        public void setDocumentLocator(org.xml.sax.Locator in_locator) {
            locator = (Locator2) in_locator;
        }

        public void startDocument() throws SAXException {
        }

        public void endDocument() throws SAXException {
        }

        /**
         * A prefix mapping waiting for the element it belongs to.
         */
        class NamespaceInfo {
            public String prefix;
            public String uri;
            NamespaceInfo(String prefix, String uri) {
                this.prefix = prefix;
                this.uri = uri;
            }
        }

        /**
         * The grammar is chosen only once, at the first startElement.
         */
        private boolean rootStarted = false;
        private boolean schemaGrammarPending = false;
        /**
         * Set when a mapping for the schema-instance namespace is seen; pending mappings are
         * applied only after that.
         */
        private boolean schemaNamespaceSeen = false;
        protected boolean grammarFound = false;
        /**
         * Mappings are inserted at the front, so pop returns them in the order they were declared.
         */
        Stack pendingNamespaces = new Stack();

        public void startPrefixMapping(String prefix, String uri) throws SAXException {
            if (debug) {
              System.err.println("caught STARTPrefixMapping:" + prefix + ":" + uri);
            }
            // A schema-instance URI other than the current one is reported as a fatal error.
            if (XMLUtils.isXsiNamespace(uri)) {
              schemaNamespaceSeen = true;
              if (!SchemaSymbols.URI_XSI.equals(uri) && getErrorHandler() != null) {
                getErrorHandler().fatalError(
                    new SAXParseException(
                        "Found reference to old Schema URI: \"" + uri + "\" instead of the current one: \"" +
                        SchemaSymbols.URI_XSI + "\". This old version is not supported.", locator));
              }
            }
            pendingNamespaces.insertElementAt(new NamespaceInfo(prefix, uri), 0);
        }

        public void endPrefixMapping(String prefix) throws SAXException {
            if (debug) {
                System.err.println("caught endPrefixMapping:" + prefix);
            }
        }

        /**
         * Runs once before the root element is created: it records the version and encoding,
         * chooses the grammar, and calls finishPreRoot. Any prolog stylesheet PI has been handled
         * by then, because SAX reports the prolog first.
         */
        protected void handlePreRootElement(String namespaceURI) {

            if (debug) {
                System.err.println("preRootElement namespaceURI: " + namespaceURI);
            }

            String version = locator.getXMLVersion();
            if (version != null) {
              setXmlVersion(version);
            }
            String encoding = locator.getEncoding();
            if (encoding != null) {
              // The encoding, in upper case, is stored as the document title.
              currentNode.setTitle(encoding.toUpperCase());
            }

            ElementGrammar g = findGrammar(namespaceURI);
            if( debug ) {
              System.err.println("  publicId=" + publicId + "\n  systemId="
                  + systemId + "\n  grammarFound=" + grammarFound
                  + "\n  grammarName=" + grammarName
                  + "\n  grammar=" + g
                  + "\n  \"\"grammar=" + findGrammar(""));
            }

            // A grammar for the root's namespace is used only when a DOCTYPE or schema reference
            // was seen; a default grammar of type 2 also gets the DOCTYPE name as pending grammar.
            if (g != null && grammarFound) {
              ElementGrammar defaultGrammar = findGrammar("");
              if (defaultGrammar instanceof ElementGrammar && ((ElementGrammar)defaultGrammar).getGrammarType() == 2) {
                setDocumentName((ElementGrammar)defaultGrammar, grammarName);
              }
            }
            else {
              if( debug ) System.err.println(" 2nd try to get grammar");
              // Otherwise the default grammar is tried.
              g = findGrammar("");
            }

            if (g != null) {
              if (debug)
                System.err.println( " set grammar to " + g );
              // A grammar without a name takes the DOCTYPE name, and the DOCTYPE identifiers are
              // set on it.
              if( g.getName() == null )
                g.setName( grammarName );
              g.setPublicId(publicId);
              g.setSystemId(systemId);
              setDtd(g);
            }
            else {
              if (debug)
                System.err.println(" still no grammar");
            }
            // Runs even when no grammar was found, so the stylesheet and entity setup still
            // happens.
            finishPreRoot();
        }

        int elementCount = 0;
        public void startElement(String namespaceURI, String localName,
                                 String qName, Attributes attrs) throws SAXException {
            if (debug) {
                System.err.println("DefaultDocument.startElement: " +
                                   elementCount++ + "\n" +
                                   "  namespaceURI = " + namespaceURI + "\n" +
                                   "  localName    = " + localName + "\n" +
                                   "  qName        = " + qName + "\n" +
                                   "  atts         = " + attrs + "\n" +
                                   "  scope        : " + scope);
            }
            // Elements can only be handled while feeding is enabled.
            if (!isFeedingEnabled()) {
                throw new EditorError("Cannot handle start element outside a parsing operation");
            }
            if( !rootStarted ) {
              // With schema-instance mappings but no DOCTYPE, the root's local name serves as
              // grammar name.
              if (schemaNamespaceSeen) {
                if (schemaGrammarPending == false) {
                  schemaGrammarPending = true;
                  grammarName = localName;
                  grammarFound = true;
                }
              }
              handlePreRootElement(namespaceURI);
              rootStarted = true;
            }
            String currentURI = "";

            ElementGrammar g = getXmlParser();
            // Without a namespace URI, the grammar's key for the current container (its owner, for
            // an entity element) is used.
            if (namespaceURI != null && namespaceURI.length() > 0) {
              currentURI = namespaceURI;
            }
            else {
              ElementContainer currentL = null;
              if (!undoStack2.isEmpty()) {
                currentL = getFeedingElement();
              }
              XmlEditorModel current = (currentL instanceof XmlEditorModel || currentL == null) ?
                  (XmlEditorModel)currentL : (XmlEditorModel)currentL.getOwnerElement();
              currentURI = g.getGrammarNSKey(current);
            }
            String currentPrefix = null;
            if (qName.indexOf(':') != -1) {
              currentPrefix = qName.substring(0, qName.indexOf(':'));
            }
            ElementInfo currentDecl = new
                    ElementInfo(currentURI, qName, currentPrefix, localName, namespaceURI, scope);
            AttributeSet2 invalidAttributes = new AttributeSet2();
            // The set passed in becomes the element's own attribute set, so the SAX attributes and
            // the grammar defaults below are added to it.
            XmlEditorModel newElement = createElement(currentDecl, -1, invalidAttributes);
            g.createXMLAttributes(newElement, attrs);
            g.createValidAttributes(newElement, invalidAttributes, getDomMapper());

            NamespaceBindings bindings = newElement.getXmlNode();
            // Mappings recorded before this element are applied to it once a schema-instance
            // mapping has been seen.
            while (!pendingNamespaces.isEmpty() && schemaNamespaceSeen == true) {
              NamespaceInfo nsinfo = (NamespaceInfo)pendingNamespaces.pop();
              String prefix = nsinfo.prefix;
              String uri = nsinfo.uri;
              // an empty default namespace on the root element needs no binding
              if (uri.length() != 0 || !prefix.equals("") || newElement.getParentElement() != null) {

              if (bindings == null) {
                bindings = new NamespaceBindings();
                newElement.setXmlNode(bindings);
              }

              if (debug) {
                System.err.println("processing pending namespace " + uri + "#" + prefix);
              }
              NamespaceBindings.NamespaceInfo ni;
              // A binding with the same URI and prefix is reused rather than added twice.
              if (( ni = bindings.findNamespaceByUri(uri)) != null && NamespaceBindings.stringsEqual(ni.getPrefix(), prefix) ) {
                if (debug) {
                  System.err.println("NOT putting it ");
                }
              }
              else {
                if (debug) {
                  System.err.println("putting it ");
                }
                ni = new NamespaceBindings.NamespaceInfo(uri, prefix);
                bindings.addNamespace(ni);
              }
              // The default prefix sets the element's current namespace; an empty URI undeclares
              // it.
              if ("".equals(prefix)) {
                bindings.setCurrentNamespace(ni);
                // undeclare namespace for no namespace
                if("".equals(uri)) {
                  ni.undeclare();
                }
              }
              }
            }
            registerIdAttribute(newElement);
        }

        public void endElement(String namespaceURI, String localName,
                               String qName) throws SAXException {
          // Pops the element after padding its text sections; see closeElement.
          closeElement();
        }

        public void characters(char[] ch, int start,
                               int length) throws SAXException {
            if (debug) {
                System.err.println(
                        "DefaultDocument.characters: CDATA=" + inCdata + " => " +
                        new String(ch, start, length));
            }
            // Text inside a predefined entity reference was already inserted by
            // handleStartReference.
            if (isBlocked()) return;
            // Text inside a CDATA block becomes a CDATA section.
            if (inCdata) {
              appendCharacters(new String(ch, start, length), -1);
            }
            else {
              insertText(new String(ch, start, length), -1);
            }
        }

        public void ignorableWhitespace(char[] ch, int start,
                                        int length) throws SAXException {
        }

        public void processingInstruction(String target,
                                          String data) throws SAXException {
            // PIs inside the DTD are skipped.
            if (!inDtd) {
          createProcessingInstruction(target, data, -1);
            }
        }

        public void skippedEntity(String name) throws SAXException {
        }

        public void startDTD(String name, String publicId, String systemId) throws SAXException {
            if (debug) {
                System.err.println("startDTD " + name);
            }
            // The DOCTYPE name becomes the grammar name, and a grammar counts as referenced.
            inDtd = true;
            grammarName = name;
            grammarFound = true;
            this.publicId = publicId;
            this.systemId = systemId;
        }

        public void endDTD() throws SAXException {
            if (debug) {
                System.err.println("endDTD");
            }
            inDtd = false;
            EntityBroker broker = getEditorHelper();
            if (broker != null) {
                // take over the identifiers recorded by a troubled resolution
                EntityDefInfo record = broker.getLastEntity();
                // Identifiers the broker replaced while resolving the DTD replace the DOCTYPE
                // ones.
                if (record != null && record.hadTrouble()) {
                    publicId = record.getPubID();
                    systemId = record.getSysID();
                }
            }
        }

        public void startEntity(String name) throws SAXException {
            if (debug) {
                System.err.println("DefaultDocument.startEntity:" + name);
            }
            // Boundaries before the root find an empty feeding stack and are ignored; see
            // handleStartReference.
            handleStartReference(name, -1);
        }

        public void endEntity(String name) throws SAXException {
            if (debug) {
                System.err.println("DefaultDocument.endEntity:" + name);
            }
            // After the root has started, an external entity records the version and encoding the
            // locator reports when it ends, defaulting to "1.0" and "UTF-8".
            if (rootStarted) {
                StreamableEntityDecl entity = getEntityStore().getEntity(name);
                if (entity != null && entity.isExternal()) {
                    String version = locator.getXMLVersion();
                    if (version == null) {
                        version = "1.0";
                    }
                    entity.setXMLVersion(version);
                    String encoding = locator.getEncoding();
                    if (encoding == null) {
                        encoding = "UTF-8";
                    }
                    entity.setEncoding(encoding.toUpperCase());
                }
            }
            handleEndReference(name);
        }

        public void startCDATA() throws SAXException {
            // Marks following characters() calls as CDATA until endCDATA.
            inCdata = true;
        }

        public void endCDATA() throws SAXException {
            inCdata = false;
        }

        public void comment(char ch[], int start, int length) throws
                SAXException {
          // Comments before the root find no open container and are not kept.
          insertComment(new String(ch, start, length), -1);
        }

        // set between startDTD and endDTD
        private boolean inDtd = false;
    } // End AbstractXercesHandler

    // walks the nodes lying between two editable elements
    protected class TopLevelNodesInRangeEnumeration implements Enumeration {
        boolean trace;
        protected XmlElement next;
        EditableElement startElement;
        EditableElement endElement;
        int rangeStart;
        int rangeEnd;

        /**
         * The range runs from start's trailing newline to one past the start of end. next is set
         * to startElement before the first lookup, so that nextNode's identity checks treat the
         * start section specially.
         */
        public TopLevelNodesInRangeEnumeration(EditableElement startElement, EditableElement endElement) {
            trace = false;
            next = null;
            if (startElement != null && endElement != null) {
                this.startElement = startElement;
                this.endElement = endElement;
                rangeStart = startElement.getEndOffset() - 1;
                rangeEnd = endElement.getStartOffset() + 1;
                next = startElement;
                next = nextNode(startElement);
            }
        }

        public boolean hasMoreElements() {
            return next != null;
        }

        /**
         * Returns null once the range is exhausted.
         */
        public Object nextElement() {
            if (next == null) {
                return null;
            }
            XmlElement current = next;
            next = nextNode(next);
            return current;
        }

        /**
         * Moves to the next sibling, or climbs to the parent's successor when there is no sibling.
         */
        XmlElement nextAfter(XmlElement node) {
            XmlElement sibling = node.getNextSibling();
            if (sibling == null) {
                return nextNode((XmlElement) node.getParentElement());
            }
            return nextNode(sibling);
        }

        /**
         * A node starting at or before rangeStart is skipped. A node reaching rangeEnd is only
         * partly covered, so its first child is tried next, unless it is the current node, which
         * ends the walk. Any other node lies fully inside and is returned, with its children
         * skipped.
         */
        protected XmlElement nextNode(XmlElement node) {
            if (trace) {
                System.err.println("getNextNode tries "
                        + (node != null
                        ? NodeUtils.getFormattedName(node) + " [" + node.getStartOffset() + ","
                        + node.getEndOffset() + "]" : "null"));
            }
            if (node != null && node.getStartOffset() <= rangeEnd) {
                if (node.getStartOffset() <= rangeStart) {
                    if (trace) {
                        System.err.println("  starts before or at range");
                    }
                    return nextAfter(node);
                }
                if (node.getEndOffset() >= rangeEnd) {
                    if (trace) {
                        System.err.println("  ends at or after end of range");
                    }
                    if (node == next) {
                        return null;
                    }
                    return nextNode(node.getFirstChild());
                }
                if (trace) {
                    System.err.println("  seems to fall into range");
                }
                if (node == next) {
                    return nextAfter(node);
                }
                return node;
            }
            return null;
        }
    }
}
