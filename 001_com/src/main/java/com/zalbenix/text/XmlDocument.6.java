package com.zalbenix.text;

import com.zalbenix.share.css.Value;
import com.zalbenix.share.event.CancelException;
import com.zalbenix.share.utils.ResourcesSource;
import com.zalbenix.text.css.StyleResolver;
import com.zalbenix.text.spellingchecker.ConfiguredSpellingSession;
import com.zalbenix.utils.JdkVersion;
import com.zalbenix.utils.Lifecycle;
import com.zalbenix.xml.Attribute;
import com.zalbenix.xml.AttributeDecl;
import com.zalbenix.xml.AttributeSet2;
import com.zalbenix.xml.ElementGrammar;
import com.zalbenix.xml.ElementInfo;
import com.zalbenix.xml.EntityNameListener;
import com.zalbenix.xml.NotationTable;
import com.zalbenix.xml.SourceLocation;
import com.zalbenix.xml.XMLLibraryFactory;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Stack;
import java.util.Vector;
import javax.swing.event.UndoableEditEvent;
import javax.swing.text.BadLocationException;
import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoableEdit;

/**
 * XML document model. Builds the menus of elements that can be inserted,
 * converted or replaced at a position, creates the valid attributes of new
 * elements and groups undoable edits into compound edits.
 */
public class XmlDocument extends XMLAbstractDocument implements EntityNameListener  {

    private static boolean debug = false;
    protected StyleResolver styleSheet;
    protected EditorSettings currentNode = null;
    private String xmlVersion = "1.0";
    private ElementIdRegistry editHelper = new ElementIdRegistry();
    private NotationTable documentFactory = XMLLibraryFactory.createTreeBuilder();
    private Vector validAttributes = new Vector();
    private Stack compoundEdits = null;
    protected Lifecycle utilities;
    protected SourceLocation currentElement = null;
    private Vector processingInstructions = new Vector();
    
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
            // Only built in getNodeAt, where the element is always an EditableElement.
            insertInline((EditableElement) element, offset, length, elementDecl);
        }

        protected void finalize() throws Throwable {
            super.finalize();
            element = null;
	}
    }

    protected class InsertCommentListener implements ActionListener {

        javax.swing.text.Element element;
        int offset;

        public InsertCommentListener(javax.swing.text.Element element, int offset) {
            this.element = element;
            this.offset = offset;
        }

        public void actionPerformed(ActionEvent e) {
            // Inside editable text the offset is a document position; for a container it is a
            // child index.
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

    protected class InsertPIElementListener implements ActionListener {

        javax.swing.text.Element element;
        int offset;

        public InsertPIElementListener(javax.swing.text.Element element, int offset) {
            this.element = element;
            this.offset = offset;
        }

        public void actionPerformed(ActionEvent e) {
            if (element instanceof EditableElement) {
		// The new instruction starts with placeholder target and data.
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
    
    public boolean canSetBounds(XmlElement element, int start2, int end) {
	// Inline elements never take new bounds. For other non-editable elements start2 is a child
	// index and is turned into that child's depth level.
	if (element.isInline()) {
	    return false;
	} else if (!(element instanceof EditableElement)) {
	    // not EditableElement
	    start2 = ((XmlElement)element.getElement(start2)).getDepthLevel();
	    // For a content element the range is checked on its last child with end moved back by one.
	    if (element instanceof ContentElement) {
		end--;
		element = element.getLastChild();
	    }
	}
	return getXmlParser().canSplit(element, start2, end);
    }
    

    public void insertMandatoryChildren(XmlEditorModel element) 
	throws BadLocationException, XmlEditException, CancelException {
	// The empty string means no text is inserted into the element that accepts text.
	fillMandatoryChildren(element, "");
    }


    public boolean fillMandatoryChildren(XmlEditorModel element, String str) 
	throws BadLocationException, XmlEditException, CancelException {

	// Each mandatory child is appended, given its valid attributes and filled recursively, so a
	// nested required structure is built in one call; a null text counts as empty.
	getSelectionModel().checkRecursion();
	if (str == null)
	    str = "";
	
	String pcdata=null;
	
	Vector mandatoryElements = null;
	// On pre-1.2 runtimes the write lock is swapped for a read lock while the grammar is queried,
	// and the finally block restores the write lock even if the query throws.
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
		    // pushNode and popNode stay paired through the finally block, so the selection model's
		    // node stack is balanced whichever exception leaves the recursion.
		    getSelectionModel().pushNode(elementInfo);
		    // hasPCDATA becomes true if any descendant took the text, and then this element gets
		    // no text of its own, so the string is inserted at most once per subtree.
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
	
	// Text goes only into the deepest element that accepts it: a parent whose children already
	// hold text is skipped.
	if (!hasPCDATA) {
	    if (getXmlParser().containsPCDATA(element, 0)) {
		insertPcdata(element, 0, str);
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
	// attributeSet is one shared set, cleared here so attributes from the previous element do not
	// carry over.
	attributeSet.clear();
	getXmlParser().createValidAttributes(newElement, attributeSet, getIdRegistry());

	// When a filter is set, it receives the attributes instead of the element; only without a
	// filter are they added and ids registered here.
	if (documentContext != null)  {
	    documentContext.removeNode(getFilterBypass(), newElement, attributeSet);
	} else {
	    addValidAttributes(newElement, attributeSet);
	}
    }
    
    private void addValidAttributes(XmlEditorModel newElement, AttributeSet2 attributeSet) {
	Enumeration attriutes = attributeSet.getAttributes();
	while (attriutes.hasMoreElements()) {
	    Attribute att = (Attribute)attriutes.nextElement();
	    // Only changed attributes are collected in validAttributes, but every attribute is added
	    // to the element below.
	    if (att.isChanged()) {
		getValidAttributes().addElement(att);    
	    }
	    
	    // check if this element has an id attribute. Set the id if 
	    // this element is an id.
	    AttributeDecl decl = att.getDeclaration();
	    
	    // A declaration of type 3 registers the value as this element's id; a value the registry
	    // rejects is only printed, and the attribute is still added.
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
    
    private FilterBypassDispatcher documentContext; 
    
    public void setFilterBypass(FilterBypassDispatcher documentContext) {
	this.documentContext = documentContext;
    }
    
    public FilterBypassDispatcher getXMLFilter() {
	return documentContext;
    }
    
    private FilterBypassDispatcher.XMLFilterBypass bypassFilter;
    private FilterBypassDispatcher.XMLFilterBypass getFilterBypass() {
	// Created on first use and reused for every later filter call.
	if (bypassFilter == null) {
	    bypassFilter = new DefaultXMLFilterBypass();
	}
	return bypassFilter;
    }
    
    public NamedItemList getConvertMenu(XmlElement fromElement, int fromOffset,  XmlElement toElement, int toOffset) {
	NamedItemList neList = new NamedItemList();
	try {
	    if (fromElement.isInline() || toElement.isInline()) 
		return neList;
	    // For editable elements the offsets are document positions inside [start, end); for other
	    // elements they are child indexes below the child count. Mixing the two kinds gives an
	    // empty menu.
	    if (fromElement== null || toElement == null || fromOffset < 0 || toOffset < 0)
		return neList;
	    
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
	    
	    // Pops the entries the two paths share on top. If either path runs out, one element lies
	    // on the other's path and nothing is offered.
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
		// The sizes left in each stack are the depths of the two elements below the shared part.
		if(getXmlParser().canConvert(fromElement, fromOffset, stack1.size(), toElement, toOffset, stack2.size(), elementInfo)) {
		    ConvertElementListener cel = new  ConvertElementListener(fromElement, fromOffset, toElement, toOffset, elementInfo);
		    EditAction ea = new EditAction(elementInfo, cel, EditAction.ACTIONLISTENER);
		    ea.setSpecialName(NodeUtils.getSpecialName(styleSheet, elementInfo.getName()));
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
	NamedItemList neList = new NamedItemList();
	
	try {
	    
            if (debug) {
        	System.err.println("getting insertable list " + offset + ", " + length);
            }
            
	    EditableElement element = getEditableElementAt(offset);
	    
	    if (element == null || element.isInline()) {
		if (debug) System.err.println("out 1");
		return neList;
	    }

	    int depth = 0;

	    // A negative length gives an empty menu. A range ending in the same element keeps depth 0;
	    // one ending in a sibling encloses the elements between them, e.g. depth levels 2 and 5
	    // give depth 2. Any other range gives an empty menu.
	    if(length != 0) {
		if (length < 0) return neList;
		EditableElement t2 = getEditableElementAt(offset + length);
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
	   
	    // Depth 0 asks for elements insertable at the offset, otherwise for elements that can
	    // enclose depth siblings; the last argument tells the grammar whether a range is selected.
	    Enumeration list = depth == 0 ? parser.getInsertableElementNames(parent, element.getDepthLevel() + 1, 0, isKeepValid(), length != 0) :
				parser.getInclosableElementInfos(parent, element.getDepthLevel() + 1, depth, isKeepValid(), length != 0);

	    while (list.hasMoreElements()) {
		    ElementInfo elementDecl = (ElementInfo)list.nextElement();
		    // An element allowing namespaces gets one entry per namespace URI instead of an insert
		    // action.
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
			ne.setSpecialName(NodeUtils.getSpecialName(styleSheet, elementDecl.getName()));
			neList.addItem(ne);
			if (debug) System.err.println("  added[2]: " + ne + ", for " + elementDecl);
		    }
	    }
	    
	    // PI, entity, comment and the text/CDATA toggle are offered only for a caret; the toggle
	    // is left out when the parent's getLineNumber() returns 7.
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
    
    protected String getElementLabel(javax.swing.text.Element element) {
	Value value = (Value)((XmlElement)element).getAttribute(StyleResolver.SpecialName);
	String label = null;
	if (value != null) {
	    label = value.getValueAsString();
	}
	if (label == null) {
	    label = element.getName();
	}
	// Comment elements are shown as "[comment]" instead of their internal name.
	if (label.equals("$comment")) {
	    return "[comment]";
	}
	return label;
    }
    
    /**
     * type selects the list: 0 the gaps among the children, 1 before and 2 after the element and
     * each ancestor, 3 and 4 elements the element can be renamed to or replaced by. Inline
     * elements give an empty list.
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
		    // Gaps are listed only when getLineNumber() returns 4, 3 or 1; for 4 the items go into
		    // the last child and the depth is offset by the element's own depth.
		    if (element.getLineNumber() == 4 || 
			element.getLineNumber() == 3 ||
			element.getLineNumber() == 1) {
			
			XmlEditorModel el = (XmlEditorModel)(element.getLineNumber() == 4 ? text : element);
			
			int count = element.getElementCount();
			// count + 1 gaps are visited, e.g. 3 children give begin, between 0 and 1, between 1
			// and 2, and end; a childless element gives one "begin" gap. Gaps with no items are
			// left out.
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
		    // Walks from the element up to the root, adding one entry per level, innermost first;
		    // "after" uses the next child index and depth.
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
		    // Only when getLineNumber() returns 1 is the list filled; type 3 entries call
		    // renameElement and type 4 entries call replaceElement. The entry is added even when
		    // empty.
		    if (text != null && element.getLineNumber() == 1) {
			boolean before = type == 3;
			Enumeration enumeration = getXmlParser().getInsertableElementNames(text, element.getDepthLevel(), before ? 2 : 1, isKeepValid(), false);
			while (enumeration.hasMoreElements()) {
			    ElementInfo elementDecl = (ElementInfo)enumeration.nextElement();
			    ReplaceElementListener actionListener = new ReplaceElementListener((XmlEditorModel)element, elementDecl, before);
			    EditAction ne = new EditAction(elementDecl, actionListener, EditAction.ACTIONLISTENER);
			    ne.setSpecialName(NodeUtils.getSpecialName(getStyleSheet(), elementDecl.getName()));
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
	// Index i holds the list for type i.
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
	ElementInfo nve = parser.createElementInfo(el, name, namespace);
	return nve;
    }

    public ElementInfo getNodeText(XmlEditorModel el){
	String key = "";
	ElementGrammar parser = getXmlParser();
	// Only the grammar key comes from the parser; the names and allowed namespaces are taken from
	// the element itself.
	key = parser.getGrammarNSKey(el);
	ElementInfo nve = new ElementInfo(key,
					  el.getName(),
					  el.getNamespace(),
					  el.getPrefix(),
					  el.getLocalName(),
					  el.getAllowedNamespaces());
	return nve;
    }

    /**
     * While a compound edit is open, edits go into the innermost one instead of reaching the
     * listeners.
     */
    protected void addUndoableEdit(UndoableEdit undoableEdit) {
	if (compoundEdits == null || compoundEdits.size()==0) {
	    fireUndoableEditUpdate(new UndoableEditEvent(this, undoableEdit));
	} else {
	    CompoundEdit ce = (CompoundEdit)compoundEdits.peek();
	    ce.addEdit(undoableEdit);
	}
    }
 

    /**
     * Compound edits nest; each begin needs a matching endCompoundEdit2 or undoCompoundEdit.
     */
    public void beginCompoundEdit(String name) {
	if (compoundEdits == null) {
	    compoundEdits = new Stack();
	}
	compoundEdits.push(new NamedDocumentEvent(name));	
    }

    private boolean isCompoundEditing() {
	return compoundEdits != null && compoundEdits.size() > 0;
    }

    public void endCompoundEdit2() {
	// An end call without an open compound edit does nothing.
	if (compoundEdits == null || compoundEdits.size()==0) {
	} else {
	    // The closed edit is fired to the listeners directly, not added to an enclosing compound
	    // edit, and only if it holds a significant edit.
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
	    // The innermost compound edit is undone and dropped without ever being fired, so it never
	    // reaches the undo history.
	    CompoundEdit ce = (CompoundEdit)compoundEdits.pop();
	    ce.end();
	    ce.undo();
	}
    }
    
    protected int getElementEndOffset(ElementContainer element, int index) {
	// The child count stands for the position after the last child, e.g. with 3 children index 3
	// gives the element's end offset.
	return (index == element.getElementCount() 
		? element.getEndOffset() 
		: element.getElement(index).getStartOffset());
    }

    protected int normalizeIndex(ElementContainer element, int index) {
	// -1 means append and maps to the child count.
	return (index == -1 ? element.getElementCount() : index);
    }


    /**
     * Holds pushed undoable edits.
     */
    protected Stack undoStack;
    
    /**
     * The document event that collects the root elements.
     */
    protected XMLAbstractDocument.UltimateDocumentEvent documentEvent;

    /**
     * Spell checker used to check spelling for this document.
     */
    protected ConfiguredSpellingSession spellChecker;
   
    protected void pushUndoableEdit(UndoableEdit undoableEdit) {
	// Edits are kept only after clearUndoStack has created the stack; before that they are
	// dropped.
	if (undoStack != null) {
	    undoStack.push(undoableEdit);
	}
    }
    
    protected void addRootElement(XmlElement element) {
	if(documentEvent != null) {
	    documentEvent.addRoot(element);
	}
    }
    
    protected void setDocumentEvent(XMLAbstractDocument.UltimateDocumentEvent documentEvent) {
	this.documentEvent = documentEvent;
    }
    
    protected void clearUndoStack() {
	if(undoStack == null) {
	    undoStack = new Stack();
	}
	undoStack.removeAllElements();
    }
    
    protected void resetDocumentEvent(XMLAbstractDocument.UltimateDocumentEvent documentEvent) {
	// The stack is emptied before the new event is set, so edits kept for the old event are not
	// carried over.
	clearUndoStack();
	setDocumentEvent(documentEvent);
    }

    protected Stack undoStack2 = new Stack();
    private boolean busy = false;
    private RecursiveBuilder documentFilter;
    
    private AttributeSet2 attributeSet = new AttributeSet2();

    // guards the temporary switch from write to read lock while collecting mandatory elements
    private final Object lock = new Object();
    
}
