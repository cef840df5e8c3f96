/*
 * Writes editor XML documents with namespace-aware tag names, namespace declarations and
 * schema-location attributes, on top of BaseXmlSerializer. Each writeElement pushes the element's
 * namespace bindings and default namespace onto two stacks, writes the tag, declarations, schema
 * locations, attributes and children, then pops the same scope, so the stacks mirror the open
 * elements. beforeNode preloads the scopes along the chain of last children and sets
 * rootProcessed, which makes the next element written declare every namespace on its own
 * last-child chain and prefix its name; afterNode clears all of this state. grammar must be set,
 * as serializeRoot and writeChildren do, before names are written.
 */
package com.zalbenix.xml;

import com.zalbenix.text.BaseXmlSerializer;
import com.zalbenix.text.EditorDocument;
import com.zalbenix.text.NodeUtils;
import com.zalbenix.text.XmlEditorModel;
import com.zalbenix.text.XmlElement;

import java.io.IOException;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

public class XMLSerializer2 extends BaseXmlSerializer {
	/**
	 * Default namespace of the innermost open scope that declared one, or null; writeTagName
	 * compares element labels against it.
	 */
	String currentNamespace = null;
	ElementGrammar grammar;
	/**
	 * Set by beforeNode and cleared by the next writeElement once it has written all declarations;
	 * while it is true, tag names always carry their prefix.
	 */
	boolean rootProcessed = false;
	/**
	 * NamespaceBindings of each open scope that has bindings, innermost on top.
	 */
	Stack namespaceStack = new Stack();
	/**
	 * Pushed only for scopes with a current namespace, so popNamespaceScope must apply the same
	 * test to stay balanced.
	 */
	Stack defaultNamespaceStack = new Stack();

	protected void pushNamespaces(NamespaceBindings bindings) {
	this.namespaceStack.push(bindings);
	}
	protected void popNamespaces() {
	this.namespaceStack.pop();
	}

	Hashtable prefixMap = new Hashtable();


	protected boolean isNonEmpty(String s) {
	return (s != null && s.length() > 0);
	}

	protected void serializeRoot(EditorDocument doc) throws IOException {
		// The grammar is taken from the document before the base class starts writing, since
		// writeTagName and writeAttributeName consult it.
		grammar = doc.getXmlParser();
		super.serializeRoot(doc);
	}

	public void writeChildren(EditorDocument doc, XmlElement[] children,
		Writer wr) throws IOException {
	grammar = doc.getXmlParser();
	super.writeChildren(doc, children, wr);
	}

	protected void writeDocument(EditorDocument doc) throws IOException {
	}

	protected void writeIndent(EditorDocument doc, boolean needNewline,
		int indentLevel, StringBuffer sb) throws IOException {
	// With needNewline, this starts a new line indented to indentLevel, and the two extra spaces
	// are written in every case, so a declaration or attribute is always set off from what
	// precedes it. If getIndentWidth() returns 2, level 3 gives a newline, 6 spaces, then 2 more.
	if (needNewline) {
		writeLine(sb);
		writeIndentation(doc, indentLevel, sb);
	}

	// A null buffer sends the spaces straight to the output.
	if(sb==null)
	writeString("  ");
	else sb.append("  ");
	}


	protected void writeLineBreak(EditorDocument doc, boolean needNewline,
		int indentLevel) throws IOException {
	// Always writes to the output, never to a buffer.
	writeIndent(doc, needNewline, indentLevel, null);
	}
	/**
		* Writes indentLevel times the indent width in spaces.
		*/
	protected final void writeIndentation(EditorDocument doc,
		int indentLevel, StringBuffer sb) throws IOException {
		// An indentLevel of 0 or a zero width writes nothing.
		int nTabs = indentLevel * getIndentWidth();

		for (int i = 0; i < nTabs; i++) {
			if(sb==null)
				writeChar(' ');
			else sb.append(' ');
		}
	}

	/**
		* Writes a newline character.
		*/
	public void writeNewline() throws IOException {
		// Routes through writeLine, whose null branch calls the base writeNewline directly, so
		// this override does not call itself.
		writeLine(null);
	}

	/**
		* Writes a newline character, into the buffer if one is given.
		*/
	protected void writeLine(StringBuffer sb) throws IOException {
		if (sb != null)
			sb.append(getLineSeparator());
		else
			super.writeNewline();
	}
	protected void writeNamespaceDecls(EditorDocument doc, XmlEditorModel element, boolean needNewline,
		int indentLevel) throws IOException {

		// Reached only when the element has bindings, since currentNamespaces is dereferenced
		// below.
		NamespaceBindings currentNamespaces = element.getXmlNode();

		//getting default namespace, if defined
		NamespaceBindings.NamespaceInfo defaultNS = currentNamespaces.getCurrentNamespace();
		if (defaultNS != null) {
			boolean writeDefaultDecl;
			if (defaultNS.isUndeclared()) {
				//writing is needed only if a new scope, not inherited
				//was declared, meaning the namespace stack before
				//has more than 1 element (current)
				writeDefaultDecl = false;
				/* Check if a valid NS was defined upstream.. */
				for (int i = namespaceStack.size() - 2; i >=0;i--) {
					NamespaceBindings bindings = (NamespaceBindings)namespaceStack.elementAt(i);
					//if bindings have a declared namespace
					if ((bindings.getCurrentNamespace() != null) && !bindings.getCurrentNamespace().isUndeclared()) {
						writeDefaultDecl = true;
						break;
					}

				}
			}
			else {
				writeDefaultDecl = true;
			}
			
			if (writeDefaultDecl) {
				writeLineBreak(doc, needNewline, indentLevel);
				writeString("xmlns=\"" + defaultNS.getNamespace() + "\"");
			}
		}

		Enumeration e = currentNamespaces.getNamespaces();
		while (e.hasMoreElements()) {
			NamespaceBindings.NamespaceInfo ni = (NamespaceBindings.NamespaceInfo)e.nextElement();
			//if it's not the default namespace
			if (isNonEmpty(ni.getPrefix())) {
				writeLineBreak(doc, needNewline, indentLevel);
				writeString("xmlns:" + ni.getPrefix() + "=\"" + ni.getNamespace() + "\"");
			}

		}

	}

	protected void writeAllNamespaceDecls(EditorDocument doc, XmlEditorModel element, boolean needNewline,
		int indentLevel) throws IOException {
		boolean defaultNSDeclared = false;
		Hashtable declaredPrefixes = new Hashtable();

		// Walks the element and then each last child in turn, writing the first default namespace
		// found and each prefix only once. If prefix p is bound on both the element and its last
		// child, only the element's binding is written.
		for (;element != null;element = (XmlEditorModel)(element.getLastChild())) {
			NamespaceBindings currentNamespaces = element.getXmlNode();
			if (currentNamespaces != null) {
				NamespaceBindings.NamespaceInfo defaultNS = currentNamespaces.getCurrentNamespace();
				if (defaultNSDeclared == false && defaultNS != null) {
					defaultNSDeclared = true;
					writeLineBreak(doc, needNewline, indentLevel);
					writeString("xmlns=\"" + defaultNS.getNamespace() + "\"");
				}

				Enumeration e = currentNamespaces.getNamespaces();
				while (e.hasMoreElements()) {
					NamespaceBindings.NamespaceInfo ni = (NamespaceBindings.NamespaceInfo)e.nextElement();
					//if it's not the default namespace
					if (isNonEmpty(ni.getPrefix())) {
						if (!declaredPrefixes.containsKey(ni.getPrefix())) {
							writeLineBreak(doc, needNewline, indentLevel);
							writeString("xmlns:" + ni.getPrefix() + "=\"" + ni.getNamespace() + "\"");
							declaredPrefixes.put(ni.getPrefix(), "");
						}
					}
				}
			}
		}

	}


	protected void beforeNode(XmlElement el) {
		if (el instanceof XmlEditorModel) {
			Vector v = new Vector();
			XmlElement e = el;
			// Gathers the last-child chain below el, not el itself, inserting at index 0 so the
			// deepest node comes first; scopes are then pushed from deepest to shallowest.
			for (e = el.getLastChild();e != null;e = e.getLastChild()) {
				v.insertElementAt(e, 0);
			}
			for (int i =0; i< v.size(); i++) {
			pushNamespaceScope((XmlEditorModel)v.elementAt(i));
			}
			rootProcessed = true;
		}
	}
	
	/**
	 * Clears all namespace state, so nothing carries over to the next node written.
	 */
	protected void afterNode(XmlElement el) {
		currentNamespace = null;
		defaultNamespaceStack.removeAllElements();
		namespaceStack.removeAllElements();
		this.rootProcessed = false;
		
	}

	/** Method used by Serializer to inform XMLSerializer that a new scope is starting
	* The namespaces are being pushed onto the stack.
	*/
	private void pushNamespaceScope(XmlEditorModel element) {
		// Elements without bindings leave both stacks untouched.
		if (element.getXmlNode() != null) {
			NamespaceBindings currentNamespaces = element.getXmlNode();
			//keep track of namespaces valid at this scope
			pushNamespaces(currentNamespaces);

			//logic for default namespace:
			NamespaceBindings.NamespaceInfo nsi = currentNamespaces.getCurrentNamespace();
			if (nsi != null) {
				currentNamespace = nsi.getNamespace();
				defaultNamespaceStack.push(currentNamespace);
			}
		}
	}

	/*
	* For Serializer
	*/
	private void popNamespaceScope(XmlEditorModel element) {
		// Mirrors the tests in pushNamespaceScope so each push is matched by one pop;
		// currentNamespace then falls back to the enclosing default or to null.
		if (element.getXmlNode() != null) {
			popNamespaces();
			if (element.getXmlNode().getCurrentNamespace() != null) {
				defaultNamespaceStack.pop();
				if (defaultNamespaceStack.isEmpty()) {
					currentNamespace = null;
				}
				else {currentNamespace = (String)defaultNamespaceStack.peek();}
			}
		}
	}

	protected void writeElement(EditorDocument doc, XmlEditorModel element, int indentLevel, int mode, boolean isChild) throws IOException {
		// Saved so the closing tag name is written under the same rootProcessed value as the
		// opening one, which is written before rootProcessed is cleared below.
		boolean wasRootProcessed = rootProcessed;
		pushNamespaceScope(element);

		// The tag starts on a new indented line only when matchesMode(mode, 1) holds and the
		// element is not written as a child.
		boolean newline = matchesMode(mode, 1) && !isChild;

	if (newline) {
		writeIndent(doc, indentLevel);
	}

	writeString("<");
	writeTagName(element);

	// Declarations are written when the element has bindings or when it is the first element after
	// beforeNode.
	if (element.getXmlNode() != null ||
		this.rootProcessed) {
		boolean isIndented = newline;
		int indented = indentLevel;
		// For elements whose getLineNumber() is 3, declarations break onto new lines whenever the
		// mode matches, even if the tag itself did not start a new line.
		if (element.getLineNumber() == 3) {
		isIndented = matchesMode(mode,1);
		}

		if (!this.rootProcessed)
			this.writeNamespaceDecls(doc, element, isIndented,indented);
		else {
			this.writeAllNamespaceDecls(doc, element, isIndented,indented);
			// Only the first element after beforeNode declares the whole chain; its descendants go
			// back to per-element declarations.
			rootProcessed = false;
		}
	}
		
	// Schema locations go on elements whose getLineNumber() is 3 and on the first element after
	// beforeNode.
	if (element.getLineNumber() == 3 || wasRootProcessed) {
		this.writeSchemaLocations(doc, matchesMode(mode,1),
			indentLevel,
			collectSchemaLocations(element));
	}

	// write the attributes
	if (element.getPosition() > 0) {
		// Attributes are written only when getPosition() is positive.
		writeAttributes(doc, element, indentLevel, mode, newline);
	}

	if (!element.isEmptyElement()) {
		// write the close of the tag
		int nChildren = element.getElementCount();
		// When there is no content child and the mode matches, a newline follows the start tag and
		// the closing tag is indented back to indentLevel.
		boolean isOneLine = !NodeUtils.hasContentChild(element);

		writeString(">");
		if (isOneLine && matchesMode(mode,1))
			writeNewline();
		for (int i = 0; i < nChildren; ++i) {
			// Children are written one indent level deeper.
			writeText(doc, (XmlElement)element.getElement(i), indentLevel + 1, mode, !isOneLine);
		}
		if (isOneLine && matchesMode(mode,1))
			writeIndent(doc, indentLevel);
		writeString("</");
		// Restored so writeTagName prefixes the closing tag exactly as it did the opening one.
		rootProcessed = wasRootProcessed;
		writeTagName(element);
		writeString(">");
	}
	else {
		writeString("/>");
	}
	if (element.getLineNumber() == 3 || newline) {
	writeNewline();
	}
	// Popped after the closing tag, so nested elements see this scope while they are written.
	popNamespaceScope(element);
	}


	protected void writeTagName(XmlEditorModel node)
		throws IOException {
		// A prefix is written during the root pass, or when the element's label is a non-empty
		// namespace that differs from the current default and the grammar says element names are
		// qualified; getContent3 supplies the name itself.
		if (rootProcessed ||
		(!NamespaceBindings.isNullOrEmpty(node.getLabel())
		&& !NamespaceBindings.namesEqual(node.getLabel(), currentNamespace)
		&& grammar.getElementFormQualified(node))) {
		String prefix = node.getNamespace();

		if (prefix != null && prefix.length() > 0) {
			writeString(node.getNamespace());
			writeString(":");
		}
	}
		writeString(node.getContent3());
	}
	protected void writeAttributeName(XmlEditorModel node, Attribute attr)
		throws IOException {
		// Only qualified attributes get a prefix, and an attribute without its own namespace uses
		// the element's label.
		if (grammar.getAttributeFormQualified(node, attr)) {

		String ns = attr.getNamespace();
		if (NamespaceBindings.isNullOrEmpty(ns)) {
			ns = node.getLabel();
		}

		String prefix = NodeUtils.getUriForPrefix(node, ns);

		if (prefix != null && prefix.length() > 0) {
			writeString(prefix);
			writeString(":");
		}
	}

	writeString(attr.getName());
}
	protected Hashtable collectSchemaLocations(XmlElement node) {
		Hashtable ret = new Hashtable();

		// Locations always come from the document's root, whatever node is passed, so every call
		// for one document yields the same table.
		XmlElement n = node.getDocument2().getXmlRoot();
		String noNamespaceLocation = null;
		Hashtable fellbackNamespaces = node.getDocument2().getXmlParser().getFellbackNamespaces();
		NamespaceBindings bindings = n.getXmlNode();
		if (bindings == null) return ret;
		Enumeration e = bindings.getLocations();

		while (e.hasMoreElements()) {
			NamespaceBindings.LocationInfo li = (NamespaceBindings.LocationInfo)e.nextElement();
			//skip all namespaces we want to fallback
			if(fellbackNamespaces != null && (fellbackNamespaces.get(li.getNamespace()) != null)) {
				continue;
			}
			// The empty namespace goes under a fixed key; a later entry for the same key
			// overwrites an earlier one.
			if ("".equals(li.getNamespace())) {
				//only one noNamespaceLocation
				ret.put("noNamespaceSchemaLocation", li.getLocation());
			}
			else {
				ret.put(li.getNamespace(), li.getLocation());
			}
		}
		return ret;
	}

	protected void writeSchemaLocations(EditorDocument doc, boolean needNewline,
		int indentLevel, Hashtable locations) throws IOException {
		String url;
		String namespace;
		String noNamespaceLocation = (String)locations.get("noNamespaceSchemaLocation");
		// The value getUriForPrefix returns for the root and the XMLSchema-instance URI is used as
		// the attribute prefix.
		String xsi = NodeUtils.getUriForPrefix(doc.getXmlRoot(), "http://www.w3.org/2001/XMLSchema-instance");
		if (noNamespaceLocation != null) {
			writeLineBreak(doc, needNewline, indentLevel);
			writeString(xsi + ":" + "noNamespaceSchemaLocation");
			// noNamespaceSchemaLocation is written first, in single quotes, with its location
			// passed through resolveSystemId.
			writeString("=\'" + resolveSystemId(doc, noNamespaceLocation) + "\'");
		}
		Enumeration e = locations.keys();
		// first turns true once the opening of the schemaLocation attribute has been written.
		boolean first = false;
		while (e.hasMoreElements()) {
			namespace = (String)e.nextElement();
			// Identity comparison works here because the key is the same string literal that
			// collectSchemaLocations put, and string literals are interned.
			if (namespace == "noNamespaceSchemaLocation") {
				continue;
			}
			url = (String)locations.get(namespace);
			if (!first) {
				first = true;
				writeLineBreak(doc, needNewline, indentLevel);
				writeString(xsi + ":" + "schemaLocation" + "=\"");
			}
			// Each namespace and its resolved location go on their own line inside one attribute.
			// For a table holding urn:a mapped to a.xsd, the output is the schemaLocation opening
			// with its double quote, then a line of four spaces, urn:a, two spaces and the
			// resolved a.xsd, then the closing quote.
			writeLineBreak(doc, needNewline, indentLevel);
			writeString("    " + namespace);
			writeString("  " + resolveSystemId(doc, url));
		}
		// The closing quote is written only if at least one pair was.
		if (first) {
			writeLineBreak(doc, needNewline, indentLevel);
			writeString("\"");
		}
	}
}
