package com.zalbenix.share.plugin;

import com.zalbenix.share.url.FileInfo;
import com.zalbenix.share.xml.SAXDriver;
import com.zalbenix.share.xml.XMLGrammar;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Editing surface over a DOM document; a selection can be held either as nodes or as text offsets,
 * and each has its own getter and setter.
 */
public interface XMLPane {

    public Node[] getNodeSelection();
    public void setNodeSelection(Node[] nodes);
    public int getTextSelectionStart();
    public void setTextSelectionStart(int pos);
    public int getTextSelectionEnd();
    public void setTextSelectionEnd(int pos);
    public int getCursorPosition();
    public void setCursorPosition(int pos);
    public Node getCurrentNode();
    public String getTextSelection();
    public XMLGrammar getGrammar() ;
    public Document getDocumentNode();
    public Element getDocumentElement();
    /**
     * Maps a text offset to a node; getStartOffset and getEndOffset give the reverse direction for
     * a whole node.
     */
    public Node getTextNode(int offset);
    public int getStartOffset(Node node);
    public int getEndOffset(Node node);
    /**
     * Geef de offset in tekstnode in het document. Beide moeten al deel uitmaken 
     * van het document.
     */
    public int getUnderlyingOffset(CharacterData tnode, int offset);

    /**
     * Gets the offset (number of characters) in the DOM tree that maps to
     * the given offset in the node.
     *
     * @param node a text or attribute node
     * @param offset an offset into its unformatted data.
     * @return a relative offset that maps to that offset in the tree
     */
    public int getRelativeOffset(CharacterData node, int offset);
    
    /**
     * @return a boolean indicating whether the node is read-only in the current mode.
     */
    public boolean isReadOnly(Node node);

    // support for batch editing

     public void startBatchEditing(String menu) ;
     /**
      * Closes a batch opened by startBatchEditing; abortBatchEditing ends one instead.
      */
     public void endBatchEditing() ;
     /** this will abort any batch editing.
     */
     public void abortBatchEditing() ;
     // support for file information

     public FileInfo getXMLInfo() ;
     /**
      * Each of these getters describes one file the pane uses, matching the XML, CSS and grammar
      * categories in FileInfoType.
      */
     public FileInfo getCSSInfo() ;
     public FileInfo getGrammarInfo() ;

     // support for file reading

    /**
     * @return the SAXDriver to be used for this file type.
     */
    public SAXDriver getSAXDriver();

      /**
     * @param resolveEntities a flag indicating whether to put entity references 
     *	instead of rendered entities in the document (for XML and XHTML)
     * @return a document as an InputStream
      */
     public  InputStream getDocumentAsStream(boolean resolveEntities);

    /**
     * Evaluates an XPath expression against the document.
     *
     * @return an enumeration of matching nodes, which are not selected
     */
    public  Enumeration xpath(String xpathQuery, Hashtable namespaces) throws Exception;

}
