/*
 * Paste action that inserts the clipboard fragment inside the selected element at its start, with
 * its text content included; a subclass turns off the content.
 */
package com.zalbenix.xmleditor.model.actions;

import com.zalbenix.text.XmlEditorModel;
import com.zalbenix.text.XmlElement;
import com.zalbenix.text.NodeUtils;
import com.zalbenix.text.ElementContainer;

/**
 * An action to paste the contents of the clipboard into the
 * selected element.
 *
 */
public class PasteInElementAction extends AbstractPasteAction
{
    
    public PasteInElementAction (String name)
    {
	super (name);
    } // constructor
    
    
    public PasteInElementAction ()
    {
	super ("pasteinelement");
    } // constructor
    
    
    protected ElementContainer getTargetElement (XmlElement targetNode)
    {
	// The selected element itself is the container, so the cast requires it to be an
	// ElementContainer.
	return (ElementContainer) targetNode;
    } // getTargetElement
    
    
    protected XmlEditorModel getTargetParent (XmlElement targetNode)
    {
	return NodeUtils.getContainerElement(targetNode);
    } // getTargetParent
    
    
    protected int getInsertOffset (XmlElement targetNode)
    {
	// Position 0 places the fragment before any existing children.
	return 0;
    } // getInsertOffset
    
    
    protected int getInsertIndex (XmlElement targetNode)
    {
	// Returns the depth level only when getLineNumber() is 4, otherwise 0.
	return ((targetNode.getLineNumber() == 4) ? 
		targetNode.getDepthLevel() : 0);
    } // getInsertIndex


    protected boolean includesContent()
    {
	return true;
    } // includesContent


} // class PasteInElementAction
