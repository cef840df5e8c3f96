/*
 * Declares the document model of the XML editor as an extension of the Swing Document. It adds
 * element-level editing (inserting, replacing, moving, detaching and deleting elements and DOM
 * fragments) next to offset-based text editing, with boolean can and is queries alongside many of
 * the mutators. It also exposes the DOM document, entity and notation stores, style sheet,
 * settings, edit history, spelling session, listeners and a non-blocking read lock.
 */
package com.zalbenix.text;

import com.zalbenix.share.utils.PropertiesSource;
import com.zalbenix.share.utils.ResourcesSource;
import com.zalbenix.text.css.StyleResolver;
import com.zalbenix.text.event.MultipleEventListener;
import com.zalbenix.text.spellingchecker.ConfiguredSpellingSession;
import com.zalbenix.utils.Lifecycle;
import com.zalbenix.xml.Attribute;
import com.zalbenix.xml.ElementGrammar;
import com.zalbenix.xml.ElementInfo;
import com.zalbenix.xml.EntityStore;
import com.zalbenix.xml.NotationTable;
import com.zalbenix.xml.SourceLocation;
import com.zalbenix.xml.StreamableEntityDecl;

import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import java.util.Vector;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;

import org.w3c.dom.DocumentFragment;

/**
 * Document model behind the XML editor, offering element-level editing
 * operations on top of {@link javax.swing.text.Document}.
 */
public interface EditorDocument extends Document {



    ////// Methods //////////////////////////////////////////////////////////////////////////////




    /**
     * Returns the root element of the document.
     */
    XmlElement getXmlRoot();





    /**
     * Both insert methods place a StreamableEntityDecl at an offset. This one takes an
     * ElementContainer parent, while insertChildNode takes an EditableElement.
     */
    void insertNode(com.zalbenix.text.ElementContainer par, StreamableEntityDecl nd, int offset);
    void insertChildNode(EditableElement par, StreamableEntityDecl nd, int offset);



    /**
     * Node-level checks take an XmlEditorModel, which getNodeFor gives back for an XmlElement.
     */
    boolean canRemoveNode(XmlEditorModel chl);

    boolean isNodeLocked(XmlEditorModel o);

    /**
     * Returns the {@link XmlEditorModel} for the given element <var>el</var>.
     */
    XmlEditorModel getNodeFor(XmlElement el);

    int getOffsetOf(XmlElement active, int offset);

    ElementIdRegistry getDomMapper();

    void detachElements(XmlElement el[]);


    /**
     * sets the given selected state to all the elements in <var>selected</var>
     */
    public void setElementsSelected(XmlElement[] selected, boolean b);

    boolean isDirty();






    ////// Text editing

    EditableElement getElementAt(int pos);
    /**
     * The text queries canReplace, isRangeEditable and canInsert declare no checked exception. The
     * offset-based mutators throw BadLocationException, so callers must handle it even after a
     * positive check.
     */
    String getTextOf(int start, int end, EditableElement source);
    boolean canReplace(int start, int end, String text);
    void replaceText(int pos, int len, String text) throws BadLocationException;
    boolean isRangeEditable(int start, int end);
    /**
     * Same signature as Document.remove: it takes an offset and a length, unlike removeRange,
     * which takes a start and an end.
     */
    void remove(int offs, int len) throws BadLocationException;






    boolean canInsert(int pos, String text);
    void insertTextAt(int pos, String text) throws BadLocationException;
    void replaceElement(EditableElement old, EditableElement repl, boolean redistribute);
    /**
     * The clone flag chooses whether the given fragments are cloned on insertion. The
     * DocumentFragment argument is passed alongside the element array.
     */
    void insertFragments(XmlElement fragments[], ElementContainer dest, int start, DocumentFragment target, boolean clone);
    void setElementBounds(XmlElement elem, int start, int end);
    boolean canSetBounds(XmlElement elem, int start, int end);
    void setEditPolicy(LabelledOffset elem);
    void deleteElements(com.zalbenix.text.XmlElement xe[]);
    void applyAttribute(SystemIdentified key, String qname, String val);
    void insertFragmentAt(ElementContainer parent, int el, DocumentFragment edits, boolean strict);
    /**
     * The four insertion checks share a node and an int relation and differ only in what is
     * proposed: an element array, a DOM fragment, one element, or an ElementInfo.
     */
    boolean canInsertNodes(XmlEditorModel offset, int rel, XmlElement childs[]);
    boolean canInsertFragment(XmlEditorModel node, int rel, DocumentFragment fragment);
    boolean canInsertElement(XmlEditorModel node, int rel, XmlElement child);
    boolean canInsertChild(XmlEditorModel node, int rel, ElementInfo info);
    boolean isDeletable(XmlEditorModel node);
    boolean isMovable(XmlEditorModel node);
    void insertNodeBefore(ElementContainer par, int off, ElementInfo info, XmlElement child);
    void appendNode(ElementContainer par, int off, ElementInfo info);
    void insertElementRange(ElementContainer par, int off, XmlElement elem, int start, int end);
    boolean canDeleteElements(XmlElement elems[]);
    boolean canDetachElements(XmlElement elems[]);
    boolean canRemoveElement(XmlElement elem);
    boolean isPositionValid(int start, int end);
    /**
     * Takes start and end offsets rather than an offset and a length, and like remove it can throw
     * BadLocationException.
     */
    void removeRange(int start, int end) throws BadLocationException;
    void removeElement(XmlElement elem) throws BadLocationException;



    void insertNodeRange(ElementContainer par, int off, ElementInfo pattern, int ntyp, int len);



    EditableElement getElementAfter(EditableElement of, int pos);


    void normalize();



    SystemIdentified createAttribute(String fullName, String systemID);
    SystemIdentified createAttributeAt(String parent, String att, int pos);

    void setNodeAttribute(XmlEditorModel context, String attr, String val);
    void setNodeContent(XmlEditorModel parent, Attribute val);

    Vector getEditHistory();

    boolean hasUndo();

    Vector[] getElementLists(XmlElement el);

    Vector getChildrenAt(XmlElement parent, int pos);

    NamedItemList getNodeAt(int offset, int rel);

    NamedItemList getConvertMenu(XmlElement pos, int offset, XmlElement kid, int koffset);


    ActionListener createInsertAction(Element ren, int off, int len, ElementInfo textMap);
    ActionListener createRemoveAction(Element ren, int off, ElementInfo textMap);


    XmlDocumentSource createEditorView(StreamableEntityDecl elm);


    void refresh();

    ElementInfo getNodeValue(XmlEditorModel parent, String blockName, String valueName);
    ElementInfo getNodeText(XmlEditorModel node);

    com.zalbenix.text.ElementContainer getNodeAtIndex(int ind);


    WordBoundaries getUndoManager();

    void changeCSS(StyleResolver nstyles);
    StyleResolver getStyleSheet();

    DocumentWriter getEditContext();

    ElementGrammar getXmlParser();

    /**
     * Gives the EditableContent storage, whose insert and replace calls return an UndoableEdit.
     */
    EditableContent getContent2();

    String getXmlString();

    EntityStore getEntityStore();

    NotationTable getValidator();

    Vector getErrors();

    Vector getWarnings();

    /******************************** Listeners *******************************/

    void addEditListener(MultipleEventListener edithandler);

    void removeEditListener(MultipleEventListener l);
    DocumentSettings getLayoutEngine();

    ResourcesSource getResources();
    PropertiesSource getProperties();

    void readUnlock();

    /**
     * Takes the read lock only when no other thread writes, and tells whether it did; a true
     * result is paired with readUnlock().
     */
    boolean tryReadLock();

    void selectElement(XmlElement e) throws BadLocationException;

    /**
     * Both selection methods throw BadLocationException for positions the document rejects.
     */
    void selectRange(int offset, int length) throws BadLocationException;
    /**
     * returns true if there are unsaved changes
     */
    boolean isModified();

    SourceLocation getDocumentNode();

    void setMetadata(String uri, String prp);

    /**
     * Returns a W3C DOM document, a separate type from the Swing Document this interface extends.
     */
    org.w3c.dom.Document getDomDocument();
    void setModified(boolean sindi);
    void setUndoLevel(int undolvl);

    void setPreferences(Lifecycle pref);
    void commitChanges();
    int getRevision();

    void removeChangeListener(PropertyChangeListener mopLstr);
    /**
     * Listeners are PropertyChangeListener instances, added and removed through this pair rather
     * than through the Document listener methods.
     */
    void addChangeListener(PropertyChangeListener mopLstr);
    ConfiguredSpellingSession getSpellingChecker();
    String getLanguage();

    RecursiveBuilder getSelectionModel();

    EditorSettings getViewState();
    /** @see #getViewState */
    void setViewState(EditorSettings sty);



    /**
     * Installs a FilterBypassDispatcher, whose methods each receive an XMLFilterBypass. The base
     * dispatcher passes every call straight to that bypass, and its removeNode may throw
     * CancelException.
     */
    void setFilterBypass(FilterBypassDispatcher ctx);

    /**
     * Both attribute-name lookups take a names array as well as the element and return a String
     * array.
     */
    String[] getAttributeNames(XmlElement el, String names[]);


    String[] getAttributeNamesFor(XmlElement el, Attribute nd, String names[]);
    Attribute createNode(XmlEditorModel txt, String nodeUri, String nm);

    Attribute createNodeWithAttributes(XmlEditorModel node, String nodeName, String uri, String dtdid, String sysid, boolean andChildren);
}
