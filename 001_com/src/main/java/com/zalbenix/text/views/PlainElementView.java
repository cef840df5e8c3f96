package com.zalbenix.text.views;

import javax.swing.text.Element;

/**
 * Adds nothing to XMLParagraphView beyond its own class.
 */
public class PlainElementView extends XMLParagraphView {
    public PlainElementView (Element element) {
        super(element);
    }
}
