package com.zalbenix.text;

import com.zalbenix.chooser.HistoryInfo;
import com.zalbenix.css.CSSParseException;
import com.zalbenix.share.css.CSSColor;
import com.zalbenix.share.utils.PropertiesSource;
import com.zalbenix.text.css.StyleResolver;
import com.zalbenix.utils.Encodings2;
import com.zalbenix.xml.AttributeSet2;
import com.zalbenix.xml.ElementInfo;
import com.zalbenix.xml.EntityStore;
import com.zalbenix.xml.NotationDecl;
import com.zalbenix.xml.NotationTable;
import com.zalbenix.xml.StreamableEntityDecl;
import com.zalbenix.xml.XMLUtils;
import com.zalbenix.xml.entityresolvers.EntityBroker;
import java.io.IOException;
import java.io.StringBufferInputStream;
import java.util.Enumeration;
import java.util.Stack;
import java.util.Vector;
import javax.swing.text.BadLocationException;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XmlDocument extends XMLAbstractDocument implements com.zalbenix.xml.EntityResolverProvider {

    private static boolean debug = false;

    protected boolean defaultCssPending = false;

    protected StyleResolver styleSheet;

    protected EditorSettings currentNode = null;    


    /** The current XML version */
    private String xmlVersion = "1.0";

    /** Maps id attributes for DOM */
    private ElementIdRegistry editHelper = new ElementIdRegistry();

    private EntityStore entityResolver = com.zalbenix.xml.XMLLibraryFactory.createReader();

    /** A table of Notations */
    private NotationTable documentFactory = com.zalbenix.xml.XMLLibraryFactory.createTreeBuilder();

    /** The DTD of the current editor document */

    protected com.zalbenix.xml.ElementGrammar currentGrammar =com.zalbenix.xml.XMLLibraryFactory.createDocumentBuilder();

    private Vector pendingEvents = new Vector();

    private Stack compoundEdits = null;

    protected com.zalbenix.utils.Lifecycle utilities;

    protected Stack undoStack;

    private DocumentSettings elementLookup;

    protected com.zalbenix.text.spellingchecker.SpellingChecker spellingChecker;

    private EditableElement[] elementBuffer = new EditableElement[1];

    /** Processing instructions found outside the document element */
    private Vector processingInstructions = new Vector();

    UndoableTextEdits.ExtendableTextUndoableEdit[] extendableEdits;

    /**
     * A private constructor limits this type to the two constants, so values are compared by
     * identity.
     */
    protected static final class EVENT {
        private EVENT() {}

        public static final EVENT NOTIFY = new EVENT();
        public static final EVENT SILENT = new EVENT();
    }

    /**
     * A private constructor limits this type to the two constants, so values are compared by
     * identity.
     */
    protected static final class TYPE {
        private TYPE() {}

        public static final TYPE TEXT = new TYPE();
        public static final TYPE CDATA = new TYPE();
    }

    protected void processChildren(XmlElement cn) throws BadLocationException {
        // Runs of adjacent non-removable children with getLineNumber() 2 are merged only when
        // whitespace is not preserved. Other children are processed recursively in both branches.
        if (!NodeUtils.isWhitespacePreserved(cn)) {
            int first = -1;
            int last = -1;
            for (int i = 0; i < cn.getElementCount(); i++) {
                XmlElement n = (XmlElement) cn.getElement(i);
                if (n.getLineNumber() == 2 && !((EditableElement) n).isRemovable()) {
                    // collect a run of text elements
                    if (first == -1)
                        first = i;
                    last = i;
                } else {
                    // collapse the collected run

                    if (first != -1) {
                        // last is the exclusive end of the run, so the run is first..i-1 and the
                        // current child is never merged.
                        last = i;
                        collapseRange((ElementContainer) cn, first, last);
                        // collapseRange removed last - first - 1 elements in front of i, so this
                        // brings i back to the index the current child now has. Example: a run at
                        // 2..4 with the other child at 5 removes 3 and 4, and i goes from 5 to 3.
                        i -= (last - first - 1); // Account for removed elements when bumping up the loop counter...

                        last = first = -1;
                    }

                    processChildren(n);
                }
            }

            if (first != -1) {
                last = cn.getElementCount();
                collapseRange((ElementContainer) cn, first, last);
                first = last = -1;
            }
        } else {
            for (int i = 0; i < cn.getElementCount(); i++) {
                XmlElement n = (XmlElement) cn.getElement(i);
                if (n.getLineNumber() == 2)
                    continue;

                processChildren(n);
            }
        }
    }

    protected void collapseRange(ElementContainer cn, int first, int last) throws BadLocationException {
        EditableElement n0 = (EditableElement) cn.getElement(first);
        // A run of one element has nothing to join and is only normalized.
        if (first < last - 1) {
            // n1 is read before the removal because the removal shifts indices; n1 is itself one
            // of the removed elements and its content is joined into n0.
            EditableElement n1 = (EditableElement) cn.getElement(last - 1);
            removeElementRange(cn, first + 1, last - first - 1, EVENT.NOTIFY);
            joinTextElements(n0, n1);
        }

        normalizeTextNode(n0);

    }

    /** Creates a default stylesheet that shows all elements as blocks, except those the grammar marks for inline styling. */
    protected StyleResolver createDefaultStyleSheet(com.zalbenix.xml.ElementGrammar g) {

        StyleResolver generated =
            com.zalbenix.text.css.StyleSheetFactory.getInstance().create(EditableElement.getStyleContext(), EditableElement.getDefaultStyle());

        generated.setType(2);

        PropertiesSource prefs = getProperties();
        String docMargin = prefs.getPropertyAsString("xmleditor.ini.default.margin.value", "5");
        // The configured margin is a bare number, so "5" becomes "5pt".
        docMargin += "pt";
        String piColor = CSSColor.getColorStringRepresentation(prefs.getPropertyAsString("xmleditor.ini.default.picolor.value", "purple"));
        String commentColor = CSSColor.getColorStringRepresentation(prefs.getPropertyAsString("xmleditor.ini.default.commentcolor.value", "navy"));
        // The before and after texts are wrapped in double quotes to form CSS string values.
        String commentBefore = "\"" + prefs.getPropertyAsString("xmleditor.ini.default.commentbefore.value", "<!--") + "\"";
        String commentAfter = "\"" + prefs.getPropertyAsString("xmleditor.ini.default.commentafter.value","-->") + "\"";

        String wsChar;
        String wsString = prefs.getPropertyAsString("xmleditor.ini.generatedcss.whitespace");
        // Only the exact value ending in ".normal" gives normal white space. A missing or other
        // value gives pre.
        if ("xmleditor.ini.generatedcss.whitespace.normal".equals(wsString)) {
            wsChar = "normal";
        } else {
            wsChar = "pre";
        }

        int nsIndex = 1;

        for (Enumeration ens = g.getNamespaces(); ens.hasMoreElements(); ) {

            String ns = (String) ens.nextElement();

            String prefix = null;

            if (ns != null && ns.length() > 0) {
                // Each non-empty namespace gets a generated prefix in enumeration order: prefix1,
                // prefix2, and so on. A null or empty namespace uses the unprefixed "*" selector.
                prefix = "prefix" + Integer.toString(nsIndex++);
                generated.addNamespace(ns, prefix);
            }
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
                // A failure listing inline elements for one namespace is only printed, and the
                // other namespaces are still processed. The no-namespace listing below is not
                // guarded.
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

        generated.addAttributeRule("$comment", StyleResolver.Color, commentColor);
        generated.addAttributeRule("$comment:before", StyleResolver.Content, commentBefore);
        generated.addAttributeRule("$comment:after", StyleResolver.Content, commentAfter);

        generated.addAttributeRule("$comment", StyleResolver.Margin, docMargin);
        generated.addAttributeRule("$processing-instruction", StyleResolver.Color, piColor);
        generated.addAttributeRule("$processing-instruction", StyleResolver.Margin, docMargin);

        // Called only after all rules are added. The sheet is then marked unmodified.
        generated.initLevel2Cache();
        generated.setModified(false);

        return generated;
    }

    protected void setDtd(com.zalbenix.xml.ElementGrammar p) {
        checkParsing("Cannot set DTD outside a parsing operation");
        currentGrammar = p;
    }

    /** Return the current XML grammar. */
    public com.zalbenix.xml.ElementGrammar getXmlParser(){
        return currentGrammar;
    }
    
    protected EditableElement insertText(String data, int pos) {
        return insertTextNode(data, pos, false);
    }

    protected EditableElement insertTextNode(String raw, int pos, boolean preserveCDATA){
        if(debug) System.err.println("inserting text!! :" + raw + ":" + pos);
        checkParsing("Cannot add text element outside a parsing operation");
        // Returns null when no element is on the feeding stack. null is also returned when the
        // text is merged, dropped, turned into a comment or fails to insert.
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

        // A LabelledOffset container skips both whitespace normalization and the grammar check.
        if(!(elementToAppend instanceof LabelledOffset)){
            XmlEditorModel parent;

            if (elementToAppend instanceof XmlDocumentSource) {
                parent = (XmlEditorModel) elementToAppend.getContainerNode();
            } else
                parent = (XmlEditorModel) elementToAppend;

            // CDATA and text under a whitespace-preserving parent keep their whitespace.
            // Everything else is normalized before the grammar check and before insertion.
            if (!preserveCDATA && ! NodeUtils.isWhitespacePreserved(parent)) {
                unquoted = Encodings2.normalizeWhitespace(raw, false, false);
            }

            // The PCDATA check runs against the index after it is recomputed by normalizeIndex,
            // not the parser's position.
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


                if ("ask".equals(set)) { /* the user knows best */
                    set = getSelectionModel().askTextNodeHandling(elementToAppend, unquoted);
                }
                // Only "as.comment" and "ignore" stop the insertion. Any other value, including an
                // unexpected answer from the dialog, falls through and inserts the text even
                // though the grammar gives no PCDATA here.
                if ("as.comment".equals(set)) {
                    // The comment receives the raw data, not the whitespace-normalized text.
                    insertComment(raw, adjustedIndex);
                    return null;
                } else if ("ignore".equals(set)) {
                    return null;
                }
            }

        }



        if(debug) System.err.println("DTD not there or PCDATA allowed");
               
        int docPos = getElementEndOffset(elementToAppend, adjustedIndex);
        if(debug) System.err.println("inserting text in " + elementToAppend + " at index " +adjustedIndex +
                                     " at offset " + docPos + " ["+raw+"]");

        try{
            javax.swing.text.Element preceding;
            // CDATA (preserveCDATA true) is merged only into a removable preceding element, and
            // plain text only into a non-removable one. In both cases the data is appended to that
            // element and null is returned.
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
        return insertTextNode(data, pos, true);
    }

    /** Insert a comment at the current SAX insertion index */
    protected LabelledOffset insertComment(String data, int pos) {
        checkParsing("Cannot add comment element outside a parsing operation");
        if (!isFeedingActive()) {
            return null;
        }

        ElementContainer c = getFeedingElement();
        return insertCommentElement(c, normalizeIndex(c, pos), data);
    }

    protected void registerIdAttribute(XmlEditorModel el) {
        for (Enumeration en = el.getDocumentType().getAttributes(); en.hasMoreElements(); ) {
            com.zalbenix.xml.Attribute a = (com.zalbenix.xml.Attribute) en.nextElement();
            // Only the first attribute whose declaration is of type ID is registered. A rejected
            // value is logged and the element stays unregistered.
            if (a.getDeclaration() != null && a.getDeclaration().isTypeID()) {
                try {
                    getDomMapper().registerId(el, a.getValue());
                } catch (ElementIdRegistry.BadIDException id) {
                    System.out.println("bad id for " + el.getName() + " with value " + a.getValue());
                }
                break;
            }
        }
    }

    protected void unregisterIdAttribute(XmlEditorModel el) {
        for (Enumeration en = el.getDocumentType().getAttributes(); en.hasMoreElements(); ) {
            com.zalbenix.xml.Attribute a = (com.zalbenix.xml.Attribute) en.nextElement();
            if (a.getDeclaration() != null && a.getDeclaration().isTypeID()) {
                getDomMapper().unregisterId(el, a.getValue());
                break;
            }
        }

    }

    protected void createCommentElement(Element elem, int pos) {
        handleStartElementAttributes(elem, pos, true);
    }
    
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
            parent = (XmlEditorModel) elementToAppend.getContainerNode();


        String name = eltRaw.getLocalName();
        // Falls back to the node name when the DOM element has no local name.
        if(name == null || name.length() == 0)
            name = eltRaw.getNodeName();

        /** Get the element structure */
        ElementInfo el = getElementNode(parent, eltRaw.getNamespaceURI(), name);

        NamedNodeMap idMap = eltRaw.getAttributes();

        AttributeSet2 atts = new AttributeSet2();

        XmlEditorModel newNode = createElement(el, pos, atts);

        // Attributes come from the DOM only when processAttributes is true. Otherwise the element
        // gets the attributes from initValidAttributes.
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

    protected XmlEditorModel createElement(ElementInfo el, int pos, AttributeSet2 atts) {
        checkParsing("Cannot handle start element outside a parsing operation");

        XmlEditorModel newNode;
        // The first start tag reuses the default root element rather than creating a node, and
        // gives its name to the grammar.
        if (!isFeedingActive()) {
            // no open element yet: this is the document element
            newNode = (XmlEditorModel) getDefaultRootElement();

            NodeUtils.copyNameInfo(newNode, el);
            getXmlParser().setName(el.getName());
            newNode.setAttributes(atts);
        } else {
            ElementContainer elementToAppend = getFeedingElement();
            int index = normalizeIndex(elementToAppend, pos);

            newNode = createNode(elementToAppend, index, el, atts);
        }

        // The new element is pushed in both branches, so every call must be matched by one
        // closeElement.
        pushFeedingElement(newNode);
        return newNode;
    }

    protected void closeElement() {
        checkParsing("Cannot handle end element outside a parsing operation");

        int pos = 0;

        boolean wasSingleSectionNode = true;

        // There must be an element on the feeding stack. With an empty stack, Stack.peek throws
        // EmptyStackException.
        ElementContainer elementToAppend = getFeedingElement();

        XmlEditorModel parent;

        if (elementToAppend instanceof XmlDocumentSource) {
            parent = (XmlEditorModel) elementToAppend.getContainerNode();
        } else {
            parent = (XmlEditorModel) elementToAppend;
        }

        while (pos < elementToAppend.getElementCount()) {
            XmlElement el = (XmlElement) elementToAppend.getElement(pos);
            /** An empty node is inserted when there is a potential text node between children of a node */
            if (el instanceof ElementContainer && getXmlParser().containsPCDATA(parent, pos) && wasSingleSectionNode) {
                try {
                    insertEmptySection(elementToAppend, pos);
                } catch (Exception e) {
                    System.err.println("Exception in handleEndTag[1] " + e);
                }
                // Together with the pos++ below, this skips both the inserted section and the
                // container.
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
        if (getXmlParser().containsPCDATA(parent, pos) && (elementToAppend.hasNoChildren() || !(elementToAppend.getLastChild() instanceof EditableElement))) {
            try {
                insertEmptySection(elementToAppend, pos);
            } catch (Exception e) {
                System.err.println("Exception in handleEndTag[2] " + e);
            }
        }

        elementToAppend.normalize();

        // Balances the push made by createElement for this element.
        popFeedingElement();
    }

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
                // busy stays true until the matching handleEndReference clears it, so isBlocked
                // reports true while a predefined entity is being expanded.
                busy = true;
                String str = XMLUtils.predefinedEntityValue(nm);


                try {
                    javax.swing.text.Element preceding;
                    // The entity value is appended to a preceding non-removable EditableElement
                    // when there is one, rather than starting a new section.
                    if (pos != 0 && (preceding = elementToAppend.getElement(pos - 1)) instanceof EditableElement && !((EditableElement) preceding).isRemovable()) {
                        insertTextAt((EditableElement) preceding, docPos - 1, str);
                    } else {
                        insertSectionWithText(elementToAppend, pos, str);
                    }
                } catch (javax.swing.text.BadLocationException be) {
                    be.printStackTrace();
                }
                        
            } else {
                if (entity == null) {
                    // An entity referenced but never declared is declared here, so the reference
                    // can still be given a StreamableEntityDecl.
                    getEntityStore().addGeneralEntity(nm, nm, null, null, null, null, null);
                    entity = getEntityStore().getEntity(nm);
                }

                // The inserted reference element becomes the feeding element, so the entity's
                // content nests under it until handleEndReference pops it.
                pushFeedingElement(insertXmlElement(elementToAppend, pos, entity));

            }
        }

    }

    protected void handleEndReference(String nm) {

        checkParsing("Cannot handle end reference outside a parsing operation");
        if (!isFeedingActive())
            return;
        
        // These five names must match what XMLUtils.isPredefinedEntity accepts.
        // handleStartReference pushes nothing for predefined entities, so popping here for one of
        // them would pop the enclosing element.
        if (nm.equals("lt") || nm.equals("gt") || nm.equals("amp") || nm.equals("apos") || nm.equals("quot")) {
            busy = false;
        } else {
            StreamableEntityDecl dec = getEntityStore().getEntity(nm);

            /* If the user created this element, a stream ref may not have been provided. */
            if (dec != null) {
                if (dec.isExternal() && dec.getStreamUID() == null && getEditorHelper() != null) {
                    dec.setStreamUID(getEditorHelper().getContextID());
                }

            }

            popFeedingElement();

        }
    }

    protected ProcessingInstructionElement createProcessingInstruction(final String target, final String data, int pos) {
        checkParsing("Call to this function outside a parsing operation is irrelevant");
        if (!isFeedingActive()) {

            ProcessingInstructionElement pi =

                createPIElement((javax.swing.text.Element) null, target, data, 0);

            // A settings PI outside the document element is loaded into elementLookup and is not
            // kept in the processing instruction list. A top-level PI always returns null.
            if(target.equals("morphon-document-settings")){
                elementLookup.loadProperties(new StringBufferInputStream(data));
            }
            else if (target.equals("xml-stylesheet")) {
                processingInstructions.addElement(pi);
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

    protected void handleStyleSheetPi(String target, String data) {
        boolean debug = false;
        if(debug) System.err.println("handleStyleSheetPI style " + styleSheet);
        // The first valid style sheet wins, and later xml-stylesheet PIs are ignored.
        if (styleSheet != null)
            return; // we already have a style sheet

        if(debug) System.err.println("handleStyleSheetPI " + target + ":" + data + ":" + XMLUtils.isStylesheetPI(target) + ":" + defaultCssPending);
        if (XMLUtils.isStylesheetPI(target)) {
            try {
                String href = XMLUtils.getStylesheetHref(data);
                String type = XMLUtils.getStylesheetType(data);
                String title = XMLUtils.getStylesheetTitle(data);

                StyleResolver piStyle = null;
				
                // Only text/css is loaded, and only when a resolver is available.
                if (type.equals("text/css")) {
                    if (getResolver() != null) {                   
                        try {
                            HistoryInfo newUiState = new HistoryInfo(href, "3");       
                            piStyle = CssLoader.loadCssQuietly(getResolver(), newUiState); 
                            
                            if (debug) System.err.println("handleStyleSheetPI piStyle " + piStyle);
                        } catch (Exception e) {
                            System.err.println("Exception in handlePI: " + e);
                        }
                    }

                }

                // A null or invalid sheet leaves defaultCssPending unchanged, so finishPreRoot can
                // still supply a default.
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

    private boolean busy = false;

    protected boolean isBlocked() {
        checkParsing("Call to this function outside a parsing operation is irrelevant");
        return busy;
    }

    /**
     * Element insertion stack.
     *
     * invariant: feeding is active only when feeding is enabled and the stack is not empty
     */

    private boolean branchInsertMode = false;

    protected Stack undoStack2 = new Stack();

    protected ElementContainer getFeedingElement(){
        checkParsing("Cannot get a feeded element outside a parsing operation");
        return (ElementContainer) undoStack2.peek();
    }

    /**
     * Enables feeding and empties the stack, so any state left by a previous parse is discarded.
     */
    protected void startFeeding(){
        branchInsertMode = true;
        undoStack2.removeAllElements();
    }

    protected void beginFeeding(ElementContainer container){
        startFeeding();
        pushFeedingElement(container);
    }

    protected void pushFeedingElement(ElementContainer node){
        checkParsing("Cannot set a feeded element outside a parsing operation");       

        undoStack2.push(node);
    }

    protected boolean isFeedingActive(){
        // Requires feeding to be enabled and at least one element on the stack. Before the first
        // start tag the stack is empty, which is how the document element is detected.
        return isFeedingEnabled() && !undoStack2.isEmpty();
    }

    protected boolean isFeedingEnabled(){
        return branchInsertMode;
    }

    protected void popFeedingElement(){
        checkParsing("Cannot set a feeded element outside a parsing operation");
        undoStack2.pop();
    }

    protected void stopFeeding(){
        branchInsertMode = false;
        undoStack2.removeAllElements();
    }

    protected void checkParsing(String msg){
        // Every parse-time entry point calls this, so using them between stopFeeding and
        // startFeeding throws EditorError.
        if(!branchInsertMode) throw new EditorError(msg);
    }

    /** Load all the parameter entities in the entity manager
     */
    protected void finishParsing() {
        // Entities are loaded from the root element when there is one, otherwise from the grammar.
        applyDocumentType();
        clearParseState();

        for (Enumeration en = getEntityStore().getParameterEntities(); en.hasMoreElements();) {
            StreamableEntityDecl dec = (StreamableEntityDecl) en.nextElement();
            // the notation may be declared elsewhere: add [?] as a fallback
            if (dec.getNotationName() != null && !getValidator().hasNotation(dec.getNotationName())) {
                // Each entity that names a notation unknown to the table gets a placeholder
                // declaration, so a later lookup of that notation finds an entry.
                getValidator().addNotationDecl(dec.getNotationName(), "[?]", "[?]", false);
            }
        }
        for (Enumeration en = getEntityStore().getGeneralEntities(); en.hasMoreElements();) {
            StreamableEntityDecl dec = (StreamableEntityDecl) en.nextElement();
            if (dec.getNotationName() != null && !getValidator().hasNotation(dec.getNotationName())) {
                getValidator().addNotationDecl(dec.getNotationName(), "[?]", "[?]", false);
            }
        }

        // The stores are closed last, after every declaration has been added.
        getEntityStore().close();
        getValidator().close();
    }

    protected void finishPreRoot() {
        /*
         * When no style sheet came from the document, load the configured
         * default CSS, or else generate one from the grammar.
         */
        if (defaultCssPending) {

            // Only CSSParseException is caught here. Any other exception from loading propagates
            // and skips finishParsing.
            if (getProperties().getPropertyAsBoolean("xmleditor.ini.use.default.css")) {
                try {
                    HistoryInfo newUiState = new HistoryInfo(getProperties().getPropertyAsString("xmleditor.ini.default.css"), "3");
                    styleSheet = CssLoader.loadCssWithDialog(getResolver(), getProperties(), getResources(), newUiState);

                } catch (CSSParseException cse) {
                    System.err.println("Cannot load fallback CSS : " + cse.toString());
                }
            }

            // If neither the document nor the configured file gave a sheet, one is generated from
            // the grammar.
            if (styleSheet == null) {
                styleSheet = createDefaultStyleSheet(getXmlParser());
            }


        }

        // finishParsing runs whether or not a default style sheet was needed.
        finishParsing();
    }

    public DocumentSettings getLayoutEngine() {
        return elementLookup;
    }

    public EntityResolver getResolver() {
        return getViewState().getEntityResolver();
    }

    public EntityResolver getEntityResolver(boolean interactive) {
        try {
            
            return new EntityResolver(){
                
                private final boolean interactiveMode;
                
                {
                    
                    this.interactiveMode = interactive;
                }
                
                @Override
                public InputSource resolveEntity(String publicId, String systemId)throws SAXException, IOException {
                    
                    EntityBroker br = getEditorHelper();
                    // The broker's interactive flag is switched only for this resolution, then
                    // restored. The entity name is then cleared with null.
                    boolean oldi = br.isInteractive();
                    
                    br.setInteractive(interactiveMode);
                    InputSource ret = br.resolveEntity(publicId, systemId);
                    br.setInteractive(oldi);
                    br.onEntityName((String) null);
                    
                    return ret;
                }
            };
        } catch (Throwable ex) {
            throw rethrow$(ex);
        }
    }

    
    public String getXmlString() {
        return xmlVersion;
    }

    public void setXmlVersion(String version) {
        xmlVersion = version;
    }

    private void applyDocumentType() {
        if (getRootElement() != null) {
            getEntityStore().loadEntities(getRootElement());
        } else {
            getEntityStore().loadEntities(getXmlParser());
        }
    }

    private void clearParseState() {
        for (Enumeration ens = getXmlParser().getNotations(); ens.hasMoreElements();) {
            NotationDecl not = (NotationDecl) ens.nextElement();
            getValidator().addNotationObject(not, !getXmlParser().isExternalNotation(not));

        }

    }

    /** Read only access to the dom mapper */
    public ElementIdRegistry getDomMapper() {
        return editHelper;
    }

    public EntityStore getEntityStore() {
        return entityResolver;
    }

    public NotationTable getValidator() {
        return documentFactory;
    }

    public Vector getErrors() {
        // Returns the live Vector of top-level processing instructions, the same one that
        // normalize empties.
        return processingInstructions;
    }


    public void normalize() {
        if (processingInstructions != null)
            processingInstructions.removeAllElements();
    }

    public XmlDocumentSource createEditorView(StreamableEntityDecl dec) {
        return findElementByName((ElementContainer) getDefaultRootElement(), dec);
    }

}
