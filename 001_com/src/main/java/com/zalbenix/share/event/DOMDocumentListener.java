package com.zalbenix.share.event;

/** Listens for changes to a DOM document */

public interface DOMDocumentListener {
    
    /** This event happened */
    public void DOMEventHappened (DOMDocumentEvent e);
}
