/*
 * DOM text node on top of the character-data base: in the document its text and length come from
 * an EditableElement, otherwise from the local string. Splitting either asks the editor content
 * for the element after the split point or cuts the local string and inserts the tail after this
 * node. getWholeText and replaceWholeText work on the run of adjacent Text nodes found by
 * DOMImplementationImpl2's expanded sibling walk, which can cross entity boundaries.
 * replaceWholeText uses the static helpers collectEntityParents and filterSameParent to decide
 * which entity parents are replaced along with the text.
 */
package com.zalbenix.text.dom;

import com.zalbenix.text.EditableElement;
import com.zalbenix.text.XmlElement;

import java.util.Vector;

import org.w3c.dom.CDATASection;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Entity;
import org.w3c.dom.EntityReference;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

/**
 * Represents a text portion within the document. MText implements the
 * w3c.dom.Text interface.
 */
public class TextNode extends CharacterDataNode implements Text
{
    protected TextNode(DocumentImpl2 owner,String text)
    {
        super(owner,text);
    }

    protected TextNode(DocumentImpl2 owner,org.w3c.dom.Text text)
    {
        super(owner,text.getData());
    }

    protected TextNode(DocumentImpl2 owner, XmlElement e)
    {
        super(owner,e);
    }

    public Node cloneNode(boolean deep)
    {
        // The deep flag is ignored; the copy is built from this node's current text through
        // getData.
        checkNotRemoved();
        return new TextNode(owner, this);
    }

    /**
     * Spillst neuen Text ab an Position.
     */
    public Text splitText(int offset) throws DOMException
    {
        checkNotRemoved();
        checkNotReadOnly();

        // offset may equal the length; in the detached case this leaves this node unchanged and
        // yields an empty new node.
        if ((offset >= 0) && (offset <= getLength()))
        {
            TextNode newTextNode = null;

            if (inDocument)
            {
                // The split position is made absolute by adding the element's start offset before
                // asking the content model for the following element.
                EditableElement next = owner.getContent().getElementAfter(
                    (EditableElement)element,
                    offset + ((EditableElement)element).getStartOffset());

                if (element == next)    //splitting did not work out :(
                {
                    // When the content returns this node's own element, the new node is created on
                    // that element and registered as its DOM node.
                    newTextNode = new TextNode(owner,element);
                    element.setDomNode(newTextNode);
                    element = next;
                }
                else
                {
                    newTextNode = new TextNode(owner, next);
                }
            }
            else
            {
                // Despite its name, front holds the tail: "hello" split at 2 keeps "he" here and
                // puts "llo" into the new node. The new node is inserted after this one when there
                // is a parent.
                String front = data.substring(offset);
                data = data.substring(0, offset);
                newTextNode = new TextNode(owner,front);

                if (!inDocument && getParentNode() != null)
                    getParentNode().insertBefore(newTextNode,this.getNextSibling());
            }

            return newTextNode;
        }
        else
            throw new DOMException(DOMException.INDEX_SIZE_ERR,
                                   "offset out of bounds: " +
                                   offset +
                                   "/" +
                                   getLength());
    }

    public short getNodeType()
    {
        checkNotRemoved();
        return org.w3c.dom.Node.TEXT_NODE;
    }

    public String getNodeName()
    {
        checkNotRemoved();
        return "#text";
    }

    /**
     * Both native hooks cast the element to EditableElement, so an element-backed text node
     * requires that type.
     */
    protected int nativeLength()
    {
        return ((EditableElement)element).getContentLength();
    }

    protected String nativeData()
    {
        return ((EditableElement)element).getTagName2();
    }

    public boolean getIsWhitespaceInElementContent()
    {
        checkNotRemoved();
        return false;
    }

    public String getWholeText()
    {
        checkNotRemoved();
        Node curr = this;

        // Walks back to the first Text of the run, then appends node values forward until a
        // non-Text node or the end, so a run "ab", "cd" gives "abcd".
        while (DOMImplementationImpl2.getPreviousExpanded(curr) instanceof Text)
            curr = DOMImplementationImpl2.getPreviousExpanded(curr);

        StringBuffer result = new StringBuffer();

        while (curr instanceof Text)
        {
            result.append(curr.getNodeValue());
            curr = DOMImplementationImpl2.getNextExpanded(curr);
        }

        return result.toString();
    }

    /**
     * Loading drops whitespace-only text where the grammar allows no character data, so no text
     * of the document is element content whitespace.
     */
    public boolean isElementContentWhitespace()
    {
        return false;
    }

    public Text replaceWholeText(String content) throws DOMException
    {
        checkNotRemoved();
        Node curr = this;

        while (DOMImplementationImpl2.getPreviousExpanded(curr) instanceof Text)
            curr = DOMImplementationImpl2.getPreviousExpanded(curr);

        Vector parents = new Vector();
        Node next = curr;

        // Each Text of the run must have only text in its entity ancestors; otherwise nothing is
        // changed and NO_MODIFICATION_ALLOWED_ERR is thrown.
        while (next instanceof Text)
        {
            if (!collectEntityParents((Text)next, parents))
                throw new DOMException(
                    DOMException.NO_MODIFICATION_ALLOWED_ERR,
                    "A parent entity contains something else than Text nodes");
            next = DOMImplementationImpl2.getNextExpanded(next);
        }

        if (parents.size() != 0)
        {
            // Only entity parents under the same parent as the earliest one are kept, and curr
            // moves to the first of them so that replacement starts at that entity.
            parents = filterSameParent(parents);

            if (parents.size() == 0)
                throw new DOMException(
                    DOMException.INVALID_STATE_ERR,
                    "An internal error occured, please mail support@vendor.example "
                    +
                    "with this exception trace and some instructions to reproduce.");

            if (curr.getParentNode() != parents.firstElement())
                curr = (Node)parents.firstElement();
        }

        Node parent = curr.getParentNode();

        if (DOMImplementationImpl2.checkReadOnly(parent))
            throw new DOMException(
                DOMException.NO_MODIFICATION_ALLOWED_ERR,
                "The parent of the text node[s] is read-only");

        // The replacement is put in place before the old run is removed. With null or empty
        // content nothing is inserted and null is returned once the run is gone.
        Text reused = insertText(content, parent, curr);
        Vector markForRemove = new Vector();

        // Removal covers curr and its following siblings while they are Text or collected entity
        // parents, except the reused node. They are gathered first so that removing them does not
        // disturb the sibling walk.
        while (curr instanceof Text
               ||
               (curr instanceof Entity || curr instanceof EntityReference)
               && parents.contains(curr))
        {
            if (curr != reused)
                markForRemove.addElement(curr);

            curr = curr.getNextSibling();
        }

        for (int i = 0; i < markForRemove.size(); i++)
            parent.removeChild((Node)markForRemove.elementAt(i));

        return reused;
    }

    private Text insertText(String content, Node parent, Node refChild)
    {
        if (content != null && content.length() != 0)
        {
            // A read-only node cannot be reused, so a fresh node of the same kind, CDATA section
            // or text, is created from the owner document.
            if (isReadOnly())
            {
                Document doc = this.getOwnerDocument();

                Text reused = ((this instanceof CDATASection) ?
                               doc.createCDATASection(content) :
                               doc.createTextNode(content));

                parent.insertBefore(reused, refChild);
                return reused;
            }
            else
            {
                this.setData(content);

                // A reused node under another parent, such as inside an entity, is moved to the
                // target parent before refChild.
                if (getParentNode() != parent)
                {
                    getParentNode().removeChild(this);
                    parent.insertBefore(this, refChild);
                }

                return this;
            }
        }
        else
        {
            return null;
        }
    }

    static boolean collectEntityParents(Text child, Vector delete)
    {
        Node parent = child;

        // Climbs each Entity or EntityReference ancestor. Any of them with a non-Text expanded
        // child makes the result false; otherwise each ancestor is added once.
        while ((parent = parent.getParentNode())instanceof Entity ||
               parent instanceof EntityReference)
        {
            Node curr = DOMImplementationImpl2.getFirstExpanded(parent);

            do
            {
                if (!(curr instanceof Text))
                    return false;

                curr = DOMImplementationImpl2.getNextExpanded(curr);
            }
            while (curr != null);

            if (!delete.contains(parent))
                delete.addElement(parent);
        }

        return true;
    }

    static Vector filterSameParent(Vector delete)
    {
        // Empty input yields null, not an empty Vector; replaceWholeText only calls this with at
        // least one entry.
        if (delete.size() < 1)
            return null;

        // Finds the earliest entry by testing the preceding bit of compareDocumentPosition, then
        // keeps only the entries sharing its parent, in their original order.
        Node firstStart = (Node)delete.firstElement();

        for (int i = 1; i < delete.size(); i++)
        {
            Node curr = (Node)delete.elementAt(i);

            // 2: curr precedes firstStart
            if ((firstStart.compareDocumentPosition(
                    curr) & Node.DOCUMENT_POSITION_PRECEDING) != 0)
                firstStart = curr;
        }

        Vector result = new Vector();
        Node parent = firstStart.getParentNode();

        for (int i = 0; i < delete.size(); i++)
        {
            Node curr = (Node)delete.elementAt(i);

            if (curr.getParentNode() == parent)
                result.addElement(curr);
        }

        return result;
    }

    protected String describe()
    {
        return super.describe() + " -- MText";
    }
}
