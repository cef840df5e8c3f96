package com.zalbenix.xml;

import com.zalbenix.text.EditorDocument;
import com.zalbenix.text.XmlEditorModel;

import java.util.Enumeration;

import org.xml.sax.SAXException;

/**
 * Produces SAX2 parsing events for the attributes of XML element.
 *
 */
public class SAXAttributeCollector extends SaxEventGenerator
{


  /**
   * The superclass keeps the document that events are generated from.
   */
  public SAXAttributeCollector(EditorDocument document)
  {
    super(document);
  }


  /**
   * No DTD events are produced for attributes.
   */
  protected void deliverDTDEvents(EditorDocument document)
    throws SAXException
  {
  }


  /**
   * Collects namespace declarations (xmlns and xmlns:) from the attributes
   * of the element.
   */
  protected void collectNamespaceDeclarations(XmlEditorModel model)
  {
    AttributeSet2 attributes = model.getDocumentType();
    if (attributes == null) {
      return;
    }

    Enumeration elems = attributes.getAttributes();
    while (elems.hasMoreElements()) {
      Attribute attr = (Attribute) elems.nextElement();
      String attrName = attr.getName();

      String prefix = null;
      String uri = null;
      // A bare xmlns binds the default namespace, which is the empty prefix. An xmlns:p attribute
      // binds p. Any other attribute leaves uri null and is not a declaration.
      if ("xmlns".equals(attrName)) {
        prefix = "";
        uri = attr.getValue();
      }
      else {
        int i = attrName.indexOf(":");
        // The check is i > 0, not i >= 0, so a name with a leading colon such as ":x" gets no
        // prefix.
        if (i > 0) {
          prefix = attrName.substring(0, i);
        }

        if ("xmlns".equals(prefix)) {
          prefix = attrName.substring(i + 1);
          uri = attr.getValue();
        }
      }

      // We have a namespace declaration 
      if (uri != null) {
        if (prefix == null) {
          prefix = "";
        }

        // Skip prefixes already bound to the same URI
        String previousUri = namespaceSupport.getURI(prefix);
        // A prefix that is already bound to the same URI is not declared again, so the context
        // gets no repeated entry.
        if (previousUri != null && previousUri.equals(uri)) {
          continue;
        }
        namespaceSupport.declarePrefix(prefix, uri);
      }
    }
  }


  protected void collectSAXAttributes(XmlEditorModel model)
  {
    // The list is cleared first, even when the model has no attribute set, so attributes from the
    // previous element never carry over.
    saxAttributes.clear();

    AttributeSet2 attributes = model.getDocumentType();
    if (attributes == null) {
      return;
    }

    Enumeration elems = attributes.getAttributes();
    while (elems.hasMoreElements()) {
      Attribute attr = (Attribute) elems.nextElement();

      // xmlns and xmlns: attributes are only reported when namespace prefixes are wanted
      String name = attr.getName();
      String prefix = null;
      int i = name.indexOf(":");
      if (i > 0) {
        prefix = name.substring(0, i);
      }
      if (("xmlns".equals(prefix) || "xmlns".equals(name)) && !namespacePrefixes) {
        continue;
      }

      // Attribute type from its declaration, CDATA if undeclared
      AttributeDecl dtdAttr = attr.getDeclaration();
      String type;
      if (dtdAttr == null) {
        type = "CDATA";
      }
      else {
        type = dtdAttr.getTypeString();
      }

      String value = attr.getValue();

      // Namespace processing
      String ns[] = new String[3];
      // The true flag marks the name as an attribute name, so an unprefixed attribute gets no
      // default namespace. The result holds the URI, the local name and the raw name, in that
      // order.
      String[] uriLocalname =
        namespaceSupport.processName(attr.getName(), ns, true);

      saxAttributes.addAttribute(
        uriLocalname[0], // URI 
        uriLocalname[1], // localname
        uriLocalname[2], // raw name 
        type,
        value);
    }
  }

}
