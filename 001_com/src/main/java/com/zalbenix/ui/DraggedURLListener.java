package com.zalbenix.ui;

/**
 * Receives URLs that were dropped onto a component.
 */

public interface DraggedURLListener
{
    /**
     * Called with each dropped line that parses as a URL, or with the URI string of a dropped
     * file.
     */
    public void draggedURL(String url);
}
