/*
 * Keeps an XML document as a tree of elements laid over one gap-based text content, with tag,
 * text, entity, comment and processing-instruction nodes as inner classes. Branch elements take
 * their offsets from their first and last children and hold a sticky position only while
 * childless, passing spare positions through a shared stack; text leaves hold their own start and
 * end positions. Styles are fetched lazily from the style sheet per element and pseudo-level, and
 * CSS counters run through one shared StyleRuleApplier. Edits become undoable changes grouped into
 * compound events that notify edit listeners after undo or redo, and commitChanges tears
 * everything down.
 */
package com.zalbenix.text;

import com.zalbenix.css.ContentItem;
import com.zalbenix.share.css.CSS2Properties;
import com.zalbenix.share.css.CSS2Property;
import com.zalbenix.share.css.Value;
import com.zalbenix.share.event.XMLElementChange;
import com.zalbenix.share.event.XtendedMultipleEvent;
import com.zalbenix.share.utils.PropertiesSource;
import com.zalbenix.share.utils.ResourcesSource;
import com.zalbenix.text.dom.DOMImplementationSourceImpl;
import com.zalbenix.text.dom.NodeMapper;
import com.zalbenix.text.event.MultipleEventListener;
import com.zalbenix.text.tree.TreeAggregator;
import com.zalbenix.text.views.StyleRuleApplier;
import com.zalbenix.utils.Encodings2;
import com.zalbenix.utils.Enumerations;
import com.zalbenix.utils.MultiValueHashtable;
import com.zalbenix.xml.Attribute;
import com.zalbenix.xml.AttributeSet2;
import com.zalbenix.xml.ElementInfo;
import com.zalbenix.xml.NamespaceBindings;
import com.zalbenix.xml.StreamableEntityDecl;

import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.Writer;
import java.util.Dictionary;
import java.util.EmptyStackException;
import java.util.Enumeration;
import java.util.EventListener;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoableEdit;

import org.w3c.dom.bootstrap.DOMImplementationRegistry;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * <p>
 * Editable element trees.
 * </p>
 *
 */
public abstract class XMLAbstractDocument extends AbstractDocument implements EditorDocument, PropertyChangeListener {
  private static boolean initialized;
  private boolean modified;
  protected EditableContent content;
  private Element rootElement;
  /**
   * Shared zero-length array returned by edits that neither add nor remove children, and used by
   * commitChanges to empty the bidi root.
   */
  protected static XmlElement[] EMPTY_ELEMENTS;
  /**
   * Set to -1 by the constructor and handed out unchanged by getRevision.
   */
  private int caretIndex;
  /**
   * Created on first use by getDocumentProperties and cleared and dropped by commitChanges.
   */
  private LocalDictionary documentProperties;
  private PropertiesSource properties;
  private ResourcesSource resources;
  /**
   * Created on demand by ensureCounters in any element that applies or reads a CSS counter, so all
   * elements of one document share it until disposeCounters drops it.
   */
  protected StyleRuleApplier counters;
  /**
   * Pool of sticky positions given up by branch elements that gained children; a new branch with
   * no position inherited from its parent pops one from here before creating a fresh position.
   */
  Stack stickyPositions;
  /**
   * Resolved once through the DOM implementation registry by initWrapperFactory and used to map
   * between these elements and DOM nodes.
   */
  protected NodeMapper wrapperFactory;
  protected Document domDocument;
  /**
   * Scratch map from child name to Counter that each BranchElement.normalize call clears and
   * refills, so one normalize must finish before the next starts.
   */
  Hashtable nameCounters;

  /**
   * Constructor.
   *
   * @param source
   * a <code>PropertiesSource</code> value
   * @param resources
   * a <code>ResourcesSource</code> value
   */
  public XMLAbstractDocument(PropertiesSource source, ResourcesSource resources) {
    // The content handed to super is what getContent returns two lines below, which is why the
    // cast to EditableContent there holds.
    super(new RepairingGapContent(4096));
    modified = false;
    caretIndex = -1;
    // The stack must exist before createRootElement runs, because the root BranchElement
    // constructor checks it before creating its own position in the content.
    stickyPositions = new Stack();
    nameCounters = new Hashtable();
    content = (EditableContent) getContent();
    // The root is a TagElement with no parent and an empty name; it reports kind 3 from
    // getLineNumber only once this assignment has stored it.
    rootElement = createRootElement();
    properties = source;
    this.resources = resources;
    // Registered here and removed again in commitChanges; propertyChange itself does nothing with
    // the events.
    source.addPropertyChangeListener(this);
  }

  /**
   * PropertyChangeListener
   *
   * @param event
   * a <code>PropertyChangeEvent</code> value
   */
  public void propertyChange(PropertyChangeEvent event) {
  }

  public ResourcesSource getResources() {
    return resources;
  }

  public PropertiesSource getProperties() {
    return properties;
  }

  /**
   * Holds the class lock so two documents do not both register the source at the same time. It
   * asks the registry for the feature "WrapperFactory 1.0"; when nothing matches it adds
   * DOMImplementationSourceImpl and asks once more. If the registry cannot be created, it returns
   * with wrapperFactory still null.
   */
  protected void initWrapperFactory() {
    synchronized (XMLAbstractDocument.class) {
      DOMImplementationRegistry registry = null;

      try {
        registry = DOMImplementationRegistry.newInstance();
      }
      catch (Exception ignored) {
        return;
      }

      try {
        // The registry gives null when no source offers the feature, which leads to the second
        // attempt below.
        wrapperFactory = (NodeMapper) registry.getDOMImplementation("WrapperFactory 1.0");
      }
      catch (Exception ignored) {
        ignored.printStackTrace();
      }

      if (wrapperFactory == null) {
        try {
          registry.addSource(new DOMImplementationSourceImpl());
        }
        catch (Exception ignored) {
          ignored.printStackTrace();
        }

        try {
          wrapperFactory = (NodeMapper) registry.getDOMImplementation("WrapperFactory 1.0");
        }
        catch (Exception ignored) {
          ignored.printStackTrace();
        }
      }
    }
  }

  /**
   * Resolves the factory on first use only; a null result from initWrapperFactory is returned as
   * is.
   */
  public NodeMapper getWrapperFactory() {
    if (wrapperFactory == null) initWrapperFactory();

    return wrapperFactory;
  }

  /**
   * Built once from the wrapper factory for this document and detached again in commitChanges.
   */
  public Document getDomDocument() {
    if (domDocument == null) domDocument = getWrapperFactory().createDocument2(this);

    return domDocument;
  }

  public XmlElement wrapNode(Node node) {
    return getWrapperFactory().toNativeNode(node);
  }

  public EditableContent getContent2() {
    return content;
  }

  /**
   * A tag is its own model; any other element gets getLastChild, which walks up past entity
   * ancestors to the nearest non-entity ancestor.
   */
  public XmlEditorModel getNodeFor(XmlElement element) {
    if (element instanceof XmlEditorModel)
      return (XmlEditorModel) element;
    else
      return (XmlEditorModel) element.getLastChild();
  }

  /**
   * Turns a raw child index into a logical one in which entity children are counted in place of
   * the entity. For a tag with children [a, E(b, c), d], index 2 (d) gives indexOfChild 3 and
   * index 3, equal to the element count, gives getChildCount2 = 4. For a non-tag the end case also
   * adds getDepthLevel, the element's own logical index in its owner.
   */
  public int getOffsetOf(XmlElement element, int index) {
    if (element instanceof XmlEditorModel) {
      if (index == element.getElementCount())
        return element.getChildCount2();
      else
        return element.indexOfChild((XmlElement) element.getElement(index));
    }
    else {
      if (index == element.getElementCount())
        return element.getDepthLevel() + element.getChildCount2();
      else
        return element.indexOfChild((XmlElement) element.getElement(index));
    }
  }

  public final int getRevision() {
    return caretIndex;
  }

  /**
   * The dictionary is created on first request and fires property changes on each put and remove.
   */
  public Dictionary getDocumentProperties() {
    if (documentProperties == null) documentProperties = new XMLAbstractDocument.LocalDictionary(this);

    return documentProperties;
  }

  /**
   * A null argument is ignored. Every existing key is removed before the new pairs are copied in,
   * so listeners see one removal event per old key and one change event per new value.
   */
  public void setDocumentProperties(Dictionary dictionary) {
    if (dictionary == null) return;

    Dictionary dictionary1 = getDocumentProperties();
    Enumeration enumeration = dictionary1.keys();

    while (enumeration.hasMoreElements())
      dictionary1.remove(enumeration.nextElement());

    enumeration = dictionary.keys();

    while (enumeration.hasMoreElements()) {
      Object key = enumeration.nextElement();

      dictionary1.put(key, dictionary.get(key));
    }
  }

  public Element getDefaultRootElement() {
    return rootElement;
  }

  public XmlElement getXmlRoot() {
    return (XmlElement) getDefaultRootElement();
  }

  /**
   * True only when a root exists and isRoot finds its start and end offsets differ, that is, when
   * the document has content.
   */
  public boolean hasUndo() {
    if (getDefaultRootElement() == null) return false;
    return ((XmlElement) getDefaultRootElement()).isRoot();
  }

  /**
   * Returns the container for an offset: the parent of a text leaf, the element itself for any
   * other deepest element, and the root when no element is found.
   */
  public ElementContainer getNodeAtIndex(int offset) {
    Element element = findLeafAt(offset);

    if (element == null)
      return (ElementContainer) getDefaultRootElement();
    else
      return (ElementContainer) (element instanceof EditableElement ? element.getParentElement() : element);
  }

  /**
   * Null unless the deepest element at the offset is an EditableElement, such as a TextElement.
   */
  public EditableElement getElementAt(int offset) {
    Element element = findLeafAt(offset);

    return (EditableElement) (element instanceof EditableElement ? element : null);
  }

  /**
   * Offsets at or past the end are clamped to the last character, then the search descends through
   * getElementIndex while the current element has children. With length 10, offset 15 becomes 9.
   */
  private Element findLeafAt(int offset) {
    if (offset >= getLength())
      offset = getLength() - 1;

    Element root;

    for (root = getDefaultRootElement(); root != null && root.getElementCount() > 0; root = root.getElement(root
        .getElementIndex(offset)))
      ;

    return root;
  }

  public Element getParagraphElement(int pos) {
    return getNodeAtIndex(pos);
  }

  public Element getTextElementAt(int pos) {
    return getElementAt(pos);
  }

  /**
   * Clears the cached styles on the root and, through XMLAbstractElement.invalidateStyles, on
   * every descendant.
   */
  public void invalidateStyles() {
    getStyleSheet();

    XmlElement root = (XmlElement) getDefaultRootElement();

    if (root != null) root.invalidateStyles(false);
  }

  /**
   * Left empty, as is fireRemoveUpdate, so the insert and remove notifications of AbstractDocument
   * reach no listener; listeners learn of edits through fireXtendedEvent and fireChangedUpdate.
   */
  protected void fireInsertUpdate(DocumentEvent documentevent) {
  }

  protected void fireChangedUpdate(DocumentEvent documentevent) {
    // Aggregations hanging off the tree are detached before listeners hear of the change.
    XmlElement root = (XmlElement) getDefaultRootElement();

    if (root != null) TreeAggregator.detachAggregations(root);

    Object a1[] = listenerList.getListenerList();

    for (int j = 0; j < a1.length; j++)
      if (a1[j] == DocumentListener.class)
        ((DocumentListener) a1[j + 1]).changedUpdate(documentevent);

  }

  protected void fireRemoveUpdate(DocumentEvent documentevent) {
  }

  /**
   * The listener list stores class and listener in alternating slots, so the loop steps by two and
   * tests the class slot.
   */
  protected void fireXtendedEvent(XtendedMultipleEvent eve) {
    Object a1[] = listenerList.getListenerList();

    for (int j = 0; j < a1.length; j += 2)
      if (a1[j] == MultipleEventListener.class)
        ((MultipleEventListener) a1[j + 1]).multipleChanged(eve);

  }

  /**
   * A null key becomes an empty property name in the event.
   */
  protected void firePropertyChange(Object key, Object oldValue, Object newValue) {
    PropertyChangeEvent propertyChangeEvent = new PropertyChangeEvent(this, key != null ? key.toString() : "", oldValue, newValue);

    Object a1[] = listenerList.getListenerList();

    for (int j = 0; j < a1.length; j += 2)
      if (a1[j] == PropertyChangeListener.class)
        ((PropertyChangeListener) a1[j + 1]).propertyChange(propertyChangeEvent);

  }

  protected void fireUndoableEditUpdate(UndoableEditEvent undoableeditevent) {
    Object a1[] = listenerList.getListenerList();

    for (int j = 0; j < a1.length; j += 2)
      if (a1[j] == UndoableEditListener.class)
        ((UndoableEditListener) a1[j + 1]).undoableEditHappened(undoableeditevent);

  }

  /**
   * Listeners added here receive the events that LocalDictionary raises through
   * firePropertyChange.
   */
  public void addChangeListener(PropertyChangeListener propertychangelistener) {
    listenerList.add(PropertyChangeListener.class, propertychangelistener);
  }

  public void removeChangeListener(PropertyChangeListener propertychangelistener) {
    listenerList.remove(PropertyChangeListener.class, propertychangelistener);
  }

  public void addEditListener(MultipleEventListener multipleEventListener) {
    listenerList.add(MultipleEventListener.class, multipleEventListener);
  }

  public void removeEditListener(MultipleEventListener multipleEventListener) {
    listenerList.remove(MultipleEventListener.class, multipleEventListener);
  }

  /**
   * Creation hooks for each node kind, so subclasses can supply their own element classes.
   */
  protected EditableElement createTextElement(Element parent, int p0, int p1, boolean b) {
    return new XMLAbstractDocument.TextElement(parent, p0, p1, b);
  }

  /**
   * Starts the tag with an empty attribute set and its name from the ElementInfo, then copies the
   * remaining name details.
   */
  protected XmlEditorModel createTagElement(Element parent, int p0, ElementInfo elementinfo) {
    XmlEditorModel itagelement = newTagElement(parent, new AttributeSet2(), p0, elementinfo.getName());

    NodeUtils.copyNameInfo(itagelement, elementinfo);

    return itagelement;
  }

  protected XmlEditorModel newTagElement(Element parent, AttributeSet2 attrs, int p0, String tag) {
    return new XMLAbstractDocument.TagElement(parent, attrs, p0, tag);
  }

  protected XmlDocumentSource createEntityElement(Element parent, StreamableEntityDecl streamableentitydecl, int p0) {
    return new XMLAbstractDocument.EntityElement(parent, streamableentitydecl, p0);
  }

  protected SystemIdentified createPIElement(Element parent, String target, String data, int p0) {
    return new XMLAbstractDocument.PIElement(parent, target, data, p0);
  }

  protected LabelledOffset createCommentElement(Element parent, int p0) {
    return new XMLAbstractDocument.CommentElement(parent, p0);
  }

  /**
   * Created under the write lock; the empty tag name and null parent make this the only branch
   * whose position comes from the pool or a new position at offset 0.
   */
  protected AbstractDocument.AbstractElement createRootElement() {
    writeLock();

    TagElement tagelement = (XMLAbstractDocument.TagElement) newTagElement(null, new AttributeSet2(), 0, "");

    writeUnlock();

    return tagelement;
  }

  protected void finalize() throws Throwable {
    super.finalize();
    invalidateStyles();
  }

  /**
   * Returns false without waiting when another thread holds the write lock; the writer thread
   * itself and readers proceed to readLock.
   */
  public synchronized boolean tryReadLock() {
    Thread writer = getCurrentWriter();
    if (writer != null && writer != Thread.currentThread()) return false;
    readLock();
    return true;
  }

  /**
   * Wrappers used by UltimateDocumentEvent to hold the write lock around undo and redo.
   */
  protected void lockWrite() {
    super.writeLock();
  }

  protected void unlockWrite() {
    super.writeUnlock();
  }

  /**
   * Clears the rules of the shared counter applier but keeps the applier, unlike disposeCounters.
   */
  public void resetCounters() {
    if (counters != null) counters.clearRules();
  }

  public void disposeCounters() {
    if (counters != null) {
      counters.reset();
      counters = null;
    }
  }

  /**
   * Cleanup method.
   */
  public void commitChanges() {
    if (properties != null) properties.removePropertyChangeListener(this);

    properties = null;
    disposeCounters();
    invalidateStyles();

    // Listener pairs are removed while iterating over a copy, so each removal works on a list that
    // no longer matches the loop.
    Object[] listeners = listenerList.getListenerList();
    Object[] listenersCopy = new Object[listeners.length];

    for (int i = 0; i < listeners.length; i++)
      listenersCopy[i] = listeners[i];

    for (int i = 0; i < listenersCopy.length; i += 2)
      listenerList.remove((Class) listenersCopy[i], (EventListener) listenersCopy[(i + 1)]);

    rootElement = null;

    if (content != null) content.flush();

    content = null;

    Element bidiRoot = getBidiRootElement();

    // Replaces all children of the AbstractDocument bidi root with the empty array.
    if (bidiRoot != null) ((AbstractDocument.BranchElement) bidiRoot).replace(0, bidiRoot.getElementCount(), EMPTY_ELEMENTS);

    stickyPositions.removeAllElements();

    if (domDocument != null) getWrapperFactory().detachNode(domDocument);

    domDocument = null;

    if (documentProperties != null) {
      documentProperties.clear();
      documentProperties = null;
    }
  }

  /**
   * Called by BetterElementEdit for each child leaving the tree, before the children array
   * changes.
   */
  protected abstract void detachElement(XmlElement element);

  /**
   * Called by BetterElementEdit for each child entering the tree, after the children array
   * changes.
   */
  protected abstract void attachElement(XmlElement element);

  /**
   * Reuses the caller's array when it has at least three slots. Slot 0 gets the element label,
   * slot 1 the local name or else the name, and slot 2 the URI the label resolves to joined with
   * ":" and the local name, or just the local name when no URI is found. Slot 3, if present,
   * receives the URI.
   */
  public String[] getAttributeNames(XmlElement xmlElement, String[] strings) {
    if ((strings == null) || (strings.length < 3)) strings = new String[3];

    strings[0] = xmlElement.getLabel();
    strings[1] = xmlElement.getContent3();

    String tmpNs = NodeUtils.getUriForPrefix(xmlElement, strings[0]);

    if ((tmpNs != null) && (tmpNs.length() > 0)) strings[2] = (tmpNs + ":" + strings[1]);
    else strings[2] = strings[1];

    if (strings.length > 3) strings[3] = tmpNs;

    return strings;
  }

  /**
   * Same layout as getAttributeNames for an attribute, resolving the attribute's namespace against
   * the element, but slot 3 is never filled.
   */
  public String[] getAttributeNamesFor(XmlElement xmlElement, Attribute xmlNode, String[] strings) {
    if ((strings == null) || (strings.length < 3)) strings = new String[3];

    strings[0] = xmlNode.getNamespace();
    strings[1] = xmlNode.getLocalName();

    String uri = NodeUtils.getUriForPrefix(xmlElement, strings[0]);

    if ((uri != null) && (uri.length() > 0)) strings[2] = (uri + ":" + strings[1]);
    else strings[2] = strings[1];

    return strings;
  }

  /**
   * Looks up an existing attribute by namespace and local name; nothing is created.
   */
  public Attribute createNode(XmlEditorModel editorModel, String ns, String name) {
    return editorModel.findNode(ns, name);
  }

  static {
    initialized = false;
    EMPTY_ELEMENTS = new XmlElement[0];
  }

  /**
   * Base for edits that change an element's content. undo and redo call the AbstractUndoableEdit
   * versions first, so an edit in the wrong state throws before doUndo or doRedo runs. It reports
   * no child changes, an index of -1, and changed content.
   */
  abstract class ContentEdit extends AbstractUndoableEdit implements XMLElementChange {
    String labelKey;
    XmlElement element;

    ContentEdit(XmlElement xmlElement, String key) {
      element = xmlElement;
      labelKey = key;
    }

    /**
     * The label key is resolved through the document resources each time the name is asked for.
     */
    public String getPresentationName() {
      return getResources().getResourceAsString(labelKey);
    }

    abstract void doUndo();

    public void undo() throws CannotUndoException {
      super.undo();
      doUndo();
    }

    abstract void doRedo();

    public void redo() throws CannotRedoException {
      super.redo();
      doRedo();
    }

    public Element getElement() {
      return element;
    }

    public int getIndex() {
      return -1;
    }

    public Element[] getChildrenRemoved() {
      return EMPTY_ELEMENTS;
    }

    public Element[] getChildrenAdded() {
      return EMPTY_ELEMENTS;
    }

    public boolean hasChangedAttributes() {
      return false;
    }

    public boolean hasChangedContent() {
      return true;
    }

    public String toString() {
      return "ContentEdit elem:" + element;
    }
  }

  /**
   * An old attribute of null means the edit added one, a new attribute of null means it removed
   * one. After each change the tag's removeChildren is called, which on these elements only clears
   * cached styles for the tag and its subtree, so style rules that depend on attributes are
   * recomputed.
   */
  protected class AttributesChangedEdit extends AbstractUndoableEdit implements XMLElementChange {
    XmlEditorModel tag;
    Attribute oldAttribute;
    Attribute newAttribute;

    public AttributesChangedEdit(XmlEditorModel itagelement, Attribute attrchangedevent, Attribute itagattr1) {
      tag = itagelement;
      oldAttribute = attrchangedevent;
      newAttribute = itagattr1;
    }

    public String getPresentationName() {
      return newAttribute == null ? getResources().getResourceAsString("xmldocument.labelremoveattribute") : getResources()
          .getResourceAsString("xmldocument.labelsetattribute");
    }

    /**
     * Undo puts the old attribute back when there was one, otherwise takes out the attribute that
     * was added.
     */
    public void undo() throws CannotUndoException {
      super.undo();
      if (oldAttribute != null) tag.addNode(oldAttribute);
      else tag.removeNode(newAttribute);

      tag.removeChildren();
    }

    /**
     * Redo removes the old attribute when the edit was a removal, otherwise adds the new one.
     */
    public void redo() throws CannotRedoException {
      super.redo();
      if (newAttribute == null) tag.removeNode(oldAttribute);
      else tag.addNode(newAttribute);

      tag.removeChildren();
    }

    public Element getElement() {
      return tag;
    }

    public int getIndex() {
      return -1;
    }

    public Element[] getChildrenRemoved() {
      return EMPTY_ELEMENTS;
    }

    public Element[] getChildrenAdded() {
      return EMPTY_ELEMENTS;
    }

    public boolean hasChangedAttributes() {
      return true;
    }

    public boolean hasChangedContent() {
      return false;
    }

    public String toString() {
      return "AttributesChangedEdit elem: " + tag + ", attr: " + oldAttribute + " -> " + newAttribute;
    }
  }

  /**
   * Records a change of a tag's name details and attribute set, reported to listeners as the tag
   * replacing itself in its parent at its own index.
   */
  protected class ElementReplacedEdit extends AbstractUndoableEdit implements XMLElementChange {
    Element[] replacedElements;
    XmlEditorModel tag;
    ElementInfo oldInfo;
    ElementInfo newInfo;
    AttributeSet2 oldAttributes;
    AttributeSet2 newAttributes;

    public String toString() {
      return "ElementReplacedEdit elem: " + tag + ", info: " + oldInfo + " -> " + newInfo + ", attr: " + oldAttributes
          + " -> " + newAttributes;
    }

    /**
     * The new info comes first and the old second. The new attribute set is read from the tag now,
     * so the edit must be built after the tag already carries its new attributes.
     */
    public ElementReplacedEdit(XmlEditorModel itagelement, ElementInfo elementinfo, ElementInfo elementinfo1, AttributeSet2 setx) {
      tag = itagelement;
      replacedElements = new Element[] { itagelement };
      oldInfo = elementinfo1;
      newInfo = elementinfo;
      oldAttributes = setx;
      newAttributes = itagelement.getDocumentType();
    }

    public void undo() throws CannotUndoException {
      super.undo();
      // After restoring name and attributes, the tag's non-entity owner is renumbered by
      // normalize, because path indexes count siblings with the same name, and its styles are
      // cleared.
      NodeUtils.copyNameInfo(tag, oldInfo);
      tag.setDocumentType(oldAttributes);

      XMLAbstractDocument.BranchElement labstractdocument_branchelement = (XMLAbstractDocument.BranchElement) tag
          .getLastChild();

      labstractdocument_branchelement.normalize();
      labstractdocument_branchelement.removeChildren();
    }

    public void redo() throws CannotRedoException {
      super.redo();
      NodeUtils.copyNameInfo(tag, newInfo);
      tag.setDocumentType(newAttributes);

      XMLAbstractDocument.BranchElement labstractdocument_branchelement = (XMLAbstractDocument.BranchElement) tag
          .getLastChild();

      labstractdocument_branchelement.normalize();
      labstractdocument_branchelement.removeChildren();
    }

    /**
     * The parent is reported, since the change is described as a replacement among the parent's
     * children.
     */
    public Element getElement() {
      return tag.getParentElement();
    }

    public int getIndex() {
      return tag.getChildIndex();
    }

    public Element[] getChildrenRemoved() {
      return replacedElements;
    }

    public Element[] getChildrenAdded() {
      return replacedElements;
    }

    public boolean hasChangedAttributes() {
      return false;
    }

    public boolean hasChangedContent() {
      return false;
    }
  }

  /**
   * Stores processing-instruction target and data in the system and public identifier slots of
   * SystemIdentified, which PIElement maps onto its target and data fields.
   */
  protected class PIEdit extends XMLAbstractDocument.ContentEdit {
    String oldTarget;
    String newTarget;
    String oldData;
    String newData;

    public PIEdit(SystemIdentified systemidentified, String oldTarget, String newTarget, String oldData, String newData) {
      super(systemidentified, "xmldocument.labelsetpi");
      this.oldTarget = oldTarget;
      this.newTarget = newTarget;
      this.oldData = oldData;
      this.newData = newData;
    }

    public void doUndo() {
      ((SystemIdentified) getElement()).setSystemId(oldTarget);
      ((SystemIdentified) getElement()).setPublicId(oldData);
    }

    public void doRedo() {
      ((SystemIdentified) getElement()).setSystemId(newTarget);
      ((SystemIdentified) getElement()).setPublicId(newData);
    }

    public String toString() {
      return "PIEdit elem:" + element + " target: " + oldTarget + " -> " + newTarget + " data: " + oldData + " -> " + newData;
    }
  }

  /**
   * Records that `removed` children were replaced by `added` at `index` in `element`; the change
   * has already happened when the edit is built. Undo detaches the added children, restores the
   * removed ones, reattaches them and then swaps the arrays; redo swaps first and then applies. So
   * while listeners are notified of an undo, getChildrenRemoved and getChildrenAdded describe the
   * change just made, and both arrays are back in their original roles once the edit is at rest.
   */
  public class BetterElementEdit extends AbstractUndoableEdit implements XMLElementChange {
    private Element element;
    private int index;
    private Element[] childrenRemoved;
    private Element[] childrenAdded;

    public BetterElementEdit(Element element1, int i, Element[] removed, Element[] added) {
      element = element1;
      index = i;
      childrenRemoved = removed;
      childrenAdded = added;
    }

    public Element getElement() {
      return element;
    }

    public int getIndex() {
      return index;
    }

    public Element[] getChildrenRemoved() {
      return childrenRemoved;
    }

    public Element[] getChildrenAdded() {
      return childrenAdded;
    }

    public void redo() throws CannotRedoException {
      super.redo();

      Element[] swap = childrenRemoved;

      childrenRemoved = childrenAdded;
      childrenAdded = swap;

      for (int i = 0; i < childrenRemoved.length; i++)
        detachElement((XmlElement) childrenRemoved[i]);

      // Only BranchElement children arrays are changed; replaceElements also renumbers the
      // children by name.
      if (element instanceof XMLAbstractDocument.BranchElement) ((XMLAbstractDocument.BranchElement) element).replaceElements(index, childrenRemoved.length,
          childrenAdded);

      for (int i = 0; i < childrenAdded.length; i++)
        attachElement((XmlElement) childrenAdded[i]);

    }

    public void undo() throws CannotUndoException {
      super.undo();

      for (int i = 0; i < childrenAdded.length; i++)
        detachElement((XmlElement) childrenAdded[i]);

      // For example, with index 2, one child removed and three added, undo replaces the three
      // children starting at slot 2 with the single original.
      if (element instanceof XMLAbstractDocument.BranchElement) ((XMLAbstractDocument.BranchElement) element).replaceElements(index, childrenAdded.length,
          childrenRemoved);

      for (int i = 0; i < childrenRemoved.length; i++)
        attachElement((XmlElement) childrenRemoved[i]);

      Element[] swap = childrenRemoved;

      childrenRemoved = childrenAdded;
      childrenAdded = swap;
    }

    public boolean hasChangedAttributes() {
      return false;
    }

    public boolean hasChangedContent() {
      return false;
    }

    public String toString() {
      return "BetterElementEdit elem:" + element + ", index:" + index + ", added:" + childrenAdded.length + ", removed:"
          + childrenRemoved.length;
    }

    protected void finalize() throws Throwable {
      super.finalize();
      element = null;
      childrenRemoved = null;
      childrenAdded = null;
    }
  }

  /**
   * Two sentinel values compared by identity; the private constructor means no others exist.
   */
  protected static final class POS {
    private POS() {
    }

    public static final POS START = new POS();
    public static final POS END = new POS();

  }

  /**
   * Toggles a text leaf between plain text and CDATA. Undo and redo do the same thing, flip the
   * flag and clear cached styles, because the toggle is its own inverse.
   */
  protected class ToggleTextCDATAEvent extends AbstractUndoableEdit implements XMLElementChange {
    EditableElement textElement;
    Element[] toggledElements;

    public ToggleTextCDATAEvent(EditableElement element) {
      textElement = element;
      toggledElements = new Element[] { element };
    }

    public String getPresentationName() {
      return "toggle Text/CDATA";
    }

    public void undo() throws CannotUndoException {
      super.undo();
      // On TextElement, isRemovable reads the CDATA flag and setEditable writes it, so this line
      // inverts it.
      textElement.setEditable(!textElement.isRemovable());
      textElement.removeChildren();
    }

    public void redo() throws CannotRedoException {
      super.redo();
      textElement.setEditable(!textElement.isRemovable());
      textElement.removeChildren();
    }

    public Element getElement() {
      return textElement;
    }

    public int getIndex() {
      return textElement.getChildIndex();
    }

    public Element[] getChildrenRemoved() {
      return toggledElements;
    }

    public Element[] getChildrenAdded() {
      return toggledElements;
    }

    public boolean hasChangedAttributes() {
      return false;
    }

    public boolean hasChangedContent() {
      return false;
    }

    public String toString() {
      return "ToggleTextCDATAEvent elem: " + textElement;
    }
  }

  /**
   * Compound edit named by a resource key; a missing resource falls back to the key itself, and a
   * null key to the CompoundEdit default name.
   */
  public class NamedDocumentEvent extends CompoundEdit {
    private String labelKey;

    public NamedDocumentEvent(String key) {
      labelKey = key;
    }

    public String getPresentationName() {
      if (labelKey == null) return super.getPresentationName();

      String s = getResources().getResourceAsString(labelKey);

      return s != null ? s : labelKey;
    }

    /**
     * The undo and redo names are the localized prefix followed directly by the presentation name,
     * with no separator added here.
     */
    public String getUndoPresentationName() {
      return getResources().getResourceAsString("xmlabstractdocument.labelundo") + getPresentationName();
    }

    public String getRedoPresentationName() {
      return getResources().getResourceAsString("xmlabstractdocument.labelredo") + getPresentationName();
    }
  }

  /**
   * Compound edit that also indexes its contents for listeners: changeMap maps each element to the
   * XMLElementChange edits that name it, and parentMap maps each ancestor to its child on the path
   * to every registered root. undo and redo run under the document write lock and then pass this
   * event to every MultipleEventListener. The cursor position reported depends on whether the last
   * action was an undo.
   */
  public class UltimateDocumentEvent extends CompoundEdit implements TextEditsEvent {
    private String addInfo;
    private boolean undoing;
    private int cursorPos;
    private int undoPos;
    private String labelKey;
    private MultiValueHashtable changeMap;
    private MultiValueHashtable parentMap;
    private Vector roots;

    public UltimateDocumentEvent(int pos, String key) {
      this(key);
      cursorPos = pos;
    }

    public UltimateDocumentEvent(String key) {
      addInfo = null;
      undoing = false;
      cursorPos = -1;
      undoPos = -1;
      changeMap = new MultiValueHashtable();
      parentMap = new MultiValueHashtable(true);
      roots = new Vector();
      labelKey = key;
    }

    /**
     * Roots are merged before edits, and edits go through addEdit so that changeMap indexes them
     * as well.
     */
    public void addUltimateDocumentEvent(XMLAbstractDocument.UltimateDocumentEvent tagedit) {
      Enumeration enumeration = tagedit.roots.elements();

      while (enumeration.hasMoreElements())
        addRoot((XmlElement) enumeration.nextElement());

      Enumeration edits = tagedit.edits.elements();

      while (edits.hasMoreElements())
        addEdit((UndoableEdit) edits.nextElement());

    }

    /**
     * Edits that describe an element change are indexed under the element they report before
     * CompoundEdit stores them.
     */
    public boolean addEdit(UndoableEdit undoableedit) {
      if (undoableedit instanceof XMLElementChange) {
        XMLElementChange ixmlelementchangedevent = (XMLElementChange) undoableedit;
        Element element = ixmlelementchangedevent.getElement();

        changeMap.addValue(element, ixmlelementchangedevent);
      }

      return super.addEdit(undoableedit);
    }

    /**
     * A root already present is ignored, so ancestor links are registered only once per root.
     */
    public void addRoot(XmlElement element) {
      if (roots.contains(element)) return;

      registerAncestors(element);
      roots.addElement(element);
    }

    public Element[] getRoots() {
      XmlElement[] returnValue = new XmlElement[roots.size()];

      roots.copyInto(returnValue);

      return returnValue;
    }

    /**
     * Records each parent against the child below it up to the top. For root R over A over B,
     * registering B adds A to B and R to A.
     */
    private void registerAncestors(XmlElement element) {
      if (element == null) return;

      for (XmlElement parent = (XmlElement) element.getParentElement(); parent != null; parent = (XmlElement) element
          .getParentElement()) {
        parentMap.addValue(parent, element);
        element = parent;
      }

    }

    private void compactCollections() {
      Encodings2.compact(roots);

      Object value = null;
      Enumeration enumeration = parentMap.keys();

      while (enumeration.hasMoreElements()) {
        value = parentMap.get(enumeration.nextElement());
        if (value instanceof Vector) Encodings2.compact((Vector) value);
      }

      enumeration = changeMap.keys();

      while (enumeration.hasMoreElements()) {
        value = changeMap.get(enumeration.nextElement());
        if (value instanceof Vector) Encodings2.compact((Vector) value);
      }

    }

    /**
     * Gives the children recorded for this element on the paths down to the changed roots.
     */
    public Element[] getPaths(Element element) {
      return (Element[]) parentMap.getValues(element, XmlElement.class);
    }

    /**
     * The flag is cleared before the sub-edits run, so listeners reached by fireXtendedEvent see
     * cursorPos from getCursorPos.
     */
    public void redo() throws CannotRedoException {
      lockWrite();
      try {
        compactCollections();
        undoing = false;
        super.redo();
        fireXtendedEvent(this);
      }
      finally {
        unlockWrite();
      }
    }

    /**
     * The flag is set before the sub-edits are undone, so listeners see undoPos; the event fires
     * only after every sub-edit has been reversed, still under the write lock.
     */
    public void undo() throws CannotUndoException {
      lockWrite();
      try {
        compactCollections();
        undoing = true;
        super.undo();
        fireXtendedEvent(this);
      }
      finally {
        unlockWrite();
      }
    }

    public boolean isSignificant() {
      return true;
    }

    /**
     * An extra detail follows the localized name after a colon, so "Insert" with detail "p"
     * becomes "Insert: p".
     */
    public String getPresentationName() {
      String s = getResources().getResourceAsString(labelKey);

      return addInfo == null ? s : s + ": " + addInfo;
    }

    public String getUndoPresentationName() {
      return getResources().getResourceAsString("xmlabstractdocument.labelundo") + getPresentationName();
    }

    public String getRedoPresentationName() {
      return getResources().getResourceAsString("xmlabstractdocument.labelredo") + getPresentationName();
    }

    /**
     * Undoes the sub-edits last to first without the state check, the write lock or the listener
     * event that undo adds.
     */
    public void __undo() throws CannotUndoException {
      for (int j = edits.size(); j-- > 0;)
        ((UndoableEdit) edits.elementAt(j)).undo();

    }

    public XMLElementChange[] getChanges(Element element) {
      return (XMLElementChange[]) changeMap.getValues(element, XMLElementChange.class);
    }

    /**
     * True as soon as one recorded change for the element reports changed attributes; no recorded
     * changes gives false.
     */
    public boolean hasChangedAttributes(Element element) {
      XMLElementChange[] changes = getChanges(element);

      if (changes == null || changes.length == 0) return false;

      for (int i = 0; i < changes.length; i++)
        if (changes[i].hasChangedAttributes()) return true;

      return false;
    }

    public boolean hasChangedContent(Element element) {
      XMLElementChange[] changes = getChanges(element);

      if (changes == null || changes.length == 0) return false;

      for (int i = 0; i < changes.length; i++)
        if (changes[i].hasChangedContent()) return true;

      return false;
    }

    /** {@inheritDoc} */
    public DocumentEvent.EventType getType() {
      // The type is INSERT for every event, whatever its edits did.
      return DocumentEvent.EventType.INSERT;
    }

    /** {@inheritDoc} */
    public javax.swing.text.Document getDocument() {
      return XMLAbstractDocument.this;
    }

    /**
     * The first recorded change for the element, or null when it has none.
     */
    public XMLElementChange getChange(Element element) {
      XMLElementChange[] changes = getChanges(element);

      return changes.length > 0 ? changes[0] : null;
    }

    public int getCursorPos() {
      return undoing ? undoPos : cursorPos;
    }

    public void setCursorPos(int pos) {
      cursorPos = pos;
    }

    /**
     * Ignored while undoing, so the position stays as it was before the first undo until a redo
     * clears the flag.
     */
    public void setUndoPos(int pos) {
      if (!undoing) undoPos = pos;
    }

    public void setAddInfo(String info) {
      addInfo = info;
    }

    /**
     * Collects, in edit order, the locations of each ElementUndoableEdit; edits of other types and
     * null location arrays add nothing.
     */
    public Enumeration getTextEditInfos() {
      Vector vector = new Vector();
      Enumeration enumeration = edits.elements();

      while (enumeration.hasMoreElements()) {
        Object edit = enumeration.nextElement();

        if (edit instanceof ElementUndoableEdit) {
          TextChange[] locations = ((ElementUndoableEdit) edit).getLocations();

          for (int i = 0; locations != null && i < locations.length; i++)
            vector.addElement(locations[i]);

        }
      }

      return vector.elements();
    }
  }

  /**
   * Zero-length leaf held by one sticky position, so its start and end are the same offset;
   * shiftOffset moves that position.
   */
  protected abstract class EmptyElement extends XMLAbstractDocument.XMLAbstractElement {
    protected GapContent.StickyPosition position;

    public EmptyElement(Element element, int offset) {
      super(element);
      try {
        // If the position cannot be created, the trace is printed and the position stays null.
        position = (GapContent.StickyPosition) getDocument().createPosition(offset);
      }
      catch (BadLocationException badlocationexception) {
        badlocationexception.printStackTrace();
      }
    }

    public boolean isLeaf() {
      return true;
    }

    public boolean getAllowsChildren() {
      return false;
    }

    public Enumeration children() {
      return Enumerations.EMPTY;
    }

    public int getStartOffset() {
      return position.getOffset();
    }

    public int getEndOffset() {
      return position.getOffset();
    }

    public Element getElement(int index) {
      return null;
    }

    public int getElementCount() {
      return 0;
    }

    public int getElementIndex(int offset) {
      return -1;
    }

    protected void shiftOffset(int offset) {
      position.setOffset(offset);
    }

    protected void finalize() throws Throwable {
      super.finalize();
      if (position != null) position.release();

      position = null;
    }
  }

  /**
   * Entity reference node, kind 4 from getLineNumber. The navigation methods of XMLAbstractElement
   * treat kind 4 as transparent, counting and visiting its children as if they belonged to the
   * entity's parent. isDirty is true for an external entity, and only then is a system identifier
   * reported.
   */
  protected class EntityElement extends XMLAbstractDocument.BranchElement implements XmlDocumentSource {
    StreamableEntityDecl entity;

    public EntityElement(Element element, StreamableEntityDecl streamableentitydecl, int offset) {
      super(element, offset);
      entity = streamableentitydecl;
    }

    public String getName() {
      return entity != null ? entity.getNodeName() : "";
    }

    public String toString() {
      return getName();
    }

    public int getLineNumber() {
      return 4;
    }

    protected void finalize() throws Throwable {
      super.finalize();
      entity = null;
    }

    /**
     * Dumps the entity line and then each child one step further indented; detail 0 leaves out the
     * declaration text.
     */
    public void writeTo(Writer writer, int detail, int indent) throws IOException {
      writeIndent(writer, indent);
      if (detail == 0)
        writer.write("Entity " + getName() + " has position " + position + "\n");
      else
        writer.write("Entity " + getName() + " [" + getDocumentPath() + "] has position " + position + "\n");
      for (int k = 0; k < getElementCount(); k++)
        ((XmlElement) getElement(k)).writeTo(writer, detail, indent + 1);

    }

    /**
     * A read-only flag or an internal entity makes it inline at once; only an external entity
     * defers to the CSS and ancestor checks of the base class.
     */
    public boolean isInline() {
      if (readOnly) return true;

      if (entity.isExternal()) return super.isInline();
      else return true;
    }

    public StreamableEntityDecl getEntityDecl() {
      return entity;
    }

    public boolean isDirty() {
      if (entity == null) return false;
      else return entity.isExternal();
    }

    public String getSystemId() {
      return isDirty() ? entity.getSystemId() : null;
    }

    public String getPublicId() {
      return entity.getPublicId();
    }

    public String getValue() {
      return entity.getValue();
    }

    public String getNotationName() {
      return entity.getNotationName();
    }

    /**
     * An external entity gives its declaration parts, so system "a.xml" with no public id or
     * notation gives "SYSTEM a.xml"; an internal entity gives its value.
     */
    public String getDocumentPath() {
      String s = "";

      if (isDirty()) {
        if (getSystemId() != null) s += "SYSTEM " + getSystemId();

        if (getPublicId() != null) s += " PUBLIC " + getPublicId();

        if (getNotationName() != null) s += " NDATA " + getNotationName();
      }
      else {
        s = getValue();
      }

      return s;
    }

    protected String getStepName() {
      return "";
    }

  }

  /**
   * Processing instruction kept as a zero-length leaf, kind 5, whose target and data are read and
   * written through the system and public identifier accessors.
   */
  protected class PIElement extends XMLAbstractDocument.EmptyElement implements SystemIdentified {
    protected String target;
    protected String data;

    public PIElement(Element element, String target, String data, int offset) {
      super(element, offset);
      this.target = target;
      this.data = data;
    }

    public String getName() {
      return "$processing-instruction";
    }

    public String toString() {
      return "[PROCESSING INSTRUCTION]";
    }

    public int getLineNumber() {
      return 5;
    }

    public void writeTo(Writer writer, int detail, int indent) throws IOException {
      String s = position != null ? position.toString() : "null";

      writeIndent(writer, indent);
      if (detail == 0)
        writer.write("PI " + target + " has position " + s + "\n");
      else writer.write("PI " + toString() + " has position " + s + "\n");
    }

    public String getSystemId() {
      return target;
    }

    public void setSystemId(String systemId) {
      target = systemId;
    }

    public String getPublicId() {
      return data;
    }

    public void setPublicId(String publicId) {
      data = publicId;
    }

    protected String getStepName() {
      return "processing-instruction()";
    }
  }

  /**
   * Comment node, kind 7, whose text lies in its own range. Text children of a comment add no step
   * to element paths.
   */
  protected class CommentElement extends XMLAbstractDocument.BranchElement implements LabelledOffset {
    public CommentElement(Element element, int offset) {
      super(element, offset);
    }

    public String getName() {
      return "$comment";
    }

    public String toString() {
      return "[COMMENT]";
    }

    public int getLineNumber() {
      return 7;
    }

    /**
     * Leaves out the last character of the range; start 10 and end 16 give 5 characters.
     */
    public int getContentLength() {
      return getEndOffset() - getStartOffset() - 1;
    }

    public String getLabel2() {
      String s = "";

      try {
        s = getText(getStartOffset(), getContentLength());
      }
      catch (Exception exception) {
        // On failure the error is printed and the empty string is returned.
        System.err.println("Exception in getComment " + exception);
      }

      return s;
    }

    public void writeTo(Writer writer, int detail, int indent) throws IOException {
      String s = position != null ? position.toString() : "null";

      writeIndent(writer, indent);
      if (detail == 0)
        writer.write("COMMENT at position " + s + "\n");
      else writer.write("COMMENT \"" + getLabel2() + "\"at position " + s + "\n");
      for (int k = 0; k < getElementCount(); k++)
        ((XmlElement) getElement(k)).writeTo(writer, detail, indent + 1);

    }

    protected String getStepName() {
      return "comment()";
    }
  }

  /**
   * Element tag, kind 1, or kind 3 when it is the document root. Its attributes live in the
   * AttributeSet2 reached through getDocumentType and setDocumentType. The sequence field,
   * starting at -2, is read by getColumn2 and written by setColumn; ordinal is exposed through
   * getLine and setLine.
   */
  protected class TagElement extends XMLAbstractDocument.BranchElement implements XmlEditorModel {
    private AttributeSet2 attributes;
    private String qualifiedLabel;
    private String tagName;
    private int sequence;
    int ordinal;

    public TagElement(Element element, AttributeSet2 attrs, int offset, String name) {
      super(element, offset);
      sequence = -2;
      ordinal = 0;
      attributes = attrs;
      tagName = name;
    }

    public String getName() {
      return tagName;
    }

    public void setElementName(String name) {
      tagName = name;
    }

    public String toString() {
      return getName();
    }

    public int getLineNumber() {
      return rootElement == this ? 3 : 1;
    }

    protected String getStepName() {
      return NodeUtils.getFormattedName(this);
    }

    public void addNode(Attribute itagattr) {
      attributes.add(itagattr);
    }

    public void removeNode(Attribute itagattr) {
      attributes.remove(itagattr);
    }

    /**
     * Returns the number of attributes.
     */
    public int getPosition() {
      return attributes.size();
    }

    public AttributeSet2 getDocumentType() {
      return attributes;
    }

    public void setDocumentType(AttributeSet2 documenttypedef) {
      attributes = documenttypedef;
    }

    public String getAttributeValue(String localName) {
      return attributes.getValueByLocalName(localName);
    }

    /**
     * Only reads the value stored for that namespace and local name; nothing is changed.
     */
    public String setAttributeValue(String namespace, String localName) {
      return attributes.getValueByNamespace(namespace, localName);
    }

    public Attribute getNode(String localName) {
      return attributes.getByLocalName(localName);
    }

    public Attribute findNode(String namespace, String localName) {
      return attributes.getByNamespace(namespace, localName);
    }

    public boolean isDefined(String localName) {
      return attributes.getByLocalName(localName) != null;
    }

    public boolean isValidAttribute(String namespace, String localName) {
      return attributes.getByNamespace(namespace, localName) != null;
    }

    /**
     * Stores the given string in qualifiedLabel, which getEncoding returns.
     */
    public void setEncoding(String s) {
      qualifiedLabel = s;
    }

    public String getEncoding() {
      return qualifiedLabel;
    }

    protected void finalize() throws Throwable {
      super.finalize();
      attributes = null;
    }

    /**
     * Dumps the tag: its child index when it has a parent, its position while childless or else
     * its range, and at detail 2 and above the styles at levels 1, 2 and 4 plus the attributes.
     */
    public void writeTo(Writer writer, int detail, int indent) throws IOException {
      String s = getParentElement() != null ? "[" + getChildIndex() + "]" : "";
      String positionText = position != null ? " has position " + position.getOffset() : " [" + getStartOffset() + "," + getEndOffset() + "]";
      String styleText = detail >= 2 ? " style: [normal: " + getAttributes().toString() + ", before: " + getAttributes2(2).toString()
          + ", after: " + getAttributes2(4).toString() + "]" : " style [...]";

      writeIndent(writer, indent);
      if (detail == 0)
        writer.write(s + "Element " + getName() + positionText + "\n");
      else writer.write(s + "Element " + getName() + positionText + styleText + " tagattrs: [" + getDocumentType().toString() + "]\n");
      for (int k = 0; k < getElementCount(); k++)
        ((XmlElement) getElement(k)).writeTo(writer, detail, indent + 1);

    }

    public int getColumn2() {
      return sequence;
    }

    public void setColumn(int column) {
      sequence = column;
    }

    public int getLine() {
      return ordinal;
    }

    public void setLine(int line) {
      ordinal = line;
    }
  }

  /**
   * Text run held by start and end sticky positions, with a flag for CDATA. It has no style of its
   * own: attribute lookups go to its nearest non-entity ancestor.
   */
  protected class TextElement extends XMLAbstractDocument.XMLLeafElement implements EditableElement {
    private boolean positionsAdjusted;
    private boolean cdata;

    public TextElement(Element element, int start, int end, boolean adjusted) {
      super(element, start, end);
      positionsAdjusted = false;
      cdata = false;
      positionsAdjusted = adjusted;
    }

    public Object getAttribute(Object key) {
      return getLastChild().getAttributeAt(key, 1);
    }

    public Object getAttributeAt(Object key, int level) {
      return getLastChild().getAttributeAt(key, level);
    }

    public void setEditable(boolean editable) {
      cdata = editable;
    }

    public boolean isRemovable() {
      return cdata;
    }

    /**
     * Moves the end to `offset` when `offset` lies within the leaf's range, and returns an edit holding the
     * delta. Start 5, end 20 and truncate(12) give a delta of -8, and undo moves the end by +8.
     * Out of range, nothing changes and null is returned.
     */
    public UndoableEdit truncate(int offset) {
      int delta = 0;

      if (offset >= getStartOffset() && offset <= getEndOffset()) {
        delta = offset - endPosition.getOffset();
        endPosition.shift(delta);
        return new XMLAbstractDocument.TextElement.TruncateEdit(this, delta);
      }
      else {
        return null;
      }
    }

    /**
     * Extends the end to the other element's end; end 20 and other end 35 give a delta of 15, and
     * undo shifts the end back by 15.
     */
    public UndoableEdit joinForward(EditableElement gapcontenttextelement) {
      int i = endPosition.getOffset();
      int delta = gapcontenttextelement.getEndOffset() - i;

      endPosition.shift(delta);

      return new XMLAbstractDocument.TextElement.JoinForwardEdit(this, delta);
    }

    /**
     * Moves the start to the other element's start and returns an edit that can shift it back by
     * the same delta.
     */
    public UndoableEdit joinBackward(EditableElement gapcontenttextelement) {
      int i = startPosition.getOffset();
      int delta = gapcontenttextelement.getStartOffset() - i;

      startPosition.shift(delta);

      return new XMLAbstractDocument.TextElement.JoinBackwardEdit(this, delta);
    }

    void moveEnd(int delta) {
      endPosition.shift(delta);
    }

    void moveStart(int delta) {
      startPosition.shift(delta);
    }

    /**
     * Pulls the end of preceding siblings (and of the preceding siblings of
     * ancestors up to the root) back to this element's start.
     */
    protected void adjustPositions() {
      // The walk runs at most once per element.
      if (positionsAdjusted) return;

      Element element = this;
      Element element1 = getParentElement();

      do {
        // Stops at the root tag, the only element of kind 3.
        if (((XmlElement) element).getLineNumber() == 3) break;

        int i;

        i = ((XmlElement) element).getChildIndex();

        for (i--; i >= 0; i--) {
          Element element2 = element1.getElement(i);

          // Earlier siblings that still end past this start are cut back to it. The first one
          // already ending at or before the start ends the walk, as every sibling before it ends
          // earlier still. With start 12, a sibling ending at 15 becomes 12 and one ending at 8
          // stops the loop.
          if (element2.getEndOffset() > startPosition.getOffset()) {
            ((XMLAbstractElement) element2).shiftOffset(startPosition.getOffset());
          }
          else {
            positionsAdjusted = true;
            return;
          }
        }

        // Having checked every sibling before this one, the walk repeats one level up with the
        // ancestor's earlier siblings.
        element = element1;
        element1 = element.getParentElement();
      }
      while (true);

      positionsAdjusted = true;
    }

    /**
     * For a text leaf, getFirstChild finds no leaf below and returns the next leaf in document
     * order, so repeating it until an EditableElement appears gives the next text run after this
     * one, or null at the end.
     */
    public EditableElement getParentEditable() {
      Object current = this;

      do
        current = ((XmlElement) current).getFirstChild();
      while (current != null && !(current instanceof EditableElement));

      return (EditableElement) current;
    }

    /**
     * Only the end moves, so an earlier sibling can be cut back to a later element's start.
     */
    protected void shiftOffset(int offset) {
      endPosition.setOffset(offset);
    }

    public String toString() {
      return !cdata ? "[TEXT]" : "[CDATA]";
    }

    public String getName() {
      return "text";
    }

    public int getLineNumber() {
      return 2;
    }

    /**
     * Adds no step inside a comment, whose kind is 7.
     */
    protected void appendStep(StringBuffer stringbuffer, XmlElement xmlElement, boolean alwaysIndex) {
      if (((XmlElement) getParentElement()).getLineNumber() == 7) return;

      super.appendStep(stringbuffer, xmlElement, alwaysIndex);
    }

    protected String getStepName() {
      return "text()";
    }

    /**
     * Detail 0 prints only the offsets, detail 1 the text without its last character, and detail 2
     * or more the text with it.
     */
    public void writeTo(Writer writer, int detail, int indent) throws IOException {
      String s = null;

      writeIndent(writer, indent);
      if (detail == 0)
        writer.write("[" + startPosition.getOffset() + " text " + endPosition.getOffset() + "]\n");
      else {
        try {
          s = getDocument().getText(getStartOffset(), (getEndOffset() - getStartOffset()) + (detail >= 2 ? 0 : -1));
        }
        catch (BadLocationException badlocationexception) {
          s = "/* BAD LOCATION */";
        }
        writer.write("[" + startPosition.getOffset() + " text " + endPosition.getOffset() + "] " + " content: "
            + (detail >= 2 ? "with last \\n " : "without last \\n ") + "[" + s + "] " + " CDATA: [" + cdata + "] " + "\n");
      }
    }

    public int getNestingLevel() {
      int level = 0;
      for (Element e = getParentElement(); e != null; e = e.getParentElement())
        if (e instanceof EditableElement) level++;
      return level;
    }

    /**
     * Returns the text, or an empty string after printing the trace if the range is invalid.
     */
    public String getTagName2() {
      try {
        return getText();
      }
      catch (BadLocationException badlocationexception) {
        badlocationexception.printStackTrace();
        return "";
      }
    }

    /**
     * Leaves out the last character; start 4 and end 9 give 4 characters.
     */
    public int getContentLength() {
      return getEndOffset() - getStartOffset() - 1;
    }

    /**
     * On a bad range the offsets are printed before the exception is passed on.
     */
    public String getText() throws BadLocationException {
      try {
        return getDocument().getText(getStartOffset(), getContentLength());
      }
      catch (BadLocationException badlocationexception) {
        System.err.println("start:" + getStartOffset());
        System.err.println("End:" + getEndOffset());
        throw badlocationexception;
      }
    }

    /**
     * Moves the start for POS.START and the end otherwise; undo applies the negated delta.
     * JoinBackwardEdit moves the start, JoinForwardEdit and TruncateEdit the end.
     */
    private class PosMovedEdit extends AbstractUndoableEdit {
      TextElement element;
      POS direction;
      int delta;

      public PosMovedEdit(TextElement element, POS pos, int delta) {
        this.element = element;
        direction = pos;
        this.delta = delta;
      }

      public void undo() {
        if (direction == POS.START) element.moveStart(-delta);
        else element.moveEnd(-delta);

        super.undo();
      }

      public void redo() {
        if (direction == POS.START) element.moveStart(delta);
        else element.moveEnd(delta);

        super.redo();
      }

      protected void finalize() throws Throwable {
        super.finalize();
        element = null;
      }
    }

    private class JoinBackwardEdit extends PosMovedEdit {
      public JoinBackwardEdit(TextElement element, int delta) {
        super(element, POS.START, delta);
      }
    }

    private class JoinForwardEdit extends PosMovedEdit {
      public JoinForwardEdit(TextElement element, int delta) {
        super(element, POS.END, delta);
      }
    }

    private class TruncateEdit extends PosMovedEdit {
      public TruncateEdit(TextElement element, int delta) {
        super(element, POS.END, delta);
      }
    }
  }

  /**
   * Base of every node. It caches styles for levels 1, 2 and 4 until invalidateStyles clears them,
   * holds its slot in the parent's children as index and a same-name number as counterValue, and
   * can hang under an aggregation node that then stands in as its tree parent.
   */
  protected abstract class XMLAbstractElement extends AbstractDocument.AbstractElement implements XmlElement {
    AttributeSet style;
    AttributeSet cachedStyle;
    AttributeSet beforeStyle;
    AttributeSet afterStyle;
    String localName;
    String prefix;
    private NamespaceBindings namespaces;
    private Node domNode;
    protected boolean readOnly;
    /**
     * Slot in the parent's children, written by BranchElement.spliceChildren; -1 until the element
     * is inserted.
     */
    protected int index;
    private TreeAggregator.AggregationTreeNode treeNode;
    /**
     * Same-name number given by BranchElement.normalize, -1 when the name occurs once among the
     * siblings.
     */
    protected int counterValue;

    public XMLAbstractElement(Element parent) {
      super(parent, null);
      style = null;
      cachedStyle = null;
      beforeStyle = null;
      afterStyle = null;
      localName = null;
      prefix = null;
      namespaces = null;
      domNode = null;
      readOnly = false;
      index = -1;
      treeNode = null;
      counterValue = -1;
    }

    public void setElementName(String s) {
    }

    public EditorDocument getDocument2() {
      return XMLAbstractDocument.this;
    }

    /**
     * The DOM node is made by the wrapper factory on first request and reused after that.
     */
    public Node getDomNode() {
      if (domNode == null) domNode = getWrapperFactory().toDomNode(this);

      return domNode;
    }

    public void setDomNode(Node node) {
      domNode = node;
    }

    public boolean hasDomNode() {
      return domNode != null;
    }
    
    /**
     * Gets the aggregation tree node.
     * 
     * @return the aggregation tree node.
     */
    public TreeAggregator.AggregationTreeNode getAggregationNode() {
      return treeNode;
    }
    
    /**
     * Sets the aggregation tree node.
     * 
     * @param node
     *          The aggregation tree node.
     */
    public void setAggregationNode(TreeAggregator.AggregationTreeNode node) {
      treeNode = node;
    }
    
    /**
     * Returns the parent of the receiver.
     * 
     * @return the parent of the receiver.
     */
    public TreeNode getParent() {
      // Tree views see the aggregation node as parent when one is set, otherwise the element
      // parent.
      if (treeNode == null) return (TreeNode) getParentElement();

      return treeNode;
    }

    /**
     * Returns the children of the receiver.
     * 
     * @return the children of the receiver.
     */
    public Enumeration children() {
      return TreeAggregator.visibleNodes(this);
    }
    
    /**
     * Returns the index of <i>node</i> in the receivers children.
     * 
     * @param node
     *          The node to find a child for.
     * @return the index of <i>node</i> in the receivers children.
     */
    public int getIndex(TreeNode node) {
      return TreeAggregator.indexOfChild(this, node);
    }

    /**
     * Returns the child <code>TreeNode</code> at <i>index</i>.
     * 
     * @param index
     *          The index of a tree node.
     * @return the child <code>TreeNode</code> at <i>index</i>.
     */
    public TreeNode getChildAt(int index) {
      return TreeAggregator.childAt(this, index);
    }

    /**
    * Returns the number of children in the receiver.
    * 
    * @return the number of children in the receiver.
    */
    public int getChildCount() {
      return TreeAggregator.countChildren((TreeNode) this);
    }

    /**
     * Nearest entity among this element and its ancestors, or null when none is of kind 4.
     */
    public XmlDocumentSource getDocumentSource() {
      XmlElement xmlElement;
      for (xmlElement = this; xmlElement != null && xmlElement.getLineNumber() != 4; xmlElement = (XmlElement) xmlElement
          .getParentElement())
        ;

      return (XmlDocumentSource) xmlElement;
    }

    /**
     * Only tags and the root with a label set are searched. Starting at this element and moving
     * through its non-entity ancestors, each binding table is asked through findNamespaceByUri
     * with the label, and the first match's getPrefix is returned; no match gives null.
     */
    public String getNamespace() {
      if (prefix != null && (getLineNumber() == 1 || getLineNumber() == 3)) {
        for (XmlEditorModel currentNode = (XmlEditorModel) this; currentNode != null; currentNode = (XmlEditorModel) currentNode
            .getLastChild()) {
          NamespaceBindings myNsNodes = currentNode.getXmlNode();

          if (myNsNodes != null) {
            NamespaceBindings.NamespaceInfo nsInfo = myNsNodes.findNamespaceByUri(this.prefix);

            if (nsInfo != null) return nsInfo.getPrefix();
          }
        }
      }

      return null;
    }

    public void setContent(String s) {
      localName = s;
    }

    /**
     * Falls back to getName when no local name is set or it is empty.
     */
    public String getContent3() {
      if (localName != null && localName.length() > 0) return localName;
      else return getName();
    }

    public void setLabel(String s) {
      prefix = s;
    }

    public String getLabel() {
      return prefix;
    }

    public NamespaceBindings getXmlNode() {
      return namespaces;
    }

    public void setXmlNode(NamespaceBindings namespaces) {
      this.namespaces = namespaces;
    }

    /**
     * Elements whose display is none skip counter processing; otherwise reset and increment are
     * applied for the normal, before and after levels.
     */
    public void commitChanges() {
      if (!isDisplayed()) return;

      applyCounterStyle(1);
      applyCounterStyle(2);
      applyCounterStyle(4);
    }

    protected boolean isDisplayed() {
      return getAttributeAt(CSS2Properties.Display,
          1) != CSS2Properties.DisplayValues.None;
    }

    /**
     * Only kind 1 tags take part, so the root does not. The reset value is handled before the
     * increment. getAttributes and the before and after getters store their cache before calling
     * this, so the lookup here reads the cache and does not recurse.
     */
    private void applyCounterStyle(int level) {
      if (getLineNumber() == 1) {
        ensureCounters();

        Value value = (Value) getAttributes2(level).getAttribute(CSS2Properties.CounterReset);

        if (value != null) counters.applyAfter(value, this);

        Value value1 = (Value) getAttributes2(level).getAttribute(CSS2Properties.CounterIncrement);

        if (value1 != null) counters.applyBefore(value1, this);

      }
    }

    private void ensureCounters() {
      if (counters == null) counters = new StyleRuleApplier();
    }

    /**
     * Only tags get a counter item; other kinds give null.
     */
    public ContentItem getCssCounter(org.w3c.dom.css.Counter counter) {
      if (getLineNumber() == 1) {
        ensureCounters();
        return counters.createNode(counter.getIdentifier(), this,
            counter.getSeparator(), counter.getListStyle());
      }

      return null;
    }

    public void resetCounter() {
      if (getLineNumber() == 1 && counters != null) counters.applyToElement(this);
    }

    /**
     * Both stacks hold the root on top, so the roots are popped and then the two paths are
     * compared level by level from the top. The result is false only when, at the first level
     * where the paths differ, this side has the larger child index; a path that runs out first
     * ends in an empty stack and gives true.
     */
    public boolean isSiblingOf(XmlElement xmlElement) {
      Stack stack = getStack();
      Stack stack1 = xmlElement.getStack();

      try {
        stack.pop();
        stack1.pop();
        do {
          XmlElement xmlElement1 = (XmlElement) stack.pop();
          XmlElement xmlElement2 = (XmlElement) stack1.pop();

          if (!xmlElement1.isChildOf(xmlElement2)) return true;

          if (xmlElement1.getChildIndex() > xmlElement2.getChildIndex()) return false;
        }
        while (true);
      }
      catch (EmptyStackException emptystackexception) {
        return true;
      }
    }

    /**
     * Inline when marked read-only, when the CSS ReadOnly value is true, or when any ancestor is;
     * each call walks the ancestors through their own checks.
     */
    public boolean isInline() {
      if (readOnly) return true;

      Value spreadsheetcellstyle = (Value) getAttributeAt(CSS2Properties.ReadOnly, 1);

      if (spreadsheetcellstyle != null && spreadsheetcellstyle.getValueAsBoolean()) return true;

      for (XmlElement labstractdocument_abstractelement = (XmlElement) getParentElement(); labstractdocument_abstractelement != null; labstractdocument_abstractelement = (XmlElement) labstractdocument_abstractelement
          .getParentElement())
        if (labstractdocument_abstractelement.isInline()) return true;

      return false;
    }

    public Color getBackgroundColor() {
      return ((Value) getAttributeAt(CSS2Properties.BackgroundColor, 1)).getValueAsColor();
    }

    public boolean isEmptyElement() {
      return getElementCount() == 0;
    }

    /**
     * True when the range is not empty, which is how hasUndo tests for content.
     */
    public boolean isRoot() {
      return getStartOffset() != getEndOffset();
    }

    /**
     * For a non-empty range this is the last offset inside it; an empty element gives its one
     * offset.
     */
    public int getOffset() {
      return isRoot() ? getEndOffset() - 1 : getEndOffset();
    }

    /**
     * This element ends up at the bottom of the stack and the topmost ancestor on top.
     */
    public Stack getStack() {
      Stack stack = new Stack();

      pushAncestors(stack);

      return stack;
    }

    public TreePath getTreePath() {
      return NodeUtils.getTreePath(this);
    }

    private void pushAncestors(Stack stack) {
      XMLAbstractElement xmlelement = (XMLAbstractElement) getParentElement();

      stack.push(this);

      if (xmlelement != null) xmlelement.pushAncestors(stack);

    }

    public int getChildIndex() {
      return index;
    }

    /**
     * An element whose name is unique among its siblings has counter -1 and reports 1.
     */
    public int getColumn() {
      int i = getCounterValue();

      if (i < 1) i = 1;

      return i;
    }

    /**
     * Entities are looked through: stepping back onto an entity gives its last non-entity
     * descendant, and running out of siblings inside an entity continues before that entity in its
     * parent. With parent children [a, E(b, c), d], d gets c.
     */
    public XmlElement getPreviousSibling() {
      XmlElement labstractdocument_abstractelement = (XmlElement) getParentElement();

      if (labstractdocument_abstractelement == null) return null;

      int i = getChildIndex();

      while (labstractdocument_abstractelement != null) {
        int siblingCount = labstractdocument_abstractelement.getElementCount();

        for (int k = i - 1; k >= 0; k--) {
          XmlElement labstractdocument_abstractelement1 = (XmlElement) labstractdocument_abstractelement.getElement(k);

          if (labstractdocument_abstractelement1.getLineNumber() != 4) return labstractdocument_abstractelement1;

          XmlElement labstractdocument_abstractelement2 = labstractdocument_abstractelement1.getLastNonEntityChild();

          if (labstractdocument_abstractelement2 != null) return labstractdocument_abstractelement2;

        }

        if (labstractdocument_abstractelement.getLineNumber() != 4) break;

        i = labstractdocument_abstractelement.getChildIndex();
        labstractdocument_abstractelement = (XmlElement) labstractdocument_abstractelement.getParentElement();
      }

      return null;
    }

    /**
     * Plain previous entry in the parent's children, entities included.
     */
    public XmlElement getPreviousSibling2() {
      if (getParentElement() == null) return null;

      int i = getChildIndex();

      if (i == 0)
        return null;
      else
        return (XmlElement) getParentElement().getElement(i - 1);
    }

    /**
     * Mirror of getPreviousSibling: an entity gives its first non-entity descendant, and the end
     * of an entity continues after it in its parent.
     */
    public XmlElement getNextSibling() {
      XmlElement xmlelement = (XmlElement) getParentElement();

      if (xmlelement == null) return null;

      int i = getChildIndex();

      while (xmlelement != null) {
        int siblingCount = xmlelement.getElementCount();

        for (int k = i + 1; k < siblingCount; k++) {
          XmlElement xmlelement1 = (XmlElement) xmlelement.getElement(k);

          if (xmlelement1.getLineNumber() != 4) return xmlelement1;

          XmlElement xmlelement2 = xmlelement1.getFirstNonEntityChild();

          if (xmlelement2 != null) return xmlelement2;

        }

        if (xmlelement.getLineNumber() != 4) break;

        i = xmlelement.getChildIndex();
        xmlelement = (XmlElement) xmlelement.getParentElement();
      }

      return null;
    }

    public XmlElement getNextSibling2() {
      if (getParentElement() == null) return null;

      int i = getChildIndex();

      if (i == getParentElement().getElementCount() - 1)
        return null;
      else
        return (XmlElement) getParentElement().getElement(i + 1);
    }

    /**
     * Pre-order step over the raw children: first child, else next sibling, else the next sibling
     * of the nearest ancestor that has one.
     */
    public XmlElement getNextInDocument() {
      XmlElement labstractdocument_abstractelement = getFirstChild2();

      if (labstractdocument_abstractelement != null) return labstractdocument_abstractelement;

      labstractdocument_abstractelement = getNextSibling2();
      if (labstractdocument_abstractelement != null) return labstractdocument_abstractelement;

      XmlElement labstractdocument_abstractelement1 = this;

      do {
        labstractdocument_abstractelement1 = (XmlElement) labstractdocument_abstractelement1.getParentElement();
        if (labstractdocument_abstractelement1 == null) return null;

        labstractdocument_abstractelement = labstractdocument_abstractelement1.getNextSibling2();
      }
      while (labstractdocument_abstractelement == null);

      return labstractdocument_abstractelement;
    }

    /**
     * Same as getNextInDocument but never goes down into this element's own children.
     */
    public XmlElement getNextSiblingOrAncestor() {
      XmlElement labstractdocument_abstractelement = getNextSibling2();

      if (labstractdocument_abstractelement != null) return labstractdocument_abstractelement;

      XmlElement labstractdocument_abstractelement1 = this;

      do {
        labstractdocument_abstractelement1 = (XmlElement) labstractdocument_abstractelement1.getParentElement();
        if (labstractdocument_abstractelement1 == null) return null;

        labstractdocument_abstractelement = labstractdocument_abstractelement1.getNextSibling2();
      }
      while (labstractdocument_abstractelement == null);

      return labstractdocument_abstractelement;
    }

    /**
     * Steps to the last child, else the previous sibling, else an ancestor's previous sibling; a
     * previous sibling is returned itself, not its deepest last descendant.
     */
    public XmlElement getPreviousInDocument() {
      XmlElement labstractdocument_abstractelement = getLastChild2();

      if (labstractdocument_abstractelement != null) return labstractdocument_abstractelement;

      labstractdocument_abstractelement = getPreviousSibling2();
      if (labstractdocument_abstractelement != null) return labstractdocument_abstractelement;

      XmlElement labstractdocument_abstractelement1 = this;

      do {
        labstractdocument_abstractelement1 = (XmlElement) labstractdocument_abstractelement1.getParentElement();
        if (labstractdocument_abstractelement1 == null) return null;

        labstractdocument_abstractelement = labstractdocument_abstractelement1.getPreviousSibling2();
      }
      while (labstractdocument_abstractelement == null);

      return labstractdocument_abstractelement;
    }

    /**
     * Depth-first search for the first leaf, entering entity and other branches; a childless
     * branch is not a leaf and yields nothing.
     */
    public XmlElement getFirstLeaf() {
      int i = getElementCount();

      for (int j = 0; j < i; j++) {
        XmlElement labstractdocument_abstractelement = (XmlElement) getElement(j);

        if (labstractdocument_abstractelement.getLineNumber() != 4 && labstractdocument_abstractelement.isLeaf()) return labstractdocument_abstractelement;

        labstractdocument_abstractelement = labstractdocument_abstractelement.getFirstLeaf();
        if (labstractdocument_abstractelement != null) return labstractdocument_abstractelement;
      }

      return null;
    }

    public XmlElement getFirstBranch() {
      int i = getElementCount();

      for (int j = 0; j < i; j++) {
        XmlElement labstractdocument_abstractelement = (XmlElement) getElement(j);

        if (labstractdocument_abstractelement.getLineNumber() != 4 && !labstractdocument_abstractelement.isLeaf()) return labstractdocument_abstractelement;

        labstractdocument_abstractelement = labstractdocument_abstractelement.getFirstBranch();
        if (labstractdocument_abstractelement != null) return labstractdocument_abstractelement;
      }

      return null;
    }

    /**
     * Searches the children after slot `index` and, failing that, continues after this element in
     * its parent, so it gives the next leaf in document order.
     */
    public XmlElement getNextLeafAfter(int index) {
      int elementCount = getElementCount();

      if (index >= elementCount) return null;

      for (int k = index + 1; k < elementCount; k++) {
        XmlElement labstractdocument_abstractelement = (XmlElement) getElement(k);

        if (labstractdocument_abstractelement.getLineNumber() != 4 && labstractdocument_abstractelement.isLeaf()) return labstractdocument_abstractelement;

        labstractdocument_abstractelement = labstractdocument_abstractelement.getFirstLeaf();
        if (labstractdocument_abstractelement != null) return labstractdocument_abstractelement;
      }

      XmlElement labstractdocument_abstractelement1 = (XmlElement) getParentElement();

      if (labstractdocument_abstractelement1 != null) return labstractdocument_abstractelement1.getNextLeafAfter(getChildIndex());
      else return null;
    }

    /**
     * For an element with a leaf below it, that first leaf; otherwise the next leaf after this
     * element in document order.
     */
    public XmlElement getFirstChild() {
      XmlElement labstractdocument_abstractelement = getFirstLeaf();

      if (labstractdocument_abstractelement != null) return labstractdocument_abstractelement;

      labstractdocument_abstractelement = (XmlElement) getParentElement();

      if (labstractdocument_abstractelement != null) return labstractdocument_abstractelement.getNextLeafAfter(getChildIndex());
      else return null;
    }

    /**
     * Entities are skipped by searching inside them, so the result is never an entity; with no
     * such child the result is null.
     */
    public XmlElement getFirstNonEntityChild() {
      for (int i = 0; i < getElementCount(); i++) {
        XmlElement labstractdocument_abstractelement = (XmlElement) getElement(i);

        if (labstractdocument_abstractelement.getLineNumber() != 4) return labstractdocument_abstractelement;

        labstractdocument_abstractelement = labstractdocument_abstractelement.getFirstNonEntityChild();
        if (labstractdocument_abstractelement != null) return labstractdocument_abstractelement;
      }

      return null;
    }

    public XmlElement getFirstChild2() {
      if (getElementCount() == 0)
        return null;
      else
        return (XmlElement) getElement(0);
    }

    public XmlElement getLastNonEntityChild() {
      for (int i = getElementCount() - 1; i >= 0; i--) {
        XmlElement labstractdocument_abstractelement = (XmlElement) getElement(i);

        if (labstractdocument_abstractelement.getLineNumber() != 4) return labstractdocument_abstractelement;

        labstractdocument_abstractelement = labstractdocument_abstractelement.getLastNonEntityChild();
        if (labstractdocument_abstractelement != null) return labstractdocument_abstractelement;
      }

      return null;
    }

    public XmlElement getLastChild2() {
      if (getElementCount() == 0) return null;

      return (XmlElement) getElement(getElementCount() - 1);
    }

    /**
     * The nearest ancestor that is not an entity; the root gives null.
     */
    public XmlElement getLastChild() {
      XmlElement labstractdocument_abstractelement;

      for (labstractdocument_abstractelement = (XmlElement) getParentElement(); labstractdocument_abstractelement != null
          && labstractdocument_abstractelement.getLineNumber() == 4; labstractdocument_abstractelement = (XmlElement) labstractdocument_abstractelement
          .getParentElement())
        ;

      return labstractdocument_abstractelement;
    }

    /**
     * This element's logical index in its owner, counting entity children in place, or -1 without
     * an owner.
     */
    public int getDepthLevel() {
      XmlElement labstractdocument_abstractelement = getLastChild();

      return labstractdocument_abstractelement == null ? -1 : labstractdocument_abstractelement.indexOfChild(this);
    }

    /**
     * Counts entity children in place of the entity. With children [a, E(b, c), d], d is at 3, c
     * at 1 plus E's index 1, which is 2, and an absent element gives -1.
     */
    public int indexOfChild(XmlElement xmlElement) {
      int i = 0;

      for (int j = 0; j < getElementCount(); j++) {
        XmlElement labstractdocument_abstractelement = (XmlElement) getElement(j);

        if (xmlElement == labstractdocument_abstractelement)
          return i;
        else if (labstractdocument_abstractelement.getLineNumber() == 4) {
          int indexInEntity = labstractdocument_abstractelement.indexOfChild(xmlElement);

          if (indexInEntity >= 0)
            return i + indexInEntity;
          else
            i += labstractdocument_abstractelement.getChildCount2();
        }
        else {
          i++;
        }
      }

      return -1;
    }

    /**
     * Inverse of indexOfChild: with children [a, E(b, c), d], offset 2 skips a and finds c at E's
     * offset 1; an offset past the end gives null.
     */
    public XmlElement getElementAtOffset(int offset) {
      int remaining = offset;

      for (int k = 0; k < getElementCount(); k++) {
        XmlElement labstractdocument_abstractelement = (XmlElement) getElement(k);

        if (labstractdocument_abstractelement.getLineNumber() == 4) {
          int entityChildCount = labstractdocument_abstractelement.getChildCount2();
          if (remaining < entityChildCount) {
            return labstractdocument_abstractelement.getElementAtOffset(remaining);
          }
          else {
            remaining -= entityChildCount;
          }
        }
        else if (remaining == 0)
          return labstractdocument_abstractelement;
        else
          remaining--;
      }

      return null;
    }

    /**
     * Child count with each entity replaced by the count of its own children, applied at every
     * level.
     */
    public int getChildCount2() {
      int i = 0;

      for (int j = 0; j < getElementCount(); j++) {
        XmlElement labstractdocument_abstractelement = (XmlElement) getElement(j);

        if (labstractdocument_abstractelement.getLineNumber() == 4) i += labstractdocument_abstractelement.getChildCount2();
        else
          i++;
      }

      return i;
    }

    /**
     * Walks the logical children, entities expanded, through getNextSibling.
     */
    public Enumeration childElements() {
      return new XMLAbstractElement.ExpandedEntitiesElementEnumeration();
    }

    public XmlElement getParentNode() {
      return (XmlElement) getParentElement();
    }

    public XmlElement getPreviousElement() {
      return getPreviousSibling();
    }

    public XmlElement getNextElement() {
      return getNextSibling();
    }

    public XmlElement getChildNodeAt(int index) {
      return getElementAtOffset(index);
    }

    public XmlElement getChildElementAt(int index) {
      return index < getElementCount() ? (XmlElement) getElement(index) : null;
    }

    public XmlElement getLastChildElement() {
      return getLastNonEntityChild();
    }

    public XmlElement getLastElementChild() {
      return getLastChild2();
    }

    public XmlElement getTopElement() {
      return (XmlElement) getDefaultRootElement();
    }

    /**
     * The logical parent: the nearest ancestor that is not an entity.
     */
    public XmlElement getOwnerElement() {
      return getLastChild();
    }

    /**
     * A tag or the root itself, any other node its logical parent.
     */
    public XmlElement getContainingElement() {
      return getLineNumber() == 1 || getLineNumber() == 3 ? this : getLastChild();
    }

    /**
     * Follows the raw last child down, so an entity can be the result.
     */
    public XmlElement getLastDescendant() {
      XmlElement last = this;
      while (last.getLastElementChild() != null) last = last.getLastElementChild();
      return last;
    }

    /**
     * Keeps stepping back through getPreviousInDocument until a leaf is found, or null at the
     * start.
     */
    public XmlElement getPreviousInlineElement() {
      XmlElement previous = getPreviousInDocument();
      while (previous != null && !previous.isLeaf()) previous = previous.getPreviousInDocument();
      return previous;
    }

    public XmlElement getCurrentElement() {
      return this;
    }

    public void setExpanded(boolean expanded) {
      invalidateStyles(expanded);
    }

    /**
     * Starts at the first non-entity child and advances with getNextSibling, which steps into and
     * out of entities and stops at the end of the owning element. A remaining value of -1 means no
     * limit, while a positive value is decremented on each element and caps how many are returned.
     */
    protected class ExpandedEntitiesElementEnumeration implements Enumeration {
      protected int remaining;
      protected XmlElement next;

      public ExpandedEntitiesElementEnumeration() {
        remaining = -1;
        next = getFirstNonEntityChild();
      }

      public boolean hasMoreElements() {
        if (remaining == -1)
          return next != null;
        else
          return (next != null) && (remaining > 0);
      }

      public Object nextElement() {
        if (next == null || remaining == 0) return null;

        XmlElement xmlelement = next;

        if (remaining > 0) remaining--;

        if (remaining != 0) next = next.getNextSibling();

        return xmlelement;
      }
    }

    protected final void writeIndent(Writer writer, int i) throws IOException {
      for (int j = 0; j < i * 1; j++)
        writer.write(" ");

    }

    /**
     * Only non-entity ancestors are visited, so an entity ancestor never matches.
     */
    public boolean isAncestorOf(XmlElement labstractdocument_abstractelement) {
      for (XmlElement labstractdocument_abstractelement1 = getLastChild(); labstractdocument_abstractelement1 != null; labstractdocument_abstractelement1 = labstractdocument_abstractelement1
          .getLastChild())
        if (labstractdocument_abstractelement1 == labstractdocument_abstractelement) return true;

      return false;
    }

    /**
     * True when the argument is one of this element's parent's children, that is, when both share
     * a parent.
     */
    public boolean isChildOf(XmlElement labstractdocument_abstractelement) {
      for (Enumeration enumeration = ((ElementContainer) getParentElement()).elements(); enumeration
          .hasMoreElements();) {
        XmlElement labstractdocument_abstractelement1 = (XmlElement) enumeration.nextElement();

        if (labstractdocument_abstractelement1 == labstractdocument_abstractelement) return true;
      }

      return false;
    }

    protected abstract void shiftOffset(int offset);

    public String getName() {
      return "";
    }

    public Object getAttribute(Object key) {
      return getAttributeAt(key, 1);
    }

    /**
     * CSS lookup at pseudo-level `level` (1 normal, 2 before, 4 after). An explicit value other than
     * `inherit` wins. A non-inherited property without a value takes its XML default, and any
     * other key without a value gives null.
     */
    public Object getAttributeAt(Object key, int level) {
      Object value = null;
      Object attribute = getAttributes2(level).getAttribute(key);

      if (attribute != null && attribute != CSS2Properties.Inherit)
        return attribute;

      boolean inherited = (key instanceof CSS2Property) ? ((CSS2Property) key).isInherited() : false;

      inherited = inherited || (key instanceof CSS2Property) && attribute == CSS2Properties.Inherit;

      if (!inherited) return (key instanceof CSS2Property) ? ((CSS2Property) key).getXMLDefaultValue() : null;

      // Before and after properties of the matching kind take the value from this element's normal
      // style.
      if (level == 2 && ((CSS2Property) key).isKindBefore() || level == 4 && ((CSS2Property) key).isKindAfter())
        value = getAttribute(key);
      else {
        // Anything else is inherited from the nearest non-entity ancestor at the same level, and a
        // miss all the way up falls back to the property's XML default.
        XmlElement labstractdocument_abstractelement = getLastChild();

        if (labstractdocument_abstractelement != null) value = labstractdocument_abstractelement.getAttributeAt(key, level);
      }

      if (value == null && (key instanceof CSS2Property))
        value = ((CSS2Property) key).getXMLDefaultValue();

      return value;
    }

    /**
     * The cache is set before counters are applied, so counter code that reads styles finds it.
     */
    public AttributeSet getAttributes() {
      if (style == null) {
        style = getStyleSheet().getStyle(this);

        if (isDisplayed()) applyCounterStyle(1);
      }

      return style;
    }

    /**
     * Levels other than 1, 2 and 4 give null.
     */
    public AttributeSet getAttributes2(int level) {
      switch (level) {
        case 1:
          return getAttributes();

        case 2:
          return getBeforeStyle();

        case 4:
          return getAfterStyle();
      }

      return null;
    }

    protected AttributeSet getBeforeStyle() {
      if (beforeStyle == null) {
        beforeStyle = getStyleSheet().getStyleBefore(this);
        if (isDisplayed()) applyCounterStyle(2);
      }

      return beforeStyle;
    }

    protected AttributeSet getAfterStyle() {
      if (afterStyle == null) {
        afterStyle = getStyleSheet().getStyleAfter(this);
        if (isDisplayed()) applyCounterStyle(4);
      }

      return afterStyle;
    }

    /**
     * Removes nothing: it only clears the cached styles of this element and its subtree.
     */
    public void removeChildren() {
      invalidateStyles(true);
    }

    /**
     * All four caches are dropped here and in every descendant, last child first, with the flag
     * passed down unchanged.
     */
    public void invalidateStyles(boolean flag) {
      style = null;
      cachedStyle = null;
      afterStyle = null;
      beforeStyle = null;

      for (int i = getElementCount() - 1; i >= 0; i--)
        ((XmlElement) getElement(i)).invalidateStyles(flag);

    }

    protected void setCounterValue(int value) {
      counterValue = value;
    }

    protected int getCounterValue() {
      return counterValue;
    }

    /**
     * getTagName gives indexes only where a name repeats among siblings; getPath indexes every
     * step, for example "/a[1]/b[2]".
     */
    public String getTagName() {
      return buildPath((XmlElement) null, false);
    }

    public String getPath() {
      return buildPath((XmlElement) null, true);
    }

    public String buildPath(XmlElement xmlElement, boolean alwaysIndex) {
      StringBuffer stringbuffer = new StringBuffer();

      appendPathTo(stringbuffer, xmlElement, alwaysIndex);

      return stringbuffer.toString();
    }

    /**
     * The parent's steps are written first, so the path reads from the top; recursion stops below
     * `xmlElement`, giving a path relative to it, or up to the top when it is null.
     */
    protected void appendPathTo(StringBuffer stringbuffer, XmlElement xmlElement, boolean alwaysIndex) {
      XMLAbstractDocument.XMLAbstractElement labstractdocument_abstractelement = (XMLAbstractElement) getParentElement();

      if (labstractdocument_abstractelement != null && labstractdocument_abstractelement != xmlElement) labstractdocument_abstractelement.appendPathTo(stringbuffer, xmlElement, alwaysIndex);

      appendStep(stringbuffer, xmlElement, alwaysIndex);
    }

    protected abstract String getStepName();

    /**
     * The slash is left out only for the first step below the element the path is relative to.
     */
    protected void appendStep(StringBuffer stringbuffer, XmlElement xmlElement, boolean alwaysIndex) {
      if (getParentElement() != xmlElement || xmlElement == null) stringbuffer.append("/");

      stringbuffer.append(getStepName());
      appendIndex(stringbuffer, alwaysIndex);
    }

    /**
     * With `alwaysIndex` set, an unindexed element (-1) is printed as [1]. Otherwise an index appears
     * only when normalize numbered the element among same-named siblings, for example "/a/b[2]".
     */
    protected void appendIndex(StringBuffer stringbuffer, boolean alwaysIndex) {
      if (alwaysIndex || getCounterValue() != -1) {
        stringbuffer.append("[");
        stringbuffer.append(Integer.toString(getCounterValue() != -1 ? getCounterValue() : 1));
        stringbuffer.append("]");
      }
    }
  }

  /**
   * Leaf whose range is held by two sticky positions; if either cannot be created the constructor
   * throws an Error.
   */
  protected abstract class XMLLeafElement extends XMLAbstractDocument.XMLAbstractElement {
    protected transient GapContent.StickyPosition startPosition;
    protected transient GapContent.StickyPosition endPosition;

    public XMLLeafElement(Element element, int start, int end) {
      super(element);
      try {
        startPosition = (GapContent.StickyPosition) createPosition(start);
        endPosition = (GapContent.StickyPosition) createPosition(end);
      }
      catch (BadLocationException canthappen) {
        startPosition = null;
        endPosition = null;

        throw new Error("Can't create Position references");
      }
    }

    public int getStartOffset() {
      return startPosition.getOffset();
    }

    public int getEndOffset() {
      return endPosition.getOffset();
    }

    public int getElementIndex(int offset) {
      return -1;
    }

    public Element getElement(int index) {
      return null;
    }

    public int getElementCount() {
      return 0;
    }

    public boolean isLeaf() {
      return true;
    }

    public boolean getAllowsChildren() {
      return false;
    }

    public Enumeration children() {
      return Enumerations.EMPTY;
    }

    protected void finalize() throws Throwable {
      super.finalize();
      if (endPosition != null) endPosition.release();

      if (startPosition != null) startPosition.release();

      endPosition = null;
      startPosition = null;
    }

    /**
     * Detail 0 prints only the offsets, detail 1 the text without its last character, and detail 2
     * or more the whole range.
     */
    public void writeTo(Writer writer, int detail, int indent) throws IOException {
      String s = null;

      writeIndent(writer, indent);
      if (detail == 0)
        writer.write("[" + startPosition.getOffset() + " text " + endPosition.getOffset() + "]\n");
      else {
        try {
          s = getDocument().getText(getStartOffset(), (getEndOffset() - getStartOffset()) + (detail >= 2 ? 0 : -1));
        }
        catch (BadLocationException badlocationexception) {
          s = "/* BAD LOCATION */";
        }
        writer.write("[" + startPosition.getOffset() + " text " + endPosition.getOffset() + "] " + " content: "
            + (detail >= 2 ? "with last \\n " : "without last \\n ") + "[" + s + "]\n");
      }
    }
  }

  /**
   * Element with a children array that grows on demand. Its offsets come from its first and last
   * children, and its own sticky position is used only while it has none.
   */
  protected abstract class BranchElement extends XMLAbstractDocument.XMLAbstractElement implements ElementContainer {
    private Element[] children;
    private int childCount;
    private int cachedIndex;
    protected GapContent.StickyPosition position;

    public BranchElement(Element element, int offset) {
      super(element);
      children = new XmlElement[1];
      childCount = 0;
      cachedIndex = -1;
      try {
        if (element != null) {
          // The new branch takes over its parent's position and leaves the parent without one,
          // since the parent is about to gain this child.
          position = ((XMLAbstractDocument.BranchElement) element).position;
          ((XMLAbstractDocument.BranchElement) element).position = null;
        }

        // Without an inherited position, a pooled one is reused and moved to the requested offset.
        if (position == null && !stickyPositions.isEmpty()) {
          position = (GapContent.StickyPosition) stickyPositions.pop();
          if (position.getOffset() != offset) position.setOffset(offset);
        }

        if (position == null) position = (GapContent.StickyPosition) getDocument().createPosition(offset);

      }
      catch (BadLocationException badlocationexception) {
        badlocationexception.printStackTrace();
      }
    }

    /**
     * Numbers the logical children of the owning element by name; an entity numbers its owner's
     * children. The first pass records each child's running count, the second gives -1 to names
     * seen once. Children a, b, a get 1, -1 and 2.
     */
    public void normalize() {
      nameCounters.clear();

      XmlElement p;

      if (getLineNumber() == 4) {
        p = getLastChild();
      }
      else {
        p = this;
      }

      int[] i = new int[p.getChildCount2()];
      int k = 0;

      for (Enumeration enumeration = p.childElements(); enumeration.hasMoreElements();) {
        XmlElement xmlElement = (XmlElement) enumeration.nextElement();
        Counter counter1 = (Counter) nameCounters.get(xmlElement.getName());

        if (counter1 == null) counter1 = new Counter(1);
        else counter1.value++;

        nameCounters.put(xmlElement.getName(), counter1);
        i[k++] = counter1.value;
      }

      k = 0;

      Enumeration enumera = p.childElements();

      while (enumera.hasMoreElements()) {
        XMLAbstractDocument.XMLAbstractElement c = (XMLAbstractElement) enumera.nextElement();
        Counter counter1 = (Counter) nameCounters.get(c.getName());

        if (counter1.value == 1) c.setCounterValue(-1);
        else c.setCounterValue(i[k]);

        k++;
      }

    }

    /**
     * Splices without renumbering; replaceElements also runs normalize afterwards.
     */
    public void replaceChildren(int start, int length, Element[] content) {
      spliceChildren(start, length, content);
    }

    public void replaceElements(int index, int removed, Element[] added) {
      spliceChildren(index, removed, added);
      normalize();
    }

    /**
     * Moves the tail and copies the added children into place. With four children, index 1, two
     * removed and one added, the tail from slot 3 moves to slot 2 and the count drops to 3. The
     * array grows when the new count reaches its length, to twice the size or the count needed,
     * whichever is larger. Slots from `index` on get their new index, and sticky positions are
     * adjusted last.
     */
    protected void spliceChildren(int index, int removed, Element[] added) {
      int addedLength = added.length - removed;
      int copyFromOffset = index + removed;
      int copyLen = childCount - copyFromOffset;
      int copyToOffset = copyFromOffset + addedLength;

      if (childCount + addedLength >= children.length) {
        Element[] newChildren = new Element[Math.max(2 * children.length, childCount + addedLength)];
        System.arraycopy(children, 0, newChildren, 0, index);
        System.arraycopy(added, 0, newChildren, index, added.length);
        System.arraycopy(children, copyFromOffset, newChildren, copyToOffset, copyLen);
        children = newChildren;
      }
      else {
        System.arraycopy(children, copyFromOffset, children, copyToOffset, copyLen);
        System.arraycopy(added, 0, children, index, added.length);
      }

      childCount = childCount + addedLength;
      for (int i = index; i < childCount; i++)
        ((XMLAbstractElement) children[i]).index = i;

      adjustStickyPositions(added);
    }

    /**
     * A branch left empty and without a position gets one next to its neighbours. A branch with
     * children gives its own position to the pool, and each added text run pulls back earlier
     * siblings that still overlap its start.
     */
    private void adjustStickyPositions(Element[] added) {
      int elementCount;

      if ((elementCount = getElementCount()) == 0 && position == null) {
        try {
          position = (GapContent.StickyPosition) createPosition(findNeighborOffset());
        }
        catch (BadLocationException badlocationexception) {
          badlocationexception.printStackTrace();
        }
      }
      else if (elementCount > 0) {
        if (position != null) {
          stickyPositions.push(position);
          position = null;
        }

        for (int i = 0; i < added.length; i++)
          if (added[i] instanceof EditableElement) ((XMLAbstractDocument.TextElement) added[i]).adjustPositions();
      }
    }

    /**
     * Returns the offset next to this element taken from the nearest sibling
     * of this element or of one of its ancestors.
     */
    private int findNeighborOffset() {
      if (getParentElement() == null) return 0;

      boolean found = false;
      Element element = this;
      int i = 0;

      do {
        if (found || element == null) break;

        Element element1 = element.getParentElement();

        // Parents with this as their only child are passed over and the search goes up one level.
        if (element1 == null || element1.getElementCount() <= 1) {
          element = element1;
        }
        else {
          int j = 0;
          int elementCount;

          do {
            if (j >= (elementCount = element1.getElementCount()) || found) break;
            Element element2;

            // The previous sibling's end is used when there is one; with parent children [x ending
            // at 10, this], the result is 10. A first child takes its next sibling's start
            // instead.
            if ((element2 = element1.getElement(j)) == element && j > 0) {
              i = element1.getElement(j - 1).getEndOffset();
              found = true;
            }
            else if (element2 == element && j < elementCount - 1) {
              i = element1.getElement(j + 1).getStartOffset();
              found = true;
            }

            j++;
          }
          while (true);
        }
      }
      while (true);

      return i;
    }

    /**
     * Only trailing children that end past `offset` are cut back, working from the last child. A
     * childless branch moves its own position.
     */
    protected void shiftOffset(int offset) {
      // A branch with children moves only the trailing children that overlap.
      if (!isEmptyElement()) {
        for (int j = getElementCount() - 1; j >= 0 && getElement(j).getEndOffset() > offset; j--)
          ((XMLAbstractElement) getElement(j)).shiftOffset(offset);

      }
      else {
        position.setOffset(offset);
      }
    }

    public Element getElement(int index) {
      if (index < childCount) return children[index];
      else return null;
    }

    public int getElementCount() {
      return childCount;
    }

    /**
     * An empty branch reports its own position for both ends.
     */
    public int getStartOffset() {
      return childCount == 0 ? position.getOffset() : children[0].getStartOffset();
    }

    public int getEndOffset() {
      return childCount == 0 ? position.getOffset() : children[childCount - 1].getEndOffset();
    }

    /**
     * Binary search for the child containing `offset`, starting from the child found by the
     * previous call. An empty branch gives 0, and an offset at or past the end gives the last
     * child.
     */
    public int getElementIndex(int offset) {
      int low = 0;
      int high = childCount - 1;
      int mid = 0;
      int childStart = getStartOffset();

      if (childCount == 0)
        return 0;

      if (offset >= getEndOffset())
        return childCount - 1;

      // The child found by the last call is tried first; a miss narrows the search to the side of
      // it where the offset lies. Zero-length children never match. With children [0,5), [5,9) and
      // [9,14), offset 7 returns 1, and a later offset 10 keeps low at 1 and finds child 2.
      if (cachedIndex >= low && cachedIndex <= high) {
        Element element = children[cachedIndex];

        childStart = element.getStartOffset();
        int childEnd = element.getEndOffset();
        if ((childStart != childEnd) && ((offset >= childStart) && (offset < childEnd))) {
          return cachedIndex;
        }
        if (offset < childStart)
          high = cachedIndex;
        else
          low = cachedIndex;
      }
      Element element;
      while (low <= high) {
        mid = low + (high - low) / 2;
        element = children[mid];
        childStart = element.getStartOffset();

        int childEnd = element.getEndOffset();

        if ((childStart != childEnd) && ((offset >= childStart) && (offset < childEnd))) {
          return cachedIndex = mid;
        }
        if (offset < childStart)
          high = mid - 1;
        else
          low = mid + 1;
      }

      // When no child contains `offset`, this returns the slot where `offset` would fall. That is the child
      // found last when `offset` lies before its start, otherwise the one after it.
      return cachedIndex = offset < childStart ? mid : mid + 1;
    }

    public boolean isLeaf() {
      return false;
    }

    public boolean getAllowsChildren() {
      return true;
    }

    /**
     * Enumerates the raw children, entities included.
     */
    public Enumeration elements() {
      if (childCount == 0)
        return Enumerations.empty();
      else
        return Enumerations.fromArray(children, childCount);
    }

    protected void finalize() throws Throwable {
      super.finalize();
      if (position != null) position.release();

      position = null;
      children = null;
    }
  }

  /**
   * Mutable count kept in nameCounters so normalize can increment it in place.
   */
  public static class Counter {
    public int value;

    public Counter(int i) {
      value = i;
    }
  }

  /**
   * Table of document properties that tells the owning document of each change. put compares by
   * identity, so storing the same instance again neither stores nor fires; remove fires only when
   * the key was present.
   */
  static class LocalDictionary extends Hashtable {
    XMLAbstractDocument owner;

    LocalDictionary(XMLAbstractDocument labstractdocument) {
      // The starting capacity is 2.
      super(2);
      owner = labstractdocument;
    }

    /**
     * Clearing also drops the owner, which is why commitChanges discards the dictionary after
     * calling this.
     */
    public void clear() {
      super.clear();
      owner = null;
    }

    public Object put(Object key, Object value) {
      Object oldValue = get(key);

      if (oldValue != value) {
        super.put(key, value);
        owner.firePropertyChange(key, oldValue, value);
      }

      return oldValue;
    }

    public Object remove(Object key) {
      Object oldValue = get(key);

      if (oldValue != null) {
        super.remove(key);
        owner.firePropertyChange(key, oldValue, null);
      }

      return oldValue;
    }
  }
}
