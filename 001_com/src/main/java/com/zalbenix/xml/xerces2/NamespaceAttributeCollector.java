/*
 * Extends SAXAttributeCollector with namespace handling for editor models. getElementNames fills a
 * three-slot name array. collectNamespaceDeclarations registers the model's bindings in the
 * inherited namespaceSupport. collectSAXAttributes first lets the superclass collect the ordinary
 * attributes, then appends xmlns declarations when the inherited namespacePrefixes flag is set,
 * and then appends xsi schema-location attributes into the inherited saxAttributes.
 */
package com.zalbenix.xml.xerces2;

import com.zalbenix.text.EditorDocument;
import com.zalbenix.text.NodeUtils;
import com.zalbenix.text.XmlEditorModel;
import com.zalbenix.xml.NamespaceBindings;
import com.zalbenix.xml.NamespaceBindings.LocationInfo;
import com.zalbenix.xml.NamespaceBindings.NamespaceInfo;
import com.zalbenix.xml.SAXAttributeCollector;

import java.util.Enumeration;

/**
 * A subclass of SAXAttributeCollector that is namespace-aware.
 */
public class NamespaceAttributeCollector extends SAXAttributeCollector {
	
	public NamespaceAttributeCollector( EditorDocument document) {
	    super( document);   
    }

	/**
	 * Get element names.
	 */
	protected void getElementNames( XmlEditorModel model, String[] names) {
		// The caller must pass an array of at least three slots; slots 0 and 1 are copied from the
		// model.
		names[0] = model.getLabel();
		names[1] = model.getContent3();
		
		String prefix = NodeUtils.getUriForPrefix( model, names[0]);
		// If getUriForPrefix returns "u" and names[1] is "x", names[2] becomes "u:x"; a null or
		// empty result leaves names[2] equal to names[1].
		names[2] = (prefix != null && prefix.length() > 0)
				        ? prefix+":"+names[1]
				        : names[1];
	}
	
	/**
	 * Collect namespace declarations.
	 */
	protected void collectNamespaceDeclarations( XmlEditorModel model) {
		NamespaceBindings ns = model.getXmlNode();
		if (ns == null) {
			return;
		}

		for (Enumeration e = ns.getNamespaces(); e.hasMoreElements();) {
			NamespaceInfo namespaceInfo = (NamespaceInfo) e.nextElement();
			String prefix = namespaceInfo.getPrefix();
			// A null prefix is treated as the default namespace, which namespaceSupport keys by
			// "".
			if (prefix == null) {
				prefix = "";
			}
			String uri = namespaceSupport.getURI( prefix);
			// A prefix is declared only when it is unbound or bound to a different URI, so a
			// repeated identical binding is skipped.
			if (uri == null || !uri.equals( namespaceInfo.getNamespace())) {
				namespaceSupport.declarePrefix( prefix, namespaceInfo.getNamespace());
			}
		}
	}

	/**
	 * Collect SAX attributes for current element.
	 */
	protected void collectSAXAttributes( XmlEditorModel model) {
	    // The superclass runs first, so the namespace and schema-location attributes always come
	    // after the ordinary attributes.
	    super.collectSAXAttributes( model);
		NamespaceBindings ns = model.getXmlNode();
		if (ns == null) {
			return;
		}

		
		// --------------------------------------------------------
		// Step 1. 
		// Write the namespace declarations.

		if (namespacePrefixes && model.getXmlNode() != null) {
			for (Enumeration e = ns.getNamespaces(); e.hasMoreElements();) {
				NamespaceInfo namespaceInfo = (NamespaceInfo) e.nextElement();

				String uri       = null;
				String localName = null;
				String qName     = null;
				String value     = null;
				String type      = "CDATA";
				
				// The entry that is the current namespace (compared by identity) becomes the
				// default declaration "xmlns", whatever prefix it carries.
				if (namespaceInfo == ns.getCurrentNamespace()) {
					// Default namespace declaration
					uri       = "http://www.w3.org/2000/xmlns/";
					qName     = "xmlns";
					localName = "xmlns";
					value     = namespaceInfo.getNamespace();
				}
				else if (namespaceInfo.getPrefix() != null && namespaceInfo.getPrefix().length() > 0) {
					// Prefixed namespace declaration
					uri       = "http://www.w3.org/2000/xmlns/";
					// For prefix "p" this adds qName "xmlns:p" with local name "p" in the xmlns
					// namespace.
					localName = namespaceInfo.getPrefix();
					qName     = "xmlns:" + namespaceInfo.getPrefix();
					value     = namespaceInfo.getNamespace();
				}
				else {
					System.err.println( "handleSAXAttributes UNKNOWN situation");
					System.err.println( "  uri       = "+uri);
					System.err.println( "  localName = "+localName);
					System.err.println( "  qName     = "+qName);
					System.err.println( "  value     = "+value);
				}
				saxAttributes.addAttribute( uri, localName, qName, type, value);
			}
		}

		// --------------------------------------------------------
		// Step 2. 
		// Write schema location attributes.

		StringBuffer sb1 = new StringBuffer(); // For with namespace
		// sb1 collects a " namespace location" pair for each entry, each with a leading space, so
		// two entries give " urnA a.xsd urnB b.xsd".
		StringBuffer sb2 = new StringBuffer(); // For no namespace
				
		for (Enumeration e = ns.getLocations(); e.hasMoreElements();) {
			LocationInfo locationInfo = (LocationInfo) e.nextElement();

			String uri       = null;
			String localName = null;
			String qName     = null;
			String value     = null;

			// Only an exactly empty namespace counts as no namespace; its location goes to the
			// noNamespaceSchemaLocation value.
			if ("".equals( locationInfo.getNamespace())) {
				sb2.append( locationInfo.getLocation());
			}
			else {
				sb1.append( " "+locationInfo.getNamespace()+" "+locationInfo.getLocation());
			}
		}

		// Each xsi attribute is added only when it has content, and noNamespaceSchemaLocation is
		// added before schemaLocation.
		if (sb2.length() > 0) {
			String uri       = "http://www.w3.org/2001/XMLSchema-instance";
			String localName = "noNamespaceSchemaLocation";
			String qName     = "xsi:"+localName;
			String type      = "CDATA";
			String value     = sb2.toString();
			saxAttributes.addAttribute( uri, localName, qName, type, value);
		}

		if (sb1.length() > 0) {
			String uri       = "http://www.w3.org/2001/XMLSchema-instance";
			String localName = "schemaLocation";
			String qName     = "xsi:"+localName;
			String type      = "CDATA";
			String value     = sb1.toString();
			saxAttributes.addAttribute( uri, localName, qName, type, value);
		}
	}
}
