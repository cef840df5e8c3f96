/*
 * Holds character data for text-like DOM nodes in one of two modes. While inDocument is set, reads
 * go to the backing element through the subclass hooks nativeData and nativeLength, and writes go
 * to the editor document; otherwise the string field data is used. Every public mutator funnels
 * into replaceRange, which checks the range once and then either edits the document text at the
 * element's start offset or splices the local string. attach and detach switch between the two
 * modes, moving the text out of or into the data field.
 */
package com.zalbenix.text.dom;

import com.zalbenix.text.XmlElement;
import com.zalbenix.text.EditorDocument;

import org.w3c.dom.CharacterData;
import org.w3c.dom.DOMException;
import org.w3c.dom.Node;

/**
 * Represents CharacterData, e.g. text and comment nodes.
 */
public abstract class CharacterDataNode extends ChildNode
            implements Node,CharacterData
{
    /**
     * Local copy of the text, used only while the node is not in the document; attach sets it to
     * null and detach refills it.
     */
    protected String data;

    protected CharacterDataNode(DocumentImpl2 owner, String data)
    {
        super(owner);
        this.data=data;
    }

    protected CharacterDataNode(DocumentImpl2 owner,XmlElement e)
    {
        super(owner,e);
    }

    /**
    * Returns the character data of this node, read from the element when
    * the node is part of the document.
    */
    public String getData() throws DOMException
    {
        checkNotRemoved();
        if (inDocument)
            return nativeData();
        else
            return data;
    }

    /**
    * Returns the same value as getData.
    *
    * @see #getData
    */
    public String getNodeValue() throws DOMException
    {
        checkNotRemoved();
        return getData();
    }

    public void setNodeValue(String nodeValue) throws DOMException
    {
        checkNotRemoved();
        setData(nodeValue);
    }

    public int getLength()
    {
        checkNotRemoved();
        if (inDocument)
            return nativeLength();
        else
            return data.length();
    }

    protected abstract int nativeLength();
    protected abstract String nativeData();

    /**
     * Shared by setData, appendData, insertData, deleteData and replaceData, and a null arg is
     * treated as empty text. Offsets are checked against getLength, so offset may equal the length
     * but offset plus count may not pass it. In the document the position is shifted by the
     * element's start offset, so offset 2 in an element starting at 40 replaces from 42. Any
     * failure there is rethrown as INDEX_SIZE_ERR.
     */
    protected void replaceRange(int offset, int count, String arg)
    throws DOMException
    {
        checkNotRemoved();
        checkNotReadOnly();
        if (arg == null) arg ="";

        int length = getLength();
        if ((0 > offset) || (offset > length) || (0 > count)
                || (offset + count > length))
        {
            throw new DOMException(
                DOMException.INDEX_SIZE_ERR,
                "Offset out of range");
        }

        if (inDocument)
        {
            EditorDocument content =    (EditorDocument)element.getDocument();
            int startOffset = element.getStartOffset();
            try
            {
                content.replaceText(startOffset+offset,count,arg);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                throw new DOMException(DOMException.INDEX_SIZE_ERR,e.getMessage());
            }

        } else if (count == length)
        {
            data = arg;
        } else {
            // Off-document splice: data "hello", offset 1, count 3 and arg "EY" give "h" + "EY" +
            // "o" = "hEYo".
            data =
                data.substring(0, offset) + //begin part or empty
                arg +                      // new part or empty
                data.substring(offset + count); // end part or empty
        }

    }

    public void setData(String arg) throws DOMException
    {
        replaceRange(0, getLength(),arg);
    }

    public void appendData(String arg) throws DOMException
    {
        // Offset equal to the length with count 0 is the one position past the end that the range
        // check accepts.
        replaceRange(getLength(),0,arg);

    }

    public void deleteData(int offset, int count) throws DOMException
    {
        replaceRange(offset, count,"");
    }

    public void insertData(int offset, String arg) throws DOMException
    {
        replaceRange(offset,0,arg);
    }

    public void replaceData(int offset, int count, String arg) throws DOMException
    {
        replaceRange(offset,count,arg);
    }

    /**
     * Validiere offset & count, wo nötig, und liefere den
     * angeforderten Substring als neuen String.
     */
    public String substringData(int offset, int count) throws DOMException
    {
        checkNotRemoved();

        int length = getLength();
        if ((0 > offset) || (offset > length) || (0 > count)
                || (offset + count > length))
        {
            throw new DOMException(
                DOMException.INDEX_SIZE_ERR,
                "Offset out of range");
        }

        // The range was already checked against getLength, so "abcdefg" with offset 2 and count 3
        // returns "cde".
        String str = getData();
        if (str == null)
        {
            return null;
        }
        else
        {
            return str.substring(offset, offset + count);

        }
    }

    /**
     * Liefere einen Repräsentationsstring für diesen Knoten.
     * Für Debugausgaben gedacht.
     */
    public String toString()
    {
        return "[MText:" + ( inDocument ? "native" : "tmp").concat("]")+getData()+"\n";
    }



    public void attach(XmlElement e) throws DOMException
    {
        checkNotRemoved();
        if (!inDocument)
        {
            System.err.println("morphing text in, data =" + data);
            super.attach(e);
            // Clearing data leaves the element as the only source of the text once the node is
            // attached.
            data=null;
        }
    }

    protected void detach( boolean keepElement )
    {
        checkNotRemoved();

        if (inDocument)
        {
            // The text is copied out before super.detach, so the node still has its content after
            // it stops reading from the element.
            data = nativeData();
            System.err.println("morphing text out, data =" + data);
            super.detach(keepElement);
        }
    }

    protected String describe()
    {
        return super.describe() + " -- MCharData {data: " + data + "}";
    }
}
