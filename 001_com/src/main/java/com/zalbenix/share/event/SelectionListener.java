package com.zalbenix.share.event;

/**
 * Called when the selection is cleared as well as when the caret moves.
 */
public interface SelectionListener {

    /** This method is called when the caret has moved (through user 
        interaction) or when the selection has been cleared */

    public void selectionUpdated(SelectionEvent e);
}
