/*
 * Builds a DOM copy of the declarations received as DTD events. Each element and attribute
 * declaration that arrives between startDtd and endDtd becomes a child element under one "dtd"
 * root. The document and its root are created once in the constructor. The inSubset flag, set by
 * startDtd and cleared by endDtd, gates both declaration callbacks, so declarations arriving
 * outside that window are dropped. getDocument returns the live tree that the callbacks keep
 * appending to.
 */
package com.zalbenix.xml.xerces2;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.xerces.xni.Augmentations;
import org.apache.xerces.xni.XMLString;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DtdDomHandler implements DtdEventHandler {

  public static boolean debug = false;

  /**
   * False until startDtd is called; while false, the declaration callbacks return without touching
   * the tree.
   */
  boolean inSubset = false;
  Document document;
  Element dtdElement;

  public DtdDomHandler() {
    // the JDK's DOM: Xerces 2.4's own DOM does not load on this Java
    try {
      document = DocumentBuilderFactory.newDefaultInstance().newDocumentBuilder().newDocument();
    }
    catch (ParserConfigurationException e) {
      // Turns the checked configuration failure into an unchecked one that carries only the
      // exception's text, so the constructor declares no checked exception.
      throw new IllegalStateException(e.toString());
    }
    // allways ensure we have a top element...
    dtdElement = document.createElement("dtd");
    document.appendChild(dtdElement);
  }

  public Document getDocument() {
    return document;
  }

  public void startDtd() {
    if (debug) {
      System.err.println("startInternalSubset");
    }
    inSubset = true;
  }

  public void endDtd() {
    if (debug) {
      System.err.println("endInternalSubset");
    }
    inSubset = false;
  }

  /**
   * Records an element declaration by appending an "elementDecl" child that holds the element name
   * and the content model text as "spec".
   */
  public void startEntity(String elementName, String contentModel, Augmentations augs) {

    if (!inSubset) {
      return;
    }

    if (debug) {
      System.err.println("elementDecl elementName=" + elementName
          + "\n  contentModel = " + contentModel);
    }

    Element elementDecl = document.createElement("elementDecl");
    elementDecl.setAttribute("name", elementName);
    elementDecl.setAttribute("spec", contentModel);
    dtdElement.appendChild(elementDecl);
  }

  public void attributeDecl(String element,
                     String attributeName,
                     String type,
                     String enumeration[],
                     String defaultType,
                     XMLString defaultValue,
                     XMLString nonNormalizedDefaultValue,
                     Augmentations augs) {

    if (!inSubset) {
      return;
    }

    if (debug) {
      System.err.println("attributeDecl elementName=" + element
          + "\n  attributeName = " + attributeName
          + "\n  type          = " + type
          + "\n  enumeration   = " + enumeration
          + "\n  defaultType   = " + defaultType
          + "\n  defaultValue  = " + defaultValue);
    }

    Element attributeDecl = document.createElement("attributeDecl");
    attributeDecl.setAttribute("element", element);
    attributeDecl.setAttribute("name", attributeName);
    attributeDecl.setAttribute("type", type);
    // Optional attributes are left off when null, so a reader's getAttribute returns an empty
    // string for them.
    if (defaultType != null)
      attributeDecl.setAttribute("defaultType", defaultType);
    if (nonNormalizedDefaultValue != null)
      attributeDecl.setAttribute("defaultValue", nonNormalizedDefaultValue.toString());
    // Only enumeration-typed declarations get a literal list, and the enumeration array is assumed
    // non-null here; for example {"a","b"} gives one "enumeration" child holding two "literal"
    // elements in array order.
    if ("ENUMERATION".equals(type)) {
      Element enumElem = document.createElement("enumeration");
      attributeDecl.appendChild(enumElem);
      for (int i = 0; i < enumeration.length; i++) {
        Element literal = document.createElement("literal");
        literal.appendChild(document.createTextNode(enumeration[i]));
        enumElem.appendChild(literal);
      }
    }
    // The declaration is attached to the root only after all its children are built.
    dtdElement.appendChild(attributeDecl);
  }

}
