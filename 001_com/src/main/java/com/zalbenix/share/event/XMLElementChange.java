package com.zalbenix.share.event;

import javax.swing.event.DocumentEvent;

/** Plugin view writers who want to extend their plugin view's 
    elementChanged method can use this interface instead of the 
    javax.swing.event.DocumentEvent.ElementChange interface */

public interface XMLElementChange extends DocumentEvent.ElementChange {

    /** Tells whether the attributes of the element in which the change 
        occurred (indicated by getElement()) have changed. Note that a change 
        in the content of the element may also mean that the child elements 
        were changed. Use objects implementing this XMLElementChange 
        interface to find out more about these changes */

    public boolean hasChangedAttributes();

    /** Tells whether the content of the element in which the change occurred 
        (indicated by getElement()) has changed */

    public boolean hasChangedContent();
}
