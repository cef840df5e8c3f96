package com.zalbenix.xml;

import com.zalbenix.share.event.CancelException;
import com.zalbenix.share.xml.XMLGrammar;
import com.zalbenix.text.EditorDocument;
import com.zalbenix.text.ElementIdRegistry;
import com.zalbenix.text.XmlEditorModel;
import com.zalbenix.text.XmlElement;
import com.zalbenix.text.css.StyleResolver;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.NamedNodeMap;
import org.xml.sax.Attributes;

/**
 * Interface definition for implementing a class which validates XML
 * documents and element subtrees (DTDs, schema's).
 */
public interface ElementGrammar extends XMLGrammar {
    /**
     * Validation policies numbered 0 to 2. ElementInfo defaults its policy to 0, which equals
     * VALIDATE_STRICT.
     */
    int VALIDATE_STRICT = 0;
    int VALIDATE_LAX = 1;
    int VALIDATE_SKIP = 2;

    /**
     * The possible results of getGrammarType(). Any grammar that is neither a schema nor a DTD
     * reports 0.
     */
    int XMLGRAMMAR_OTHER = 0;
    int XMLGRAMMAR_SCHEMA = 1;
    int XMLGRAMMAR_DTD = 2;

    /**
     * This is a single shared instance with a null name and no namespace data. It lives in an
     * interface, so every grammar and caller sees the same object. Calling setScope or
     * setSpecialName on it changes it for all of them.
     */
    ElementInfo PCDATA_INFO = new ElementInfo(null);
    /**
     * Numbered modes for placing an element: insert it, replace an element, or rename one.
     */
    int XMLGRAMMAR_INSERTABLE_INSERT = 0;
    int XMLGRAMMAR_INSERTABLE_REPLACE = 1;
    int XMLGRAMMAR_INSERTABLE_RENAME = 2;

    /**
     * Creates an ElementInfo instance for the element with local name name
     * written with prefix prefix. Important: the grammar still needs to be
     * queried for prefix resolution, namespace and scope! This method should
     * not check the grammar, but return whatever information is currently
     * available. For example, in the future other information may be passed to
     * the grammar that's currently available in the model (e.g. for schema
     * support). It makes sense to do this resolution here, and not just in the
     * model where the ElementInfo is used.
     */
    ElementInfo createElementInfo(XmlEditorModel model, String name, String prefix);

    /**
     * Called when a document is created, as opposed to loaded from a source (see documentLoaded).
     */
    void documentCreated(EditorDocument document);

    void documentLoaded(EditorDocument document);

    /**
     * Returns the ElementInfo objects known under the given name, as a Vector.
     */
    Vector getElementInfosVector(String in_name);

    String getGrammarNSKey(XmlEditorModel model);

    String getTargetNamespaceURI();

    /**
     * Reports whether the given attribute is written qualified in the model's context.
     */
    boolean getAttributeFormQualified(XmlEditorModel model, Attribute attr);

    boolean getElementFormQualified(XmlEditorModel model);

    /**
     * to determine which attributes should be prompted for....
     */
    Enumeration getXMLElementChoices(XmlEditorModel model);

    /**
     * Creates the document element's XML attributes, essentially wrappers for
     * the xerces attributes providing the information the editor needs.
     */
    void createXMLAttributes(XmlEditorModel model, Attributes attrs);

    /**
     * Same as the SAX Attributes overload, but it takes DOM attributes.
     */
    void createXMLAttributes(XmlEditorModel model, NamedNodeMap nnm);

    void createNamespaceRegistry(XmlEditorModel model, NamedNodeMap nnm);

    //convenience method:
    Attribute createXMLAttribute(AttributeDecl decl, String val);

    /**
     * The registry is passed so that ID-typed attributes can be checked against the IDs the
     * document already uses.
     */
    void createValidAttributes(XmlEditorModel model, AttributeSet2 attrs, ElementIdRegistry reg);

    /**
     * The specified flag tells an attribute written in the document apart from one that is only
     * defaulted by the declaration.
     */
    Attribute createXMLAttributeNS(XmlEditorModel model, String ns, String prefix, String local_name, boolean specified);

    /**
     * @see #XMLGRAMMAR_OTHER
     * @see #XMLGRAMMAR_SCHEMA
     * @see #XMLGRAMMAR_DTD
     */
    int getGrammarType();

    /**
     * The start and end arguments are positions inside the element at which a split would happen.
     */
    boolean canSplit(XmlElement elem, int start, int end);

    /**
     * Takes the old element and range, the new element and range, and the ElementInfo of the child
     * being moved.
     */
    boolean canConvert(XmlElement oldElem, int oldStart, int oldEnd, XmlElement newElem, int newStart, int newEnd, ElementInfo childInfo);

    /**
     * The strict flag narrows the result to what the grammar allows exactly. The doSearch flag
     * asks the grammar to look further for candidates.
     */
    Enumeration getInclosableElementInfos(XmlEditorModel model, int start_pos, int end_pos, boolean strict, boolean doSearch);

    public Enumeration getXMLAttributeDeclarations(XmlEditorModel model);

    /**
     * The attribute is looked up by namespace plus local name, not by prefix.
     */
    AttributeDecl getXMLAttributeDeclaration(XmlEditorModel model, String ns, String loc_name);

    boolean isValid(XmlEditorModel model);

    ParseState getValidity(XmlEditorModel model);

    /**
     * * ska be identifierade: * DTD: ContentModel * Schema: glushandet, eller
     * allt som kan accepteras? * vad ska andra generiska XML moduler (net?)
     * ges? * tabselectorn? * insertion/modification etc ? * en per schema eller
     * en per dokument, som sen switchas mellan? riktar ut sig mer pa
     * elementtrad nu kanske!
     */
    GroupSelector getValidationInfo(XmlEditorModel model);

    boolean containsPCDATA(XmlEditorModel model, int offset);

    /**
     * Takes the whole group of elements, so removal can be judged for all of them together.
     */
    boolean isRemovalAllowed(XmlElement elems[]);

    Enumeration getInsertableElementNames(XmlEditorModel model, int start,
        int end, boolean stripwhitespace, boolean forDel);

    /**
     * does not tell the whole truth: elements in other namespaces may still be
     * allowed.
     */
    boolean isInsertionAllowed(XmlEditorModel model, int offset, ElementInfo ei);

    /**
     * This form checks a sequence of elements placed at one start position, unlike the
     * single-element form above.
     */
    boolean isInsertionAllowed(XmlEditorModel model, int start, ElementInfo einfo_vec[]);

    /**
     * Collecting the elements can be cancelled, which throws CancelException.
     */
    Vector getMandatoryElements(XmlEditorModel model, StyleResolver styleResolver) throws CancelException;

    Enumeration getElementsForInlineStyling(String ns);

    /**
     * return a list of ElementInfo objects that identify empty elements for the
     * target namespace provided.
     */
    Enumeration getEmptyElements(String ns);

    /**
     * returns a list of toplevel AttributeDecl object for the target namespace
     * provided.
     */
    Enumeration getTopLevelAttributes(String ns);

    /**
     * The single-item form of getTopLevelAttributes, for one local name.
     */
    AttributeDecl getTopLevelAttribute(String ns, String localname);

    Enumeration getNamespacesForAnyAttribute(XmlEditorModel model);

    /**
     * Is "empty", "pcdata" or "any"
     */
    int getElementContentSpecType(XmlEditorModel model);

    boolean hasAttributes(XmlEditorModel model);

    /**
     * The name, system id and public id identify the grammar and are set after it is constructed.
     */
    void setName(String name);

    void setSystemId(String systemId);

    void setPublicId(String publicId);

    /**
     * Returns <code>true<code> if the ElementGrammar has to be serialized
     * (saved or suspended), <code>false<code> in case of an internal Grammar.
     */
    boolean shouldBeSerialized();

    /**
     * Returns the namespaces that have their ElementGrammar fellbacked to
     * another ElementGrammar.
     * 
     * Key: Grammar namespace key Value: String fellbackGrammarNSKey which is
     * key to the fellbacked Grammar
     */
    Hashtable getFellbackNamespaces();

    /**
     * Sets the namespaces that have their ElementGrammar fellbacked to another
     * ElementGrammar.
     * 
     * Key: Grammar namespace key Value: String fellbackGrammarNSKey which is
     * key to the fellbacked Grammar
     */
    void setFellbackNamespaces(Hashtable value);

    boolean isTopLevelElement(XmlEditorModel model);
}
