package com.zalbenix.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Splits mouse clicks into popup, double and single clicks.  Declares
 * onPopup(), onDoubleClick() and onSingleClick() for subclasses.
 */
public abstract class ClickAdapter extends MouseAdapter {
    /**
     * True if isPopupTrigger() returns true once during event 
     * broadcasting, such as because the event begins with mousePressed() 
     * and ends with mouseReleased() 
     */
    boolean popupTriggered = false;

    /**
     * Tracks popup-trigger status as accurately as possible by watching all the
     * listener methods, whenever they're triggered. 
     */
    public void mousePressed(MouseEvent evt) {
        // Which event reports the popup trigger differs by platform. The flag is therefore sticky
        // across press, release and click.
        popupTriggered = evt.isPopupTrigger();
    }

    /**
     * @see #mousePressed(MouseEvent)
     */
    public void mouseReleased(MouseEvent evt) {
        if (!popupTriggered) popupTriggered = evt.isPopupTrigger();
    }

    /**
     * Determines if it's a two-click, if not, it's either a single click or a
     * popup-click.  Doesn't trigger onSingleClick() if the click is determined
     * to be a popup.
     */
    public void mouseClicked(MouseEvent evt) {
        if (!popupTriggered) popupTriggered = evt.isPopupTrigger();
        // A double click wins over a popup trigger.
        if (evt.getClickCount() == 2) {
            onDoubleClick(evt);
        } else if (popupTriggered) {
            onPopup(evt);
        } else {
            onSingleClick(evt);
        }
        // Cleared after a click and reset at each press, ready for the next press-release-click sequence.
        popupTriggered = false;
    }

    protected void onPopup(MouseEvent evt) { }
    protected void onDoubleClick(MouseEvent evt) { }
    protected void onSingleClick(MouseEvent evt) { }
}
