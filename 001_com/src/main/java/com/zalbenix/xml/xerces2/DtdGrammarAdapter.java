/*
 * Adapts a Xerces DTDGrammar to the editor's content-model validator interface. Declaration
 * queries for elements, attributes, entities and notations walk the grammar's index chains.
 * Content checks turn an element's children into QName arrays and run the grammar's
 * ContentModelValidator or ContentModelAccess helpers over them. Insert and enclose queries get
 * candidates from whatCanGoHere, pass them through processWhatCanGoHereResult, apply the optional
 * pcdata filter and, when the element is valid, a trial validation of each candidate. Element
 * lookups share one reused XMLElementDecl, and attribute declarations are cached per element and
 * attribute index; namespace queries return empty results.
 */
package com.zalbenix.xml.xerces2;

import com.zalbenix.share.event.CancelException;
import com.zalbenix.share.xml.XMLEntityDecl;
import com.zalbenix.share.xml.XMLNotation;
import com.zalbenix.text.EditableElement;
import com.zalbenix.text.EditorDocument;
import com.zalbenix.text.NodeUtils;
import com.zalbenix.text.XmlDocument;
import com.zalbenix.text.XmlEditorModel;
import com.zalbenix.text.XmlElement;
import com.zalbenix.text.css.StyleResolver;
import com.zalbenix.utils.Encodings2;
import com.zalbenix.utils.IntTripleMap;
import com.zalbenix.xml.Attribute;
import com.zalbenix.xml.AttributeDecl;
import com.zalbenix.xml.AttributeSet2;
import com.zalbenix.xml.ElementInfo;
import com.zalbenix.xml.ElementVectors;
import com.zalbenix.xml.EntityDeclarationImpl;
import com.zalbenix.xml.GroupSelector;
import com.zalbenix.xml.MandatorySequence;
import com.zalbenix.xml.NotationInfo;
import com.zalbenix.xml.ParseState;
import com.zalbenix.xml.VectorHolder;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.xerces.impl.InsertableElementsInfo;
import org.apache.xerces.impl.ValidationInfo;
import org.apache.xerces.impl.dtd.DTDGrammar;
import org.apache.xerces.impl.dtd.XMLAttributeDecl;
import org.apache.xerces.impl.dtd.XMLContentSpec;
import org.apache.xerces.impl.dtd.XMLElementDecl;
import org.apache.xerces.impl.dtd.XMLNotationDecl;
import org.apache.xerces.impl.dtd.models.CMAny;
import org.apache.xerces.impl.dtd.models.CMBinOp;
import org.apache.xerces.impl.dtd.models.CMException;
import org.apache.xerces.impl.dtd.models.CMLeaf;
import org.apache.xerces.impl.dtd.models.CMNode;
import org.apache.xerces.impl.dtd.models.CMUniOp;
import org.apache.xerces.impl.dtd.models.ContentModelAccess;
import org.apache.xerces.impl.dtd.models.ContentModelValidator;
import org.apache.xerces.impl.dtd.models.DFAContentModel;
import org.apache.xerces.impl.dtd.models.MixedContentModel;
import org.apache.xerces.impl.dtd.models.SimpleContentModel;
import org.apache.xerces.xni.QName;
import org.apache.xerces.xni.grammars.Grammar;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.xml.sax.Attributes;
import org.xml.sax.ext.Attributes2;

public class DtdGrammarAdapter extends AbstractContentModelValidator {

    /**
     * The grammar every query in this class reads from, set by the constructor; element,
     * attribute, entity and notation lookups all go through its index-based getters.
     */
    protected DTDGrammar grammar;

    /**
     * Only stored and returned by the accessor pair below; no other method in this class reads it.
     */
    Document grammarDocument;

    public DtdGrammarAdapter(DTDGrammar g) {
        grammar = g;
    }

    protected Grammar getGrammar() {
        return grammar;
    }

    public Document getGrammarDocument() {
        return grammarDocument;
    }

    public void setGrammarDocument(Document gd) {
        grammarDocument = gd;
    }

    /**
     * Builds the element's attribute set from SAX attributes, creating the set through
     * setDocumentType on first use so later calls append to the same set rather than replacing it.
     */
    public void createXMLAttributes(
        XmlEditorModel element,
        Attributes attrs) {
        AttributeSet2 aset = element.getDocumentType();
        if (aset == null) {
            aset = new AttributeSet2();
            element.setDocumentType(aset);
        }
        for (int i = 0; i < attrs.getLength(); i++) {
            // Attributes2 can tell attributes written in the document from those defaulted by the
            // DTD, and only the written ones are kept; a plain Attributes cannot tell them apart,
            // so every attribute is taken.
            if (!(attrs instanceof Attributes2)
                || ((Attributes2) attrs).isSpecified(i)) {
                String name = attrs.getQName(i);
                Attribute a = createXMLAttributeNS(
                    element,
                    attrs.getURI(i),
                    name,
                    attrs.getValue(i),
                    true);
                // createXMLAttributeNS may give null for an attribute it cannot represent; such
                // entries are dropped rather than added to the set.
                if (a != null) {
                    aset.add(a);
                }
            }
        }
    }

    /**
     * DOM variant of the SAX method above: same lazy creation of the attribute set, but the
     * specified flag comes from each Attr node.
     */
    public void createXMLAttributes(
        XmlEditorModel element,
        NamedNodeMap attrs) {
        AttributeSet2 aset = element.getDocumentType();
        if (aset == null) {
            aset = new AttributeSet2();
            element.setDocumentType(aset);
        }
        for (int i = 0; i < attrs.getLength(); i++) {
            Attr a = (Attr) attrs.item(i);
            // getSpecified is false for values filled in from a DTD default, so only attributes
            // actually written on the element end up in the set.
            if (a.getSpecified()) {
                aset.add(
                    createXMLAttributeNS(
                        element,
                        a.getNamespaceURI(),
                        a.getName(),
                        a.getValue(),
                        true));
            }
        }
    }

    /**
     * Left empty, and the following namespace queries return null, false or an empty enumeration,
     * because this adapter keeps no namespace data for DTD content.
     */
    public void createNamespaceRegistry(
        XmlEditorModel element,
        NamedNodeMap attributes) {
    }

    public String getTargetNamespaceURI() {
        return null;
    }

    public boolean getAttributeFormQualified(
        XmlEditorModel element,
        Attribute a) {
        return false;
    }

    public boolean getElementFormQualified(XmlEditorModel element) {
        return false;
    }

    public int getGrammarType() {
        return XMLGRAMMAR_DTD;
    }

    public Enumeration getNamespaces() {
        return com.zalbenix.utils.Enumerations.EMPTY;
    }

    /**
     * Walks the grammar's linked chain of attribute declarations for the element, from the first
     * index until -1. A fresh adapter is made for each step because the objects themselves are
     * stored; an undeclared tag name gives an empty enumeration.
     */
    public Enumeration getXMLAttributeDeclarations(String tagname) {
        Vector result = new Vector();
        int edecl = grammar.getElementDeclIndex(intern(tagname));
        if (edecl == -1) {
            return result.elements();
        }
        int adecl = grammar.getFirstAttributeDeclIndex(edecl);
        while (adecl != -1) {
            AttributeDeclAdapter decl = new AttributeDeclAdapter();
            grammar.getAttributeDecl(adecl, decl);
            result.addElement(decl);
            adecl = grammar.getNextAttributeDeclIndex(adecl);
        }
        return result.elements();
    }

    /**
     * Maps the Xerces element type onto this interface's content spec constants; both an
     * undeclared element and an unknown type map to NONE.
     */
    public int getElementContentSpecType(String elementName) {
        XMLElementDecl es = getXMLElementDecl(elementName);
        if (es == null) {
            return ELEMENTCONTENTSPECTYPE_NONE;
        }
        switch (es.type) {
            case XMLElementDecl.TYPE_ANY :
                return ELEMENTCONTENTSPECTYPE_ANY;
            case XMLElementDecl.TYPE_EMPTY :
                return ELEMENTCONTENTSPECTYPE_EMPTY;
            case XMLElementDecl.TYPE_MIXED :
                return ELEMENTCONTENTSPECTYPE_MIXED;
            case XMLElementDecl.TYPE_SIMPLE :
                return ELEMENTCONTENTSPECTYPE_SIMPLE;
            case XMLElementDecl.TYPE_CHILDREN :
                return ELEMENTCONTENTSPECTYPE_ELEMENTS;
            default :
                return ELEMENTCONTENTSPECTYPE_NONE;
        }
    }

    /**
     * Lists every declared element in grammar order; the targetNamespace argument is not used, and
     * each entry gets an empty namespace key.
     */
    public Vector getElementInfosVector(String targetNamespace) {
        Vector result = new Vector();
        XMLElementDecl eDecl = new XMLElementDecl();
        int elemIndex = grammar.getFirstElementDeclIndex();
        // getElementDecl returns false once the index runs past the last declaration, which ends
        // the loop. One eDecl is refilled on each pass, and only a new QName built from its name
        // is kept.
        while (grammar.getElementDecl(elemIndex, eDecl)) {
            result.addElement(
                createElementInfo("", new QName(eDecl.name), -2));
            elemIndex = grammar.getNextElementDeclIndex(elemIndex);
        }
        return result;
    }

    public Enumeration getAttributeNames(String tagname) {
        Vector result = new Vector();
        // Unknown tags give -1 and so an empty enumeration; the name is passed through intern() as
        // every grammar lookup in this class does.
        int edecl = grammar.getElementDeclIndex(intern(tagname));
        if (edecl != -1) {
            int adecl = grammar.getFirstAttributeDeclIndex(edecl);
            // Reusing one declaration object is fine here because only its rawname string is kept
            // in the result.
            XMLAttributeDecl decl = new XMLAttributeDecl();
            while (adecl != -1) {
                grammar.getAttributeDecl(adecl, decl);
                result.addElement(decl.name.rawname);
                adecl = grammar.getNextAttributeDeclIndex(adecl);
            }
        }
        return result.elements();
    }

    /**
     * Fills a Xerces entity declaration by name and converts it into the editor's form.
     */
    public XMLEntityDecl getXMLEntityDecl(String n) {
        org.apache.xerces.impl.dtd.XMLEntityDecl decl =
            new org.apache.xerces.impl.dtd.XMLEntityDecl();
        int x = grammar.getEntityDeclIndex(intern(n));
        grammar.getEntityDecl(x, decl);
        // A null literal value marks an entity defined by public and system identifiers (and
        // possibly a notation), so the identifier form is built; otherwise the internal form
        // carrying the replacement text is built.
        if (decl.value == null) {
            return new EntityDeclarationImpl(
                decl.name,
                decl.publicId,
                decl.systemId,
                false,
                decl.notation,
                decl.inExternal);
        } else {
            return new EntityDeclarationImpl(
                decl.name,
                decl.value,
                false,
                decl.inExternal);
        }
    }

    /**
     * Entity indexes are probed from 0 upward until getEntityDecl reports no declaration at that
     * index.
     */
    public Enumeration getXMLEntityDeclarations() {
        Vector result = new Vector();
        org.apache.xerces.impl.dtd.XMLEntityDecl decl =
            new org.apache.xerces.impl.dtd.XMLEntityDecl();
        int index = 0;
        while (grammar.getEntityDecl(index, decl)) {
            // Parameter entities are left out; each general entity is looked up again by name so
            // it is converted the same way as in getXMLEntityDecl.
            if (!decl.isPE) {
                result.addElement(getXMLEntityDecl(decl.name));
            }
            index++;
        }
        return result.elements();
    }

    public boolean isExternalEntityDecl(XMLEntityDecl d) {
        String name = d.getNodeName();
        // The five predefined XML entities answer true without consulting the grammar.
        if (name.equals("quot")
            || name.equals("gt")
            || name.equals("amp")
            || name.equals("apos")
            || name.equals("lt")) {
            return true;
        } else {
            org.apache.xerces.impl.dtd.XMLEntityDecl decl =
                new org.apache.xerces.impl.dtd.XMLEntityDecl();
            int index = 0;
            // Linear scan over entity indexes for the first declaration with this name; its
            // inExternal flag is the answer, and a name not found gives false.
            while (grammar.getEntityDecl(index, decl)) {
                if (name.equals(decl.name)) {
                    return decl.inExternal;
                }
                index++;
            }
            return false;
        }
    }

    /**
     * Same index probing as for entities; each notation found is converted by name through
     * getXMLNotationDecl.
     */
    public Enumeration getNotations() {
        Vector result = new Vector();
        XMLNotationDecl decl = new XMLNotationDecl();
        int index = 0;
        while (grammar.getNotationDecl(index, decl)) {
            result.addElement(getXMLNotationDecl(decl.name));
            index++;
        }
        return result.elements();
    }

    public boolean isExternalNotation(XMLNotation d) {
        XMLNotationDecl decl = new XMLNotationDecl();
        int index = grammar.getNotationDeclIndex(intern(d.getNodeName()));
        // declared outside the document's own subset
        grammar.getNotationDecl(index, decl);
        // A notation with no base system id counts as internal. Otherwise it is external when its
        // base differs from the grammar's own base id, e.g. a notation read from an included DTD
        // file whose base differs from the grammar description's.
        return decl.baseSystemId != null && !decl.baseSystemId.equals(grammar.getGrammarDescription().getBaseSystemId());
    }

    public int getElementContentSpecType(XmlEditorModel element) {
        return getElementContentSpecType(element.getName());
    }

    /**
     * The flags argument is not used. True for mixed, any, simple and undeclared elements (NONE);
     * false only for EMPTY and element-only content.
     */
    public boolean containsPCDATA(XmlEditorModel element, int flags) {
        boolean result = false;
        switch (getElementContentSpecType(element)) {
            case ELEMENTCONTENTSPECTYPE_MIXED :
            case ELEMENTCONTENTSPECTYPE_ANY :
            case ELEMENTCONTENTSPECTYPE_SIMPLE :
            case ELEMENTCONTENTSPECTYPE_NONE :
                result = true;
                break;
        }
        return result;
    }

    /**
     * The depth field carries a status code. 0 means valid or not validated (the element's
     * validate policy, getLine(), is not strict), 7 means no
     * declaration, and 2 means an EMPTY element that has children. 3 means no content model, 4
     * means the validator stopped at the child count, and 5 means it failed at the child index
     * stored in parentIndex. 1 means an exception was thrown.
     */
    public ParseState getValidity(XmlEditorModel element) {
        ParseState result = new ParseState();
        // Only elements whose getLine() equals VALIDATE_STRICT are checked; any other value
        // returns a result with depth 0 at once.
        if (element.getLine() != VALIDATE_STRICT) {
            result.depth = 0;
            return result;
        }
        try {
            // es is the shared cachedElementDecl, so its type must be read before any further
            // getXMLElementDecl call overwrites it.
            XMLElementDecl es = getXMLElementDecl(element);
            int childCount = element.getChildCount2();
            if (es == null) {
                result.depth = 7;
            } else if (es.type == XMLElementDecl.TYPE_EMPTY) {
                // An EMPTY element accepts neither input nor validation; any child at all makes it
                // invalid.
                result.inputOpen = false;
                result.validating = false;
                if (childCount != 0) {
                    result.depth = 2;
                }
            } else if (es.type != XMLElementDecl.TYPE_ANY) {
                ContentModelValidator cmodel = getXMLContentModel(element);
                if (cmodel == null) {
                    result.depth = 3;
                } else {
                    // validating is set only when the model is a MixedContentModel, i.e. when text
                    // is allowed between the children.
                    result.validating =
                        cmodel instanceof MixedContentModel;
                    // Collects the element's children as QNames for the validator; the count to
                    // validate comes from getNumberOfChildren, not from the array length.
                    ChildArrayInfo info =
                        createQNameArray(
                            element,
                            true,
                            -1,
                            0);
                    int invalidIndex =
                        validateContent(
                            cmodel,
                            info.getQNames(),
                            0,
                            info.getNumberOfChildren());
                    // The validator returns -1 for a match. With two children, a return of 2
                    // equals childCount and gives depth 4; a return of 1 gives depth 5 with
                    // parentIndex 1.
                    if (invalidIndex == -1) {
                        result.depth = 0;
                    } else if (invalidIndex == childCount) {
                        result.depth = 4;
                    } else if (invalidIndex >= 0) {
                        result.depth = 5;
                        result.parentIndex = invalidIndex;
                    }
                }
            }
        } catch (Exception e) {
            // Any failure while validating is logged to stderr and reported as depth 1 rather than
            // thrown to the caller.
            System.err.println(
                "Exception in isValid: "
                    + e
                    + "["
                    + element
                    + "]");
            result.depth = 1;
        }
        return result;
    }

    /**
     * Describes how the current children line up with the content model and what could be
     * inserted, falling back to a plain list of the children when no model is available.
     */
    public GroupSelector getValidationInfo(XmlEditorModel element) {
        ChildArrayInfo info =
            createQNameArray(element, true, -1, 0);
        if (getXMLElementDecl(element) != null) {
            ContentModelValidator cmodel = null;
            try {
                // A failure while fetching the model is ignored; cmodel stays null and the
                // fallback at the end is used.
                cmodel = getXMLContentModel(element);
            } catch (Exception e2) {
            }
            if (cmodel != null) {
                ValidationInfo vInfo =
                    ContentModelAccess.getValidationInfo(cmodel,
                        info.getQNames(),
                        0,
                        info.getNumberOfChildren());
                if (vInfo != null) {
                    // validatedElems and the later QName arrays are turned into ElementInfo arrays
                    // so the GroupSelector holds only editor types.
                    ElementInfo[] v = toElementInfos(vInfo.validatedElems);
                    Vector i  =  null ;
                    // toInsert, when present, is a vector of QName arrays, one per insert
                    // position; each array is converted separately, keeping the order and
                    // toInsertIndex aligned.
                    if (vInfo.toInsert != null) {
                        i = new Vector();
                        for (int k = 0; k < vInfo.toInsert.size(); k++) {
                            i.addElement(toElementInfos((QName[]) vInfo.toInsert.elementAt(k)));
                        }
                    }
                    return new GroupSelector(
                        v,
                        vInfo.validatedInfos,
                        i,
                        vInfo.toInsertIndex);
                }
            }
        }
        // Reached when the element is undeclared, has no content model, or Xerces returned no
        // validation info: the selector then lists only the current children.
        return new GroupSelector(toElementInfosRange(info.getQNames(), 0, info.getNumberOfChildren()));
    }

    private static ElementInfo[] toElementInfos(QName[] vqnames) {
        return toElementInfosRange(vqnames, 0,vqnames.length );
    }

    /**
     * Builds one ElementInfo per raw name in vqnames from start to start+len; the array must hold
     * at least start+len entries.
     */
    private static ElementInfo[] toElementInfosRange(QName[] vqnames, int start, int len) {
        ElementInfo[]result = new ElementInfo[len];
        for (int i = 0; i < len  ; ++i) {
            result[i] = new ElementInfo(vqnames[start+i].rawname);
        }
        return result;
    }


    /**
     * Checks a proposed child list rather than the element's real children. Undeclared and ANY
     * elements always pass, EMPTY passes only for a zero-length list, and any exception counts as
     * invalid.
     */
    protected boolean isSimulationValid(
        XmlEditorModel element,
        QName[] vqnames,
        int vqnamesLen) {
        boolean result = true;
        try {
            XMLElementDecl es = getXMLElementDecl(element);
            if (es == null) {
                result = true;
            } else if (es.type == XMLElementDecl.TYPE_ANY) {
                result = true;
            } else if (es.type == XMLElementDecl.TYPE_EMPTY) {
                result = vqnamesLen == 0;
            } else {
                ContentModelValidator cmodel = getXMLContentModel(element);
                result =
                    validateContent(cmodel, vqnames, 0, vqnamesLen) == -1;
            }
        } catch (Exception e) {
            System.err.println("Exception in isSimulationValid:" + e);
            result = false;
        }
        return result;
    }

    public Enumeration getXMLAttributeDeclarations(XmlEditorModel element) {
        return getXMLAttributeDeclarations(element.getName());
    }

    /**
     * The namespace argument is not used. Undeclared elements or attributes give null; found ones
     * come from the per-index cache, so repeated calls return the same adapter instance.
     */
    public AttributeDecl getXMLAttributeDeclaration(
        XmlEditorModel element,
        String namespace,
        String tagname) {
        int ulElement = getXMLElementDeclIndex(element);
        if (ulElement == -1) {
            return null;
        }
        int index = grammar.getAttributeDeclIndex(ulElement, intern(tagname));
        if (index != -1) {
            return getXercesAttributeDecl(element.getName(), index);
        } else {
            return null;
        }
    }

    /**
     * Lists elements that may be inserted at a child offset. Candidates come from whatCanGoHere,
     * then the optional pcdata filter, then, for insertFlags 2 on a valid element, a check that
     * the existing child's content would fit the candidate.
     */
    public Enumeration getInsertableElementNames(
        XmlEditorModel element,
        int offset,
        int insertFlags,
        boolean complain,
        boolean fix) {
        Vector result = new Vector();
        // Only when the element is valid now and the caller asks for it are candidates restricted
        // to those that keep it valid.
        boolean needValidChildren = isValid(element) && complain;
        try {
            ContentModelValidator cmodel = getXMLContentModel(element);
            if (cmodel == null) {
                return result.elements();
            } else {
                InsertableElementsInfo info =
                    new InsertableElementsInfo();
                ChildArrayInfo qinfo = null;
                // Flags 1 and 2 build the child array with a final argument of 0, every other flag
                // with 1; in both cases getNewIndex gives the insert position handed to
                // whatCanGoHere.
                if ((insertFlags == 2)
                    || (insertFlags == 1)) {
                    qinfo =
                        createQNameArray(
                            element,
                            false,
                            offset,
                            0);
                    info.insertAt = qinfo.getNewIndex();
                } else {
                    qinfo =
                        createQNameArray(
                            element,
                            false,
                            offset,
                            1);
                    info.insertAt = qinfo.getNewIndex();
                }
                info.curChildren = qinfo.getQNames();
                info.childCount = qinfo.getNumberOfChildren();
                // whatCanGoHere fills possibleChildren, results and resultsCount in info; nothing
                // is added when resultsCount is 0.
                ContentModelAccess.whatCanGoHere(cmodel, needValidChildren, info);
                if (info.resultsCount > 0) {
                    processWhatCanGoHereResult(element, result, cmodel, info, needValidChildren);
                }
            }
        } catch (Exception e) {
            System.err.println(
                "Exception in getInsertableElementNames [1]: " + e);
        }
        Vector result2 = new Vector();
        // keep only elements whose content allows character data
        if (fix) {
            // i advances only when the entry is kept, because removeElementAt shifts the next
            // entry into slot i.
            for (int i = 0; i < result.size(); ) {
                XMLElementDecl d =
                    getXMLElementDecl(
                        ((ElementInfo) result.elementAt(i)).getName());
                if ((d == null)
                    || (d.type == XMLElementDecl.TYPE_MIXED)
                    || (d.type == XMLElementDecl.TYPE_ANY)) {
                    i++;
                } else {
                    result.removeElementAt(i);
                }
            }
        }
        if (insertFlags == 2 && needValidChildren) {
            // For flag 2 the candidates are tested against the child already at the offset: each
            // must accept that child's own children as its content.
            XmlElement existing = element.getChildNodeAt(offset);
            if (existing != null) {
                ChildArrayInfo existingChildren = createQNameArray(existing, true, -1, 0);
                String baseName = existing.getName();
                for (int i = 0; i < result.size(); i++) {
                    ElementInfo info = (ElementInfo) result.elementAt(i);
                    String name = info.getName();
                    // A candidate with the same name as the existing child is skipped, so it never
                    // appears in this list.
                    if (!Encodings2.sameName(name, baseName)) {
                        // A copy exactly getNumberOfChildren long is made for each candidate so
                        // the validator sees only the real children.
                        QName[] array =
                            new QName[existingChildren.getNumberOfChildren()];
                        System.arraycopy(
                            existingChildren.getQNames(),
                            0,
                            array,
                            0,
                            array.length);
                        // The order of tests matters: undeclared and ANY always fit, EMPTY fits
                        // only a childless element, SIMPLE fits only text with no element
                        // children, and any other type is validated against its content model.
                        try {
                            XMLElementDecl es = getXMLElementDecl(name);
                            if (es == null) {
                                result2.addElement(info);
                            } else if (es.type == XMLElementDecl.TYPE_ANY) {
                                result2.addElement(info);
                            } else if (es.type == XMLElementDecl.TYPE_EMPTY) {
                                if (existingChildren.getNumberOfChildren() == 0) {
                                    result2.addElement(info);
                                }
                            } else if (
                                es.type == XMLElementDecl.TYPE_SIMPLE) {
                                // A SIMPLE candidate is rejected when the existing child holds an
                                // element child or holds no leaf child; only pure text content
                                // qualifies.
                                if (NodeUtils.hasElementChild((XmlEditorModel) existing)
                                    || (!NodeUtils.hasLeafChild(existing))) {
                                    // skip here
                                } else {
                                    result2.addElement(info);
                                }
                            } else if (
                                validateContent(
                                    getXMLContentModel(name),
                                    array,
                                    0,
                                    array.length)
                                    == -1) {
                                result2.addElement(info);
                            }
                        } catch (CMException e2) {
                        } catch (Exception e2) {
                            System.err.println(
                                "Exception in getInsertableElementNames [2]: "
                                    + e2);
                            e2.printStackTrace();
                        }
                    }
                }
                // This early return happens only when a child exists at the offset; otherwise
                // control falls through to the unchecked copy below.
                return result2.elements();
            }
        }
        // Without the extra check, candidates are copied into a fresh vector and the working
        // vector is cleared.
        for (int i = 0; i < result.size(); i++) {
            result2.addElement((ElementInfo) result.elementAt(i));
        }
        result.removeAllElements();
        return result2.elements();
    }

    /**
     * Lists elements that could enclose the children from offset to offset+size. The outer model
     * must accept the new element in place of that range, and, when the element is valid, each
     * candidate must accept the enclosed children.
     */
    public Enumeration getInclosableElementInfos(
        XmlEditorModel element,
        int offset,
        int size,
        boolean complain,
        boolean fix) {
        // The logToStderr and dumpQName calls here and below only trace the computation and do not
        // change the result.
        logToStderr(
            "getInclosableElementNames for "
                + element
                + "["
                + offset
                + ", "
                + size
                + "] "
                + ", keepvalid:"
                + complain
                + ", pcdata:"
                + fix);
        dumpQName(
            getQName(element),
            System.err);
        Vector result = new Vector();
        // As in getInsertableElementNames, validity filtering is on only for a currently valid
        // element when complain is set.
        boolean needValidChildren = isValid(element) && complain;
        logToStderr(" isValid=" + needValidChildren);
        try {
            ContentModelValidator cmodel = getXMLContentModel(element);
            if (cmodel == null) {
                logToStderr("cmodel==null so bailing out");
                return result.elements();
            } else {
                logToStderr("cmodel=" + cmodel);
                InsertableElementsInfo info =
                    new InsertableElementsInfo();
                // qnameVect is a shared buffer, cleared before use. A null placeholder marks the
                // new element at the offset and the enclosed children are omitted: children
                // a,b,c,d with offset 1 and size 2 give a, null, d and insertAt 1.
                int cp = 0, cindex = -1;
                qnameVect.removeAllElements();
                for (Enumeration e = element.childElements();
                    e.hasMoreElements();
                    cp++) {
                    XmlElement el = (XmlElement) e.nextElement();
                    if (cp == offset) {
                        cindex = qnameVect.size();
                        qnameVect.addElement(null);
                    }
                    // Children that are neither XmlEditorModel nor EditableElement add no entry
                    // but still advance cp, so offset and size count all child elements.
                    if (cp < offset || cp >= offset + size) {
                        if (el instanceof XmlEditorModel) {
                            qnameVect.addElement(getQName(el));
                        } else if (el instanceof EditableElement) {
                            qnameVect.addElement(
                                AbstractContentModelValidator.PCDATAQNAME);
                        }
                    }
                }
                // If the offset is at or past the last child, no placeholder is added and cindex
                // stays -1.
                info.insertAt = cindex;
                makeQNameArray();
                // The array handed to the model is qarray, taken after makeQNameArray runs on the
                // freshly filled qnameVect, and childCount includes the placeholder.
                info.curChildren = qarray;
                info.childCount = qnameVect.size();
                logToStderr(
                    "  for " + element.getTagName() + "[" + offset + "]\n"
                        + info);
                int validationResult = ContentModelAccess.whatCanGoHere(cmodel, needValidChildren, info);
                logToStderr("  info.resultsCount=" + info.resultsCount);
                if (info.resultsCount > 0) {
                    processWhatCanGoHereResult(
                        element,
                        result,
                        cmodel,
                        info,
                        needValidChildren);
                } else {
                    logToStderr(
                        "getInsertableElementNames validationResult: "
                            + validationResult);
                }
            }
        } catch (Exception e) {
            System.err.println(
                "Exception in getInsertableElementNames [1]: " + e);
            e.printStackTrace();
        }
        Vector result2 = new Vector();
        // keep only elements whose content allows character data
        if (fix) {
            // Same in-place removal as in getInsertableElementNames: the index moves on only past
            // kept entries.
            for (int i = 0; i < result.size(); ) {
                ElementInfo einfo = (ElementInfo) result.elementAt(i);
                XMLElementDecl d =
                    getXMLElementDecl(einfo.getName());
                if ((d == null)
                    || (d.type == XMLElementDecl.TYPE_MIXED)
                    || (d.type == XMLElementDecl.TYPE_ANY)) {
                    i++;
                } else {
                    logToStderr("  removing " + einfo.getName() + " due to pcdata");
                    result.removeElementAt(i);
                }
            }
        }
        // Rebuilds qnameVect from just the enclosed children, which become the proposed content of
        // the new element.
        if (needValidChildren) {
            int cp = 0;
            qnameVect.removeAllElements();
            for (Enumeration e = element.childElements();
                e.hasMoreElements();
                cp++) {
                XmlElement el = (XmlElement) e.nextElement();
                if (cp >= offset && cp < offset + size) {
                    if (el instanceof XmlEditorModel) {
                        qnameVect.addElement(getQName(el));
                    } else if (el instanceof EditableElement) {
                        qnameVect.addElement(
                            AbstractContentModelValidator.PCDATAQNAME);
                    }
                }
            }
            // With fix, text is assumed around the enclosed range: b,c becomes
            // #PCDATA,b,c,#PCDATA. An empty range becomes a single #PCDATA, since the first insert
            // already makes the last entry #PCDATA.
            if (fix) {
                if (   !(qnameVect.size() > 0
                        && qnameVect.firstElement()
                            == AbstractContentModelValidator.PCDATAQNAME)) {
                    qnameVect.insertElementAt(
                        AbstractContentModelValidator.PCDATAQNAME,
                        0);
                }
                // The test is by reference against the shared PCDATAQNAME, which is the object the
                // loops above add.
                if (qnameVect.lastElement()
                    != AbstractContentModelValidator.PCDATAQNAME) {
                    qnameVect.addElement(
                        AbstractContentModelValidator.PCDATAQNAME);
                }
            }
            makeQNameArray();
            for (int i = 0; i < qnameVect.size(); i++) {
                logToStderr("qarray[" + i + "] ");
                dumpQName(
                    qarray[i],
                    System.err);
            }
            // Each candidate gets its own copy of qarray, cut to the size of qnameVect, so
            // validation never sees stale trailing entries.
            for (int i = 0; i < result.size(); i++) {
                ElementInfo einfo = (ElementInfo) result.elementAt(i);
                logToStderr("  info[" + i + "]=" + einfo);
                QName[] array = new QName[qnameVect.size()];
                System.arraycopy(qarray, 0, array, 0, array.length);

                try {
                    XMLElementDecl es = getXMLElementDecl(einfo.getName());
                    System.err.println(
                        "  type="
                            + ((es != null) ? (int) es.type : -1));
                    if (es == null) {
                        result2.addElement(einfo);
                    } else if (es.type == XMLElementDecl.TYPE_ANY) {
                        result2.addElement(einfo);
                    } else if (es.type == XMLElementDecl.TYPE_EMPTY) {
                        // An EMPTY candidate can enclose only an empty range, and only without
                        // fix, since fix always adds at least one #PCDATA.
                        if (array.length == 0) {
                            result2.addElement(einfo);
                        }
                    } else if (es.type == XMLElementDecl.TYPE_SIMPLE) {
                        // A SIMPLE candidate qualifies only for a non-empty range made up entirely
                        // of text entries.
                        boolean textOnly = array.length > 0;
                        for (int j = 0; j < array.length; j++) {
                            if (array[j] != AbstractContentModelValidator.PCDATAQNAME) {
                                textOnly = false;
                            }
                        }
                        if (textOnly) {
                            result2.addElement(einfo);
                        }
                    } else {
                        // Remaining types are validated against their own content model; a
                        // CMException drops the candidate silently, other exceptions are logged.
                        ContentModelValidator cm =
                            getXMLContentModel(einfo.getName());
                        int validationResult =
                            validateContent(
                                cm,
                                array,
                                0,
                                array.length);
                        System.err.println("  " + validationResult);

                        if (validationResult == -1) {
                            // all is still valid
                            result2.addElement(einfo);
                        }
                    }
                } catch (CMException e2) {
                } catch (Exception e2) {
                    System.err.println(
                        "Exception in getInsertableElementNames [2]: "
                            + e2);
                    e2.printStackTrace();
                }
            }
            // Only the candidates that passed the check are returned; without validity filtering,
            // all surviving candidates are copied below.
            return result2.elements();
        }
        for (int i = 0; i < result.size(); i++) {
            result2.addElement((ElementInfo) result.elementAt(i));
        }
        result.removeAllElements();
        logToStderr("returning a list of size=" + result2.size());
        return result2.elements();
    }

    /**
     * Computes the children the element's content model requires, flattened into one vector.
     */
    public Vector getMandatoryElements(
        XmlEditorModel element,
        StyleResolver resolver)
        throws CancelException {
        Vector result = new Vector();
        ContentModelValidator cmodel = null;
        try {
            // A failure while reading the model is logged and treated as having no model, which
            // returns the empty result.
            cmodel = getXMLContentModel(element);
        } catch (Exception e) {
            System.err
                .println(
                    "Exception in getMandatoryElements on "
                        + element
                        + " : "
                        + e);
            e.printStackTrace();
        }
        if (cmodel != null) {
            // getMandatories returns true when the requirements are not fixed, e.g. they include a
            // choice. Only then is the list passed to the selection model's filterElements with
            // the element's content and the style resolver.
            if (getMandatories(element, cmodel, result)) {
                result = ((XmlDocument) element.getDocument()).getSelectionModel().filterElements(
                    result,
                    element.getContent3(),
                    resolver);
            }
            // The result may nest sequences and choice holders; collectElements flattens it before
            // it is returned.
            Vector flattened = new Vector();
            ElementVectors.collectElements(result, flattened);
            return flattened;
        } else {
            return result;
        }
    }

    /**
     * An element with no declaration is treated as possibly having attributes; a declared one has
     * them only if its attribute chain is non-empty.
     */
    public boolean hasAttributes(XmlEditorModel element) {
        int ulElement = getXMLElementDeclIndex(element);
        if (ulElement == -1) {
            return true; // be tolerant
        } else {
            return grammar.getFirstAttributeDeclIndex(ulElement) != -1;
        }
    }

    public Enumeration getTopLevelAttributes(String targetNamespace) {
        return com.zalbenix.utils.Enumerations.EMPTY;
    }

    public Enumeration getNamespacesForAnyAttribute(
        XmlEditorModel element) {
        return emptyEnumeration;
    }

    /**
     * The argument is not used. Returns names of EMPTY-declared elements, skipping names beginning
     * with '#'.
     */
    public Enumeration getEmptyElements(String pcdataElement) {
        Vector result = new Vector();
        int edecl = grammar.getFirstElementDeclIndex();
        XMLElementDecl decl = new XMLElementDecl();
        while (grammar.getElementDecl(edecl, decl)) {
            String s = decl.name.rawname;
            if (decl.type == XMLElementDecl.TYPE_EMPTY
                && s != null
                && s.charAt(0) != '#') {
                result.addElement(s);
            }
            edecl = grammar.getNextElementDeclIndex(edecl);
        }
        return result.elements();
    }

    /**
     * The tagname argument is not used. Collects elements offered inside a mixed content model but
     * never offered by any non-mixed model, which are the candidates for inline markup.
     */
    public Enumeration getElementsForInlineStyling(String tagname) {
        Vector result = new Vector();
        Hashtable extringset = new Hashtable();
        Hashtable splittingset = new Hashtable();
        Hashtable nonsplittingset = new Hashtable();
        int edecl = grammar.getFirstElementDeclIndex();
        XMLElementDecl decl = new XMLElementDecl();
        // Each declared element is classified: mixed models feed the splitting set with their
        // offered children, other models with a validator feed the non-splitting set.
        while (grammar.getElementDecl(edecl, decl)) {
            if (decl.type == XMLElementDecl.TYPE_SIMPLE) {
                String n = decl.name.rawname;
                extringset.put(n, n);
            } else {
                ContentModelValidator cmodel = decl.contentModelValidator;
                if (cmodel != null) {
                    if (decl.type == XMLElementDecl.TYPE_MIXED) {
                        extringset.put(decl.name.rawname, cmodel);
                        fillElementHashtable(splittingset, cmodel);
                    } else {
                        fillElementHashtable(nonsplittingset, cmodel);
                    }
                }
            }
            edecl = grammar.getNextElementDeclIndex(edecl);
        }
        // The result follows Hashtable key order, which is unspecified; an element offered by both
        // kinds of model is excluded.
        Enumeration el = splittingset.keys();
        while (el.hasMoreElements()) {
            Object s = el.nextElement();
            if (nonsplittingset.get(s) == null) {
                result.addElement(s);
            }
        }
        return result.elements();
    }

    public void documentLoaded(EditorDocument xdoc) {
        // nothing to do
    }

    /**
     * Every element is reported as top level, and no element choices are offered.
     */
    public boolean isTopLevelElement(XmlEditorModel element) {
        return true;
    }

    public Enumeration getXMLElementChoices(XmlEditorModel element) {
        return emptyEnumeration;
    }

    /**
     * Looks up a notation by interned name and wraps its name and identifiers in a NotationInfo.
     */
    protected XMLNotation getXMLNotationDecl(String n) {
        XMLNotationDecl decl = new XMLNotationDecl();
        int x = grammar.getNotationDeclIndex(intern(n));
        grammar.getNotationDecl(x, decl);
        return new NotationInfo(decl.name, decl.publicId, decl.systemId);
    }

    /**
     * One declaration object reused by every getXMLElementDecl call, so each call overwrites what
     * the previous one returned.
     */
    private XMLElementDecl cachedElementDecl = new XMLElementDecl();

    /**
     * Clears and refills the shared declaration. A name not in the grammar gives index -1,
     * getElementDecl then reports false and null is returned; callers must copy what they need
     * before the next lookup.
     */
    protected XMLElementDecl getXMLElementDecl(String element) {
        cachedElementDecl.clear();
        int ulElement = grammar.getElementDeclIndex(intern(element));
        if (grammar.getElementDecl(ulElement, cachedElementDecl)) {
            return cachedElementDecl;
        } else {
            return null;
        }
    }

    /**
     * Fills result with the element's required children and reports whether they are indefinite.
     * Simple models are read by operator; DFA models are handed to appendMandatories with the
     * grammar's content tree; any other model adds nothing and returns false.
     */
    protected boolean getMandatories(XmlEditorModel element, ContentModelValidator cmodel, Vector result) {
        boolean indefinite = false;
        if (cmodel instanceof SimpleContentModel) {
            SimpleContentModel scm = (SimpleContentModel) cmodel;
            switch (ContentModelAccess.getOperator(scm)) {
                case XMLContentSpec.CONTENTSPECNODE_SEQ :
                    {
                        Vector v = new Vector();
                        // The non-short-circuit | makes both addMandatory calls run whatever the
                        // first returns, so both parts of the sequence are added to v.
                        indefinite =
                            indefinite
                                | addMandatory(v, element, ContentModelAccess.getFirstChild(scm))
                                | addMandatory(
                                    v,
                                    element,
                                    ContentModelAccess.getSecondChild(scm));
                        result.addElement(new MandatorySequence(v));
                        break;
                    }
                case XMLContentSpec.CONTENTSPECNODE_CHOICE :
                    {
                        Vector v = new Vector();
                        addMandatory(v, element, ContentModelAccess.getFirstChild(scm));
                        addMandatory(v, element, ContentModelAccess.getSecondChild(scm));
                        indefinite = true; // because of CHOICE
                        result.addElement(new VectorHolder(v));
                        break;
                    }
                // A single leaf or a one-or-more group needs its child at least once, so it is
                // added directly; zero-or-one and zero-or-more reach the default and add nothing.
                case XMLContentSpec.CONTENTSPECNODE_LEAF :
                case XMLContentSpec.CONTENTSPECNODE_ONE_OR_MORE :
                    {
                        indefinite |=
                            addMandatory(result, element, ContentModelAccess.getFirstChild(scm));
                        break;
                    }
                default :
                    break;
            }
        } else if (cmodel instanceof DFAContentModel) {
            DFAContentModel dcm = (DFAContentModel) cmodel;
            // The validator object is not walked; the CMNode tree is rebuilt from the grammar
            // using the element's declaration index.
            CMNode rootNode = ContentModelAccess.getRootCMNode(grammar, getXMLElementDeclIndex(element));
            return appendMandatories(element, rootNode, result);
        }
        return indefinite;
    }

    /**
     * Maps content spec node types to DTD operator symbols, used only by dumpContentModel.
     */
    String getContentModelTypeName(int type) {
        switch (type) {
            case XMLContentSpec.CONTENTSPECNODE_LEAF :
                return "#PCDATA";
            case XMLContentSpec.CONTENTSPECNODE_ZERO_OR_ONE :
                return "?";
            case XMLContentSpec.CONTENTSPECNODE_ZERO_OR_MORE :
                return "*";
            case XMLContentSpec.CONTENTSPECNODE_ONE_OR_MORE :
                return "+";
            case XMLContentSpec.CONTENTSPECNODE_CHOICE :
                return "|";
            case XMLContentSpec.CONTENTSPECNODE_SEQ :
                return ",";
            case XMLContentSpec.CONTENTSPECNODE_ANY :
                return "[any]";
            case XMLContentSpec.CONTENTSPECNODE_ANY_OTHER :
                return "[any other]";
            default :
                return "[unknown]";
        }
    }

    /**
     * Prints the tree to stderr in DTD-like infix form: a sequence of a and b under a star prints
     * as (a,b)*, and a nullable leaf prints as epsilon.
     */
    protected void dumpContentModel(CMNode rootNode) {
        if (rootNode != null) {
            if (rootNode instanceof CMUniOp) {
                CMUniOp op = (CMUniOp) rootNode;
                dumpContentModel(ContentModelAccess.getChild(op));
                System.err.print(getContentModelTypeName(rootNode.type()));
            } else if (rootNode instanceof CMBinOp) {
                CMBinOp op = (CMBinOp) rootNode;
                System.err.print("(");
                dumpContentModel(ContentModelAccess.getLeft(op));
                System.err.print(getContentModelTypeName(rootNode.type()));
                dumpContentModel(ContentModelAccess.getRight(op));
                System.err.print(")");
            } else if (rootNode instanceof CMAny) {
                CMAny op = (CMAny) rootNode;
                System.err.print(getContentModelTypeName(rootNode.type()));
            } else if (rootNode instanceof CMLeaf) {
                CMLeaf leaf = (CMLeaf) rootNode;
                if (!leaf.isNullable()) {
                    String leafName = ContentModelAccess.getElement(leaf).rawname;
                    if (leafName == null) {
                        leafName = getContentModelTypeName(rootNode.type());
                    }
                    System.err.print(leafName);
                } else {
                    System.err.print("epsilon");
                }
            } else {
                System.err.print("[" + rootNode.getClass().getName() + "]");
            }
        }
    }

    /**
     * Walks a content model tree recursively and appends what must be present. Optional parts are
     * marked with ElementVectors.removedMarker so an enclosing choice can tell that one
     * alternative may be empty.
     */
    protected boolean appendMandatories(
        XmlEditorModel element,
        CMNode rootNode,
        Vector result) {
        boolean indefinite = false;
        if (rootNode != null) {
            if (rootNode instanceof CMUniOp) {
                CMUniOp op = (CMUniOp) rootNode;
                // One-or-more requires its content once; zero-or-one leaves only the removed
                // marker, and zero-or-more adds nothing.
                if (op.type() == XMLContentSpec.CONTENTSPECNODE_ONE_OR_MORE) {
                    indefinite |= appendMandatories(element, ContentModelAccess.getChild(op), result);
                } else if (
                    op.type() == XMLContentSpec.CONTENTSPECNODE_ZERO_OR_ONE) {
                    result.addElement(ElementVectors.removedMarker);
                }
            } else if (rootNode instanceof CMBinOp) {
                CMBinOp binop = (CMBinOp) rootNode;
                if (binop.type() == XMLContentSpec.CONTENTSPECNODE_CHOICE) {
                    // get all elements
                    if ((ContentModelAccess.getRight(binop) instanceof CMLeaf) && ((CMLeaf)ContentModelAccess.getRight(binop)).isNullable ()) {
                        // A choice whose right branch is a nullable leaf makes the whole choice
                        // optional, so nothing is added and false is returned.
                        return false; // fast abort !
                    }
                    // Choices are nested leftward. The loop takes each right branch, then descends
                    // the left side while it is still a choice: for ((a|b)|c), lo collects c, then
                    // b, then a.
                    Vector lo = new Vector();
                    indefinite |= appendMandatories(element,  ContentModelAccess.getRight(binop), lo);
                    CMNode node = ContentModelAccess.getLeft(binop);
                    while ((node instanceof CMBinOp) && (((CMBinOp) node).type() == XMLContentSpec.CONTENTSPECNODE_CHOICE)) {
                        binop = (CMBinOp) node;
                        indefinite |= appendMandatories(element,  ContentModelAccess.getRight(binop), lo);
                        node = ContentModelAccess.getLeft(binop);
                    }
                    indefinite |= appendMandatories(element, node, lo);
                    // flatten them all
                    lo = ElementVectors.sortElementsByName(ElementVectors.flattenLists(lo));
                    // result begin of folder if not only one entry
                    if (lo.size() == 1) {
                        // For one alternative, removeRemoved strips a marker; if that empties lo,
                        // the optional branch adds nothing.
                        ElementVectors.removeRemoved(lo);
                        if (lo.size() == 1) {
                            result.addElement(lo.elementAt(0));
                        }
                    } else if( lo.size() > 0) {
                        // For several alternatives, one optional branch makes the whole choice
                        // optional and nothing is added; otherwise the alternatives go in as one
                        // VectorHolder and the result turns indefinite.
                        if (ElementVectors.containsRemoved(lo)) {
                            //intentionally empty
                        } else {
                            ElementVectors.removeRemoved(lo);
                            if(lo.size() > 0) {
                                result.addElement(new VectorHolder(lo));
                                indefinite = true;
                            }
                        }
                    }
                } else if (
                    binop.type() == XMLContentSpec.CONTENTSPECNODE_SEQ) {
                    // Sequences are walked with the same leftward descent as choices, collecting
                    // each part's requirements in lo.
                    Vector lo = new Vector();
                    indefinite |= appendMandatories(element,  ContentModelAccess.getRight(binop), lo);
                    CMNode node = ContentModelAccess.getLeft(binop);
                    while ((node instanceof CMBinOp)
                        && (((CMBinOp) node).type()
                            == XMLContentSpec.CONTENTSPECNODE_SEQ)) {
                        binop = (CMBinOp) node;
                        indefinite |= appendMandatories(element,  ContentModelAccess.getRight(binop), lo);
                        node = ContentModelAccess.getLeft(binop);
                    }
                    indefinite |= appendMandatories(element, node, lo);
                    // flatten them all
                    lo = ElementVectors.flattenSequences(lo);
                    // After flattening nested sequences and normalizing, markers are removed. A
                    // sequence left empty adds one removed marker, so an enclosing choice treats
                    // it as optional.
                    Encodings2.normalizeList(lo);
                    // remove the 'removedMarker'
                    ElementVectors.removeRemoved(lo);
                    if (lo.size() == 1) {
                        // just append them if only one entry
                        result.addElement(lo.elementAt(0));
                    } else if (lo.size() > 0) {
                        // result begin of folder if not only one entry
                        result.addElement(new MandatorySequence(lo));
                    } else {
                        // empty vector
                        result.addElement(ElementVectors.removedMarker);
                    }
                }
            } else if (rootNode instanceof CMLeaf) {
                // Only a required leaf naming an element produces an entry; nullable leaves and
                // the #PCDATA leaf are skipped.
                CMLeaf leaf = (CMLeaf) rootNode;
                if (!leaf.isNullable()
                    && !ContentModelAccess.getElement(leaf).equals(AbstractContentModelValidator.PCDATAQNAME)) {
                    addMandatory(result, element, ContentModelAccess.getElement(leaf));
                }
            }
        }
        return indefinite;
    }

    /**
     * Appends one ElementInfo for the name, keyed by its namespace URI, and always returns false,
     * so by itself it never makes a result indefinite.
     */
    protected boolean addMandatory(
        Vector result,
        XmlEditorModel element,
        QName qName) {
        result.addElement(
            createElementInfo(qName.uri, qName, -1));
        return false;
    }

    /**
     * Runs the validator over length entries from index i. -1 means the content matches; any other
     * value is the position where matching failed.
     */
    protected int validateContent(
        ContentModelValidator cmodel,
        QName[] array,
        int i,
        int length)
        throws Exception {
        return cmodel.validate(array, i, length);
    }

    protected XMLElementDecl getXMLElementDecl(XmlEditorModel element) {
        return getXMLElementDecl(element.getName());
    }

    protected int getXMLElementDeclIndex(XmlEditorModel element) {
        return getXMLElementDeclIndex(element.getName());
    }

    protected int getXMLElementDeclIndex(String name) {
        return grammar.getElementDeclIndex(intern(name));
    }

    /**
     * Returns the validator stored on the shared declaration, or null for an undeclared element.
     */
    protected ContentModelValidator getXMLContentModel(String elementName)
        throws Exception {
        XMLElementDecl es = getXMLElementDecl(elementName);
        if (es == null) {
            return null;
        } else {
            return es.contentModelValidator;
        }
    }

    protected ContentModelValidator getXMLContentModel(XmlEditorModel element)
        throws Exception {
        return getXMLContentModel(element.getName());
    }

    /**
     * Looks up one attribute's declaration by element and attribute name into a new
     * XMLAttributeDecl; an undeclared element gives null.
     */
    protected XMLAttributeDecl getXMLAttributeDecl(XmlEditorModel element, Attribute attr) {
        int ulElement = getXMLElementDeclIndex(element);
        if (ulElement == -1) {
            return null;
        }
        int ulDecl =
            grammar.getAttributeDeclIndex(ulElement, intern(attr.getName()));
        XMLAttributeDecl xdecl = new XMLAttributeDecl();
        grammar.getAttributeDecl(ulDecl, xdecl);
        return xdecl;
    }

    // --- cache
    protected AttrDeclCache attrDeclsCache;

    /**
     * indexMap maps an element declaration index and an attribute declaration index to a slot in
     * declarations; size counts used slots.
     */
    protected static class AttrDeclCache {
        IntTripleMap indexMap = new IntTripleMap();
        AttributeDeclAdapter[] declarations =
            new AttributeDeclAdapter[100];
        int size = 0;
    }

    /**
     * Returns the cached adapter for the pair of element index and attribute index, filling it
     * from the grammar on first request. The cache is created lazily on the first call.
     */
    protected AttributeDeclAdapter getXercesAttributeDecl(String tagname, int index) {
        if (attrDeclsCache == null) {
            attrDeclsCache = new AttrDeclCache();
        }
        int eid = getXMLElementDeclIndex(tagname);
        // -1 from the map means the pair has not been seen yet.
        int ix = attrDeclsCache.indexMap.get(eid, index);
        AttributeDeclAdapter d;
        if (ix == -1) {
            d = new AttributeDeclAdapter();
            grammar.getAttributeDecl(index, d);
            // The array doubles when full: storing the 101st adapter grows it from 100 to 200
            // slots and copies the old entries across.
            if (attrDeclsCache.size == attrDeclsCache.declarations.length) {
                AttributeDeclAdapter[] old = attrDeclsCache.declarations;
                attrDeclsCache.declarations =
                    new AttributeDeclAdapter[old.length * 2];
                System.arraycopy(
                    old,
                    0,
                    attrDeclsCache.declarations,
                    0,
                    old.length);
            }

            attrDeclsCache.declarations[attrDeclsCache.size] = d;

            // The slot index is recorded only after the adapter is stored, and size is bumped
            // last, so the next new adapter takes the next slot.
            attrDeclsCache.indexMap.put(eid, index, attrDeclsCache.size);
            ++attrDeclsCache.size;
        } else {
            d = attrDeclsCache.declarations[ix];
        }
        return d;
    }
    private int pendingCount = 0;
    private int pendingIndex = 0;

    /**
     * Turns whatCanGoHere results into ElementInfo entries appended to container.
     */
    protected void processWhatCanGoHereResult(
        XmlEditorModel element,
        Vector container,
        ContentModelValidator cmodel,
        InsertableElementsInfo info,
        boolean complain) {
        int pcdata = 0;
        int eocpos = 0;
        Vector allDeclaredElements = new Vector();
        for (int i = 0; i < info.possibleChildren.length; i++) {
            // Without complain, every possible child is listed. With it, only those marked valid
            // are listed. The #PCDATA and end-of-content pseudo names are never listed.
            if ((info.results[i] || !complain)
                && !(sameQNAMES(
                    AbstractContentModelValidator.PCDATAQNAME,
                    info.possibleChildren[i])
                    || sameQNAMES(
                        AbstractContentModelValidator.EOCQNAME,
                        info.possibleChildren[i]))) {
                // The results flag is passed along, so callers still see which candidates keep the
                // content valid even when all are listed.
                container.addElement(
                    new ElementInfo(
                        getGrammarNSKey(element),
                        info.possibleChildren[i].rawname,
                        info.possibleChildren[i].prefix,
                        info.possibleChildren[i].localpart,
                        info.possibleChildren[i].uri,
                        -1,
                        info.results[i]));
            }
        }
    }

    /**
      * Puts the raw names of the element children (not #PCDATA) that the model
      * offers at the start of an empty content into the hashtable.
      * @param hashtable the Hashtable that receives the names
      * @param model the content model to check
      */
    protected void fillElementHashtable(Hashtable hashtable, ContentModelValidator model) {
        QName[] qnames = new QName[1];
        // Asks what may go into empty content at position 0, so only children the model offers
        // first are recorded.
        InsertableElementsInfo info = new InsertableElementsInfo();
        info.curChildren = new QName[0];
        info.insertAt = 0;
        try {
            // A failure from whatCanGoHere leaves the table unchanged.
            ContentModelAccess.whatCanGoHere(model, false, info);
            if (info.resultsCount > 0) {
                for (int i = 0; i < info.possibleChildren.length; i++) {
                    // Entries without a raw name are skipped, and only children marked valid are
                    // stored; a duplicate name just replaces itself.
                    if (info.results[i]
                        && info.possibleChildren[i].rawname != null) {
                        String name = info.possibleChildren[i].rawname;
                        hashtable.put(name, name);
                    }
                }
            }
        } catch (Exception e) {
            // ignored
        }
    }

}
