package com.zalbenix.text;
import com.zalbenix.share.event.CancelException;
import com.zalbenix.text.spellingchecker.ConfiguredSpellingSession;
import com.zalbenix.utils.Lifecycle;
import com.zalbenix.utils.UniqueId;
import com.zalbenix.xml.AttributeSet2;
import com.zalbenix.xml.ElementInfo;
import com.zalbenix.xml.EntityNameListener;
import com.zalbenix.xml.EntityStore;
import com.zalbenix.xml.StreamableEntityDecl;
import com.zalbenix.xml.XMLLibraryFactory;
import com.zalbenix.xml.XMLUtils;
import com.zalbenix.xml.entityresolvers.EntityBroker;
import java.io.StringWriter;
import java.util.Stack;
import javax.swing.text.BadLocationException;
import org.w3c.dom.DocumentFragment;

// Editing operations of the XML document: inserting, splitting, converting and
// replacing elements and text, plus the entity and fragment handling that goes with them.
public class XmlDocument extends XMLAbstractDocument implements EntityNameListener {
  private static boolean debug = false;

  protected EditorSettings currentNode = null;
  private EntityStore entityResolver = XMLLibraryFactory.createEntityStore();
  protected Lifecycle utilities;
  private int editDepth;
  protected ConfiguredSpellingSession spellChecker;
  protected Stack undoStack2 = new Stack<>();


  /**
   * Nested class for EVENT
   */
  protected final static class EVENT {
    private EVENT() {};
    /** Listeners are notified of this change **/
    public static final EVENT NOTIFY = new EVENT();
    /** Listeners are not notified of this change **/
    public static final EVENT SILENT = new EVENT();
  }

  /**
   * Nested class for type of section
   */
  protected final static class TYPE {
    private TYPE() {};
    /** Plain text section **/
    public static final TYPE TEXT = new TYPE();
    /** CDATA section **/
    public static final TYPE CDATA = new TYPE();
  }

    /**
     * Returns the parsed content of an entity, or null when there is none or an external entity
     * cannot be resolved or read; such errors are printed, not thrown.
     */
    protected DocumentFragment resolveEntityFragment(XmlElement  target, StreamableEntityDecl entityDecl) {
      String entityContents=null;
      if (entityDecl.isExternal()) {
        XmlDocumentSource parent = target.getParentEntity();
 
        //Strategy:
        //First get the current context as defined by the
        //UID. I.e. either this doc or the doc where the entity came from
        if (debug) System.err.println("GETTING UID ");
        UniqueId uid;
        // An entity nested in another entity resolves against the stream of that entity; otherwise
        // the document's own context is used.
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

        // The broker's context is set before resolving, so the lookup is made against this UID.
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
     * Inserts an entity reference element at pos, splitting the section there, and fills it with
     * the entity's parsed content.
     */
    public void insertChildNode(EditableElement at, StreamableEntityDecl doc, int pos) {

    ElementContainer where = (ElementContainer)at.getParentElement();
    // Index is taken before the split; index + 1 is the slot directly after at.
    int index              = at.getIndexInParent();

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
          traverseDOMTree(parseFragment, -1, true );
        } finally {
          // Feeding mode always ends, even when traversal throws.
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
      // A selection that reaches the end of at spans more than one section and is wrapped by
      // englobe. Example: at ending at 20, startPos 15, length 5 gives 20 >= 20.
      if ((startPos+length)>=at.getEndOffset())
      {
          try {
              englobe(at,startPos,length,w3CElement); 
          }catch (CancelException ce) {error=true;}
      }
      else
      {
        boolean mandatoriesAdded=false;
        int index = at.getIndexInParent();
        if (length > 0) {
          text = content.getString(startPos, length);
          removeTextSpan(at, startPos, length, EVENT.NOTIFY);
        }
        EditableElement lastElement=splitSectionAt(at,startPos,EVENT.NOTIFY);
        index++;
        XmlEditorModel newEle=insertNewElementWithEvent(parentElement, index, w3CElement, EVENT.NOTIFY);  
        try {
           initValidAttributes(newEle);
           mandatoriesAdded = fillMandatoryChildren(newEle,text);
        } catch (CancelException ce) {error=true;}
        // The selected text goes back into the second half only when no mandatory child took it;
        // listeners hear of it only if the split left at as that half.
        if (!error && !mandatoriesAdded) 
            insertTextWithEvent(lastElement,lastElement.getStartOffset(),text,at==lastElement?EVENT.NOTIFY:EVENT.SILENT);
      }
      endCompoundEdit();
      // On cancel the compound edit is closed first, then the event is undone rather than fired or
      // recorded.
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
   * Wraps a selection that runs from t1 into a later sibling t2 in one new element: the tail of
   * t1, the siblings between them and the head of t2 become its children.
   */
  protected void englobe(EditableElement t1,int startPos, int length, ElementInfo w3CElement) 
                  throws BadLocationException,CancelException {
      EditableElement t2=getElementAt(startPos+length);
      if (debug)
          System.err.println("englobe: t1:"+t1+", t2:"+t2);
      // The tail of t1 runs from startPos up to its end offset minus one. Example: t1 ending at 20
      // with startPos 14 saves 5 characters, 14 to 18.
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
      int t1Index=t1.getIndexInParent();
      int first=t1Index+1;
      ElementContainer parent=(ElementContainer)t1.getParentElement(); 
      if (debug)
          System.err.println(" insert "+w3CElement+" at "+(t1Index+1)+" in "+parent);
      XmlEditorModel newEle=insertNewElementWithEvent(parent, t1Index+1, w3CElement, EVENT.NOTIFY); 
      initValidAttributes(newEle);
      // Read after the new element is inserted, so t2Index already counts it; copying starts at
      // first + 1 because first is now the new element's slot.
      int t2Index=t2.getIndexInParent();
      if (debug)
          System.err.println(" put first text elem");
      insertTypedSection(newEle,0,t1saved,t1Removable?TYPE.CDATA:TYPE.TEXT);
      int fec=first+1;
      int copy=1;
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
      removeElementRangeAndText(parent,(t1Index+1),(t2Index-t1Index-1),EVENT.NOTIFY);
  }
  
  /**
   * Removes previous and inserts a new element with its mandatory children. targetIndex is applied
   * after the removal, so it refers to positions without previous.
   */
  public void insertNodeBefore(ElementContainer targetParent, int targetIndex, ElementInfo nodeInfo, XmlElement previous) {
    writeLock();

    try {
      UltimateDocumentEvent documentEvent =
          new UltimateDocumentEvent("xmldocument.labelinsertelement");
      documentEvent.setAddInfo(nodeInfo.getName());
      resetDocumentEvent(documentEvent);

      removeElementRangeAndText((ElementContainer)previous.getParentElement(), previous.getIndexInParent(), 1, EVENT.NOTIFY);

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
          // For a new root element the cursor is placed at its start.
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
   * Wraps a character range in a new element. The top-level nodes in the range are cloned deep
   * before removal and fed back under the new element.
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
      DocumentFragment rangeFragment = getDOMDocument().createDocumentFragment();
      
      for (int i=0;i<rangeNodes.length;i++) {
        rangeFragment.appendChild(rangeNodes[i].getDomNode().cloneNode(true));
      }
      
      String startText="";
      String endText="";
      //save bounding text, specific case if start == end: element completely selected.
      if (length > 0) {
        int lengthStart = length;
        int posStart = startPos;
        if (rangeNodes.length > 0) {
          lengthStart = start.getEndOffset()-posStart-1; 
        }
        startText = content.getString(posStart, lengthStart);
        if (start != end) {
          int lengthEnd = end.getEndOffset()-end.getStartOffset()-1;
          int posEnd =  end.getStartOffset();
          endText = content.getString(posEnd, lengthEnd);
        }
      } 
      
      removeRange(start,end,rangeNodes,startPos,length);
      
      XmlEditorModel newEle=insertNewElementWithEvent(targetParent, targetIndex, nodeInfo, EVENT.NOTIFY);
      try { 
        initValidAttributes(newEle);
        insertMandatoryChildren(newEle);
      } catch (CancelException ce) {error=true;}
     
      if (!error)
      {
        EditableElement firstElement = getElementAt(newEle.getStartOffset());
        ElementContainer newElementParent = (ElementContainer)firstElement.getParentElement();
        if (rangeNodes.length == 0) {
          insertTextAt(firstElement,firstElement.getStartOffset(),startText);
        }
        else if (rangeNodes.length > 0) {
          //take first element and use that as parent to insert all the range elements
          insertTextAt(firstElement,firstElement.getStartOffset(),startText);
          
          try {
            beginFeeding(newElementParent);
            traverseDOMTree(rangeFragment, -1, true );
          } catch (Exception e) {System.err.println("Exception while traverseDOMTree "+e);}
          finally {stopFeeding();}
          
          insertSectionWithText(newElementParent,-1,endText);
        }
        // Merges the adjacent text sections left by the reinsertion.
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

  public void insertElementRange(ElementContainer where, int index, XmlElement newChild, int firstCharPos, int numberOfCharsToStyle) {
    if (where!=null && index >= 0 && index <= where.getElementCount() && newChild!=null)
    {
        // 1: element, 4: entity, 5: processing instruction, 7: comment
        switch (newChild.getNodeType()) {
          case 1: 
            if (numberOfCharsToStyle>0)
                insertNodeRange(where,index,getNodeText((XmlEditorModel)newChild),firstCharPos,numberOfCharsToStyle);
            else
                appendNode(where,index,getNodeText((XmlEditorModel)newChild));
             break;
          case 4:       insertXmlElement(where, ((XmlDocumentSource)newChild).getEntityDecl(), index);
                                                              break;
          case 5: this.insertPIElement(where, "notarget", "nodata", index);
                                                               break;
          case 7: insertCommentElement(where, index);
                                                        break;
          default: break;
        }
    }
  }
  
  /**
   * Turns the elements into one comment holding their serialized XML. They must share the first
   * element's parent and follow it contiguously, since removal uses its index and the array
   * length.
   */
  public void deleteElements(XmlElement[] elements) {
    
    if (elements == null || elements.length == 0) return;
    
    ElementContainer tt=(ElementContainer)elements[0].getParentElement();
    int index=elements[0].getIndexInParent();
    //convert to text
    XmlElement element=null;
    String xml = null;
    // Serialization happens before locking; a failure returns with the document unchanged.
    try{
      StringWriter writer = new StringWriter();
      DocumentWriter locWriter = getEditContext();
      for (int i = 0;i<elements.length;i++) {
        element = elements[i];
        locWriter.writeNode(element,writer);
      }
      writer.close();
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
   * Replaces the element at where with the content parsed from its label; an unparsable label
   * leaves the document unchanged.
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
      int index=where.getIndexInParent();
      
      removeElementRange(tt,index,1,EVENT.NOTIFY);

      beginFeeding(tt);
      int lenPrev=tt.getElementCount();
      traverseDOMTree(frag, index, true);
      tt.normalize();
      int lenNew=tt.getElementCount();
      //need to find newly added element
      int inserted=lenNew-lenPrev; 
      if (index<tt.getElementCount())
          documentEvent.setAddInfo(tt.getElement(index).getName());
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
   * Splits one branch of the tree at a text offset, copying each container from the split level
   * down and moving everything after the split point into the copies. The path has start at the
   * bottom and its outermost ancestor on top, so index counts levels from start upward: index 1
   * splits only the text section start. Returns false when index is 0, start is null, offset is
   * negative, or the path is not deeper than index.
   */
  protected boolean splitAt(XmlElement start, int offset , int index) throws BadLocationException{
    // If either target or offset are invalid, just return false
    if (index==0 || start==null || offset < 0) return false;
    Stack path=start.getPath();
    if (path.size()<=index) return false;
    // Drop outer ancestors until the element on top is index - 1 levels above start; that element
    // is the one split.
    while (path.size()>index)
        path.pop();
    XmlElement current=(XmlElement)path.peek();
    ElementContainer eparent=(ElementContainer)current.getParentElement();
    int indexInCurrent=current.getIndexInParent()+1;//insert after current
    int top=0;
    do
    {
        if (path.isEmpty()) break;
        if (path.peek() instanceof EditableElement)
        {
            EditableElement leaf=(EditableElement)path.pop();
            // Example: a leaf starting at 40 split at offset 43 keeps its first 3 characters and
            // moves the rest into a new section.
            int chars_length=offset-leaf.getStartOffset();
            String splitContent=leaf.getText().substring(chars_length);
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
            // Children after the path child move into the copy; when the path is already empty,
            // offset is used as the first child index to move.
            int i=path.isEmpty()?offset:((XmlElement)path.peek()).getIndexInParent()+1;
            int firstMoved=i;
            int copyIndex=0;
            while (i<dup.getElementCount())
            {
                XmlElement toCopy = (XmlElement)dup.getElement(i);
                insertElementCopy(insertLocation, copyIndex, toCopy ,true,EVENT.SILENT);
                ++i;++copyIndex;
            }
            removeElementRangeAndText(dup,firstMoved,dup.getElementCount()-firstMoved,EVENT.NOTIFY);
            // Descend into the copy, so the next level's split-off part becomes its first child.
            indexInCurrent=0;
            eparent=insertLocation;
        }
        top=1;
    }while (true);     
    return true;
  }
 
  public void convert(XmlElement start, int offset, XmlElement end, int offset2, ElementInfo ei) {
    writeLock();

    try {
      UltimateDocumentEvent documentEvent =
          new UltimateDocumentEvent("xmldocument.labelconvert");
      resetDocumentEvent(documentEvent);
    
      boolean convertDone=convertRange(start,offset,end,offset2,ei);
      endCompoundEdit();
      // A refused conversion closes the compound edit but fires and records nothing.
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
     * Wraps the text between two points in a new element ei placed in their nearest common parent,
     * trimming the parts of both branches that the new element now covers. Two text sections take
     * offset and offset2 as character offsets; two containers take them as child indices; a mixed
     * pair returns false.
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
    Stack path1=start.getPath(); 
    Stack path2=end.getPath();
    // Paths have the root side on top, so shared ancestors are popped from there; if either path
    // empties, one point lies inside the other's branch and nothing is converted.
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
    
    int index1=current1.getIndexInParent();
    int index2=current2.getIndexInParent();
    int len2=0;
    // The bottom of path2 is end itself; len2 is how far offset2 lies into that text section.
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
    // The new element gets an empty attribute set and the captured text as its content.
    insertTextAt(insertNewElementWithAttributes(parent, index1+1, ei, new AttributeSet2(), EVENT.NOTIFY),0,str);
    int i=0;
    // Each level below current1 is cut after its path child, and a text section loses everything
    // from offset on.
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
        int i2=current.getIndexInParent()+1;
        int len = current1.getElementCount()-i2;
        if (len>0)
        {
            removeElementRangeAndText((ElementContainer)current1,i2,len,EVENT.NOTIFY);
            if (debug)
              System.err.println("removing el and text from "+i2+" len "+(current1.getElementCount()-i2));
        }
        current1=current;
    }
    // Each level below current2 loses the children before its path child and, for the text
    // section, its first len2 characters.
    while (!path2.isEmpty())
    {
        XmlElement current=(XmlElement)path2.pop();
        i=current.getIndexInParent();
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

}
