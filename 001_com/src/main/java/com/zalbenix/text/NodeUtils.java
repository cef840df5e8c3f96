/*
 * Static helpers over XmlElement trees, mainly for resolving namespaces and searching the tree.
 * Namespace lookups climb the getOwnerElement chain from the given element, so the nearest binding
 * wins. When the parser's grammar type is 1 they read the NamespaceBindings attached as each
 * element's XML node; otherwise they scan xmlns attributes in each XmlEditorModel's
 * getDocumentType set. Elements are told apart by getLineNumber(): 1 or 3 are cast to
 * XmlEditorModel, 2 to EditableElement and 4 to XmlDocumentSource. Tree searches take a Seeker
 * predicate and visit children in pre-order, and bindNewPrefix draws names from one static counter
 * shared by every caller.
 */
package com.zalbenix.text;

import com.zalbenix.css.EditableStyleSheet;
import com.zalbenix.share.css.CSS2Properties;
import com.zalbenix.share.css.Value;
import com.zalbenix.xml.Attribute;
import com.zalbenix.xml.AttributeSet2;
import com.zalbenix.xml.ElementGrammar;
import com.zalbenix.xml.ElementInfo;
import com.zalbenix.xml.NamespaceBindings;
import com.zalbenix.xml.NamespaceBindings.LocationInfo;
import com.zalbenix.xml.NamespaceBindings.NamespaceInfo;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.text.Document;
import javax.swing.tree.TreePath;

public class NodeUtils {
	
	/**
	 * Shared by all callers and never reset here; bindNewPrefix joins prefixBase and the counter,
	 * so its first two successful calls return prefix1 and prefix2.
	 */
	static String prefixBase = "prefix";
	static int prefixCounter = 1;
	
	/**
	 * Returns the first non-null current namespace found while climbing owner elements; elements
	 * with no NamespaceBindings are skipped, and null means none up to the top of the chain.
	 */
	public static NamespaceInfo findNamespaceInfo(XmlElement elem) {
	  for (; elem != null; elem = elem.getOwnerElement()) {
	    NamespaceBindings bindings = (NamespaceBindings)elem.getXmlNode();
	    if (bindings != null) {
	      NamespaceInfo info = bindings.getCurrentNamespace();
	      if (info != null) return info;
	    }
	  }
	  return null;
	}
	
	/**
	 * With grammar type 1 the answer comes from findNamespaceInfo. Otherwise only owners whose
	 * getLineNumber() is 1 or 3 are examined, and the value of the first plain xmlns attribute in
	 * their getDocumentType set is returned. Prefixed xmlns:p declarations are ignored here, and
	 * null means no default namespace on the chain.
	 */
	public static String findDefaultNamespace(XmlElement elem) {
	  if (elem.getDocument2().getXmlParser().getGrammarType() == 1) {
  	  NamespaceInfo info = findNamespaceInfo(elem);
  	  return (info != null) ? info.getNamespace() : null;
  	}
	  for (; elem != null; elem = elem.getOwnerElement()) {
	      if ((elem.getLineNumber() == 1) ||
                      (elem.getLineNumber() == 3)) {
              AttributeSet2 atts = ((XmlEditorModel)elem).getDocumentType();
              if (atts.hasNamespaceDecls()) {
                  Enumeration attsEnum = atts.getAttributes();
                  while (attsEnum.hasMoreElements()) {
                      Attribute att = (Attribute)attsEnum.nextElement();
                      if ("xmlns".equals(att.getName())) {
                          return att.getValue();
                      }
                  }
              }
          }
      }
      return null;
	}
	
	/**
	 * Returns a prefix, not a URI. The XML namespace always maps to xml without any lookup; any
	 * other URI goes through lookupNamespaceInfo and yields null when unbound.
	 */
	public static String getUriForPrefix(XmlElement elem, String uri) {
		if ("http://www.w3.org/XML/1998/namespace".equals(uri)) return "xml";
		NamespaceInfo info = lookupNamespaceInfo(elem, uri);
		if (info != null)
			return info.getPrefix();
		return null;
	}
	
	/**
	 * Renames the prefix of an existing binding for uri instead of creating one. With no binding
	 * on the owner chain it returns null and leaves the counter unchanged; otherwise the
	 * NamespaceInfo is changed in place.
	 */
	public static String bindNewPrefix(XmlElement elem, String uri) {
		NamespaceInfo info = lookupNamespaceInfo(elem, uri);
		if (info == null) {
			return null;
		} else {
			info.setPrefix(prefixBase + Integer.toString(prefixCounter++));
			return info.getPrefix();
		}
	}
	
	/**
	 * Looks up binding information for a namespace URI.
	 */
	public static NamespaceInfo lookupNamespaceInfo(XmlElement elem, String prefix) {
		// The prefix argument is matched as a URI through findNamespaceByUri. The first match
		// walking outward is returned, so a binding on an inner element shadows one for the same
		// URI further out.
		for (; elem != null; elem = elem.getOwnerElement()) {
			NamespaceBindings bindings = (NamespaceBindings)elem.getXmlNode();
			if (bindings != null) {
				NamespaceInfo info = bindings.findNamespaceByUri(prefix);
				if (info != null)
					return info;
			}
		}
		return null;
	}
	
	/**
	 * Searches the whole tree rather than the ancestors. Starting at the root, it finds in
	 * pre-order the first element whose bindings hold a LocationInfo for ns with a non-null
	 * location, then asks that element again for the location string. Returns null when no element
	 * qualifies.
	 */
	public static String findLocationOf(XmlElement elem, final String ns) {
		Seeker seeker = new Seeker() {
			private final String location = ns;
			public boolean accept(XmlElement e) {
				if (e.getXmlNode() == null)
					return false;
				LocationInfo info = ((NamespaceBindings)e.getXmlNode()).findLocation(location);
				if (info == null)
					return false;
	
				return (info.getLocation() != null);
			}
		};
		XmlElement root = getRootElement(elem);
		XmlElement node = NodeUtils.findFirstDepthFirst(root, seeker);
		if (node != null) {
			LocationInfo info = ((NamespaceBindings)node.getXmlNode()).findLocation(ns);
			return info.getLocation();
		}
		return null;
	}
	
	/**
	 * elem must not be null; an element with no parent is its own root.
	 */
	public static XmlElement getRootElement(XmlElement elem) {
		while (elem.getParentElement() != null) {
			elem = (XmlElement)elem.getParentElement();
		}
		return elem;
	}
	
	// Returns the namespace URI bound to the prefix
	public static String getNamespaceForPrefix(XmlElement elem, String prefix) {
	  // Grammar type 1 resolves through NamespaceBindings and yields null when the prefix is
	  // unbound. Otherwise resolution starts at elem if its getLineNumber() is 1 or 3, else at its
	  // owner, and uses resolvePrefix in element mode. An empty prefix therefore finds the default
	  // namespace, and an unbound one yields an empty string.
	  if (elem.getDocument2().getXmlParser().getGrammarType() == 1) {
	    return getNamespaceUriFor(elem, prefix);
	  }
		XmlEditorModel model;
		if ((elem.getLineNumber() == 1) || (elem.getLineNumber() == 3)) {
			model = (XmlEditorModel)elem;
		}
		else {
			model = (XmlEditorModel)elem.getOwnerElement();
		}
		return resolvePrefix(model, prefix, true);
	}
	
	/**
	 * The uri argument is used as a prefix for findNamespaceByPrefix, nearest owner first; the
	 * namespace of the first match is returned, or null.
	 */
	public static String getNamespaceUriFor(XmlElement elem, String uri) {
	  for (; elem != null; elem = elem.getOwnerElement()) {
	     NamespaceBindings bindings = (NamespaceBindings)elem.getXmlNode();
	     if (bindings != null) {
	       NamespaceInfo info = bindings.findNamespaceByPrefix(uri);
	       if (info != null) return info.getNamespace();
	     }
	  }
	  return null;
	}
	
	/**
	 * Stops at the first EditableElement yielded by childElements; with no children the result is
	 * false.
	 */
	public static boolean hasContentChild(XmlEditorModel node) {
		Enumeration nodes = node.childElements();
		for (;nodes.hasMoreElements();) {
			if (nodes.nextElement() instanceof EditableElement) return true;
		}
		return false;
	}
	
	/**
	 * Looks only at direct children and accepts a getLineNumber() 2 child of any length, unlike
	 * findTextLeaf.
	 */
	public static boolean hasLeafChild(XmlElement node) {
		for (int i = 0, count = node.getElementCount(); i < count; ++i) {
			XmlElement child = (XmlElement)node.getElement(i);
			if (child.getLineNumber() == 2) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Same scan as hasContentChild, but it succeeds on the first XmlEditorModel.
	 */
	public static boolean hasElementChild(XmlEditorModel node) {
		Enumeration nodes = node.childElements();
		for (;nodes.hasMoreElements();) {
			if (nodes.nextElement() instanceof XmlEditorModel) return true;
		}
		return false;
	}
	
	/**
	 * Null gives null. An element whose getLineNumber() is 1 or 3 is its own container; anything
	 * else gets its nearest such ancestor, or null when none exists.
	 */
	static public XmlEditorModel getContainerElement(XmlElement elem) {
        if (elem == null) return null;
        if ((elem.getLineNumber() == 1) || (elem.getLineNumber() == 3)) {
            return (XmlEditorModel)elem;
        }
        return findContainerParent(elem);
    }
	
	/**
	 * The search begins at the parent, so the argument is never returned even when it qualifies;
	 * running past the root yields null.
	 */
	public static XmlEditorModel findContainerParent(XmlElement parent) {
	  parent = (XmlElement)parent.getParentElement();
	  while ((parent != null) && (parent.getLineNumber() != 1) && (parent.getLineNumber() != 3)) {
	    parent = (XmlElement)parent.getParentElement();
	  }
	  return (XmlEditorModel)parent;
	}
	
	/**
	 * A getLineNumber() 2 element is returned as it is, whatever its length; anything else goes to
	 * findTextLeaf, which may return null.
	 */
	static public EditableElement asTextLeaf(XmlElement elem) {
		if (elem.getLineNumber() == 2) {
			return (EditableElement)elem;
		} else {
			return findTextLeaf(elem);
		}
	}
	
	/**
	 * Pre-order search for the first getLineNumber() 2 descendant spanning more than one offset. A
	 * child with start 5 and end 6 spans one and is skipped, but its own children are still
	 * searched before its next sibling.
	 */
	static public EditableElement findTextLeaf(XmlElement elem) {
		EditableElement leaf = null;
		for (int i = 0, count = elem.getElementCount(); (i < count); ++i) {
			XmlElement child = (XmlElement)elem.getElement(i);
			if ((child.getLineNumber() == 2) && (child.getEndOffset() - child.getStartOffset() > 1)) {
				return (EditableElement)child;
			} else {
				leaf = findTextLeaf(child);
                if (leaf != null) return leaf;
			}
		}
		return null;
	}
	
	/**
	 * A SpecialName value on the element replaces only the name part; the prefix rules of
	 * buildQualifiedName still apply.
	 */
	static public String getDisplayName(XmlElement elem) {
          Value value = (Value)elem.getAttribute(CSS2Properties.SpecialName);
          String displayName = (value != null) ? value.getValueAsString() : null;
          return buildQualifiedName(elem, displayName);
        }
        
        static public String getFormattedName(XmlElement elem) {
          return buildQualifiedName(elem, null);
        }

        /**
         * The prefixed form needs grammar type 1, an XmlEditorModel with a non-empty label and a
         * grammar reporting qualified element form. In that case elem.getNamespace() plus a colon
         * is prepended unless the label equals the default namespace from findNamespaceInfo, and
         * the name part is displayName or else getContent3. For example, label urn:a, default
         * urn:b, getNamespace() p and getContent3() item give p:item; with default urn:a the
         * result is item.
         */
        protected static String buildQualifiedName(XmlElement elem, String displayName) {
          StringBuffer fullname = new StringBuffer();
          ElementGrammar grammar = ((EditorDocument)elem.getDocument()).getXmlParser();
          if ((grammar.getGrammarType() == 1) && (elem instanceof XmlEditorModel) && !NamespaceBindings.isNullOrEmpty(elem.getLabel()) &&
             (grammar.getElementFormQualified((XmlEditorModel)elem))) {
            NamespaceInfo info = NodeUtils.findNamespaceInfo(elem);
            String defaultNamespace = (info != null) ? info.getNamespace() : null;
            if (!NamespaceBindings.namesEqual(elem.getLabel(), defaultNamespace)) {
              String prefix = elem.getNamespace();
              if ((prefix != null) && (prefix.length() > 0)) {
                fullname.append(prefix);
                fullname.append(":");
              }
            }
            fullname.append((displayName != null) ? displayName : elem.getContent3());
          }
          else {
            fullname.append((displayName != null) ? displayName : elem.getName());
          }
          return fullname.toString();
	}
	
	/**
	 * Falls back to attName itself when the sheet sets no SpecialName for it.
	 */
	static public String getAttributeValue(EditableStyleSheet sheet, String attName) {
		Value name = sheet.getAttribute(attName, CSS2Properties.SpecialName);
		if (name != null) {
			return name.getValueAsString();
		} else {
			return attName;
		}
	}
	
	/**
	 * For any getLineNumber() other than 1 or 3 the owner element is tested and must be non-null.
	 * The Display value is compared by reference with the None constant.
	 */
	static public boolean isDisplayNone(XmlElement elem) {
		if ((elem.getLineNumber() == 1) || 
				(elem.getLineNumber() == 3)) {
			return (elem.getAttribute(EditableStyleSheet.Display) == CSS2Properties.DisplayValues.None);
		}
		else {
			elem = elem.getOwnerElement();
			return (elem.getAttribute(EditableStyleSheet.Display) == CSS2Properties.DisplayValues.None);
		}
	}

	/**
	 * The first check that holds returns true, in this order. A removable getLineNumber() 2 leaf
	 * comes first. Then, after any element other than 1 or 3 is moved to its owner, the checks are
	 * getLineNumber() 7, xml:space set to preserve, and the CSS white-space value. An xml:space
	 * value other than preserve does not force false; CSS still decides.
	 */
	static public boolean isWhitespacePreserved(XmlElement elem) {
	  int lineType = elem.getLineNumber();
	  if ((lineType == 2) && ((EditableElement)elem).isRemovable()) {
	    return true;
	  }
		if ((lineType != 1) && (lineType != 3)) {
		  elem = elem.getOwnerElement();
		}
        if (elem.getLineNumber() == 7) return true;   
        // If an element carries xml:space it always wins.
		if ((elem instanceof XmlEditorModel) && ("preserve".equals(((XmlEditorModel)elem).getAttributeValue("xml:space")))) {
			return true;
        }
		// If an element does not have xml:space, or not "preserve", then CSS is next
		// Pick up CSS2 properties set locally
		Object value = elem.getAttribute(EditableStyleSheet.WhiteSpace);
		// Whitespace is preserved unless CSS sets a value other than pre
		if ((value == null) || (value == CSS2Properties.WhiteSpaceValues.Pre))
			return true;
		
		return false;
	}
		
	/**
	 * Does nothing when either argument is null. Name, local name, namespace, scope and validate
	 * policy go to element name, content, label, column and line; buildQualifiedName later reads
	 * the label as a namespace URI.
	 */
	static public void copyNameInfo(XmlEditorModel elem, ElementInfo info) {
		if ((elem == null) || (info == null)) return;
		elem.setElementName(info.getName());
        elem.setContent(info.getLocalName());
        elem.setLabel(info.getNamespace());
        elem.setColumn(info.getScope());
        elem.setLine(info.getValidatePolicy());
	}
	
	/**
	 * Starts at the parent. getLineNumber() 4 ancestors that are not dirty are passed over, so the
	 * result is the nearest dirty one, or null.
	 */
	public static XmlDocumentSource findEnclosingBlock(XmlElement elem) {
		XmlElement parent = (XmlElement)elem.getParentElement();
		while (parent != null) {
			if (parent.getLineNumber() == 4) {
				if (((XmlDocumentSource)parent).isDirty()) return (XmlDocumentSource)parent;
			}
			parent = (XmlElement)parent.getParentElement();
		}
		return null;
	}
	
	public static interface Executer {
		void execute(XmlElement node);
	}
	
	/**
	 * A null start does nothing. Otherwise the executer runs on start and then on each sibling
	 * reached by getNextSibling, stopping at the element from start's getNextSiblingOrAncestor or
	 * when siblings run out.
	 */
	public static void forEachFrom(Executer executer, XmlElement start) {
		if (start == null) {
			return;
		}
		executer.execute(start);
		XmlElement end = start.getNextSiblingOrAncestor();
		while ((start != null) && ((start = start.getNextSibling()) != end)) {
			if (start != null) {
				executer.execute(start);
			}
		}
	}
	
	public interface Seeker {
		boolean accept(XmlElement elem);
	}
	
	/**
	 * Yields the first accepted element found in pre-order from the document's default root, then
	 * only accepted later siblings of it, without descending into or climbing from them.
	 */
	public static Enumeration depthFirstEnumeration(Seeker seeker, Document doc) {
		return new DepthFirstEnumeration(seeker, doc);
	}
	
	static class DepthFirstEnumeration implements Enumeration {
		
		XmlElement current;
		Seeker seeker;
		
		DepthFirstEnumeration(Seeker seeker, Document doc) {
			this.seeker = seeker;
			this.current = findFirstDepthFirst((XmlElement)doc.getDefaultRootElement(), seeker);
		}
		
		/**
		 * Call only while hasMoreElements is true, since current is dereferenced. The next value
		 * is found here in advance so that hasMoreElements only has to test for null.
		 */
		public Object nextElement() {
			XmlElement prev = current;
			XmlElement sibling = (XmlElement)current.getNextSibling();
			if (sibling != null) {
				current = findNextSibling(sibling, seeker);
			} else {
				current = null;
			}
			return prev;
		}

		public boolean hasMoreElements() {
			return current != null;
		}

	}
	
	/**
	 * The parent is tested before its children, and children are searched left to right. Once a
	 * subtree yields a match it is returned at the next iteration or after the loop, so later
	 * children are not visited. Null means nothing was accepted.
	 */
	public static XmlElement findFirstDepthFirst(XmlElement parent, Seeker seeker) {
		if (seeker.accept(parent)) {
			return parent;
		}
		XmlElement result = null;
		for (int i = 0, count = parent.getElementCount(); i < count; ++i) {
			if (result == null) {
				XmlElement child = (XmlElement)parent.getElement(i);
				result = findFirstDepthFirst(child, seeker);
			} else return result;
		}
		return result;
	}
	
	/**
	 * The start element is tested first; null input, or no accepted sibling, gives null.
	 */
	public static XmlElement findNextSibling(XmlElement sibling, Seeker seeker) {
		while (sibling != null) {
			if (seeker.accept(sibling)) {
				return sibling;
			}
			sibling = (XmlElement)sibling.getNextSibling();
		}
		return null;
	}
	
	/**
	 * Mirror of findNextSibling through getPreviousSibling, also testing the start first.
	 */
	public static XmlElement findPreviousSibling(XmlElement sibling, Seeker seeker) {
		while (sibling != null) {
			if (seeker.accept(sibling)) {
				return sibling;
			}
			sibling = (XmlElement)sibling.getPreviousSibling();
		}
		return null;
	}
	
	/**
	 * Collects elem and its ancestors leaf first, then copies them reversed so the path runs from
	 * root to leaf; an element under body under root gives root, body, element.
	 */
	public static TreePath getTreePath(XmlElement elem) {
		Vector path = new Vector();
		for (XmlElement cursor = elem; (cursor != null); cursor = (XmlElement)cursor.getParentElement()) {
			path.addElement(cursor);
		}
		Object[] nodes = new Object[path.size()];
		for (int i = (path.size() -1), j = 0; (i >= 0); --i) {
			nodes[j] = path.elementAt(i);
			++j;
		}
		return new TreePath(nodes);
	}
	
	static int cursor = 0;
	
	/**
	 * Element mode, so an unprefixed name resolves to the default namespace; qname needs at least
	 * three slots.
	 */
	public static String[] splitQualifiedName(XmlEditorModel elem, String[] qname) {
		return splitQualifiedNameInto(elem, elem.getName(), true, qname);
	}
	
	/**
	 * Fills qname in place: slot 0 holds the resolved URI, 1 the local name, 2 the full name, and
	 * 3 the prefix when the array is longer. The split is at the first colon, so a:b:c gives
	 * prefix a and local part b:c. An unprefixed attribute gets an empty string in slot 0.
	 */
	public static String[] splitQualifiedNameInto(XmlEditorModel elem, String name, boolean isElement, String[] qname) {
		int split = name.indexOf(":");
		String prefix = "";
		if (split > -1) {
			prefix = name.substring(0, split);
			qname[1] = name.substring(split + 1);
		} else {
			qname[1] = name;
		} 
		qname[0] = resolvePrefix(elem, prefix, isElement);
		qname[2] = name;
		if (qname.length > 3) {
			qname[3] = prefix;
		}
		return qname;
	}
	
	
	// Always returns the namespace URI bound to the prefix or an empty string
	public static String resolvePrefix(XmlEditorModel model, String prefix, boolean isElement) {
		// A null prefix counts as empty. An unprefixed attribute gets no namespace, so it returns
		// before any lookup, while an element goes on to search for a default xmlns declaration.
		if (prefix == null) {
			prefix =  "";
		}
		
		if ("".equals(prefix) && !isElement) {
			return "";
		}
		
		// Two namespace bindings are always defined
		if ("xml".equals(prefix)) {
			return "http://www.w3.org/XML/1998/namespace";
		}
		
		if ("xmlns".equals(prefix)) {
			return "http://www.w3.org/XML/2000/xmlns/";
		}
		
		// Owner models are searched nearest first and their attributes in enumeration order, so an
		// inner declaration of a prefix shadows an outer one.
		for (; model != null; model = (XmlEditorModel)model.getOwnerElement()) {
			AttributeSet2 atts = model.getDocumentType();
			if (atts.hasNamespaceDecls()) {
				Enumeration attsEnum = atts.getAttributes();
				while (attsEnum.hasMoreElements()) {
					Attribute attr = (Attribute)attsEnum.nextElement();
                    String attName = attr.getName();
					if (isElement) {
						// This compares contents, so any empty prefix matches the default
						// namespace declaration, however the string was built.
						if (("xmlns".equals(attName)) && "".equals(prefix)) {
							return attr.getValue();
						}
					}
					// Matches xmlns:p attributes whose part after the first colon equals the
					// prefix; xmlns:foo with prefix foo returns that attribute's value.
					int multipart = attName.indexOf(":");
                    if ((multipart > -1) && "xmlns".equals(attName.substring(0, multipart)) &&
                            prefix.equals(attName.substring(multipart + 1))) {
                        return attr.getValue();
                    }
				}
			}
		}
		return "";

	}
}
