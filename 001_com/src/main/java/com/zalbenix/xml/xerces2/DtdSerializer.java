/*
 * Writes an editor document's DOCTYPE declaration: the name, an optional external id, and an
 * internal subset built from the validator's grammar tree. writeDocument writes nothing when the
 * validator says not to serialize. writeInternalSubset walks the tree's children in order, writing
 * entity and notation declarations at once and collecting element and attribute declarations. It
 * then prints each element declaration followed by its attribute declarations. Last come notations
 * and general entities that the document knows but the tree did not name. The declarationStarted
 * flag makes openInternalSubset write " [" at most once, and writeDoctype writes "]" only if the
 * subset was opened.
 */
package com.zalbenix.xml.xerces2;

import com.zalbenix.text.BaseXmlSerializer;
import com.zalbenix.text.EditorDocument;
import com.zalbenix.utils.SortedStringList;
import com.zalbenix.xml.NotationDecl;
import com.zalbenix.xml.StreamableEntityDecl;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DtdSerializer extends BaseXmlSerializer {

  protected void writeDocument(EditorDocument doc) throws IOException {
    // The cast assumes the document's parser is an AbstractContentModelValidator; any other parser
    // type raises ClassCastException here.
    AbstractContentModelValidator validator = (AbstractContentModelValidator) doc.getXmlParser();

    if (!validator.shouldBeSerialized()) {
      return;
    }
    writeDoctype(this, doc, validator);
  }

  protected static void writeDoctype(BaseXmlSerializer out, EditorDocument doc, AbstractContentModelValidator validator) throws IOException {
    out.writeString("<!DOCTYPE ");
    out.writeString(validator.getName());
    out.writeString(" ");
    // The external id is written when either id is present, with the system id first passed
    // through resolveSystemId for this document.
    if (validator.getPublicId() != null || validator.getSystemId() != null) {
      String systemId = out.resolveSystemId(doc, validator.getSystemId());
      out.writeExternalId(validator.getPublicId(), systemId);
    }

    NodeList childNodes = null;
    Document grammar = null;
    // Only a DtdGrammarAdapter supplies a grammar tree; other validators get no internal subset,
    // only the name and external id.
    if (validator instanceof DtdGrammarAdapter) {
      grammar = ((DtdGrammarAdapter) validator).getGrammarDocument();
    }

    if (grammar != null) {

      childNodes = grammar.getDocumentElement().getChildNodes();

      // For example, an empty tree with two general entities still enters the subset; the entity
      // loop opens the bracket, so the method returns true and "]" is written.
      if (childNodes.getLength() > 0 || doc.getEntityStore().getGeneralEntityCount() > 0 || doc.getValidator().getNotationCount() > 0) {
        if (writeInternalSubset(out, doc, childNodes)) {
          out.writeString("]");
        }
      }
    }

    out.writeString(">");
    out.writeNewline();
  }

  /**
   * Always returns true; callers assign the result back to their flag so that later calls skip the
   * opener.
   */
  protected static boolean openInternalSubset(BaseXmlSerializer out, boolean declarationStarted) throws IOException {
    if (!declarationStarted) {
      out.writeString(" [");
      out.writeNewline();
    }
    return true;
  }

  protected static boolean writeInternalSubset(BaseXmlSerializer out, EditorDocument doc, NodeList childNodes) throws IOException {
    SortedStringList entityNames = new SortedStringList();
    SortedStringList notationNames = new SortedStringList();
    // Element and attribute declarations go through this wrapper on the serializer's writer, while
    // entities and notations are written through the serializer itself.
    DtdWriter prn = new DtdWriter(new PrintWriter(out.getWriter()));
    Element element; String name;

    boolean declarationStarted = false;

    // Keyed by element name, so a repeated elementDecl keeps the last one. Hashtable key order is
    // unspecified, so element declarations are not printed in tree order.
    Hashtable elementDecls = new Hashtable();
    Hashtable attributeDecls = new Hashtable();

    for (int i = 0; i < childNodes.getLength(); i++) {
      element = (Element) childNodes.item(i);

      if (element.getTagName().equals("entityDecl")) {
        name = element.getAttribute("name");
        boolean parameter = element.getAttribute("parameter").equals("true");

        // the entity declaration is followed by its value node, which is consumed here
        i++;
        // From here on, element is the value node, and it is also tested against the tag names
        // below.
        element = (Element) childNodes.item(i);

        // The entity is written only if the store still knows the name; recording the name keeps
        // the final entity loop from writing it a second time.
        StreamableEntityDecl entity = doc.getEntityStore().getEntity(name);
        if (entity != null) {

          declarationStarted = openInternalSubset(out, declarationStarted);
          out.writeEntity(doc, entity);
          entityNames.insertSorted(name);
        }
      }

      if (element.getTagName().equals("notationDecl")) {
        name = element.getAttribute("name");
        NotationDecl notation = doc.getValidator().getNotation(name);

        if (notation != null) {
          declarationStarted = openInternalSubset(out, declarationStarted);
          out.writeNotation(doc, notation);
          notationNames.insertSorted(name);
        }
      }

      if (element.getTagName().equals("elementDecl")) {
        // The bracket is opened here even though the declaration itself is printed later, after
        // the walk.
        declarationStarted = openInternalSubset(out, declarationStarted);
        elementDecls.put(element.getAttribute("name"), element);
      }

      if (element.getTagName().equals("attributeDecl")) {
        declarationStarted = openInternalSubset(out, declarationStarted);

        String elementName = element.getAttribute("element");

        // Attribute declarations are grouped per element in tree order; a group whose element has
        // no elementDecl is never printed, because printing is driven by the elementDecls keys.
        Vector attributes = (Vector) attributeDecls.get(elementName);
        if (attributes == null) {
          attributes = new Vector();
          attributeDecls.put(elementName, attributes);
        }

        attributes.addElement(element);
      }
    }

    Enumeration list = elementDecls.keys();
    while (list.hasMoreElements()) {
      String key = (String) list.nextElement();
      element = (Element) elementDecls.get(key);

      prn.printElementDecl(element);
      Vector attributes = (Vector) attributeDecls.get(key);

      if (attributes != null) {
        // The group is copied into an array, keeping insertion order, for printAttributeDecls.
        Element array[] = new Element[attributes.size()];
        int i = 0;
        Enumeration all = attributes.elements();
        while (all.hasMoreElements()) {
          array[i++] = (Element) all.nextElement();
        }

        prn.printAttributeDecls(key, array);
      }
    }

    // Notations known to the validator but not written from the tree are appended here; the
    // notationNames lookup prevents duplicates.
    if (doc.getValidator().getNotationCount() > 0) {
      Enumeration notations = doc.getValidator().getNotations();
      while (notations.hasMoreElements()) {
        NotationDecl notation = (NotationDecl) notations.nextElement();

        if (notationNames.indexOf(notation.getNodeName()) == -1) {
          declarationStarted = openInternalSubset(out, declarationStarted);
          out.writeNotation(doc, notation);
        }
      }
    }

    // General entities not already written from the tree follow the same rule, skipped by name if
    // already written.
    if (doc.getEntityStore().getGeneralEntityCount() > 0) {
      Enumeration entities = doc.getEntityStore().getGeneralEntities();

      while (entities.hasMoreElements()) {
        StreamableEntityDecl entity = (StreamableEntityDecl) entities.nextElement();

        if (entityNames.indexOf(entity.getNodeName()) == -1) {
          declarationStarted = openInternalSubset(out, declarationStarted);
          out.writeEntity(doc, entity);
        }
      }
    }
    // True means the opener was written, so the caller must write the closing bracket.
    return declarationStarted;
  }

}
