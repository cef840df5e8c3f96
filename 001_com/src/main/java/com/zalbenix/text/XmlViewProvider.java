package com.zalbenix.text;

import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;

/**
 * Abstract interface for generating a View class
 *
 */
public interface XmlViewProvider extends ViewFactory {

    /**
     * @param el -
     *            element of the node
     * @param v -
     *            current view of the element's node
     * @return true if the given view 'matches' the given element
     */
    public boolean matchesView(Element el, View v);
}
