package com.zalbenix.text;

import com.zalbenix.share.event.XtendedMultipleEvent;
import com.zalbenix.share.utils.PropertiesSource;
import com.zalbenix.share.utils.ResourcesSource;
import com.zalbenix.text.css.StyleResolver;
import com.zalbenix.ui.NamedCounter;
import com.zalbenix.ui.TaskMonitor;
import com.zalbenix.xml.AttributeSet2;
import com.zalbenix.xml.entityresolvers.DelegatingInputSource;
import com.zalbenix.xml.entityresolvers.EntityBroker;
import com.zalbenix.xml.EntityStore;
import com.zalbenix.xml.NotationTable;
import com.zalbenix.xml.xerces2.DtdDomHandler;
import java.util.Stack;
import java.util.Vector;

import javax.swing.text.BadLocationException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.DTDHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class XmlDocument extends  XMLAbstractDocument
    implements com.zalbenix.xml.EntityNameListener
{

    private static boolean debug = false;
   
    class Xerces2Handler extends AbstractXercesHandler
    {
        protected com.zalbenix.xml.xerces2.FallbackSAXParser parser;

        protected ErrorHandler getErrorHandler()
        {
            return parser.getErrorHandler();
        }

        protected com.zalbenix.xml.ElementGrammar findGrammar(String publicId)
        {
            return parser.findGrammar(publicId);
        }
    }

    class DOMHandler implements com.zalbenix.xml.DtdEventSink

    {
        public void notifyElement(String value)
        {
            if (value == null)
                value = "";
            
            XmlDocument.this.insertText(value, -1);
        }

        public void notifyAttlist(String value)
        {
            if (value == null)
                value = "";
            
            XmlDocument.this.appendCharacters(value, -1);

        }
        
        public void notifyNotation(String value)
        {
            if (value == null)
                value = "";
            
            XmlDocument.this.insertComment(value, -1);

        }
        
        public void addChildNode(Element e)
        {
            XmlDocument.this.createCommentElement(e, -1);
        }

        public void removeChildNode(Element e)
        {
            closeElement();
        }

        public void notifyEntity(String n)
        {
            XmlDocument.this.handleStartReference(n, -1);
        }
        public void notifyComment(String n)
        {
            XmlDocument.this.handleEndReference(n);
        }
        
        public void notifyProcessingInstruction(String target, String data)
        {
            createProcessingInstruction(target, data, -1);
        }
    }

    
    protected boolean defaultCssPending = false;

    protected XmlDocument(PropertiesSource pSource, ResourcesSource resources)
    {
        super(pSource, resources);
        elementLookup = new DocumentSettings(pSource);
        documentFilter = createSupport();
    }

    protected StyleResolver styleSheet;
    protected EditorSettings currentNode = null;

    private String xmlVersion = "1.0";
    private ElementIdRegistry editHelper = new ElementIdRegistry();
    private EntityStore entityResolver = com.zalbenix.xml.XMLLibraryFactory.createReader();
    private NotationTable documentFactory = com.zalbenix.xml.XMLLibraryFactory.createTreeBuilder();
    protected com.zalbenix.xml.ElementGrammar currentGrammar = com.zalbenix.xml.XMLLibraryFactory.createDocumentBuilder();
    private Vector pendingEvents = new Vector();
    private Stack compoundEdits = null;
    protected com.zalbenix.utils.Lifecycle utilities;
    private int editDepth;
    protected com.zalbenix.xml.SourceLocation currentElement = null;
    protected Stack undoStack;
    protected XMLAbstractDocument.UltimateDocumentEvent documentEvent;
    private DocumentSettings elementLookup;

    protected com.zalbenix.text.spellingchecker.ConfiguredSpellingSession spellChecker;

    protected Stack undoStack2 = new Stack();
    private boolean busy = false;
    private boolean branchInsertMode = false;
    private XmlElement[] buffer = new XmlElement[1];
    private EditableElement[] singleSectionBuffer = new EditableElement[1];
    private Vector processingInstructions = new Vector();
    private RecursiveBuilder documentFilter;

    private Vector cachedNodes;

    private FilterBypassDispatcher documentContext;
    private FilterBypassDispatcher.XMLFilterBypass bypassFilter;
    private AttributeSet2 attributeSet = new AttributeSet2();
    ExtendableTextDocument.ExtendableTextUndoableEdit currentEdit;
    ExtendableTextDocument.ExtendableTextUndoableEdit[] editBuffer;
    XMLAbstractDocument.UltimateDocumentEvent lastEvent;
    private final Object lock = new Object();
    private NodeUtils.Executer removeExecuter = new NodeUtils.Executer()
    {
        public void execute(XmlElement next)
        {
            if (next instanceof XmlEditorModel)
                unregisterIdAttribute((XmlEditorModel) next);
            
            if (next instanceof XmlDocumentSource)
                getEntityStore().appendParameterNode(((XmlDocumentSource) next).getSourceNode(), next);
            
            next.release();
            next.setDomNode((Node) null);
        }
    };
    private NodeUtils.Executer insertExecuter = new NodeUtils.Executer()
    {
        public void execute(XmlElement next)
        {
            if (next instanceof XmlEditorModel)
                registerIdAttribute((XmlEditorModel) next);
            
            if (next instanceof XmlDocumentSource)
                getEntityStore().appendGeneralNode(((XmlDocumentSource) next).getSourceNode(), next);
            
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
        this(config, resources); 
        currentElement = pErrorHandler;
        currentNode = new DocumentInfo();
        currentNode.setEntityResolver(helper);
        
        writeLock();
        try
            {
                startFeeding();
                applyGrammarAndStylesheet(dtd, stylesheet);
                finishPreRoot();
        		new com.zalbenix.xml.DOMTreeParser(element, false).parse(new DOMHandler());
                stopFeeding();
                writeUnlock();
                notifyLoaded(dtd);
            }
        catch (XmlEditException ex)
            {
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
        this(config, resources);
        switch (com.zalbenix.xml.XMLLibraryFactory.getVersion())
        {
        default:
            loadFromResolver(resolver, historyInfo, stylesheet, monitor, life, config, resources);
        }
    }
    
    private void loadFromResolver( EntityResolver resolver, com.zalbenix.chooser.HistoryInfo historyInfo,
                                   StyleResolver stylesheet, TaskMonitor monitor,
                                   com.zalbenix.utils.Lifecycle life, PropertiesSource config, ResourcesSource resources)
    {
        if (debug)
            System.err.println("DefaultDocument " + resolver);
        Xerces2Handler saxHandler = new Xerces2Handler();
        com.zalbenix.utils.Lifecycle.PleaseDieListener listener = null;
        this.utilities = life;
        
        try
            {
                NamedCounter counter = null;
                if (monitor != null)
                    {
                        monitor.addTask((counter = new NamedCounter("Loading XML document ", 6)));
                    }
                currentNode =  new DocumentInfo();
                currentNode.setEntityResolver(resolver);
                currentNode.setChooser(historyInfo);
                if (debug)
                    System.err.println("DefaultDocument: contructor Docinfo is " + historyInfo);
                
                if (monitor != null)
                    monitor.finishTask(counter);
                
                currentElement = new com.zalbenix.xml.ParseErrorCollector()
                    {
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
                 
                boolean mfgCaching = config.getPropertyAsBoolean("morphon.xml.grammar.caching",false);
                final com.zalbenix.xml.xerces2.FallbackSAXParser parser = saxHandler.parser = new com.zalbenix.xml.xerces2.FallbackSAXParser(mfgCaching);
                if (resolver instanceof org.xml.sax.DTDHandler)
                    parser.setDTDHandler((DTDHandler) resolver);
                
                parser.setErrorHandler((ErrorHandler) currentElement);
            
                DtdDomHandler dtdHandler = new DtdDomHandler();
                parser.setDtdListener(dtdHandler);
                
                if (life != null)
                    {
                        if (life.isDying())
                            throw new com.zalbenix.share.event.CancelException("user pressed cancel");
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
                parser.setContentHandler(saxHandler);
                parser.setEntityResolver(resolver);
                parser.setProperty("http://xml.org/sax/properties/lexical-handler",
                                   saxHandler);
                if (monitor != null)
                    monitor.finishTask(counter);
                setParserFeatures(parser);
		    
                if (monitor != null)
                    monitor.finishTask(counter);
		    
                writeLock();

                startFeeding();
                applyGrammarAndStylesheet(null, stylesheet);

                InputSource src;
                if ((getEditorHelper() != null) && (historyInfo != null))
                    {
                        src = getEditorHelper().resolveInput(historyInfo);

                        currentNode.setCatalog(((DelegatingInputSource)src).getTracker());
                    }
                else if (historyInfo != null)
                    src = getResolver().resolveEntity(historyInfo.getPublicID(), historyInfo.getSystemID());
                else
                    src = resolver.resolveEntity(null, null);
                parser.parse(src);
            
                stopFeeding();
                writeUnlock();
                if (currentElement.getColumnNumber() > 0 )
                    throw new XmlEditException(getResources().getResourceAsString("xmleditor.parserlog.errors.detected"), currentElement);
                if (monitor != null)
                    monitor.finishTask(counter);

                if (getXmlParser() instanceof com.zalbenix.xml.xerces2.DtdGrammarAdapter)
                ((com.zalbenix.xml.xerces2.DtdGrammarAdapter) getXmlParser()).setGrammarDocument(dtdHandler.getDocument());
                notifyLoaded(getXmlParser());
            
                getXmlParser().setFellbackNamespaces(parser.getResolvedFallbacks());

                if (monitor != null)
                    monitor.finishTask(counter);
                if (getEditorHelper() != null && currentNode.getCatalog() != null)
                    getEditorHelper().setContextIgnoringHierarchy(currentNode.getCatalog());
            }

        catch (com.zalbenix.share.event.CancelException ex)
            {
                throw ex;
            }
        catch (SAXParseException sex )
            {
                throw new XmlEditException(getResources().getResourceAsString("xmleditor.parserlog.errors.detected"), currentElement);
            }
        catch (SAXException e)
            {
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
                commitChanges();
                if (ge instanceof OutOfMemoryError)
                    throw (OutOfMemoryError)ge;
                throw new XmlEditException("Loading interrupted with message: " + ge.getMessage());
            }
        finally
            {
                onReset();
                // the parser is reset later, when the document is cleaned up
                if (saxHandler.parser != null)
                    {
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
                if (life != null && life.isDying())
                    throw new com.zalbenix.share.event.CancelException("user pressed cancel");
                if (life != null && listener != null)
                    {
                        life.removeDieListener(listener);
                        listener = null;
                    }
            }
    }
    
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
        this(config, resources);
        if (dtd == null)
            throw new XmlEditException(getResources().getResourceAsString("xmldocument.error.no.grammar"));

        try
            {
                NamedCounter currentTask = new NamedCounter(getResources().getResourceAsString("xmldocument.creating.xml"), 4);
                counter.addTask(currentTask);
                counter.finishTask(currentTask);

                startFeeding();
                applyGrammarAndStylesheet(dtd, stylesheet);
                currentElement = pErrorHandler;
                currentNode = new DocumentInfo(); currentNode.setEntityResolver(helper);
                counter.finishTask(currentTask);

                writeLock();
            
                String dtdName = dtd.getName();
                finishPreRoot();

                XmlEditorModel root = (XmlEditorModel)getDefaultRootElement();
                dtd.documentCreated(this);
            
                root.setElementName(dtdName);

                initValidAttributes(root);
                counter.finishTask(currentTask);
            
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
                stopFeeding();
                writeUnlock();
            }
    }

    public com.zalbenix.text.spellingchecker.ConfiguredSpellingSession getSpellingChecker()
    {
        if (spellChecker == null)
            spellChecker = com.zalbenix.text.spellingchecker.SpellingSupport.createSession(getProperties());
        return spellChecker;
    }

    protected RecursiveBuilder createSupport()
    {
        return new RecursiveBuilder(this);
    }

    public RecursiveBuilder getSelectionModel()
    {
        return documentFilter;
    }

    public void releaseSupport()
    {
        if (documentFilter != null)
            {
                documentFilter.clearDocument();
                documentFilter = null;
            }
    }

    protected void finalize()
        throws Throwable
    {
        super.finalize();
        commitChanges();
    }

    protected void registerCleanable(Cleanable c)
    {
        if (c == null) return;
        if (cachedNodes == null)
            cachedNodes = new Vector();
        cachedNodes.addElement(c);

    }
        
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

    protected XmlEditorModel createTagElement(javax.swing.text.Element parent, int pos, com.zalbenix.xml.ElementInfo info)
    {
        XmlEditorModel result = super.createTagElement(parent, pos, info);
        // the namespace fix-up below only applies to grammar type 1
        if (getXmlParser().getGrammarType() != 1)
            return result;
        String passedNS = result.getLabel();
        com.zalbenix.xml.NamespaceBindings.NamespaceInfo defaultNS = NodeUtils.findNamespaceInfo((XmlElement)parent);

        if ((passedNS != null && passedNS.length() != 0)
            || getXmlParser().isTopLevelElement(result)
            || defaultNS == null
            || defaultNS.isUndeclared())
            {
                String declaredNS=NodeUtils.getUriForPrefix(result, passedNS);
                String currentDefaultNS = defaultNS != null ? defaultNS.getNamespace() : null;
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
    protected void notifyLoaded(com.zalbenix.xml.ElementGrammar dtd)
    {
        getXmlParser().documentLoaded(this);

    }
    public void setMetadata(String style, String title)
    {
        style = com.zalbenix.net.UrlUtils.maskPassword(style);
        if (style == null) return;
        writeLock();
        try
            {
                if (debug) com.zalbenix.utils.debug.DebugLog.logMessage("Setting stylesheet pui to"+style);
                SystemIdentified entry = createPIElement((javax.swing.text.Element) null,
                                                         "xml-stylesheet",
                                                         ((title != null)?("title=\""+title+"\" "):"")
                                                         + "href=\"" + style + "\" " + "type=\"text/css\"" ,
                                                         0);
            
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

    protected void onReset()
    {
    }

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
            root.setStyleDirty(false);
        resetCounters();
        refreshAfterStylesheetChange();
    }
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
    public void setModified(boolean preview)
    {
        writeLock();
        try
            {
                styleSheet.setPrintMode(preview);
                styleSheet.initLevel2Cache();
        
                XmlEditorModel root = (XmlEditorModel)getDefaultRootElement();
                if (root != null)
                    root.setStyleDirty(false);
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

        normalizeText(node, true);
   
    }

    protected void normalizeText(EditableElement node, boolean commit) throws BadLocationException
    {
        if (NodeUtils.isWhitespacePreserved(node))
            {
                return;
            }

        String oldText = node.getText();
        int pos0 = node.getStartOffset();
        int pos1 = node.getEndOffset() - 1;
        String newText = com.zalbenix.utils.Encodings2.normalize(oldText, false, false);
        if (!(oldText.equals(newText)))
            {
                replaceTextAt(node, pos0, pos1 - pos0, newText, commit ? EVENT.NOTIFY : EVENT.SILENT);
            }
    
    }

    protected static final class EVENT
    {
        public static final EVENT NOTIFY = new EVENT();
        public static final EVENT SILENT = new EVENT();
        private EVENT(){}
    }

    private interface Cleanable
    {
        void clean();
    }

}
