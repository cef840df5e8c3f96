package com.zalbenix.share.event;

import com.zalbenix.share.plugin.XMLPane;

/** Describes a change of the selection in an XMLPane. */

public interface SelectionEvent {

    /* The constants returned by getChangeType(), indicating whether the caret 
       moved from one element to another (ELEMENT), whether the caret moved 
       within the same element (CARET), or whether the user is switching from 
       plain text to XML view (SWITCH). */

    public static final int CARET = 1;
    /**
     * ELEMENT covers both a click on another tag and a keyboard shortcut that moves to another
     * element.
     */
    public static final int ELEMENT = 2;
    /**
     * SWITCH marks the change from plain text to XML view, not a caret move.
     */
    public static final int SWITCH = 3;

    /** @return CARET when the caret moved within the same element, 
        ELEMENT when the user switched to the XML view of another element by 
        clicking on the new tag or if a keyboard shortcut was used, 
        SWITCH when the user is switching source view 
        (plain text -> XML view) */

    public int getChangeType();

    /** @return the XMLPane that caused this event */

    public XMLPane getXMLPane();
}
