package com.zalbenix.text.views;

import com.zalbenix.text.XmlElement;

import javax.swing.text.View;

/** 
 * This class allows implementing classes to find the {@link View}s associated
 * with a specific element. There might be several {@link View}s per element, or
 * even none at all.
 * 
 */
public class ElementViewFinder {
    
    /**
      * Gets the View(s) associated with the specified Element. This base
      * implementation always returns null.
      * 
      * @param element an XmlElement for which to return the View(s).
      * @param upDown a search flag for implementations.
      * @return an array of View(s), or null.
      */
    public View[] getViewsFor(XmlElement element, boolean upDown) {
	// Callers must handle null, which this base class always returns; subclasses supply real
	// lookups.
	return null;
    }
}
