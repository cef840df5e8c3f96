package com.zalbenix.text;
import com.zalbenix.share.event.CancelException;
import com.zalbenix.text.spellingchecker.SpellChecker;
import com.zalbenix.utils.CharArraySegment;
import com.zalbenix.utils.Encodings2;
import com.zalbenix.utils.Lifecycle;
import com.zalbenix.xml.ElementInfo;
import com.zalbenix.xml.EntityNameListener;
import com.zalbenix.xml.EntityStore;
import com.zalbenix.xml.ParseErrorCollector;
import com.zalbenix.xml.StreamableEntityDecl;
import com.zalbenix.xml.XMLLibraryFactory;
import java.util.Stack;
import java.util.Vector;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.undo.UndoableEdit;
import org.w3c.dom.DocumentFragment;

// Editing operations of the XML document: removing, replacing, flattening and
// inserting elements and text, each posting its own undo event.
public class XmlDocument
        extends XMLAbstractDocument
	implements EntityNameListener
{
    private static boolean debug = false;
    protected StructureModel structureModel = null;
    private DocumentContext context = new DocumentContext();
    private EntityStore entityStore = XMLLibraryFactory.createEntityStore();
    private ParseErrorCollector errorCollector = XMLLibraryFactory.createParseErrorCollector();
    protected Lifecycle lifecycle;
    private int editCount;
    protected SpellChecker spellChecker;
    protected Stack editStack = new Stack();
    private ElementNavigator navigator;

    // Tokens passed to the internal edit methods
    protected static final class EVENT {
	/**
	 * Private, so NOTIFY and SILENT are the only instances and are compared by reference.
	 */
	private EVENT() {}

	public static final EVENT NOTIFY = new EVENT();
	public static final EVENT SILENT = new EVENT();
    }

    // Kind of text section to insert
    protected static final class TYPE {
	/**
	 * Private, so TEXT and CDATA are the only instances and are compared by reference.
	 */
	private TYPE() {}

	public static final TYPE TEXT = new TYPE();
	public static final TYPE CDATA = new TYPE();
    }
    
    /**
     * Removes offset..offset+len from firstNome to lastNome. It removes the text in firstNome
     * first, then the listed elements, then the rest inside lastNome.
     */
    public void removeRange(EditableElement firstNome, EditableElement lastNome, XmlElement[] toEliminate, int offset, int len) throws BadLocationException {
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
		// When the characters on both sides of the span are word characters, one more character is
		// removed. With start 0, offset 3 and len 2 on "abcdefg", 'c' and 'f' are word characters,
		// so len becomes 3.
		if (spaceAfter && spaceBefore) {
		    len++;
		}
	    }
	    catch (BadLocationException ex) {
		ex.printStackTrace();
	    }
	}
	// Computed before any removal, because removing text from firstNome shifts lastNome's start
	// offset. It is the number of removed characters that fall inside lastNome: offset 10, len 15
	// and lastNome starting at 20 give 5.
	int lastEndAdjusted = offset+len-lastNome.getStartOffset();
	
	// First remove texts...
	int realEndAdjusted;
	if(firstNome==lastNome) {
	    realEndAdjusted = len;
	}
	else {
	    // Only the part of firstNome from offset up to, but not including, its last position is
	    // removed. With firstNome ending at 14 and offset 10, this is 3.
	    realEndAdjusted = firstNome.getEndOffset() - offset - 1;
	}
	removeTextSpan(firstNome, offset, realEndAdjusted, EVENT.NOTIFY);
	// Then elements, one call for each run of siblings sharing a parent
	int len2;
	// toEliminate must list the children of one parent next to each other and in child order. Each
	// run is removed with one call, starting at the child index of its first member.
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
	    // Read before the remaining text is removed. Afterwards lastNome is joined with the
	    // sibling before it, unless it is the first child.
	    int replacePos=lastNome.getChildIndex();
	    removeTextSpan(lastNome, lastNome.getStartOffset(), lastEndAdjusted, EVENT.NOTIFY);
	    if (replacePos>0) {
		joinAdjacentSections((ElementContainer)lastNome.getParentElement(), replacePos-1, replacePos, true);
	    }
	}
    }
    
    public void replaceText(int offset, int length, String text)
	throws BadLocationException {
        // Replaces with no attributes.
        replaceTextWithAttributes(offset, length, text, null);
    }
    
    public void replaceTextWithAttributes(int offset, int length, 
					  String text, javax.swing.text.AttributeSet as)
	throws BadLocationException {
        final FilterBypassDispatcher filter = getXMLFilter();
        writeLock();
        try{
            // With a filter installed, the replacement goes through it and the attribute set is
            // not passed on. Both paths run under the write lock.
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
    
    private void replaceTextInternal(final int offset, final int length,
				     String text, javax.swing.text.AttributeSet as)
	throws BadLocationException
    {
	// Null or empty text with a positive length is a plain removal, and zero length is a plain
	// insertion. Zero length with null text does nothing.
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
	    // Both ends must lie in one section or in sections under one parent. Neither may be
	    // read-only, and they must agree in isRemovable.
	    if(nome1!=nome2 && nome1.getParentElement()!=nome2.getParentElement()) {
		throw new BadLocationException("Cannot remove text between two levels of parents", offset);
	    }
	    
	    if(nome1.isReadOnly() || nome2.isReadOnly()) {
		throw new BadLocationException("Cannot remove read-only elements", offset);
	    }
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
		    text = Encodings2.adjustSpacing(text, spaceBefore, spaceAfter);
		    // The spacing adjustment may leave nothing to insert. The method then returns before
		    // any event is created, and the range stays unchanged.
		    if (text.equals("")) {
			return;
		    }
		}
		catch (BadLocationException ex) {
		    ex.printStackTrace();
		}
	    }
	    int len2 = text.length();    
	    // The event position is the end of the inserted text. Length is at least 1 here, so the
	    // label reads "1 char with x" or "3 chars with xyz".
	    final UltimateDocumentEvent event = new UltimateDocumentEvent(offset+len2, "xmlabstractdocument.labelreplace");
	    event.setAddInfo(""+length+" char"+(length>1?"s":"")+" with "+text);
	    resetDocumentEvent(event);
	    // First remove texts...
	    ElementContainer ec1=(ElementContainer)nome1.getParentElement();
	    // Across sections, the span is removed from the shared parent and the text is inserted
	    // into nome1. Within one section the text is replaced in place.
	    if(nome1!=nome2) {
		removeElementSpan(ec1, offset, length, EVENT.NOTIFY);
		insertTextWithEvent(nome1, offset, text, EVENT.NOTIFY);
	    }
	    else {
		replaceTextAt(nome1, offset, length, text, EVENT.NOTIFY);
	    }
	    // Every edit method keeps this order: the event is reset before the edits, the compound
	    // edit is closed, then the event is fired and recorded for undo.
	    endCompoundEdit();
	    fireXtendedEvent(event);
	    addUndoableEdit((UndoableEdit)event);
	}
    }
    
    public String getTextOf(final int start, final int end, EditableElement n) {
	StringBuffer sb=new StringBuffer();
	try {
	    do {
		// Each node contributes only the part of [start, end) it covers, excluding its last
		// position. The walk climbs through parents while the next one starts before end. Any
		// BadLocationException yields an empty string, not partial text.
		int from=Math.max(start, n.getStartOffset());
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
	// Starts one position before the element and runs to its end offset. An element spanning 10 to
	// 20 gives selectRange(9, 11).
	selectRange(e.getStartOffset()-1, e.getEndOffset()-e.getStartOffset()+1);
    }
    
    public void selectRange(final int offset, final int length) throws BadLocationException {
	if (length>0) {
	    EditableElement nome1=getElementAt(offset);
	    EditableElement nome2=getElementAt(offset+length);
	    // A range inside one section has nothing to flatten and is ignored.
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
	    if(nome1.isReadOnly() || nome2.isReadOnly()) {
		throw new BadLocationException("Removal would change readonly elements", offset);
	    }
	    // All checks run before the write lock is taken. When detaching would make the document
	    // invalid, nothing is changed.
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
		    // Spacing is adjusted as if no word character stood on either side.
		    contentsToInsert = Encodings2.adjustSpacing(contentsToInsert,
								false,
								false);
		}
		// After nome2 itself has been removed, nome1's whole text, up to but not including its
		// last position, is replaced by the contents collected before the removals.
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
	writeLock();
	try {
	    final UltimateDocumentEvent event = new UltimateDocumentEvent("xmldocument.labelinsertelement");
	    event.setAddInfo(info.getName());
	    resetDocumentEvent(event);
	    
	    boolean error=false;
	    getElementEndOffset(parent, where);
	    final XmlEditorModel newElement=insertNewElementWithEvent(parent, where, info, EVENT.NOTIFY);
            try {
		// If filling attributes or mandatory children fails or is cancelled, the compound edit is
		// still closed and then undone. The insertion leaves no trace, and nothing is fired or
		// recorded.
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
		// For a new root element the cursor is placed at its start.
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
    
    public void renameElement(XmlEditorModel node, ElementInfo info) {
   	writeLock();
	try {
	    System.err.println("renameElement "+node+":"+info);
	    int insertPos=node.getStartOffset();
	    final UltimateDocumentEvent event = new UltimateDocumentEvent(insertPos, "xmldocument.labelrenameelement");
	    event.setAddInfo(node.getDisplayName()+" <-> "+info.getName());
	    resetDocumentEvent(event);
	    
	    boolean error=false;
	    try {
		renameElementWithEvent(node, info, EVENT.NOTIFY);
	    }
	    catch (CancelException cex) {
		error=true;
	    }
	    endCompoundEdit();
	    // A cancelled rename is undone the same way and never reaches the undo history.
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
    
    public void replaceElement(XmlEditorModel oldNode, ElementInfo newElement) {
	writeLock();
	try {
	    System.err.println("replaceElement "+oldNode+":"+newElement);
	    int insertPos=oldNode.getStartOffset();
	    final UltimateDocumentEvent event = new UltimateDocumentEvent(insertPos,
									  "xmldocument.labelreplaceelement");
	    event.setAddInfo(oldNode.getDisplayName()+" <-> "+newElement.getName());
	    resetDocumentEvent(event);
	    
	    boolean error=false;
	    
	    try {
		XmlEditorModel n = replaceElementAt(oldNode, newElement, EVENT.NOTIFY);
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
	setElementsSelected(toBeDetached, true);
    }
    
    public void setElementsSelected(final XmlElement[] toBeDetached, boolean removeText) {
	// The edit is recorded only when one is returned. The result is null for empty input, when
	// every element is skipped, or on any error.
	final UndoableEdit e = removeElementsImpl(toBeDetached, removeText);
	if (e!=null) {
	    addUndoableEdit(e);
	}
    }
    
    private final static boolean notInArray(Object o, Object[]  b) {
	for(int i=0; i<b.length; i++) {
	    // Compares by identity, unlike the Vector.contains check that drops duplicates by equals.
	    if(b[i]==o) {
		return false;
	    }
	}
	return true;
    }
    
    protected UndoableEdit removeElementsEdit(final XmlElement[] toBeDetached) {
        return removeElementsImpl(toBeDetached, true);
    }
    
    /**
     * remotext decides whether text-holding elements lose only their text and whether the
     * neighbours are joined afterwards.
     */
    protected UndoableEdit removeElementsImpl(final XmlElement[] toBeDetached, final boolean remotext) {
	if(toBeDetached.length==0) {
	    return null;
	}
	UltimateDocumentEvent event = null;
	
	// Drop duplicates
	Vector withDups = new Vector(toBeDetached.length);
	// Duplicates are dropped by equals, keeping the first occurrence and the original order.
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
		// Elements whose getLineNumber() is 3 are left in place.
		if(el[i].getLineNumber()==3) {
		    continue;
		}
		// The event is created at the first element actually removed, so input made only of
		// skipped elements fires nothing and returns null.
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

		// With remotext set, an element whose getLineNumber() is 2 and that contains text keeps
		// its node, and only its text span is removed.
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
		    XmlElement lastEl=el[el.length-1];
		    // The cursor goes to the end of the last element, or to the end of the one before it
		    // when the last was skipped.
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
	    // The event is fired here but not added to the undo history. setElementsSelected does
	    // that.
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
    
    public void insertTextElement2(ElementContainer parent, int where, String s, boolean isCDATA) {
	writeLock();
	try {
	    int insertPos=getElementEndOffset(parent, where);
	    // The event position is just after the inserted text.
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
    
    public void insertCommentElement(ElementContainer parent, int where)  {
	writeLock();
	try {
	    final int insertPos=getElementEndOffset(parent, where);
	    final UltimateDocumentEvent event = new UltimateDocumentEvent(insertPos, "xmldocument.labelinsertcomment");
	    resetDocumentEvent(event);
	    insertEmptyComment(parent, where, EVENT.NOTIFY);
	    // The cursor goes one past the insertion position.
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
    
    
    public void insertCommentElementAt(EditableElement en, int insertPos) {
	ElementContainer parent=(ElementContainer)en.getParentElement();
	// Parent and index are read before the split changes the children. The comment goes at the
	// index right after en: where 2 gives index 3.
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
    
    
    public void insertPIElementAt(EditableElement en, String tgt, String data, int insertPos) {
	ElementContainer parent=(ElementContainer)en.getParentElement();
	// Parent and index are read before the split. The instruction goes at the index right after
	// en.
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
    
    
    
    
    public void insertNode(ElementContainer parent, StreamableEntityDecl ent, int where) {
	int insertPos = getElementEndOffset(parent, where);
	writeLock();
	try {
	    final UltimateDocumentEvent event = new UltimateDocumentEvent(insertPos, "xmldocument.labelinsertentity");
	    event.setAddInfo(ent.getNodeName());
	    resetDocumentEvent(event);
	    XmlDocumentSource newEntity = insertXmlElementWithEvent(parent, where, ent, EVENT.NOTIFY);
	    DocumentFragment df=resolveEntityFragment((XmlElement)parent, ent);
	    // Only a resolved fragment registers the entity and feeds its DOM tree. stopFeeding runs
	    // even when the traversal throws.
	    if(df!=null) {
		registerEntity(newEntity);
		try {
		    traverseDOMTree2(df, -1, true);
		}
		finally {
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

}
