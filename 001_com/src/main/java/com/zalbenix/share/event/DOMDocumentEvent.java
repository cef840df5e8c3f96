package com.zalbenix.share.event;

/** Describes changes to the nodes of a DOM document */

public interface DOMDocumentEvent {

    /** @return An array of DOM elements that have changed */
    public org.w3c.dom.Node[] getChangedNodes();
    
    /** @return An array of the changes for the given DOM element */
    public XMLElementChange[] getChanges (org.w3c.dom.Node elem);
    
    /** @return True if the attributes of given DOM element 
        have changed */
    public boolean hasChangedAttributes (org.w3c.dom.Node elem);

    /** @return True if the content of the given DOM element 
        has changed */
    public boolean hasChangedContent (org.w3c.dom.Node elem);
    
    /** @return The path from the given DOM element to this element */
    public org.w3c.dom.Node[] getPaths (
        org.w3c.dom.Node elem);

    /** @return The top-level DOM elements of this document */
    public org.w3c.dom.Node[] getRoots ();
}
