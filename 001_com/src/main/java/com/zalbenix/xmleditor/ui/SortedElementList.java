/*
 * Orders a list of XmlEditorModel elements by the value of their attribute declared with type ID,
 * and finds the first one whose value starts with a typed prefix. There is one sortItems variant
 * for each input kind. Each builds a StringComparable per element and stores the permutation
 * returned by IndexHeapSorter in the inherited sortedIndices. findIndexByPrefix then reads that
 * permutation through the inherited originalModel. Sorting and searching both compare lowercased
 * strings.
 */
package com.zalbenix.xmleditor.ui;

import java.util.Enumeration;

import javax.swing.ListModel;

// This sorts elements on the value of the attribute which is
// declared to be an ID


public class SortedElementList extends com.zalbenix.ui.SearchableSortedList {

    public SortedElementList(java.util.Vector v) {
        super(v);
    }

    public SortedElementList() {
        super();
    }

    public SortedElementList(ListModel model) {
        super(model);
    }

    public SortedElementList(Object[] array) {
        super(array);
    }


    /**
     * Each element is cast to XmlEditorModel, so an element of any other type throws
     * ClassCastException. If an element has several ID-declared attributes, the last one
     * enumerated wins. If it has none, its slot stays null and reaches the sorter as null.
     */
    protected void sortItems(java.util.Vector items) {
        int numItems = items.size();

        com.zalbenix.utils.Comparable[] stringArray = new com.zalbenix.utils.Comparable[numItems];

        for (int i = 0; i < numItems; i++) {
            com.zalbenix.text.XmlEditorModel element = (com.zalbenix.text.XmlEditorModel) items.elementAt(i);
            for (Enumeration e = element.getDocumentType().getAttributes();
                 e.hasMoreElements();) {
                com.zalbenix.xml.Attribute attr = (com.zalbenix.xml.Attribute) e.nextElement();
                if ((attr.getDeclaration() != null) && attr.getDeclaration().isTypeID()) {
                    stringArray[i] = new StringComparable(attr.getValue());
                }
            }
        }

        sortedIndices = com.zalbenix.utils.IndexHeapSorter.sortIndices(stringArray);
    }

    /**
     * Binary search over sortedIndices. The key is the lowercased value of each element's ID
     * attribute, so prefix must already be lower case. Returns -1 when nothing matches, including
     * for an empty list, where last starts at -1.
     */
    protected int findIndexByPrefix(String prefix) {
        String string;
        com.zalbenix.text.XmlEditorModel element;

        int i, comp;
        int first = 0;
        int last = sortedIndices.length - 1;
        int location = 0;

        while (first <= last) {
            // This is the midpoint of positions in sortedIndices, not of the model: first 0 and
            // last 6 give 3.
            location = (first + last) / 2;
            element = (com.zalbenix.text.XmlEditorModel) originalModel.getElementAt(sortedIndices[location]);
            string = idKey(element);
            boolean match = string.startsWith(prefix);
            // On a match the loop walks left while the neighbours also match, so the result is the
            // first matching position. If positions 2 and 3 match but 1 does not, starting from 3
            // the index i goes to 2 and then to 1, and the method returns 2. If every earlier
            // position matches, i ends at -1 and the method returns 0.
            if (match) {
                for (i = location - 1; i >= 0; i--) {
                    element = (com.zalbenix.text.XmlEditorModel) originalModel.getElementAt(sortedIndices[i]);
                    string = idKey(element);
                    match = string.startsWith(prefix);
                    if (!match) break;
                }
                return i + 1;
            }

            // This is reached only when the middle key does not start with prefix. The plain
            // string order then decides which half is kept.
            comp = prefix.compareTo(string);

            if (comp > 0) {
                first = location + 1;
            } else if (comp < 0) {
                last = location - 1;
            } else {
                return sortedIndices[location];
            }
        } // while

        return -1; // No index found
    }

    /**
     * Picks the key the same way sortItems does, from the last ID-declared attribute, lowercased.
     * An element without one yields "", which passes startsWith only for an empty prefix.
     */
    private String idKey(com.zalbenix.text.XmlEditorModel element) {
        Object value = null;
        for (Enumeration e = element.getDocumentType().getAttributes(); e.hasMoreElements();) {
            com.zalbenix.xml.Attribute attr = (com.zalbenix.xml.Attribute) e.nextElement();
            if ((attr.getDeclaration() != null) && attr.getDeclaration().isTypeID()) {
                value = attr.getValue();
            }
        }
        return (value == null) ? "" : value.toString().toLowerCase();
    }

    /**
     * Wraps an ID value for IndexHeapSorter. toString returns the raw value's text, and compareTo2
     * works on lowercased text.
     */
    class StringComparable implements com.zalbenix.utils.Comparable {
        Object value;

        StringComparable(Object name) {
            this.value = name;
        }

        public String toString() {
            return value.toString();
        }


        /**
         * A null value or a null argument always compares as greater (1). Otherwise the lowercased
         * string forms are compared.
         */
        public int compareTo2(com.zalbenix.utils.Comparable h) {
            if ((value == null) || (h == null)) {
                return 1;
            } else {
                // For example, "Abc" against "abd" compares "abc" with "abd" and gives a negative
                // result.
                return value.toString().toLowerCase().compareTo(h.toString().toLowerCase());
            }
        }
    }


    /**
     * Same key extraction and sort as the Vector variant, applied to an array.
     */
    protected void sortItems(Object[] items) {
        int numItems = items.length;

        com.zalbenix.utils.Comparable[] stringArray = new com.zalbenix.utils.Comparable[items.length];

        for (int i = 0; i < numItems; i++) {
            com.zalbenix.text.XmlEditorModel element = (com.zalbenix.text.XmlEditorModel) items[i];
            for (Enumeration e = element.getDocumentType().getAttributes();
                 e.hasMoreElements();) {
                com.zalbenix.xml.Attribute attr = (com.zalbenix.xml.Attribute) e.nextElement();
                if ((attr.getDeclaration() != null) && attr.getDeclaration().isTypeID()) {
                    stringArray[i] = new StringComparable(attr.getValue());
                }
            }
        }

        sortedIndices = com.zalbenix.utils.IndexHeapSorter.sortIndices(stringArray);
    }

    /**
     * Same again for a ListModel, reading getSize() elements by index.
     */
    protected void sortItems(ListModel items) {
        int numItems = items.getSize();

        com.zalbenix.utils.Comparable[] stringArray = new com.zalbenix.utils.Comparable[numItems];

        for (int i = 0; i < numItems; i++) {
            com.zalbenix.text.XmlEditorModel element = (com.zalbenix.text.XmlEditorModel) items.getElementAt(i);
            for (Enumeration e = element.getDocumentType().getAttributes();
                 e.hasMoreElements();) {
                com.zalbenix.xml.Attribute attr = (com.zalbenix.xml.Attribute) e.nextElement();
                if ((attr.getDeclaration() != null) && attr.getDeclaration().isTypeID()) {
                    stringArray[i] = new StringComparable(attr.getValue());
                }
            }
        }

        sortedIndices = com.zalbenix.utils.IndexHeapSorter.sortIndices(stringArray);
    }
}
