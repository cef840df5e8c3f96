package com.zalbenix.text;
import com.zalbenix.xml.AttributeSet2;
import com.zalbenix.xml.ElementDecl;
import com.zalbenix.xml.ElementGrammar;
import com.zalbenix.xml.EntityNameListener;
import com.zalbenix.xml.NamespaceBindings;
import com.zalbenix.xml.NotationTable;
import com.zalbenix.xml.SourceLocation;
import com.zalbenix.xml.XMLAttribute;
import com.zalbenix.xml.XMLUtils;
import com.zalbenix.xml.XmlEntity;
import com.zalbenix.xml.XmlFactory;
import com.zalbenix.xml.entityresolvers.EntityBroker;
import com.zalbenix.xml.entityresolvers.ResolutionRecord;
import com.zalbenix.xml.xerces2.FallbackSAXParser;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Stack;
import java.util.Vector;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

import org.apache.xerces.impl.xs.SchemaSymbols;
import org.w3c.dom.Element;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.ext.Locator2;

public class XmlDocument extends XMLAbstractDocument implements EntityNameListener {

    private static boolean debug = false;
    protected EditorSettings currentNode = null;
    private ElementIdRegistry editHelper =
        new ElementIdRegistry();
    private NotationTable documentFactory = XmlFactory.createNotationTable();

    static boolean isDebug(){
        return debug;
    }

    static Class loadClass(String class_) {
      try {
        return Class.forName(class_);
      }
      catch (ClassNotFoundException e) {
        // The checked ClassNotFoundException becomes an Error carrying the same message, so
        // callers need not catch it.
        throw new NoClassDefFoundError(e.getMessage());
      }
    }

    protected ElementGrammar currentGrammar = XmlFactory.createGrammar();
    private Stack compoundEdits = null;
    private boolean busy = false;
    protected Stack undoStack2 = new Stack();

    protected com.zalbenix.utils.Lifecycle utilities;
    protected com.zalbenix.text.spellingchecker.ConfiguredSpellingSession spellChecker;
    private EditableElement[]
        singleSectionBuffer = new EditableElement[1];
        private Vector
        processingInstructions = new Vector();

    protected SourceLocation currentElement = null;
    private int editDepth;

    /**
     * The private constructor limits instances to the constants below, so values are compared with
     * ==.
     */
    protected static final class TYPE {
        private TYPE() {
        }
        public static final TYPE TEXT = new
            TYPE();
        public static final TYPE CDATA = new
            TYPE();
    }

    /**
     * Same pattern as TYPE: only the constants below exist, compared by identity.
     */
    protected static final class EVENT {
        private EVENT() {
        }
        public static final EVENT NOTIFY = new
            EVENT();
        public static final EVENT SILENT = new
            EVENT();
    }

    // lets a document filter change the document without being filtered again
    private class DefaultXMLFilterBypass implements XMLDocumentFilter.XMLFilterBypass {

        private DefaultXMLFilterBypass() {
        }

        public XMLDocumentModel getDocument() {
            return XmlDocument.this;
        }

        public void setAttributes(XmlEditorModel element, AttributeSet2 attributes) {
            XmlDocument.this.setAttributesUnfiltered(element, attributes);
        }

        public void remove(int offset, int length) throws BadLocationException {
            XmlDocument.this.removeUnfiltered(offset, length);
        }

        public void insertString(int offset, String text, AttributeSet attributes) throws BadLocationException {
            XmlDocument.this.insertStringUnfiltered(offset, text, attributes);
        }

        public void replace(int offset, int length, String text, AttributeSet attributes) throws BadLocationException {
            XmlDocument.this.replaceUnfiltered(offset, length, text, attributes);
        }

        public void insertString(int offset, String text) throws BadLocationException {
            // The overloads without attributes pass null attributes.
            insertString(offset, text, null);
        }

        public void replace(int offset, int length, String text) throws BadLocationException {
            replace(offset, length, text, null);
        }

        public void addAttribute(XmlEditorModel element, XMLAttribute attribute) {
            XmlDocument.this.addAttribute(element, attribute);
        }

        public void setAttribute(XmlEditorModel element, String name, String value) {
            XmlDocument.this.setAttribute(element, name, value);
        }
    }

    class Xerces2Handler extends AbstractXercesHandler {

        protected FallbackSAXParser parser;

        protected ErrorHandler getErrorHandler() {
            return parser.getErrorHandler();
        }

        protected ElementGrammar findGrammar(String namespaceURI) {

            return parser.getGrammarView(namespaceURI);

        }

    } // End Xerces2Handler

    abstract class AbstractXercesHandler implements ContentHandler,
            org.xml.sax.ext.LexicalHandler {

        protected abstract ErrorHandler getErrorHandler();

        protected abstract ElementGrammar findGrammar(String namespaceURI);

        private Locator2 locator;
        protected String publicId, systemId;
        protected String grammarName; // grammarName means DOCTYPE name (-> root element name)

        protected int scope;
        private boolean inCdata = false;

        public void setDocumentLocator(org.xml.sax.Locator in_locator) {
            // The parser must supply a Locator2; a plain Locator makes this cast throw
            // ClassCastException.
            locator = (Locator2) in_locator;
        }

        public void startDocument() throws SAXException {
        }

        public void endDocument() throws SAXException {
        }

        class NamespaceInfo {
            public String prefix;
            public String uri;
            NamespaceInfo(String prefix, String uri) {
                this.prefix = prefix;
                this.uri = uri;
            }
        }

        private boolean rootStarted = false;
        private boolean schemaGrammarPending = false;
        private boolean schemaNamespaceSeen = false;
        protected boolean grammarFound = false;
        Stack pendingNamespaces = new Stack();

        public void startPrefixMapping(String prefix, String uri) throws SAXException {
            if (debug) {
              System.err.println("caught STARTPrefixMapping:" + prefix + ":" + uri);
            }
            // An xsi mapping marks the document as schema-based. A non-current xsi URI is reported
            // as fatal, and the mapping is still queued unless the error handler throws.
            if (XMLUtils.isXsiNamespace(uri)) {
              schemaNamespaceSeen = true;
              if (!SchemaSymbols.URI_XSI.equals(uri) && getErrorHandler() != null) {
                getErrorHandler().fatalError(
                    new SAXParseException(
                        "Found reference to old Schema URI: \"" + uri + "\" instead of the current one: \"" +
                        SchemaSymbols.URI_XSI + "\". This old version is not supported.", locator));
              }
            }
            // Inserting at index 0 while startElement uses pop makes this a first-in first-out
            // queue, so bindings are applied in the order the parser reported them.
            pendingNamespaces.insertElementAt(new NamespaceInfo(prefix, uri), 0);
        }

        public void endPrefixMapping(String prefix) throws SAXException {
            if (debug) {
                System.err.println("caught endPrefixMapping:" + prefix);
            }
        }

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
              // The reported encoding is stored upper-cased, e.g. "utf-8" becomes "UTF-8".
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

            // The namespace grammar is kept only when a DOCTYPE or an xsi mapping has been seen.
            // Otherwise the no-namespace grammar registered under "" is used instead.
            if (g != null && grammarFound) {
              ElementGrammar defaultGrammar = findGrammar("");
              if (defaultGrammar instanceof ElementGrammar && ((ElementGrammar)defaultGrammar).getGrammarType() == 2) {
                applyGrammarAndStylesheet((ElementGrammar)defaultGrammar, grammarName);
              }
            }
            else {
              if( debug ) System.err.println(" 2nd try to get grammar");
              g = findGrammar("");
            }

            if (g != null) {
              if (debug)
                System.err.println( " set grammar to " + g );
              // The DOCTYPE or root name fills in a missing grammar name only. Public and system
              // identifiers are always overwritten, possibly with null.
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
            // finishPreRoot runs whether or not a grammar was found.
            finishPreRoot();
        }

        int elementCount = 0;
        public void startElement(String namespaceURI, String localName,
                                 String qName, Attributes attrs) throws SAXException {
            if (debug) {
                // elementCount advances only while debug output is on.
                System.err.println("DefaultDocument.startElement: " +
                                   elementCount++ + "\n" +
                                   "  namespaceURI = " + namespaceURI + "\n" +
                                   "  localName    = " + localName + "\n" +
                                   "  qName        = " + qName + "\n" +
                                   "  atts         = " + attrs + "\n" +
                                   "  scope        : " + scope);
            }
            // Content events are accepted only while the document is being fed; outside a parse
            // this throws EditorError.
            if (!isFeedingEnabled()) {
                throw new EditorError("Cannot handle start element outside a parsing operation");
            }
            // Pre-root handling runs once, on the first start element, after any DTD events and
            // before the root itself is built.
            if( !rootStarted ) {
              if (schemaNamespaceSeen) {
                // When xsi mappings came before the root, the root's local name serves as the
                // grammar name, as a DOCTYPE name would. It must be set before
                // handlePreRootElement reads grammarName.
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
            if (namespaceURI != null && namespaceURI.length() > 0) {
              currentURI = namespaceURI;
            }
            else {
              ElementContainer currentL = null;
              // An unqualified element takes the grammar namespace key of the element being fed.
              // That element is looked up only when undoStack2 is non-empty, otherwise null is
              // passed. A container that is not an XmlEditorModel is replaced by its enclosing
              // model.
              if (!undoStack2.isEmpty()) {
                currentL = getFeedingElement();
              }
              XmlEditorModel current = (currentL instanceof XmlEditorModel || currentL == null) ?
                  (XmlEditorModel)currentL : (XmlEditorModel)currentL.getEnclosingModel();
              currentURI = g.getGrammarNSKey(current);
            }
            String currentPrefix = null;
            // The prefix is the text before the first colon of qName, e.g. "xs" for "xs:element".
            // It stays null for unprefixed names.
            if (qName.indexOf(':') != -1) {
              currentPrefix = qName.substring(0, qName.indexOf(':'));
            }
            ElementDecl currentDecl = new
                    ElementDecl(currentURI, qName, currentPrefix, localName, namespaceURI, scope);
            AttributeSet2 invalidAttributes = new AttributeSet2();
            XmlEditorModel newElement = createElement(currentDecl, -1, invalidAttributes);
            g.createXMLAttributes(newElement, attrs);
            g.createValidAttributes(newElement, invalidAttributes, getEditorHelper());

            NamespaceBindings bindings = newElement.getNamespaceBindings();
            // Queued mappings are applied only once an xsi namespace has been seen. Until then
            // they stay queued and are applied to a later element.
            while (!pendingNamespaces.isEmpty() && schemaNamespaceSeen == true) {
              NamespaceInfo nsinfo = (NamespaceInfo)pendingNamespaces.pop();
              String prefix = nsinfo.prefix;
              String uri = nsinfo.uri;
              // an empty default namespace on the root element needs no binding
              if (uri.length() != 0 || !prefix.equals("") || newElement.getParentElement() != null) {

              if (bindings == null) {
                bindings = new NamespaceBindings();
                newElement.setNamespaceBindings(bindings);
              }

              if (debug) {
                System.err.println("processing pending namespace " + uri + "#" + prefix);
              }
              NamespaceBindings.NamespaceInfo ni;
              // An entry with the same URI and prefix is reused, so repeated mappings never add
              // duplicate bindings.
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
              // An empty prefix makes the mapping the element's current default namespace, whether
              // the entry was reused or just added.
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
          // The end tag's names are not checked; whichever element is open gets closed, relying on
          // the parser's nesting.
          closeElement();
        }

        public void characters(char[] ch, int start,
                               int length) throws SAXException {
            if (debug) {
                System.err.println(
                        "DefaultDocument.characters: CDATA=" + inCdata + " => " +
                        new String(ch, start, length));
            }
            // While the document is blocked, character data is dropped. Inside a CDATA section it
            // goes to appendCharacters, otherwise to insertText.
            if (isBlocked()) return;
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
            // Processing instructions inside the DTD are not added to the document.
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
            inDtd = true;
            // SAX reports the DTD before the first start element, so the DOCTYPE name and
            // identifiers recorded here are what handlePreRootElement later stamps on the grammar.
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
            EntityBroker broker = getEntityBroker();
            if (broker != null) {
                // take over the identifiers recorded by a troubled resolution
                ResolutionRecord record = broker.getLastResolution();
                // Identifiers are replaced only when the last resolution had trouble; otherwise
                // the ones from startDTD stand.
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
            handleStartReference(name, -1);
        }

        public void endEntity(String name) throws SAXException {
            if (debug) {
                System.err.println("DefaultDocument.endEntity:" + name);
            }
            // Version and encoding are recorded only for external entities that end after the root
            // has started. They default to "1.0" and "UTF-8" when the locator reports none.
            if (rootStarted) {
                XmlEntity entity = getEntityStore().getEntity(name);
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
            inCdata = true;
        }

        public void endCDATA() throws SAXException {
            inCdata = false;
        }

        public void comment(char ch[], int start, int length) throws
                SAXException {
          insertComment(new String(ch, start, length), -1);
        }

        // set between startDTD and endDTD
        private boolean inDtd = false;
    } // End AbstractXercesHandler

    class DOMHandler implements com.zalbenix.xml.DtdEventSink {
        public void notifyElement(String name) {
            // Null names from the sink become the empty string before they are inserted.
            if (name == null) {
                name = "";
            }
            insertText(name, -1);
        }

        public void notifyAttlist(String attlist) {
            if (attlist == null) {
                attlist = "";
            }
            appendCharacters(attlist, -1);
        }

        public void notifyNotation(String notation) {
            if (notation == null) {
                notation = "";
            }
            insertComment(notation, -1);
        }

        public void addChildNode(Element child) {
            createCommentElement(child, -1);
        }

        public void removeChildNode(Element child) {
            closeElement();
        }

        public void notifyEntity(String entity) {
            handleStartReference(entity, -1);
        }

        public void notifyComment(String comment) {
            handleEndReference(comment);
        }

        public void notifyProcessingInstruction(String name, String data) {
            createProcessingInstruction(name, data, -1);
        }
    }

    /**
     * Each listener captures its target and position when created and applies them only when the
     * action fires.
     */
    protected class InsertTextListener
                    implements ActionListener
    {
      public InsertTextListener(javax.swing.text.Element element, int position, boolean addCdata)
      {
        this.element = element;
        this.position = position;
        this.addCdata = addCdata;
      }

      public void actionPerformed( ActionEvent e )
      {
        insertTextElement2((ElementContainer)element, this.position, "", addCdata);
      }

      javax.swing.text.Element element;
      int position;
      boolean addCdata;

      protected void finalize() throws Throwable {
        super.finalize();
        element = null;
      }
    } // End InsertTextListener

    protected class ToggleTextCDATAListener
                    implements ActionListener
    {
      public ToggleTextCDATAListener(EditableElement element)
      {
        this.element = element;
      }

      public void actionPerformed( ActionEvent e )
      {
        toggleTextCDATA(element);
      }

      EditableElement element;

      protected void finalize() throws Throwable {
        super.finalize();
        element = null;
      }
    } // End ToggleTextCDATAListener

    protected class ReplaceElementListener
                    implements ActionListener
    {
      public ReplaceElementListener(XmlEditorModel element, ElementDecl elementInfo, boolean replace)
      {
        this.element = element;
        this.elementInfo = elementInfo;
        this.replace = replace;
      }

      public void actionPerformed( ActionEvent e )
      {
        // A true flag calls renameElement; false calls replaceElement.
        if (replace) {
          renameElement(element, elementInfo);
        }
        else {
          replaceElement(element, elementInfo);
        }
      }
      XmlEditorModel element;
      ElementDecl elementInfo;
      boolean replace;

      protected void finalize() throws Throwable {
        super.finalize();
        element = null;
      }
    } // End ReplaceElementListener

    public class InsertElementListener
                    implements ActionListener
    {
      public InsertElementListener(javax.swing.text.Element element, int position, ElementDecl elementDecl)
      {
        this.element = element;
        this.position = position;
        this.elementDecl = elementDecl;
      }

      public void actionPerformed( ActionEvent e )
      {
        appendNode((ElementContainer)element, this.position, this.elementDecl);
      }

      javax.swing.text.Element element;
      public int position;
      ElementDecl elementDecl;

      protected void finalize() throws Throwable {
        super.finalize();
        element = null;
        elementDecl = null;
      }
    } // End InsertElementListener

      public class ConvertElementListener
                    implements ActionListener
    {
      public ConvertElementListener(XmlElement fromElement, int fromOffset,
                                    XmlElement toElement, int toOffset,
                                    ElementDecl elementInfo)
      {
        this.fromElement = fromElement;
        this.fromOffset = fromOffset;
        this.toElement = toElement;
        this.toOffset = toOffset;
        this.elementInfo = elementInfo;
      }

      public void actionPerformed( ActionEvent e )
      {
        convert(fromElement, fromOffset, toElement, toOffset, elementInfo);
      }

      XmlElement fromElement, toElement;
      int fromOffset, toOffset;
      ElementDecl elementInfo;

      protected void finalize() throws Throwable {
        super.finalize();
        toElement = null;
        fromElement = null;
        elementInfo = null;
      }
    } // End ConvertElementListener

    public class InsertInlineElementListener
                    implements ActionListener
    {
      public InsertInlineElementListener(javax.swing.text.Element element, int offset, int length, ElementDecl elementDecl)
      {
        this.element = element;
        this.offset = offset;
        this.length = length;
        this.elementDecl = elementDecl;
      }

      public void actionPerformed( ActionEvent e )
      {
        insertInline((EditableElement)element, this.offset, this.length, this.elementDecl);
      }

      javax.swing.text.Element element;
      public int offset;
      public int length;
      ElementDecl elementDecl;

      protected void finalize() throws Throwable {
        super.finalize();
        element = null;
      }
    } // End InsertInlineElementListener

    protected class InsertCommentListener
                    implements ActionListener
    {
      public InsertCommentListener(javax.swing.text.Element element, int offset)
      {
        this.element = element;
        this.offset = offset;
      }

      public void actionPerformed( ActionEvent e )
      {
        // Editable elements take the comment at an offset within them; any other element is
        // treated as a container.
        if (element instanceof EditableElement) {
          insertCommentElementAt((EditableElement)element, offset);
        }
        else {
          insertCommentElement((ElementContainer)element, offset);
        }
      }

      javax.swing.text.Element element;
      int offset;

      protected void finalize() throws Throwable {
        super.finalize();
        element = null;
      }
    } // End InsertCommentListener

    protected class InsertPIElementListener
                    implements ActionListener
    {
      public InsertPIElementListener(javax.swing.text.Element element, int offset)
      {
        this.element = element;
        this.offset = offset;
      }

      public void actionPerformed( ActionEvent e )
      {
        if (element instanceof EditableElement) {
          // The new instruction starts with the placeholder target "target" and data "data".
          insertPIElementAt((EditableElement)element, "target", "data", offset);
        }
        else {
          insertPIElement((ElementContainer)element, "target", "data", offset);
        }
      }

      javax.swing.text.Element element;
      int offset;

      protected void finalize() throws Throwable {
        super.finalize();
        element = null;
      }
    } // End InsertPIElementListener

    // walks the nodes lying between two editable elements
    protected class TopLevelNodesInRangeEnumeration implements Enumeration {
        boolean trace;
        protected XmlElement next;
        EditableElement startElement;
        EditableElement endElement;
        int rangeStart;
        int rangeEnd;

        public TopLevelNodesInRangeEnumeration(EditableElement startElement, EditableElement endElement) {
            trace = false;
            next = null;
            if (startElement != null && endElement != null) {
                this.startElement = startElement;
                this.endElement = endElement;
                // The range lies strictly between the two elements. With the start element at
                // [10,20) and the end element at [40,50), rangeStart is 19 and rangeEnd is 41, so
                // a node is returned only if it starts after 19 and ends before 41.
                rangeStart = startElement.getEndOffset() - 1;
                rangeEnd = endElement.getStartOffset() + 1;
                // next is set to the start element first so that nextNode sees node == next and
                // steps past it instead of returning it. When either element is null the
                // enumeration is empty.
                next = startElement;
                next = nextNode(startElement);
            }
        }

        public boolean hasMoreElements() {
            return next != null;
        }

        public Object nextElement() {
            if (next == null) {
                return null;
            }
            XmlElement current = next;
            // next still equals current here, which makes nextNode move beyond the node just
            // returned instead of handing it back again.
            next = nextNode(next);
            return current;
        }

        XmlElement nextAfter(XmlElement node) {
            XmlElement sibling = node.getNextSibling();
            if (sibling == null) {
                // With no further sibling the walk climbs to the parent. The parent normally
                // starts before the range and is stepped over in turn, and a null parent ends the
                // enumeration.
                return nextNode((XmlElement) node.getParentElement());
            }
            return nextNode(sibling);
        }

        protected XmlElement nextNode(XmlElement node) {
            if (trace) {
                System.err.println("getNextNode tries "
                        + (node != null
                        ? node.getQualifiedName() + " [" + node.getStartOffset() + ","
                        + node.getEndOffset() + "]" : "null"));
            }
            if (node != null && node.getStartOffset() <= rangeEnd) {
                // Nodes starting at or before rangeStart, including ancestors of the start
                // element, are never returned; the walk moves past them.
                if (node.getStartOffset() <= rangeStart) {
                    if (trace) {
                        System.err.println("  starts before or at range");
                    }
                    return nextAfter(node);
                }
                // A node reaching past the range is entered through its first child, so its
                // children inside the range can still be found. If it is the node just returned,
                // the walk stops.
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

    private interface Cleanable {
        void cleanUp();
    }

}
