package com.zalbenix.csseditor.ui;

/**
 * Square swatch beside a color combo; its background shows the chosen color.
 */
public class ColorButton extends IconButton {

    public ColorButton() {
        super();
        setOpaque(true);
        setFocusable(false);
    }
}
