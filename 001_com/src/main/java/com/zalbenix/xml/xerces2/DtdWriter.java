package com.zalbenix.xml.xerces2;

import java.io.PrintWriter;

import org.apache.xerces.util.DOMUtil;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Prints the declarations of a grammar document (see DtdDomHandler) in DTD syntax: an
 * "elementDecl" carries its content model in "spec", an "attributeDecl" its type, default type,
 * default value and, for ENUMERATION, "literal" children.
 */
public class DtdWriter {

  protected PrintWriter out;

  protected static final String[] knownTypes = {
    "CDATA", "ID", "IDREF", "IDREFS", "ENTITY", "ENTITIES", "NMTOKEN", "NMTOKENS", "NOTATION", "ENUMERATION"
  };

  public DtdWriter(PrintWriter out) {
    this.out = out;
  }

  public void printElementDecl(Element elementDecl) {
    out.print("<!ELEMENT " + elementDecl.getAttribute("name") + " ");
    writeContentModel(elementDecl);
    out.println(">");
    out.flush();
  }

  public void writeContentModel(Element model) {
    out.print(model.getAttribute("spec"));
    out.flush();
  }

  /** One ATTLIST for the element, one line per attribute. */
  public void printAttributeDecls(String elementName, Element[] attributeDecls) {
    out.print("<!ATTLIST " + elementName);
    for (int i = 0; i < attributeDecls.length; i++) {
      Element decl = attributeDecls[i];
      String type = decl.getAttribute("type");
      out.print("\n  " + decl.getAttribute("name") + " ");
      if (type.equals("ENUMERATION")) {
        out.print("(");
        Element enumeration = DOMUtil.getFirstChildElement(decl, "enumeration");
        Element literal = DOMUtil.getFirstChildElement(enumeration != null ? enumeration : decl, "literal");
        while (literal != null) {
          Node text = getFirstChildOfType(literal, Node.TEXT_NODE);
          out.print(text != null ? text.getNodeValue() : "");
          literal = DOMUtil.getNextSiblingElement(literal, "literal");
          out.print(literal != null ? "|" : "");
        }
        out.print(")");
      } else {
        out.print(type);
      }
      String defaultType = decl.getAttribute("defaultType");
      if (defaultType.length() > 0) {
        out.print(" " + defaultType);
      }
      if (decl.getAttributeNode("defaultValue") != null) {
        out.print(" " + quoteValue(decl.getAttribute("defaultValue")));
      }
    }
    out.println(">");
    out.flush();
  }

  public boolean isKnownType(String type) {
    for (int i = 0; i < knownTypes.length; i++) {
      if (knownTypes[i].equals(type)) {
        return true;
      }
    }
    return false;
  }

  public Node getFirstChildOfType(Node node, short type) {
    for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child.getNodeType() == type) {
        return child;
      }
    }
    return null;
  }

  /** In double quotes, or single quotes when the value holds a double quote and no single one. */
  public String quoteValue(String value) {
    if (value.indexOf('"') < 0) {
      return '"' + value + '"';
    }
    if (value.indexOf('\'') < 0) {
      return "'" + value + "'";
    }
    return '"' + value.replaceAll("\"", "&quot;") + '"';
  }
}
