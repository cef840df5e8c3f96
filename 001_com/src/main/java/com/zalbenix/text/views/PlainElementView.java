package com.zalbenix.text.views;

import javax.swing.text.Element;

/**
 * Adds nothing to BaseElementView beyond its own class.
 */
public class PlainElementView extends BaseElementView {
    public PlainElementView (Element element) {
        super(element);
    }
}
