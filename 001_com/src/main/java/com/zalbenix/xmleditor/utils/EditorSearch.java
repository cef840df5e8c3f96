/*
 * Searches a TextEditorComponent for text, regular expression matches, attribute names, attribute
 * values and element names, and selects the first hit that the editor reports as editable. Each
 * method first checks editor.isOffsetVisible with a fixed argument and returns nothing if it is
 * false. It then calls DocumentSearch or XmlSearch repeatedly, moving past each non-editable hit,
 * and finally updates the editor's selection. The node searches pass each rejected node back in as
 * the next starting node.
 */
package com.zalbenix.xmleditor.utils;

import com.zalbenix.text.XmlElement;
import com.zalbenix.text.XmlEditorActions;
import com.zalbenix.utils.DocumentSearch;
import com.zalbenix.xmleditor.model.TextEditorComponent;

import gnu.regexp.REMatch;
import gnu.regexp.RESyntax;

//  Static search methods for the XML editor
public class EditorSearch extends XmlEditorActions {
    
    /**
     * Returns the start offset of the selected match, or -1. A position of -1 means the selection
     * start. A direction of 1 searches forward, and any other value searches backward.
     */
    public static int findText(TextEditorComponent editor, 
                               String searchString, 
                               int position, 
                               int direction, 
                               boolean isCaseSensitive) {
        
        if (editor == null || !editor.isOffsetVisible(0))
            return -1;

        if (position == -1) position = editor.getSelectionStart();
        if (direction == 1) {
            // Forward search starts one after the start of a non-empty
            // selection, backward search one before the position.
            if (position != editor.getSelectionEnd()) {
                position++;
            }
        } else {
            position--;
        }


        // Check it is something in the document
        if (position < 0 || 
            position >= editor.getDocument().getLength()) {
            // For example, a forward search from an empty selection at the document's length, or a
            // backward search from offset 0, falls outside the document and returns -1 before any
            // search is run.
            return -1;
        }

        int index = position;
        while ( (index = 
                 DocumentSearch.findNext(editor.getDocument(), 
                                         searchString, 
                                         index, 
                                         direction, 
                                         isCaseSensitive))!= -1) {
            // The first match at an editable offset ends the loop, and its index becomes the
            // selection start below.
            if (editor.isOffsetEditable(index) ) {
                break;
            } else if (direction == 1) {
                // Steps one beyond a match at a non-editable offset, in the search direction, and searches again.
                index++;
            } else if ((index += searchString.length() - 2) < 0) {
                // Backward, index is the last offset a match may cover, so the next match may
                // start one before the rejected one.
                break;
            }
        }
        
        if (index != -1) {
            editor.setSelectionStart(index);
            // The selection covers exactly searchString.length() characters, so a match of "abc"
            // at offset 10 selects 10 to 13.
            editor.setSelectionEnd(index + searchString.length());
        }

        return index;
    }

    /*
     * Selects and returns the next regular expression match
     * that starts at an editable offset.
     */
    public static REMatch findRegex(TextEditorComponent editor, 
                                    String regEx, 
                                    int position, 
                                    RESyntax syntax, 
                                    boolean isCaseSensitive) {
        
        if (editor == null || (! editor.isOffsetVisible(1)) )
            return null;

        int pos = position;
        if (pos == -1) {
            // Search from current position
            pos = editor.getSelectionStart();
            // With a non-empty selection, the search begins one character after the selection's
            // start.
            if (editor.getSelectionStart() != editor.getSelectionEnd()) pos++;
        }

        // Check it is something in the document 
        if ((pos < 0) || (pos >= editor.getDocument().getLength()))
            return null;

        REMatch match = null;
        while ( (match = DocumentSearch.findRegExpNext(editor.getDocument(), regEx, pos, syntax, isCaseSensitive)) != null) {
            if (editor.isOffsetEditable( match.getStartIndex() )) {
                editor.setSelectionStart(match.getStartIndex());
                editor.setSelectionEnd(match.getEndIndex()); 
                break;
            }

            // Continuing from the match end skips the rejected match. The start + 1 floor matters
            // for an empty match, whose end equals its start: without it the same call would
            // return the same match again and the loop would never end.
            pos = Math.max(match.getEndIndex(), match.getStartIndex() + 1); // continue search from next position
        }

        // The result is null both when nothing matches and when no later match starts at an
        // editable offset. A non-null result is always the match just selected.
        return match;
    }

    /**
     * Returns the nearest editable element in the given direction that has an attribute called
     * name, or null. A null node starts from the document's root element inside XmlSearch.
     */
    public static XmlElement findAttributeName(TextEditorComponent editor, 
                                        String name,  
                                        XmlElement node, 
                                        int direction,  
                                        boolean isCaseSensitive) {

        if (editor == null || 
            !editor.isOffsetVisible(2)) 
            return null;

        XmlElement foundNode = null;

        while ((foundNode = XmlSearch.findAttributeName(editor.getXmlDocument(), 
                                                        name,
                                                        node, 
                                                        isCaseSensitive,
                                                        direction)) != null){
            if (editor.isNodeEditable(foundNode))
                break;

            // continue search from found node
            node = foundNode;
        }
        
        if (foundNode != null) {
            editor.setSelectionStart(foundNode.getStartOffset());
            // The editor's selection start moves to the element's start offset, and the inner
            // editor selects the element as a whole.
            editor.getEditor().setSelection(new XmlElement[] {foundNode});
        }
        
        return foundNode;
    }
    
 

    /**
     * Same loop as findAttributeName, but accepts elements with an attribute value that contains
     * value.
     */
    public static XmlElement findAttributeValue(TextEditorComponent editor, 
                                         String value, 
                                         XmlElement node,
                                         int direction,
                                         boolean isCaseSensitive) {
        
        if (editor == null || 
            (! editor.isOffsetVisible(2)) )
            return null;
        
        XmlElement foundNode = null;
        while ((foundNode = XmlSearch.findAttributeValue(editor.getXmlDocument(),
                                                         value, 
                                                         node, 
                                                         isCaseSensitive,
                                                         direction)) != null){
            if (editor.isNodeEditable(foundNode))
                break;

            // Each rejected node becomes the new starting point, so the search keeps moving in the
            // same direction until it reaches an editable node or runs out.
            node = foundNode;
        }

        if (foundNode != null) {
            editor.setSelectionStart(foundNode.getStartOffset());
            editor.getEditor().setSelection(new XmlElement[] {foundNode});
        }

        return foundNode;
    }


    public static XmlElement findElementName(TextEditorComponent editor, 
                                      String name, 
                                      XmlElement node, 
                                      int direction, 
                                      boolean isCaseSensitive) {
        
        if (editor == null || 
            (! editor.isOffsetVisible(2)) ) {
            return null;
        }

        XmlElement foundNode = null;
        while ((foundNode = XmlSearch.findElementName(editor.getXmlDocument(), 
                                                      name,
                                                      node, 
                                                      isCaseSensitive,
                                                      direction)) != null){
            if (editor.isNodeEditable(foundNode))
                break;

            node = foundNode;
        }

        if (foundNode != null) {
            // Unlike the attribute searches, this one passes the hit to setDocumentText instead of
            // setting a selection.
            editor.setDocumentText(foundNode);
        }
        
        return foundNode;
    }

}
