package com.zalbenix.share.event;

import javax.swing.text.Element;

/** Describes changes to several elements of a text document */

public interface XtendedMultipleEvent {
    
    /**
     * Same queries as DOMDocumentEvent, but keyed by text elements instead of DOM nodes.
     */
    public XMLElementChange[] getChanges (Element elem);
    
    public boolean hasChangedAttributes (Element elem);

    public boolean hasChangedContent (Element elem);
    
    public Element[] getPaths (Element elem);

    public Element[] getRoots ();

    public int getCursorPos();
}
