/*
 * Base class for the DOM view of the editor's XML model: a node is either backed by an XmlElement
 * (inDocument true) or temporary, holding its state in fields. Its defaults describe a leaf with
 * no name, value or children, and they refuse structural changes with DOMException, so subclasses
 * override what applies to them. Most public methods first call checkNotRemoved, so a node marked
 * by markRemoved fails with INVALID_STATE_ERR on almost any use. The generic operations for
 * document position, text content, equality, namespace lookup and user data are built on the
 * overridable accessors, so they follow whatever parents and children a subclass supplies.
 */
package com.zalbenix.text.dom;

import com.zalbenix.text.XmlEditorModel;
import com.zalbenix.text.XmlElement;
import com.zalbenix.text.NodeUtils;
import com.zalbenix.xml.Attribute;

import java.io.IOException;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.w3c.dom.UserDataHandler;

/**
 * Base implementation of a DOM node, either backed by an element of the
 * document or holding its state temporarily.
 */
public class DomNode implements org.w3c.dom.Node
{



    /**
     * The Constructor
     *
     * @param element The element matching this part of the DOM.
     */
    protected DomNode(DocumentImpl2 owner,XmlElement element)
    {
        this.owner = owner;
        this.element = element;
        // An element-backed node starts in the document; the other two constructors start it as
        // temporary.
        inDocument=true;
    }

    protected DomNode(DocumentImpl2 owner)
    {
        this.owner = owner;
        inDocument=false;
    }

    protected DomNode()
    {
        inDocument=false;
    }

    /**
     * Returns null rather than an empty map; attributesEqual treats that as equal only to another
     * null map.
     */
    public NamedNodeMap getAttributes()
    {
        checkNotRemoved();
        return null;
    }

    public void normalize()
    {
        checkNotRemoved();
    }

    public Node getFirstChild()
    {
        checkNotRemoved();
        return null;
    }

    public Node getLastChild()
    {
        checkNotRemoved();
        return null;
    }

    public Node getNextSibling()
    {
        checkNotRemoved();
        return null;
    }

    public Node getPreviousSibling()
    {
        checkNotRemoved();
        return null;
    }

    /**
     * Refused for every node here; a subclass that accepts children has to override this and the
     * other structural methods.
     */
    public Node appendChild(Node newChild) throws DOMException
    {
        checkNotRemoved();
        throw new DOMException(
            DOMException.HIERARCHY_REQUEST_ERR,
            "Not allowed");
    }

    public Node cloneNode(boolean deep)
    {
        checkNotRemoved();
        throw new DOMException(
            DOMException.HIERARCHY_REQUEST_ERR,
            "Not allowed for "+this);
    }

    public NodeList getChildNodes()
    {
        checkNotRemoved();
        // Returns a shared empty list rather than null, so callers can iterate without a null
        // check.
        return ElementNodeList.EMPTY_LIST;
    }

    public String getLocalName()
    {
        checkNotRemoved();
        return null;
    }

    public String getNamespaceURI()
    {
        checkNotRemoved();
        return null;
    }

    public String getPrefix()
    {
        checkNotRemoved();
        return null;
    }

    public String getNodeName()
    {
        checkNotRemoved();
        return null;
    }
    public short getNodeType()
    {
        checkNotRemoved();
        // -1 matches no DOM node type, so getTextContent returns null and setTextContent does
        // nothing for a node that does not override this.
        return -1;
    }

    public String getNodeValue() throws DOMException
    {
        checkNotRemoved();
        return null;
    }

    public Document getOwnerDocument()
    {
        checkNotRemoved();
        return owner;
    }

    public Node getParentNode()
    {
        checkNotRemoved();
        return null;
    }

    public boolean hasChildNodes()
    {
        checkNotRemoved();
        return false;
    }

    public Node insertBefore(Node newChild, Node refChild) throws DOMException
    {
        checkNotRemoved();
        throw new DOMException(
            DOMException.HIERARCHY_REQUEST_ERR,
            "Not allowed");
    }

    public Node removeChild(Node oldChild) throws DOMException
    {
        checkNotRemoved();
        throw new DOMException(
            DOMException.HIERARCHY_REQUEST_ERR,
            "Not allowed");
    }

    public Node replaceChild(Node newChild, Node oldChild) throws DOMException
    {
        checkNotRemoved();
        throw new DOMException(
            DOMException.HIERARCHY_REQUEST_ERR,
            "Not allowed");
    }

    public void setNodeValue(String nodeValue) throws DOMException
    {
        checkNotRemoved();
        throw new DOMException(
            DOMException.HIERARCHY_REQUEST_ERR,
            "Not allowed");
    }

    public void setPrefix(String prefix) throws DOMException
    {
        checkNotRemoved();
        throw new DOMException(
            DOMException.NOT_SUPPORTED_ERR,
            "Not supported yet.");
    }

    public boolean isSupported(String feature, String version)
    {
        checkNotRemoved();

        // Delegates to the owner document's implementation, so the node needs an owner for this
        // call.
        return getOwnerDocument().getImplementation().
                   hasFeature(feature,version);
    }

    public boolean hasAttributes()
    {
        checkNotRemoved();
        return false;
    }

    public String toString()
    {
        checkNotRemoved();
        return
         (inDocument ? "[Node] " : "[Tmp] ") +
         DOMImplementationImpl2.typeName(getNodeType())+
              " NodeName :"+getNodeName()+
              " NamespaceURI :"+getNamespaceURI()+
              " LocalName :"+getLocalName()+
              ", NodeValue: "+getNodeValue();
    }

    protected boolean hasOwner()
    {
        checkNotRemoved();
        return owner != null;
    }

    /**
     * The cast means the owner must be a DocumentImpl2; any other Document fails with
     * ClassCastException.
     */
    protected void setOwner(Document d)
    {
        checkNotRemoved();
        owner = (DocumentImpl2)d;
    }

    public boolean isReadOnly()
    {
        checkNotRemoved();
        // A node is also read-only when its backing element is inline, whatever the readOnly flag
        // says.
        return readOnly || (element!=null && element.isInline());
    }

    protected void setReadOnly(boolean readOnly)
    {
        this.readOnly = readOnly;
    }


    protected void checkNotReadOnly() throws DOMException
    {
        if (isReadOnly())
            throw new DOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR,
                                   "Node is read only");
    }

    protected void markRemoved()
    {
        // Only element-backed nodes can be invalidated; for a temporary node this call changes
        // nothing.
        if (inDocument)
        removed =true;
    }

    protected void checkNotRemoved() throws DOMException
    {
        if (removed)
            throw new DOMException(DOMException.INVALID_STATE_ERR,
                                   "Node has been removed elsewhere");
    }

    public String getBaseURI()
    {
        checkNotRemoved();

        // The base URI comes from the parent chain; the base getParentNode returns null, so a node
        // that does not override it has none.
        return getParentNode() !=null ? getParentNode().getBaseURI()
                                      : null;

    }

    /**
     * Returns a bitmask describing the position of the given node relative
     * to this node: 0 if it is this node, 0x10 for attributes of the same element,
     * 4 if it follows, 2 if it precedes, 20 if it is a descendant, 10 if it is an
     * ancestor and 0 if no common ancestor was found.
     *
     * @param other The node to be compared with this node.
     */
    public short compareDocumentPosition(Node other)
    {
        checkNotRemoved();
        if (isSameNode(other)) return 0;
        short rc =0;

        //
        // Check for attribute containement first as it
        // wouldn't be captured correctly below

        if (other instanceof Attr && this instanceof Attr)
        {
            if (((Attr)other).getOwnerElement() != null &&
                ((Attr)other).getOwnerElement() == ((Attr)this).getOwnerElement())
            {
                rc |= 0x10;
            }
        }
        if (rc != 0)
            return rc;

        //
        // Build the document hierarchy for each of the elements
        // and check if both are present

        Vector<Node> thisPath = new Vector<Node>();
        Vector<Node> otherPath = new Vector<Node>();

        // Each path is built root first by prepending ancestors, so index 0 holds the topmost node
        // and both lists can be walked in step.
        Node node = this;

        while (node != null)
        {
            thisPath.insertElementAt(node,0);
            node = node.getParentNode();
        }

        node = other;

        while (node != null)
        {
            otherPath.insertElementAt(node,0);
            node = node.getParentNode();
        }

        Node last  = null;

        for (int i = 0;i < thisPath.size() && i < otherPath.size();i ++)
        {
            Node t = thisPath.elementAt(i);
            Node o = otherPath.elementAt(i);

            if (t != o)
            {
                if (last == null)
                {
                    // Nodes in different documents
                    rc = 0;
                    break;
                }
                else
                {
                    // At the first mismatch the two branches are ordered by their index under the
                    // last shared ancestor. For example, paths [doc, A, B] and [doc, A, C], with B
                    // at index 0 and C at index 2, give 4.
                    if (childIndex(t, last) < childIndex(o,last))
                    {
                        rc = 4;
                    }
                    else
                    {
                        rc = 2;
                    }
                }

                break;
            }
            else
            {
                //
                // The paths are equal so far; check whether one
                // of them ends here

                if (i == thisPath.size() -1)
                {
                    // This path ends while the paths still match, so this node is one of other's
                    // ancestors.
                    rc = 20;
                }
                else if (i == otherPath.size() -1)
                {
                    // Other's path ends first while still matching, so other is an ancestor of
                    // this node.
                    rc = 10;
                }
            }

            // Kept as the deepest common ancestor so far, and used as the parent for the index
            // comparison at the next mismatch.
            last = t;
        }

        return rc;
    }

    private int childIndex(Node child,Node parent)
    {
        // Linear scan of the parent's children by identity; returns -1 if child is not among them.
        NodeList nl = parent.getChildNodes();

        for (int i =0;i < nl.getLength();i ++)
        {
            if (nl.item(i) == child)
                return i;
        }

        return -1;
    }

    /**
    * This attribute returns the text content of this node and its descendants.
    * Comments and processing instructions inside element-like nodes are skipped.
    */
    public String getTextContent() throws DOMException
    {
        checkNotRemoved();
        String out=null;

        switch ( getNodeType() ) {
            case Node.ELEMENT_NODE:
            case Node.ENTITY_REFERENCE_NODE:
            case Node.DOCUMENT_FRAGMENT_NODE:
            case Node.ENTITY_NODE:{

                Node child = getFirstChild();
                StringBuffer sb = new StringBuffer();

                // Children are walked through sibling links, so the result depends on the
                // subclass's getFirstChild and getNextSibling. With no children the result is the
                // empty string, not null.
                while ( child != null ) {
                    String textContent = null;

                    if ( child.getNodeType() != Node.COMMENT_NODE &&
                         child.getNodeType() != Node.PROCESSING_INSTRUCTION_NODE )
                        textContent = child.getTextContent();

                    if ( textContent != null ) sb.append( textContent );

                    child = child.getNextSibling();

                }

                out= sb.toString();
                break;
            }

            case Node.ATTRIBUTE_NODE:
            case Node.CDATA_SECTION_NODE:
            case Node.TEXT_NODE:
            case Node.PROCESSING_INSTRUCTION_NODE:
            case Node.COMMENT_NODE:{
                // Node types listed in neither case, such as documents, yield null.
                out= getNodeValue();
                break;
            }

        }

        return out;
    }
    /**
    * Sets the text content of this node. For element-like nodes all non-text
    * children are removed and the text is put into the last text child, or into
    * a new text node if there is none.
    */
    public void setTextContent(String textContent) throws DOMException
    {
        checkNotReadOnly();

        switch (getNodeType())
        {
            case Node.ELEMENT_NODE:
            case Node.ENTITY_REFERENCE_NODE:
            case Node.DOCUMENT_FRAGMENT_NODE:
            case Node.ENTITY_NODE:
            {
                Node child=getFirstChild();
                org.w3c.dom.Text text = null;

                while (child != null)
                {
                    // The next sibling is read before any removal, so the walk continues past a
                    // removed child.
                    Node next = child.getNextSibling();
                    if (child instanceof Text)
                    {
                        // Of several text children only the last survives, because each earlier
                        // one is removed when a later one is found. Children text1, elem, text2
                        // leave just text2.
                        if (text != null)
                            removeChild(text);
                        text = (Text)child;
                    }
                    else
                    {
                        removeChild(child);
                    }
                    child=next;
                }

                // When no text child is left, a new node from the owner document is appended,
                // which needs an owner and an appendChild override.
                if (text == null)
                    appendChild(getOwnerDocument().createTextNode(textContent));
                else
                {
                    ((Node)text).setTextContent(textContent);
                }
            }break;
            case Node.ATTRIBUTE_NODE:
            case Node.CDATA_SECTION_NODE:
            case Node.TEXT_NODE:
            case Node.PROCESSING_INSTRUCTION_NODE:
            case Node.COMMENT_NODE:{
                setNodeValue(textContent);
                break;
            }

        }
    }

    /**
    * Returns whether this node is the same node as the given one.
    */
    public boolean isSameNode(Node other)
    {
        checkNotRemoved();
        return other == this;
    }

    /**
    * Look up the prefix associated to the given namespace URI, starting from this node.
    * Returns null for the default namespace.
    */
    public String lookupPrefix(String namespaceURI)
    {
        checkNotRemoved();
        if (isDefaultNamespace(namespaceURI)) return null;
        if (inDocument && element.getDocument2().getXmlParser().getGrammarType() != 1)
        {
            // Without namespace bindings the xmlns:p attributes declare the prefixes; p counts
            // only while it still maps to the URI here.
            for (XmlElement e = element; e != null; e = e.getOwnerElement())
                if (e.getLineNumber() == 1 || e.getLineNumber() == 3)
                    for (Enumeration atts = ((XmlEditorModel) e).getDocumentType().getAttributes(); atts.hasMoreElements();)
                    {
                        String name = ((Attribute) atts.nextElement()).getName();
                        // substring(6) strips the six characters of "xmlns:", so xmlns:xs yields
                        // xs; the first matching attribute found while climbing owner elements
                        // wins.
                        if (name.startsWith("xmlns:") && stringsEqual(lookupNamespaceURI(name.substring(6)), namespaceURI))
                            return name.substring(6);
                    }
            // When no scanned attribute matches, the lookup ends with null without consulting
            // NodeUtils.
            return null;
        }
        else return inDocument ?  NodeUtils.getUriForPrefix(element,namespaceURI):null;
    }

    /**
    * This method checks if the specified namespaceURI is the default namespace or not.
    */
    public boolean isDefaultNamespace(String namespaceURI)
    {
        checkNotRemoved();

        // Temporary nodes have no namespace context, so no URI counts as their default namespace,
        // not even null.
        if (inDocument)
            return stringsEqual(NodeUtils.findDefaultNamespace(element),namespaceURI);
        else
            return false;
    }

    /**
    * Look up the namespace URI associated to the given prefix, starting from this node.
    */
    public String lookupNamespaceURI(String prefix)
    {
        checkNotRemoved();
        return inDocument ?
          NodeUtils.getNamespaceForPrefix(element,prefix):null;
    }

    /**
    * Tests whether two nodes are equal: same type, equal nodeName, localName,
    * namespaceURI, nodeValue and baseURI, equal attributes and equal child
    * nodes at the same index.
    */
    public boolean isEqualNode(Node other)
    {
        checkNotRemoved();

        // Children are compared pairwise by index, recursively.
        if (isSameNode(other)) return true;
        if (other == null) return false;
        if (getNodeType() != other.getNodeType()) return false;
        if (!stringsEqual(getNodeName(),other.getNodeName())) return false;
        if (!stringsEqual(getLocalName(),other.getLocalName())) return false;
        if (!stringsEqual(getNamespaceURI(),other.getNamespaceURI())) return false;
        if (!stringsEqual(getNodeValue(),other.getNodeValue())) return false;
        if (!stringsEqual(getBaseURI(),other.getBaseURI())) return false;
        if (!attributesEqual(getAttributes(),other.getAttributes())) return false;

        NodeList nl1 = getChildNodes();
        NodeList nl2 = other.getChildNodes();

        // Two null lists count as equal and end the comparison without looking further.
        if (nl1 == null || nl2 == null)
        {
            if (nl1 == null && nl2 == null)
            {
                return true;
            }
            else
            {
                return false;
            }
        }

        if (nl1.getLength() != nl2.getLength())
        {
            return false;
        }

        // Recurses into each child pair, so the cost grows with the size of both subtrees.
        for (int i =0;i < nl1.getLength();i ++) if (!nl1.item(i).isEqualNode(nl2.item(i))) return false;

        return true;
    }

    protected static boolean attributesEqual(NamedNodeMap nnm1, NamedNodeMap nnm2)
    {
        // Two null maps are equal; a null map against a non-null one is not.
        if (nnm1 == null || nnm2 == null)
        {
            if ((nnm1 != null || nnm2 != null))
            {
                return false;
            }
            else
            {
                return true;
            }
        }

        if (nnm1.getLength() != nnm2.getLength())
        {
            return false;
        }

        for (int i = 0;i < nnm1.getLength();i ++)
        {
            Node attr1 = nnm1.item(i);

            if (attr1 == null) return false;

            // Attributes are matched by namespace URI and local name, not by position, so the same
            // attributes in another order still compare equal.
            Node attr2 = nnm2.
                getNamedItemNS(attr1.getNamespaceURI(),attr1.getLocalName());

            if (!attr1.isEqualNode(attr2) || (attr2 == null))
            {
                return false;
            }
        }

        return true;
    }

    protected static boolean stringsEqual(String s1, String s2)
    {
        // null equals only null; otherwise String.equals decides.
        return (s1 != null && s1.equals(s2)) || (s1 == null && s2 == null);
    }

    public Object getFeature(String feature, String version)
    {
        checkNotRemoved();
        Document doc= getOwnerDocument();
        if(doc!=null&&doc.getImplementation()!=null)
        {
            // Only the feature name is passed on, with an empty version. With no owner document or
            // no implementation, the node itself is returned.
            if(doc.getImplementation().hasFeature(feature,""))
                return this;
            else
                return null;
        }
        else return this;
    }

    public Object setUserData(String key, Object data, org.w3c.dom.UserDataHandler handler)
    {
        checkNotRemoved();

        // The table is created lazily and only when there is a value to store, so removing a key
        // from a node that never stored data returns null at once.
        if (userData == null)
        {
            if (data == null) return null;
            else userData = new Hashtable();
        }

        UserData oldData = (UserData)userData.get(key);

        if (data == null)
        {
            userData.remove(key);
        }
        else
        {
            userData.put(key,new UserData(data,handler));
        }
        // Returns the value previously stored under key, or null; a null data argument removes the
        // entry.
        return oldData!=null?UserData.valueOf(oldData):null;
    }

    public Object getUserData(String key)
    {
        checkNotRemoved();

        return ((userData != null) && userData.containsKey(key)) ?
               UserData.valueOf((UserData)userData.get(key)):null;
    }

    /**
     * One shared block of 1024 spaces that writeIndent writes whole or in part, so indenting needs
     * no per-call allocation.
     */
    private static final char[] SPACES;

    static
    {
        SPACES = new char[1024];

        for (int i = SPACES.length-1;i >= 0;i --)
        {
            SPACES[i] = ' ';
        }
    }

    static void writeIndent(int indent, Writer w) throws IOException
    {

        // Indent 2500 gives num 2 and mod 452: the block is written twice, then its first 452
        // characters. A zero or negative indent writes nothing.
        int num = indent / SPACES.length;
        int mod = indent % SPACES.length;

        for (int i = 0;i < num;i ++)
            w.write(SPACES);

        if (mod > 0)
            w.write(SPACES,0,mod);
    }

    /**
     * @param indent Indentation in "characters"
     */
    public void writeIndented(int indent,Writer to) throws IOException
    {
        writeIndent(indent,to);
        to.write(describe());
        to.write( "\n" );
    }

    /**
     * Subclasses such as CharacterDataNode and TextNode append their own part to this text, which
     * writeIndented prints.
     */
    protected String describe()
    {
        return "MNode {element: " + element + ", readonly: " + readOnly + ", invalid: " +
               removed + ", inDocument: " + inDocument + ", owner: " + owner + "}";
    }


    /**
     * Pairs a stored user-data value with the handler given at storage time; only the value is
     * read back.
     */
    private static class UserData
    {
        private Object value;
        private org.w3c.dom.UserDataHandler handler;

        private UserData(Object value, UserDataHandler handler)
        {
            this.value = value;
            this.handler = handler;
        }

        private Object getValue()
        {
            return value;
        }

        static Object valueOf(UserData data)
        {
            return data.getValue();
        }
    }

    /**
     * Created on the first setUserData with non-null data and keyed by the caller's key.
     */
    private Hashtable userData;
    private boolean readOnly=false;
    /**
     * Set by markRemoved; once true, checkNotRemoved fails for this node.
     */
    private boolean removed=false;
    /**
     * The backing element, used only while inDocument is true; isReadOnly checks it for null.
     */
    protected XmlElement element;
    /**
     * Selects where the state lives: true reads through element, false uses the subclass's own
     * fields.
     */
    protected boolean inDocument;
    protected DocumentImpl2 owner;


}
