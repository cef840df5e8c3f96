package com.zalbenix.text;

import com.zalbenix.share.event.CancelException;
import com.zalbenix.text.css.StyleResolver;
import com.zalbenix.text.dom.ChildNode;
import com.zalbenix.utils.CharArraySegment;
import com.zalbenix.utils.Encodings2;
import com.zalbenix.utils.Lifecycle;
import com.zalbenix.xml.Attribute;
import com.zalbenix.xml.ElementGrammar;
import com.zalbenix.xml.EntityNameListener;
import com.zalbenix.xml.EntityStore;
import com.zalbenix.xml.NotationTable;
import com.zalbenix.xml.StreamableEntityDecl;
import com.zalbenix.xml.XMLLibraryFactory;
import java.util.Enumeration;
import java.util.Stack;
import java.util.Vector;
import javax.swing.event.UndoableEditEvent;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.undo.UndoableEdit;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlDocument extends XMLAbstractDocument implements EntityNameListener {

  // Debugging flag:
  private static boolean debug = false;
  protected StyleResolver styleSheet;
  protected EditorSettings settings = null;
  private ElementIdRegistry elementIds = new ElementIdRegistry();
  private EntityStore entityResolver = XMLLibraryFactory.createEntityStore();
  private NotationTable documentFactory = XMLLibraryFactory.createNotationTable();
  protected ElementGrammar currentGrammar = XMLLibraryFactory.createGrammar();
  protected Lifecycle utilities;
  private int editDepth;
  protected Stack undoStack;
  protected Stack undoStack2 = new Stack();

  // Processing instruction registry:
  private Vector processingInstructions = new Vector();

  private RecursiveBuilder documentFilter;

  /**
   * These three fields hold the current typing run so that consecutive insertions merge into one
   * undo entry; refresh() clears them.
   */
  GapContent.ExtendableTextUndoableEdit currentEdit;
  GapContent.ExtendableTextUndoableEdit[] editBuffer;
  XMLAbstractDocument.UltimateDocumentEvent lastEvent;

  /**
   * Type-safe constant set: the private constructor allows only NOTIFY and SILENT, so values can
   * be compared by identity.
   */
  protected static final class EVENT {
    private EVENT () {}

    public static final EVENT NOTIFY = new EVENT();
    public static final EVENT SILENT = new EVENT();
  }

  // Finds the first element below top with type code 4 whose name
  // equals the declaration's node name:
  protected ElementInfo findElementByName(ElementContainer top, final StreamableEntityDecl decl) {
    // The anonymous Seeker gets the declaration through its instance initializer, which runs
    // before accept can be called. An element matches only when getLineNumber() is 4 and its name
    // equals the declaration's node name.
    return (ElementInfo) NodeUtils.findFirstDepthFirst(top, new NodeUtils.Seeker() {
      private final StreamableEntityDecl entityDecl;
      public boolean accept(XmlElement e) {
	return (e.getLineNumber() == 4)
	  && ((ElementInfo)e).getName().equals(entityDecl.getNodeName());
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
    // Each moved element that is already a child of where and sits before index shifts the target
    // slot left once it is removed. Example: siblings at child indices 1 and 3 with index 5 give a
    // difference of -2, so insertion happens at 3.
    int indexDifference = 0;
    for (int i = 0; i < elements.length; i++) {
      if (elements[i].getParentElement() == where
	  && elements[i].getChildIndex() < index) indexDifference--;
    }
    // Removal must happen before insertion so that the corrected index refers to the model after
    // the removal.
    UndoableEdit remove = removeElementsEdit(elements);
    int movedIndex = index+indexDifference;
    if (debug) System.err.println("moveElements(...): patching difference: " + indexDifference);
    UndoableEdit insert = internalInsertDOMNode(where, movedIndex, fragment,
					 enableXInclude);
    // A null result means the insertion was canceled or failed, so the removal is reverted under
    // the write lock and no undo entry is recorded.
    if (insert == null) {
      writeLock();
      try {
	((UltimateDocumentEvent) remove).__undo();
      } finally {
	writeUnlock();
      }
    } else {
      // Removal and insertion are merged into one named event, so a single undo reverts the whole
      // move.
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
    if (debug) System.err.println("inserting a DOM Node into "
		       + target.getName() + " at pos " + offset);
    final ElementContainer top = (ElementContainer) target.getParentElement();
    int index = target.getChildIndex();
    writeLock();
    try {
      UltimateDocumentEvent insertDOM
	= new UltimateDocumentEvent(offset+1, "xmldocument.labelinsertdom");
      resetDocumentEvent(insertDOM);
      
      // The target is split first; the fragment goes into the parent right after the first half,
      // hence the index increment.
      splitSectionAt(target, offset, EVENT.NOTIFY);
      index++;

      beginFeeding(top);
      int childElementCount = top.getElementCount();
      boolean canceled = false;
      try {
	traverseDOMTree2(dom, index, enableXInclude);
      } catch (CancelException pause) {
	canceled = true;
      }
      top.normalize();
      // Counts the children that the feed added to top. Those children, starting at the insertion
      // index, are passed to removeElementsAt.
      int movedByModel = top.getElementCount()-childElementCount;
      if (index < top.getElementCount()) { // sanity check
	insertDOM.setAddInfo(top.getElement(index).getName());
      }
      if (movedByModel > 0) {
	removeElementsAt(top, index, movedByModel);
      }      
	
      // The compound edit is closed before a canceled event is undone, so the undo covers
      // everything recorded so far.
      endCompoundEdit();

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
    writeLock();
    try {
      beginFeeding(target);
      int offset = getElementEndOffset(target, index);
      if (debug) System.err.println("internalInsertDOMNode offs="+offset+",where="+target+", index="+index);
      UltimateDocumentEvent insertDOM
	= new UltimateDocumentEvent(offset, "xmldocument.labelinsertdom");
      resetDocumentEvent(insertDOM);
      
      // The child count is taken before feeding, so movedByModel also counts the empty sections
      // added below.
      int childElementCount = target.getElementCount();
      boolean canceled = false;
      try {
	traverseDOMTree2(fragment, index, enableXInclude);
      } catch (CancelException pause) {
	canceled = true;
      }
      int movedByModel = target.getElementCount()-childElementCount;

      boolean resetPos = false;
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
	      // A section in front of the block moves the caret by one, which is applied to the
	      // event's cursor below.
	      resetPos = true;
	    }
	  } else if (target.getElementCount() > 0 && !(target.getElement(0) instanceof EditableElement)) {
	    insertEmptySection(target, 0);
	    movedByModel++;
	    resetPos = true;
	  }
	  // Checks the first child after the block. Example: index 2 and three added children give
	  // position 5. If no child follows, the block's last child is checked and a section is
	  // appended at the end.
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
      if (resetPos) insertDOM.setCursorPos(insertDOM.getCursorPos()+1);

      target.normalize();
      
      if (index < target.getElementCount()) {
	insertDOM.setAddInfo(target.getElement(index).getName());
      }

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
    // Nested children are fed with -1, so they are appended to the element currently being fed.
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
	// Text and CDATA nodes are skipped unless enableXInclude is set. Elements, comments,
	// processing instructions and entities are always built.
	handleStartElementAttributes((Element) dom, index, enableXInclude);
	if (dom.hasChildNodes()) {
	  NodeList children = dom.getChildNodes();
	  for (int i = 0; i < children.getLength(); i++) {
	    traverseDOMTree2(children.item(i), -1, enableXInclude);
	  }
	}
	// An element is attached after its children are built and before closeElement(), while it is
	// still the feeding element.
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
	// Only entity names known to the entity store get start and end reference markers. Any other
	// entity's children are inserted inline without markers.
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
	  if (index != -1) {
	    ElementContainer container = getFeedingElement();
	    for (int i = 0; i < children.getLength(); i++) {
	      // Before the first child, the element just before index is detached. After the last
	      // child, the sections on both sides of the final position are joined.
	      if (i == 0) {
		detachElementAt(container, index-1);
	      }
	      int originalContainerElementCount = container.getElementCount();
	      traverseDOMTree2(children.item(i), index, enableXInclude);
	      // index advances by the number of children each node added, so siblings stay in document
	      // order. Example: index 3 and a child adding two elements give 5.
	      index += container.getElementCount()-originalContainerElementCount;
	      if (i == children.getLength()-1) {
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
    } catch (Throwable e) {
      e.printStackTrace();
    }
  }




  public EditableElement getElementAfter(EditableElement editorModel, int offset) {
    final ElementContainer top = (ElementContainer) editorModel.getParentElement();
    writeLock();
    try {
      UltimateDocumentEvent insertText
	= new UltimateDocumentEvent(offset+1, "xmldocument.labelinserttextelement");
      resetDocumentEvent(insertText);

      // Splits the section at offset, records the split as one undoable edit, and returns the new
      // section. Returns null on any exception.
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
    if (element == null || attribute == null) return ;
    FilterBypassDispatcher filter = getXMLFilter();
    writeLock();
    try {
      // When an XML filter is set, it performs the change through the bypass instead of this
      // document.
      if (filter != null) {
	filter.insertNode(getFilterBypass(), element, attribute);
      } else {
	internalSetAttribute(element, attribute);
      }
    } finally {
      writeUnlock();
    }
  }

  protected void internalSetAttribute(XmlEditorModel element, Attribute attribute) {
    String uri;
    String name;
    // For grammar type 1, the attribute's own namespace and name are used. Otherwise, both are
    // resolved for the element into a three-slot array.
    if (getXmlParser().getGrammarType() == 1) {
      uri = attribute.getNamespace();
      name = attribute.getName();
    } else {
      String[] result = getAttributeNamesFor(element, attribute, new String[3]);
      uri = result[0];
      name = result[1];
    }
    // Looked up before addNode, so this is the attribute being replaced, or null. The undo edit
    // and the choice between replacing and adding in the DOM depend on it.
    Attribute replacement = findAttribute(element, uri, name);
    element.addNode(attribute);
    element.updateAttributes();
    UltimateDocumentEvent setAttribute
      = new UltimateDocumentEvent("xmldocument.labelsetattribute");
    resetDocumentEvent(setAttribute);
    pushUndoableEdit(new AttributesChangedEdit(element, replacement,
					       attribute));
    addRootElement((XmlElement) element);
    endCompoundEdit();
    if (element instanceof XMLAbstractDocument.XMLAbstractElement) {
      if (replacement != null) {
	replaceAttributeInDOM
	  ((XMLAbstractDocument.XMLAbstractElement) element, replacement, attribute);
      } else {
	addAttributeToDOM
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
  protected void internalRemoveAttribute(final XmlEditorModel element,
				      String name, String stringValue) {

      // Attributes are refreshed before the lookup, so findAttribute sees the current set.
      element.updateAttributes();
      Attribute attribute = findAttribute(element, name, stringValue);
      element.removeNode(attribute);
      // Removing an ID-typed attribute also drops its value from the ID map.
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
      // The DOM is updated only after the undo entry is recorded.
      if (element instanceof XMLAbstractDocument.XMLAbstractElement) {
        removeAttributeFromDOM
	  ((XMLAbstractDocument.XMLAbstractElement) element, attribute);
      }
    }

  // Sets target and data of an existing processing instruction:
  public void applyAttribute(SystemIdentified pi, String target,
			     String data) {
    if (pi == null || target == null || data == null) return ;
    writeLock();
    try {
      // The processing instruction's target is kept as its system id and its data as its public
      // id. The old values are read first so that PIEdit can restore them.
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
    return createAttributeAt(name, data, -1);
  }


  public SystemIdentified createAttributeAt(String name, String data, int index) {
    if (debug) System.err.println(name + ":" + data);
    if (processingInstructions != null) {
      writeLock();
      SystemIdentified ds = createPIElement(null, name, data, 0);
      writeUnlock();

      // An index of -1 appends; any other value inserts at that position in the
      // processing-instruction list.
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
    // Null or empty strings return before the write lock is taken.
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

  private void internalInsertString(int offs, String str, AttributeSet a) throws BadLocationException {

    if (debug)
      System.err.println("insertString(offs:" + offs + ", str:'" + str + "')");

    if ((str == null) || str.equals("")) return ;

    EditableElement i = getElementAt(offs);
    if (debug) System.err.println("insertString: " + offs + ":" + "'" + str + "'" + ":" + i);
    if (i.isReadOnly()) {
      throw new BadLocationException("Cannot insert in a read-only element.", offs);
    }
    if (debug) System.err.println("  " + i + ":" + NodeUtils.isDTDSection(i));
    // Inside DTD sections the string is inserted unchanged. Elsewhere, whitespace next to existing
    // whitespace is dropped.
    if (!NodeUtils.isDTDSection(i)) {
      try { // Handle White Space:
	CharArraySegment seg = new CharArraySegment();
	int off = i.getStartOffset();
	// end is the section's end offset minus one, so offs == end means the offset is at the
	// section's last position and no tail check is made.
	int end = i.getEndOffset()-1;
	getText(off, end-off, seg);

	// Leading whitespace is dropped when the character before offs is whitespace, and trailing
	// whitespace when the character at offs is. Example: inserting " x" right after a space
	// inserts "x".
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
	  // A single whitespace typed before existing whitespace inserts nothing. The event still
	  // moves the cursor to offs+1, so the caret steps over the existing space.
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
    // Typing that continues exactly where the current edit ends extends that edit instead of
    // adding a new undo entry. The extension is by the trimmed length.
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
      // A null event notifies listeners without ending the typing run, because only a non-null
      // event calls refresh().
      fireUndoableEditUpdate(null);
    } else {
      addUndoableEdit(event);
      currentEdit = ((GapContent.ExtendableTextUndoableEdit) insert);
      editBuffer = prevBuffer;
      lastEvent = event;
    }
  }

  /**
   * The next insertion then starts a new undo entry.
   */
  public void refresh() {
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
    // Copies the enumeration into an array, keeping its order.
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

  private void internalRemove(int offs, int len)
    throws BadLocationException {

    if (debug) System.err.println("remove(offs: " + offs + ", len: " + len + ") total length is "+getLength());

    // Nothing happens for a non-positive length or for a range that reaches the document length.
    if (len <=0 || offs+len>=getLength()) return;
    
    EditableElement startSection = getElementAt(offs);
    EditableElement endSection = getElementAt(offs+len);
    // Both end sections are checked, and the grammar is asked whether the covered top-level nodes
    // may be detached, before anything is changed.
    if (startSection.isReadOnly() || endSection.isReadOnly()) {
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
    // Example label: a length of 1 gives "1 character", a length of 3 gives "3 characters".
    event.setAddInfo("" + len + " character" + (len > 1 ? "s" : ""));
    resetDocumentEvent(event);
    removeRange(startSection, endSection, elements, offs, len);

    endCompoundEdit();
    fireXtendedEvent(event);
    addUndoableEdit(event);
  }
}
