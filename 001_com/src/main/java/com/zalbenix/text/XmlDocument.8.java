package com.zalbenix.text;
import com.zalbenix.share.event.XtendedMultipleEvent;
import com.zalbenix.share.utils.ResourcesSource;
import com.zalbenix.text.css.StyleResolver;
import com.zalbenix.text.dom.AttributeMap;
import com.zalbenix.text.spellingchecker.ConfiguredSpellingSession;
import com.zalbenix.utils.Lifecycle;
import com.zalbenix.xml.Attribute;
import com.zalbenix.xml.AttributeDecl;
import com.zalbenix.xml.AttributeWrapper;
import com.zalbenix.xml.ElementInfo;
import com.zalbenix.xml.EntityNameListener;
import com.zalbenix.xml.NotationTable;
import com.zalbenix.xml.SourceLocation;
import com.zalbenix.xml.XMLLibraryFactory;
import com.zalbenix.xml.entityresolvers.EntityBroker;
import com.zalbenix.xml.validators.attributes.AttributeValidator;
import com.zalbenix.xml.validators.attributes.AttributeValidatorFactory;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;
import javax.swing.text.BadLocationException;
import javax.swing.undo.UndoableEdit;

public class XmlDocument extends XMLAbstractDocument implements EntityNameListener {
  protected StyleResolver styleSheet;
  protected EditorSettings currentNode = null;
  private ElementIdRegistry editHelper = new ElementIdRegistry();
  private NotationTable documentFactory = XMLLibraryFactory.createTreeBuilder();
  protected Lifecycle utilities;
  private int editDepth;
  protected SourceLocation currentElement = null;
  protected Stack undoStack;
  private DocumentSettings elementLookup;
  protected ConfiguredSpellingSession spellChecker;

  protected Stack undoStack2 = new Stack();

  private boolean busy = false;

  private XmlElement[] buffer = new XmlElement[1];

  private Vector cachedNodes;

  private DocumentState documentState;

  private final Object lock = new Object();

  static boolean debugEnabled = false;

  /**
   * Inserts an empty text node at child index index; cdata selects CDATA.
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
      insertTextElement((ElementContainer) element, index, "", cdata);
    }

    protected void finalize() throws Throwable {
      super.finalize();
      element = null;
    }
  }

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
      insertElement((ElementContainer) element, index, elementInfo);
    }

    protected void finalize() throws Throwable {
      super.finalize();
      element = null;
      elementInfo = null;
    }
  }

  public class InsertInlineElementListener implements ActionListener {
    javax.swing.text.Element element;
    public int offset;
    public int length;
    ElementInfo elementInfo;

    public InsertInlineElementListener(javax.swing.text.Element element, int offset, int length, ElementInfo elementInfo) {
      this.element = element;
      this.offset = offset;
      this.length = length;
      this.elementInfo = elementInfo;
    }

    public void actionPerformed(ActionEvent event) {
      insertInlineElement((EditableElement) element, offset, length, elementInfo);
    }

    protected void finalize() throws Throwable {
      super.finalize();
      element = null;
    }
  }

  protected class InsertCommentListener implements ActionListener {
    javax.swing.text.Element element;
    int index;

    public InsertCommentListener(javax.swing.text.Element element, int index) {
      this.element = element;
      this.index = index;
    }

    public void actionPerformed(ActionEvent event) {
      // Inline elements take an inline comment; anything else is treated as a container.
      if (element instanceof EditableElement) {
        insertInlineComment((EditableElement) element, index);
      }
      else {
        insertComment((ElementContainer) element, index);
      }
    }

    protected void finalize() throws Throwable {
      super.finalize();
      element = null;
    }
  }

  protected class InsertPIElementListener implements ActionListener {
    javax.swing.text.Element element;
    int index;

    public InsertPIElementListener(javax.swing.text.Element element, int index) {
      this.element = element;
      this.index = index;
    }

    public void actionPerformed(ActionEvent event) {
      if (element instanceof EditableElement) {
        // "target" and "data" are the initial values of the new processing instruction.
        insertInlineProcessingInstruction((EditableElement) element, "target", "data", index);
      }
      else {
        insertProcessingInstruction((ElementContainer) element, "target", "data", index);
      }
    }

    protected void finalize() throws Throwable {
      super.finalize();
      element = null;
    }
  }

  /**
   * Instances are compared by identity; NOTIFY sends change notifications and SILENT suppresses
   * them.
   */
  protected static final class EVENT {
    private EVENT() {
    }

    public static final EVENT NOTIFY = new EVENT();
    public static final EVENT SILENT = new EVENT();
  }

  protected static final class TYPE {
    private TYPE() {
    }

    public static final TYPE TEXT = new TYPE();
    public static final TYPE CDATA = new TYPE();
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

    // The checked span starts one character before the element and covers it through its end
    // offset; an element spanning 10 to 15 gives offs 9 and len 6. An element at offset 0, or a
    // span as long as the whole document, is refused.
    int offs = (element.getStartOffset() - 1);
    int len = (element.getEndOffset() - element.getStartOffset()) + 1;

    if (offs < 0 || len >= getLength()) {
      return false;
    }

    return isPositionValid(offs, len);
  }

  /**
   * True only for a positive length whose two end elements are distinct, non-null siblings with
   * equal isRemovable() and neither inline. Among the top-level nodes between them, at least one
   * must have line number 1, and canDetachElements must accept them all.
   */
  public boolean isPositionValid(int offs, int len) {
    if (len > 0) {
      EditableElement startEl = getElementAt(offs);
      // The end element is looked up at offs + len, the first position after the span.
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

          // The first node with line number 1 decides, but canDetachElements is given the whole
          // list, not only that node.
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
   * Null or empty strings are refused, as is any insertion inside an inline element.
   */
  public boolean canInsert(int offs, String str) {
    if (str == null || str.length() == 0) {
      return false;
    }

    EditableElement el = getNodeAtIndex(offs);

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
   * Null or empty input is accepted. Every element needs a non-null, non-inline parent, and the
   * grammar is consulted only while keep-valid is on.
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

  public NamedItemList getInsertableItems(XmlEditorModel element,
                                          int position,
                                          XmlElement parentElement,
                                          int offset) {
    NamedItemList itemList = new NamedItemList();

    boolean allOptionsFilled = false;
    boolean containsPCDATA = false;

    // Inline parents accept nothing, so the list stays empty.
    if (parentElement.isInline()) {
      return itemList;
    }

    // Content spec type 2 lists every element declared for the parent's label. Types 3 and 5 ask
    // the parser what fits at position under the current keep-valid setting. Any other type adds
    // no element entries and leaves allOptionsFilled false.
    switch (getXmlParser().getElementContentSpecType(element) ) {
      case 2: {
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

        containsPCDATA = getXmlParser().containsPCDATA(element, position);

        boolean isInline = parentElement.getElementCount() > 0;

        while (enumeration.hasMoreElements()) {
          ElementInfo elementDecl = (ElementInfo) enumeration.nextElement();

          // A declaration with allowed namespaces yields one entry per namespace instead of an
          // element insert entry.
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

            // Entries without a name are dropped.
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

    // Processing instruction, entity and comment entries are added only after a grammar case
    // listed element options, or when keep-valid is off.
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

    // Text and CDATA are offered where PCDATA is allowed or keep-valid is off. Each is left out
    // when a neighbour of the same kind is already there.
    if (containsPCDATA || !isKeepValid()) {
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
   * Only EditableElement children at position - 1 and position are examined, and their kind is
   * judged by isRemovable(), where true counts as CDATA. Position 0 has no previous child, and
   * position equal to the child count has no following one.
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
   * Level 0 reads the "xmleditor.ini.xml.keepvalid" property, which defaults to true. Level 1
   * forces keep-valid and level 2 turns it off.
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
    // Any other value is ignored and the previous level stays in effect.
    if (level == 0 || level == 1 || level == 2) {
      editDepth = level;
    }
  }

  public ActionListener createInsertAction(javax.swing.text.Element el,
                                           int offset, int len,
                                           ElementInfo elementDecl) {
    return new InsertInlineElementListener(el, offset, len, elementDecl);
  }

  public ActionListener createRemoveAction(javax.swing.text.Element el,
                                           int offset, ElementInfo elementDecl) {
    return new InsertElementListener(el, offset, elementDecl);
  }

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
      // The last character of the source is left out; start 20 and end 31 move 10 characters.
      length = fromElementRoot.getEndOffset() - offset - 1;

      ev = new UltimateDocumentEvent(offset, "xmlabstractdocument.labelremove");
      resetDocumentEvent(ev);

      // The text must be read before removeTextSpan deletes it.
      String elementText = getText(offset, length);
      removeTextSpan(fromElementRoot, offset, length, EVENT.NOTIFY);
      // The target offsets are read after the removal, so they already reflect the shifted text.
      // When atStart is false, the text goes before the target's last character.
      insertTextWithEvent(toElementRoot, atStart ? toElementRoot.getStartOffset() : toElementRoot.getEndOffset() - 1,
                          elementText, EVENT.NOTIFY);

      // The compound edit is closed before the event is fired and registered for undo, so the
      // removal and insertion undo together.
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

    // A leaf whose parent has line number 7 is left unchanged.
    if ( ( (XmlElement) leaf.getParentElement()).getLineNumber() == 7) {
      return;
    }

    writeLock();
    try {
      offset = leaf.getStartOffset();
      length = leaf.getEndOffset() - offset;

      ev = new UltimateDocumentEvent("ultimate.document.event.string");
      resetDocumentEvent(ev);

      toggleCDATA(leaf);
      // The undo edit is pushed after the toggle, inside the same compound edit.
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

    // isRemovable() selects the direction: a removable leaf is made non-editable and normalized,
    // and any other leaf is made editable.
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

      // Joining needs a preceding sibling, so index 0 is skipped.
      if (index > 0 && index < parentRoot.getElementCount()) {
        // Despite the names, prevchild is the toggled child itself (at index) and nextchild is its
        // preceding sibling; both must have line number 2 to be joined.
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

    // SILENT skips this notification. It is still sent after a BadLocationException has been
    // logged above.
    if (event == EVENT.NOTIFY) {
      addRootElement(child);
    }
  }

  public SourceLocation getDocumentNode() {
    return (currentElement);
  }

  /**
   * Creates a DocumentWriter for this document.
   */
  public DocumentWriter getEditContext() {
    return XMLLibraryFactory.createHandler(this);
  }

  /**
   * Collects, depth first, every XmlEditorModel node that isDeletable rejects.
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
    if (!getXmlParser().isValid(node)) {
      return false;
    }

    if (node.getDocumentType().hasErrors()) {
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

  public Vector getWarnings() {
    Vector warnings = new Vector();
    Enumeration e = NodeUtils.depthFirstEnumeration(new NodeUtils.Seeker() {

      public boolean accept(XmlElement node) {
        return (node instanceof XmlEditorModel &&
                ( (XmlEditorModel) node).getWarning() != null);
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
    Hashtable table = new Hashtable();
    String ns;
    String ln;
    String qn;

    Enumeration e = node.getDocumentType().attributes();

    while (e.hasMoreElements()) {
      Attribute attr2 = (Attribute) e.nextElement();
      if (debugEnabled) {
        System.err.println("checking attribute " + attr2 + " " +
                           (attr2 != null ? attr2.getName() : ""));
      }
      if ( (ns = attr2.getNamespace()) == null) {
        ns = "";
      }
      else if (ns.length() > 0 && !com.zalbenix.net.URIUtils.isValidURI(ns)) {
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
    Enumeration e = node.getDocumentType().attributes();

    while (e.hasMoreElements()) {
      Attribute attr2 = (Attribute) e.nextElement();
      if (debugEnabled) {
        System.err.println("checking attribute " + attr2);
      }
      // An attribute in the XML Schema instance namespace whose name is "type" is exempt from the
      // declaration and value checks.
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
    // Any non-zero validator result rejects the value.
    if ( (result = validator.validate(this, value, node, declaration)) != 0) {
      if (debugEnabled) {
        System.err.println("  validator reported " + result + "\n  " +
                           validator.getMessage() + "\n  " + validator);
      }
      return false;
    }

    // For default value type 11 the value must equal the declared default; when the default is
    // null, only a null value passes.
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
    return currentNode;
  }

  public void setViewState(EditorSettings newViewState) {
    currentNode = newViewState;
  }

  public EntityBroker getEditorHelper() {
    // This requires a view state to have been set.
    return getViewState().getEntityResolverConfig();
  }

  public void onEntityName(String entityName) {
    if (getEditorHelper() != null) {
      getEditorHelper().onEntityName(entityName);
    }
  }

  public PRImpl getUndoManager() {
    return new PRImpl(getContent2(), getProperties());
  }

  public boolean isDirty() {
    // Without a Lifecycle the document is never dirty.
    return utilities != null ? utilities.isDying() : false;
  }

  public void setPreferences(Lifecycle pref) {
    this.utilities = pref;
  }

  public boolean isWriting() {
    return getCurrentWriter() != null;
  }

  /**
   * Acquires a read lock unless a writer currently holds the document.
   */
  public synchronized boolean isModified() {
    if (isWriting()) {
      return false;
    }
    readLock();
    return true;
  }

  public String[] getAttributeNames(XmlElement node, String[] namesBuffer) {
    // A buffer is reused when it has at least 3 slots; otherwise a new 3-slot array is made.
    if ( (namesBuffer == null) || namesBuffer.length < 3) {
      namesBuffer = new String[3];
    }
    // Nodes with line number 1 or 3 are split from their qualified name unless the grammar type is
    // 1.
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

  public Attribute createNode(XmlEditorModel node, String namespace,
                                  String attrName) {
    if (getXmlParser().getGrammarType() == 1) {
      return super.createNode(node, namespace, attrName);
    }
    else {
      // An empty namespace looks the attribute up by plain name. Otherwise each attribute name is
      // split, slot 0 is compared with the namespace and slot 1 with attrName, and the first match
      // wins. Null is returned when nothing matches.
      if (namespace == null || namespace.length() == 0) {
        return node.getDocumentType().getAttribute(attrName);
      }
      for (Enumeration e = node.getDocumentType().
           attributes(); e.hasMoreElements(); ) {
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
      // Prefix "xs" with name "type" gives "xs:type". Under grammar type 1 the prefix is ignored.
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
    // Elements without a DOM node have no attribute map to notify.
    if (contextNode.hasDomNode()) {
      ((AttributeMap)((org.w3c.dom.Element) contextNode.getDomNode()).getAttributes()).onAttrAdded(attrNode);
    }
  }

  protected void removeAttributeFromDom(XMLAbstractDocument.XMLAbstractElement contextNode,
                                        Attribute attrNode) {
    if (contextNode.hasDomNode()) {
      ((AttributeMap)((org.w3c.dom.Element) contextNode.getDomNode()).getAttributes()).onAttrRemoved(attrNode);
    }
  }

  protected void replaceAttributeInDom(XMLAbstractDocument.XMLAbstractElement contextNode,
                                       Attribute oldNode, Attribute newNode) {
    if (contextNode.hasDomNode()) {
      ((AttributeMap)((org.w3c.dom.Element) contextNode.getDomNode()).getAttributes()).onAttrRenamed(oldNode, newNode);
    }
  }

  com.zalbenix.xml.ElementGrammar pendingGrammar = null;

  /**
   * The renamed grammar becomes the one getRootElement returns; it is null until this is first
   * called.
   */
  public void setDocumentName(com.zalbenix.xml.ElementGrammar root,
                              String name) {
    root.setName(name);
    this.pendingGrammar = root;
  }

  public com.zalbenix.xml.ElementGrammar getRootElement() {
    return pendingGrammar;
  }
}
