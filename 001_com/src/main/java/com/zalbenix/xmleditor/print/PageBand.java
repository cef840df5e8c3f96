package com.zalbenix.xmleditor.print;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import javax.swing.text.View;

/**
 * One page: the band of the laid out document view from top to top + height, drawn into the
 * imageable area of the paper.
 */
public class PageBand implements Printable {

    private final View view;
    private final PageFormatSettings format;
    private final Rectangle viewBounds;
    private final int top;
    private final int height;

    PageBand(View view, PageFormatSettings format, Rectangle viewBounds, int top, int height) {
        this.view = view;
        this.format = format;
        this.viewBounds = viewBounds;
        this.top = top;
        this.height = height;
    }

    public PageFormatSettings getPageFormat() {
        return format;
    }

    int getTop() {
        return top;
    }

    int getHeight() {
        return height;
    }

    /** Paints the paper white and the band of the view on it. */
    public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) {
        Graphics g = graphics.create();
        g.setColor(Color.white);
        g.fillRect(0, 0, (int) Math.ceil(pageFormat.getWidth()), (int) Math.ceil(pageFormat.getHeight()));
        g.translate((int) pageFormat.getImageableX(), (int) pageFormat.getImageableY());
        g.clipRect(0, 0, viewBounds.width, height);
        g.translate(0, -top);
        view.paint(g, viewBounds);
        g.dispose();
        return PAGE_EXISTS;
    }
}
