/*
 * Replays the DTD declarations of an editor document as SAX declaration events through the
 * inherited declHandler. deliverDTDEvents walks the top-level children of the parser's grammar
 * document in order. It sends element and attribute declarations through the two helper methods
 * below, and entity and notation declarations through the inherited delivery methods, recording
 * each name it delivers. It then delivers the validator's notations and the entity store's general
 * entities, skipping recorded names. Nothing is delivered unless the document's parser is a
 * DtdGrammarAdapter.
 */
package com.zalbenix.xml.xerces2;

import com.zalbenix.text.EditorDocument;
import com.zalbenix.utils.WriterUtils;
import com.zalbenix.utils.SortedStringList;
import com.zalbenix.xml.SAXAttributeCollector;
import com.zalbenix.xml.StreamableEntityDecl;
import com.zalbenix.xml.NotationDecl;

import java.io.PrintWriter;
import java.util.Enumeration;

import org.apache.xerces.util.DOMUtil;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class DtdEventDeliverer extends SAXAttributeCollector {
	public DtdEventDeliverer(EditorDocument doc) {
		super(doc);
	}

	protected void deliverDTDEvents(EditorDocument doc) throws SAXException {
		if (!(doc.getXmlParser() instanceof DtdGrammarAdapter))
			return;
		// Sorted name lists used as lookup sets, so declarations already sent in grammar order are
		// not sent again by the enumeration passes at the end.
		SortedStringList skipEntityDecl = new SortedStringList();
		SortedStringList skipNotationDecl = new SortedStringList();
		Document dtdDecl = ((DtdGrammarAdapter) doc.getXmlParser()).getGrammarDocument();
		if (dtdDecl != null) {
			NodeList nl = dtdDecl.getDocumentElement().getChildNodes();
			for (int index = 0; index < nl.getLength(); index++) {
				// The cast assumes every child of the grammar root is an Element; a text child
				// would raise ClassCastException.
				Element element = (Element) nl.item(index);
				if (element.getTagName().equals(
						"entityDecl")) {
					String str = element.getAttribute("name");
					// the element following an entity declaration is consumed along with it
					index++;
					element = (Element) nl.item(index);
					StreamableEntityDecl itsDecl = doc.getEntityStore().getEntity(str);
					if (itsDecl != null) {
						deliverEntityDeclEvent(itsDecl);
						skipEntityDecl.insertSorted(str);
					}
				}
				// The tag tests are separate ifs rather than else-ifs. After an entityDecl the
				// variable already points at the following item, and that item is still matched
				// against the remaining tags in the same iteration.
				if (element.getTagName().equals(
						"notationDecl")) {
					String str = element.getAttribute("name");
					NotationDecl itsDecl = doc.getValidator().getNotation(str);
					if (itsDecl != null) {
						deliverNotationDeclEvent(itsDecl);
						skipNotationDecl.insertSorted(str);
					}
				}
				if (element.getTagName().equals(
						"elementDecl")) {
					deliverElementDeclEvent(element);
				}
				if (element.getTagName().equals(
						"attributeDecl")) {
					deliverAttributeDeclEvent(element);
				}
			}
		}
		// Notations and general entities that never appeared in the grammar document are delivered
		// last, in the order of their enumerations.
		Enumeration enumeration = doc.getValidator().getNotations();
		while (enumeration.hasMoreElements()) {
			NotationDecl notation = (NotationDecl) enumeration
					.nextElement();
			if (skipNotationDecl.indexOf(notation.getNodeName()) != -1)
				continue;
			deliverNotationDeclEvent(notation);
		}
		Enumeration entities = doc.getEntityStore().getGeneralEntities();
		while (entities.hasMoreElements()) {
			StreamableEntityDecl entity = (StreamableEntityDecl) entities.nextElement();
			if (skipEntityDecl.indexOf(entity.getNodeName()) != -1)
				continue;
			deliverEntityDeclEvent(entity);
		}
	}

	/**
	 * The content spec comes from the "spec" attribute when there is no archetype child. Otherwise
	 * DtdWriter renders the archetype's content model into a buffer, and that text is used.
	 */
	protected void deliverElementDeclEvent(Element element) throws SAXException {
		String elementName = element.getAttribute("name");
		Element archetypeElement = DOMUtil.getFirstChildElement(element,
				"archetype");
		String elementSpec = null;
		if (archetypeElement == null) {
			elementSpec = element.getAttribute("spec");
		} else {
			StringBuffer buf = new StringBuffer();
			PrintWriter printWriter = WriterUtils.asPrintWriter(buf);
			DtdWriter dtdWriter = new DtdWriter(printWriter);
			dtdWriter.writeContentModel(archetypeElement);
			elementSpec = buf.toString();
		}
		if (elementSpec != null)
			declHandler.elementDecl(elementName, elementSpec);
	}

	protected void deliverAttributeDeclEvent(Element element)
			throws SAXException {
		StringBuffer buf = new StringBuffer();
		PrintWriter printWriter = WriterUtils.asPrintWriter(buf);
		DtdWriter dtdWriter = new DtdWriter(printWriter);
		String elementName = element.getAttribute("element");
		String attributeName = element.getAttribute("name");
		String type = element.getAttribute("type");
		Node defaultValue = element.getAttributeNode("defaultValue");
		// Types DtdWriter does not recognize are passed on as null. For ENUMERATION with an
		// enumeration child, the type becomes the literals joined by '|'; for example, literals a,
		// b, c give "a|b|c".
		if (dtdWriter.isKnownType(type)) {
			type = null;
			Element enumeration = DOMUtil.getFirstChildElement(element,
					"enumeration");
			if (element.getAttribute("type").equals("ENUMERATION")
					&& enumeration != null) {
				Element node = DOMUtil.getFirstChildElement(enumeration,
						"literal");
				while (node != null) {
					// Merging adjacent text nodes lets the first text child hold the whole
					// literal.
					node.normalize();
					Node value2 = dtdWriter.getFirstChildOfType(node,
							Node.TEXT_NODE);
					// A literal with no text contributes an empty entry between the separators.
					buf.append(value2 != null ? value2.getNodeValue() : "");
					node = DOMUtil.getNextSiblingElement(node,
							"literal");
					if (node != null)
						buf.append('|');
				}
				type = buf.toString();
			} else
				type = element.getAttribute("type");
		} else
			type = null;
		String valueConstraint = null;
		String defaultValueStr = null;
		// The grammar document (DtdDomHandler) holds the default type in "defaultType". Precedence:
		// #REQUIRED, then #FIXED; #IMPLIED only without a default.
		if (element.getAttribute("defaultType").equals("#REQUIRED"))
			valueConstraint = "#REQUIRED";
		else if (element.getAttribute("defaultType").equals("#FIXED")) {
			valueConstraint = "#FIXED ";
			defaultValueStr = dtdWriter.quoteValue(element.getAttribute("defaultValue"));
		} else if (defaultValue == null)
			valueConstraint = "#IMPLIED";
		// Traces: "#FIXED" with defaultValue x gives "#FIXED " and quoted x. No defaultType and no
		// default gives "#IMPLIED" and null. A default without a defaultType gives a null
		// constraint and quoted x.
		if (defaultValue != null)
			defaultValueStr = dtdWriter.quoteValue(defaultValue.getNodeValue());
		declHandler.attributeDecl(elementName, attributeName, type,
				valueConstraint, defaultValueStr);
	}
}
