/*
 * Wraps an AWT PageFormat and reports its imageable area, whole paper size and the top and left
 * offsets of the imageable area as PageBox values, each read from the wrapped format at call time.
 * toPageFormat returns that same object, and the page setup dialog compares it by identity to tell
 * a cancel.
 */
package com.zalbenix.xmleditor.print;

import java.awt.print.PageFormat;

/**
 * The paper, margins and orientation the pages are laid out for, in points.
 */
public class PageFormatSettings {

    private final PageFormat format;

    public PageFormatSettings(PageFormat format) {
        this.format = format;
    }

    public PageBox getImageableSize() {
        return new PageBox(format.getImageableWidth(), format.getImageableHeight());
    }

    public PageBox getPaperDimensions() {
        return new PageBox(format.getWidth(), format.getHeight());
    }

    /**
     * The top margin is the y offset of the imageable area from the paper's top edge.
     */
    public PageBox.Length getTopMargin() {
        return new PageBox.Length(format.getImageableY());
    }

    public PageBox.Length getLeftMargin() {
        return new PageBox.Length(format.getImageableX());
    }

    public PageFormat toPageFormat() {
        return format;
    }
}
