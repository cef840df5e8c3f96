/*
 * Exposes one editor text component to plug-ins as an XMLPane, converting between the editor's
 * XmlElement wrappers and W3C DOM nodes. Document-related methods fetch the current
 * EditorDocument2 on every call and return null, -1 or, for isReadOnly, true when there is none.
 * Selection and caret setters go straight to the component and then return keyboard focus to it.
 * Batch editing maps onto the document's compound edits: startBatchEditing begins one,
 * endBatchEditing ends it and abortBatchEditing undoes it. XPath queries run through Jaxen against
 * the editor document, and their results are mapped back to DOM nodes.
 */
package com.zalbenix.xmleditor.pluginsupport;

import com.zalbenix.css.EditableStyleSheet;
import com.zalbenix.share.plugin.XMLPane;
import com.zalbenix.share.url.FileInfo;
import com.zalbenix.share.xml.SAXDriver;
import com.zalbenix.share.xml.XMLGrammar;
import com.zalbenix.text.EditorDocument;
import com.zalbenix.text.XmlEditor;
import com.zalbenix.text.XmlElement;
import com.zalbenix.xml.XMLLibraryFactory;
import com.zalbenix.xmleditor.XMLEditor;
import com.zalbenix.xmleditor.model.EditorDocument2;
import com.zalbenix.xmleditor.model.TextEditorComponent;
import com.zalbenix.xmleditor.xml.xpath.AttributeNode;
import com.zalbenix.xmleditor.xml.xpath.NamespaceNode;
import com.zalbenix.xmleditor.xml.xpath.XPathImpl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.jaxen.JaxenException;
import org.jaxen.SimpleNamespaceContext;
import org.jaxen.XPathSyntaxException;
import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class EditorPaneAdapter implements XMLPane {
	
	TextEditorComponent model;
	/**
	 * Used only by getID; this adapter does nothing else with the identifier.
	 */
	int pluginId;
	
	public EditorPaneAdapter(TextEditorComponent model, int pluginId){
		this.model = model;
		this.pluginId = pluginId;
	}

	// Casts the model's document to EditorDocument2.
	
	public EditorDocument2 getXMLDocument(){
		// Throws ClassCastException if the component holds a document of another type; a null
		// document passes the cast and reaches the callers' null checks.
		return (EditorDocument2)model.getXmlDocument();
	}
	
	protected int getID(){
		return pluginId;
	}
	
	// Selection related methods:

	public Node[] getNodeSelection(){
		// Keeps the component's order, mapping each selected context element to its DOM node; when
		// the component reports no selection the result is null, not an empty array.
		XmlElement[] se = model.getSelectedElementsOfContext();
		
		if(se!=null){
			Node[] sn = new Node[se.length];
			for(int i=0; i<se.length; ++i)
				sn[i] = se[i].getDomNode();
			
			return sn;
		}
		else
			return null;
	}
	
	/**
	 * Nodes the document cannot wrap are dropped; if none remain, model.insertNodes is not called
	 * at all.
	 */
	public void setNodeSelection(Node[] nodes){
		EditorDocument2 doc = getXMLDocument();
		if(nodes==null || doc==null)
			return;
		
		Vector sel = new Vector(nodes.length);
		
		for(int i=0; i<nodes.length; ++i){
			XmlElement ne = doc.wrapNode(nodes[i]);
			if(ne!=null)
				sel.addElement(ne);
		}
		
		if(!sel.isEmpty()){
			XmlElement[] en = new XmlElement[sel.size()];
			sel.copyInto(en);
			model.insertNodes(en);
		}
	}

	public int getTextSelectionStart(){
		return model.getSelectionStart();
	}
	
	/**
	 * Focus is taken after the offset is set so that the change shows in the editor and keyboard
	 * input goes there.
	 */
	public void setTextSelectionStart(int offset){
		model.setSelectionStart(offset);
		model.grabFocus();
	}
	
	public int getTextSelectionEnd(){
		return model.getSelectionEnd();
	}
	
	public void setTextSelectionEnd(int offset){
		model.setSelectionEnd(offset);
		model.grabFocus();
	}
	
	public int getCursorPosition(){
		return model.getCaretPosition();
	}
	
	public void setCursorPosition(int offset){
		model.setCaretPosition2(offset);
		model.grabFocus();
	}
	
	public Node getCurrentNode(){	
		XmlEditor ed = model.getEditor();
		if(ed==null)
			return null;
		
		// A node is returned only if exactly one element is selected; without
		// a selection, the element at the text selection is used when start and
		// end share the same parent.
		
		XmlElement[] en = ed.getSelectedElements();
		if(en==null||en.length==0){
			EditorDocument2 edoc = getXMLDocument();
			if(edoc==null)
				return null;
			XmlElement se = edoc.getElementAt(model.getSelectionStart());
			XmlElement ee = edoc.getElementAt(model.getSelectionEnd());
			
			if(se!=null && ee!=null && se.getParentElement()==ee.getParentElement())
				return se.getDomNode();
			else
				return null;
		}
		else if(en.length==1)
			return en[0].getDomNode();
		else
			return null;				
	}
	
	public String getTextSelection(){
		return model.getSelectedText();
	}
		
	public XMLGrammar getGrammar(){
		EditorDocument2 doc = getXMLDocument();
		if(doc!=null)
			return doc.getGrammar();
		else
			return null;
	}
	
	public Document getDocumentNode(){
		EditorDocument2 doc = getXMLDocument();
		if(doc!=null)
			return doc.getDomDocument();
		else
			return null;		
	}
	
	public Element getDocumentElement(){
		EditorDocument2 doc = getXMLDocument();
		// The default root element must be an XmlElement whose DOM node is an Element; otherwise a
		// ClassCastException is thrown.
		if(doc!=null)
			return (Element)((XmlElement)doc.getDefaultRootElement()).getDomNode();
		else
			return null;
	}
	
	/**
	 * Returns the DOM node of whichever element wrapper covers the offset, which need not be a
	 * text node.
	 */
	public Node getTextNode(int offset){

		EditorDocument2 doc = getXMLDocument();
		if(doc==null)
			return null;
		else{
			XmlElement en = doc.getElementAt(offset);
			return en!=null ? en.getDomNode() : null;
		}
	}

	public int getStartOffset(Node node){
		EditorDocument2 doc = getXMLDocument();
		if(doc==null)
			return -1;
		else{
			XmlElement en = doc.wrapNode(node);
			return en!=null ? en.getStartOffset() : -1;
		}
	}
	
	public int getEndOffset(Node node){
		EditorDocument2 doc = getXMLDocument();
		if(doc==null)
			return -1;
		else{
			XmlElement en = doc.wrapNode(node);
			return en!=null ? en.getOffset() : -1;
		}
	}
	
	public int getUnderlyingOffset(CharacterData node, int offset){
		EditorDocument2 doc = getXMLDocument();
		if(doc==null)
			return -1;

		XmlElement en = doc.wrapNode(node);
		// The offset counts from the node's start and must be below its length: a node starting at
		// 120 with length 5 gives 123 for offset 3 and -1 for offset 5.
		if(en==null || offset<0 || offset>=node.getLength())
			return -1;
		
		return en.getStartOffset()+offset;
	}
	
	public int getRelativeOffset(CharacterData node, int offset){
		EditorDocument2 doc = getXMLDocument();

		if(doc==null)
			return -1;

		XmlElement en = doc.wrapNode(node);
		// This is the inverse of getUnderlyingOffset: with a start of 120 and an end of 125,
		// offset 123 gives 3, while 125 or 119 give -1.
		if(en==null || offset<en.getStartOffset() || offset>=en.getEndOffset())
			return -1;
		
		return offset-en.getStartOffset();
	}
	
	/**
	 * With no document, every node counts as read-only; otherwise the result is the wrapper
	 * factory's isWrapped answer for n.
	 */
	public boolean isReadOnly(Node n) {
		EditorDocument2 xDoc = getXMLDocument();
		if (xDoc == null) return true;
		return xDoc.getWrapperFactory().isWrapped(n);
	}
	
	// Undo support and batch editing methods:
	
	public void startBatchEditing(String label){
		EditorDocument2 doc = getXMLDocument();
		if(doc!=null)
			doc.beginCompoundEdit(label);
	}
	
	public void endBatchEditing(){
		EditorDocument2 doc = getXMLDocument();
		if(doc!=null)
			doc.endCompoundEdit2();
	}
	
	/**
	 * Rolls back the open compound edit instead of closing it, so the edits made since
	 * startBatchEditing are undone.
	 */
	public void abortBatchEditing(){
		EditorDocument2 doc = getXMLDocument();
		if(doc!=null)
			doc.undoCompoundEdit();
	}

	// XML document information and serialization to file or stream
	
	public FileInfo getXMLInfo(){
		EditorDocument2 doc = getXMLDocument();
		if(doc==null)
			return null;
		
		// The file information comes from the chooser stored in the document's view state.
		return doc.getViewState().getChooser();
	}
	
	public FileInfo getCSSInfo(){
		EditorDocument2 doc = getXMLDocument();
		if(doc==null)
			return null;
		
		EditableStyleSheet editableStyleSheet = doc.getStyleSheet();
		return editableStyleSheet!=null ? editableStyleSheet.getCSSInfo() : null;
	}
	
	public FileInfo getGrammarInfo(){
		return null;
	}
	
	public SAXDriver getSAXDriver(){
		EditorDocument2 doc = getXMLDocument();
		if(doc==null)
			return null;
		
		// Each call creates a new SAX driver over the current document.
		return XMLLibraryFactory.createSaxDriver(doc);
	}
	
	// XPath support
	
	public Enumeration xpath(final String expression, Hashtable namespaceBindings) throws Exception{
		// The keys of namespaceBindings are prefixes and its values are URIs, both cast to String;
		// a null table fails on keys() and the NullPointerException is rethrown by the last catch.
		try{
			// Compile XPath expression:
			
			final XPathImpl xpath = new XPathImpl(expression);
			
			// Set namespace context:
			
			SimpleNamespaceContext n = new SimpleNamespaceContext();
			Enumeration e = namespaceBindings.keys();
			while(e.hasMoreElements()){
				String prefix = (String)e.nextElement();
				n.addNamespace(prefix, (String)namespaceBindings.get(prefix));
			}
			
			xpath.setNamespaceContext(n);
					
			// Select nodes and return enumeration

			final Iterator res = xpath.selectNodes(getXMLDocument()).iterator();			

			// The nodes are selected once, when xpath is called; the mapping happens lazily in
			// each nextElement, which fetches the document again when it meets a document result.
			return new Enumeration(){
				private final Iterator nodeIterator = res;
				
				public boolean hasMoreElements(){
					return nodeIterator.hasNext();
				}
				
				public Object nextElement(){
					Object n = nodeIterator.next();
					// Attribute and namespace results come back as placeholder strings, not DOM
					// nodes, so callers must check the type of each element.
					if(n instanceof XmlElement)
						return ((XmlElement)n).getDomNode();
					else if(n instanceof AttributeNode)
						return "Attribute Node (not supported)";
					else if(n instanceof NamespaceNode)
						return "Namespace Node (not supported)";
					else if(n instanceof EditorDocument)
						return getXMLDocument().getDomDocument();
					else
						return n;					
				}				
			};
		}catch(XPathSyntaxException ex){
			// Only syntax errors are printed. They and other Jaxen errors are rethrown as plain
			// Exception carrying just the message, so the original exception type is lost, while
			// any other exception passes through unchanged.
			System.err.println(ex.getMultilineMessage());
			throw new Exception(ex.getMultilineMessage());
		}catch(JaxenException ex){
			throw new Exception(ex.getMessage());
		}catch(Exception e){
			throw e;
		}
	}
	
	// Related to plugin-support in general
	
	public InputStream getDocumentAsStream(boolean indent){
		EditorDocument2 doc = getXMLDocument();
		if(doc==null)
			return null;
		else{
			InputStream in=null;
			try{
				// The document is written to a temporary file from the editor's pool and a new
				// stream over that file is returned, which the caller must close; the output
				// stream is closed even if writing fails, and any failure is printed and gives
				// null.
				File tmpFile = (XMLEditor.getInstance().getTemporaryFilesPool()).createTempFile();
				FileOutputStream out = new FileOutputStream(tmpFile);
				try{
					doc.getEditContext().writeToStream(doc.getViewState(), doc, out);
					out.flush();
				}finally{out.close();}
				in = new FileInputStream(tmpFile);
			}catch(Exception e){System.err.println("Exception in getDocumentAsStream " + e);return null;}
	
			return in;
		}
	}
	
}
