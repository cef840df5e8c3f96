/*
 * Paste action that inserts the clipboard fragment as the next sibling of the selected element,
 * with its text content included.
 */
package com.zalbenix.xmleditor.model.actions;

import com.zalbenix.text.XmlEditorModel;
import com.zalbenix.text.XmlElement;
import com.zalbenix.text.ElementContainer;

public class PasteAfterElementAction extends AbstractPasteAction
{
    
    public PasteAfterElementAction (String name)
    {
	super (name);
    } // constructor
    
    
    public PasteAfterElementAction ()
    {
	super ("pasteafterelement");
    } // constructor
    
    
    protected ElementContainer getTargetElement (XmlElement targetNode)
    {
	// The parent becomes the container, so the fragment lands among the selected element's
	// siblings.
	return (ElementContainer) targetNode.getParentElement();
    } // getTargetElement
    
    
    protected XmlEditorModel getTargetParent (XmlElement targetNode)
    {
	return (XmlEditorModel) targetNode.getLastChild();
    } // getTargetParent
    
    
    protected int getInsertOffset (XmlElement targetNode)
    {
	// One past the selected child's index, so a selected child at index 2 gives insert position 3,
	// directly after it.
	return targetNode.getChildIndex() + 1;
    } // getInsertOffset
    
    
    protected int getInsertIndex (XmlElement targetNode)
    {
	return targetNode.getDepthLevel() + 1;
    } // getInsertIndex


    protected boolean includesContent()
    {
	// Includes the fragment's text when pasting.
	return true;
    } // includesContent


} // class PasteAfterElementAction
