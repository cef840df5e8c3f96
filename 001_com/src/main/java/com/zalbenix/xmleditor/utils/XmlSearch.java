/*
 * Searches an EditorDocument's XML elements forward or backward from a starting element, for a
 * matching attribute name, element name or attribute value, with optional case folding. Each
 * method builds a NodeUtils.Seeker that accepts only elements whose getLineNumber() is 1 or 3. It
 * hands that seeker to NodeUtils.findNextSibling or findPreviousSibling, starting from the element
 * just after or just before the current one. A null start means the document's default root
 * element. The search does not wrap, and any exception is printed and gives null.
 */
package com.zalbenix.xmleditor.utils;

import com.zalbenix.text.EditorDocument;
import com.zalbenix.text.NodeUtils;
import com.zalbenix.utils.DocumentSearch;

import java.util.Enumeration;

//  Static search methods for the XML editor
public class XmlSearch extends DocumentSearch {

    public static com.zalbenix.text.XmlElement findAttributeName(EditorDocument doc,
                    String name, 
                    com.zalbenix.text.XmlElement curNode, 
                    boolean isCaseSensitive,
                    final int direction) {

        try {
            if (curNode == null) {
                curNode = (com.zalbenix.text.XmlElement) doc.getDefaultRootElement();
            }
            
            // Without case sensitivity both sides are lowercased, so "ID" and "id" both become
            // "id". The case-sensitive path instead accepts an element when getNode returns
            // non-null for the exact name.
            final String searchValue = isCaseSensitive ? name : name.toLowerCase();
            NodeUtils.Seeker seek = new NodeUtils.Seeker() {
                    public boolean accept(com.zalbenix.text.XmlElement n) {
                        if (n.getLineNumber() == 1 || 
                            n.getLineNumber() == 3) {

                            if (!isCaseSensitive) {
                                for (Enumeration ae = ((com.zalbenix.text.XmlEditorModel)n).getDocumentType().attributeNames();
                                     ae.hasMoreElements();) {
                                    String t = (String) ae.nextElement();
                                    if (t.toLowerCase().equals(searchValue)) {
                                        return true;
                                    }
                                }
                            } else {
				if (((com.zalbenix.text.XmlEditorModel)n).getNode( searchValue ) != null) {
                                    return true;
				}
                            }	
                        }

                        return false;
                    }
                };

            // Get next node after current caret position
            com.zalbenix.text.XmlElement next = null;
            // A direction of 1 starts from the element after curNode, and any other value starts
            // from the one before it. curNode itself is therefore never tested.
            if (direction == 1) {
                next = NodeUtils.findNextSibling(curNode.getNextInDocument(), seek);
            } else {
                next = NodeUtils.findPreviousSibling(curNode.getPreviousInDocument(), seek);
            }

            if (next == null) {
                // Wrapping not implemented at the moment
                return null;
            } else {
                return next;
            }
        } catch (Exception e) {
            // Failures inside the seeker also land here and give null, for example a
            // non-XmlEditorModel element passing the line number check, or a null name with
            // case-insensitive matching.
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Same shape as findAttributeName, but tests the element's own name.
     */
    public static com.zalbenix.text.XmlElement findElementName(EditorDocument doc,
                    String name, 
                    com.zalbenix.text.XmlElement curNode, 
                    boolean isCaseSensitive,
                    final int direction) {

        try {

            if (curNode == null) {
                curNode = (com.zalbenix.text.XmlElement) doc.getDefaultRootElement();
            }

            final String searchValue = isCaseSensitive ? name : name.toLowerCase();
            NodeUtils.Seeker seek = new NodeUtils.Seeker() {
                    public boolean accept(com.zalbenix.text.XmlElement node) {
                        if (node.getLineNumber() == 1 || node.getLineNumber() == 3) {
                            String t = ((com.zalbenix.text.XmlEditorModel)node).getName();
                            if (! isCaseSensitive) t = t.toLowerCase();
                            // The whole name must be equal, not just contain the search string:
                            // searching "item" does not accept "items".
                            return (t.equals(searchValue));
                        } else {
                            return false;
                        }
                    }
                };

            // Get next node after current caret position
            com.zalbenix.text.XmlElement next = null;
            if (direction == 1) {
                next = NodeUtils.findNextSibling(curNode.getNextInDocument(), seek);
            } else {
                next = NodeUtils.findPreviousSibling(curNode.getPreviousInDocument(), seek);
            }

            // Wrapping not implemented at the moment
            if (next == null) {
                return null;
            } else {
                return next;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Same shape again, but accepts an element when any of its attribute values contains value.
     */
    public static com.zalbenix.text.XmlElement findAttributeValue(EditorDocument doc,
                    String value, 
                    com.zalbenix.text.XmlElement curNode, 
                    boolean isCaseSensitive,
                    final int direction) {

        try {
            if (curNode == null) {
                curNode = (com.zalbenix.text.XmlElement) doc.getDefaultRootElement();
            }
            
            final String searchValue = isCaseSensitive ? value : value.toLowerCase();
            NodeUtils.Seeker seek = new NodeUtils.Seeker() {
                    public boolean accept(com.zalbenix.text.XmlElement n) {
                        if (n.getLineNumber() == 1 || 
                            n.getLineNumber() == 3) {

                            for (Enumeration av = ((com.zalbenix.text.XmlEditorModel)n).getDocumentType().getAttributes(); 
                                 av.hasMoreElements();) {

                                String t = ((com.zalbenix.xml.Attribute)av.nextElement()).getValue();
                                if (! isCaseSensitive) t = t.toLowerCase();

                                // The value matches as a substring: "bc" accepts "abcd". An empty
                                // search value is found in any value, so the first qualifying
                                // element that has at least one attribute is accepted.
                                if (t.indexOf(searchValue) != -1) return true;
                            }
                        }

                        return false;
                    }
                };

            // Get next node after current caret position
            com.zalbenix.text.XmlElement next = null;
            if (direction == 1) {
                next = NodeUtils.findNextSibling(curNode.getNextInDocument(), seek);
            } else {
                next = NodeUtils.findPreviousSibling(curNode.getPreviousInDocument(), seek);
            }

            // Wrapping not implemented at the moment
            return next;
        } catch (Exception e) {
            // Exceptions from the seeker or the sibling search are printed here, and the method
            // returns null.
            e.printStackTrace();
        }

        return null;
    }
}
