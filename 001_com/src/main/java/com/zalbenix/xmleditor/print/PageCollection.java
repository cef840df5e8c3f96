package com.zalbenix.xmleditor.print;

import com.zalbenix.xmleditor.utils.ResourceManager;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.Vector;
import javax.swing.JOptionPane;
import javax.swing.text.View;

/**
 * The pages of a document view: the view is laid out at the imageable width and cut into bands of
 * the imageable height, a page ending before the first child view (a block, a line) that would
 * not fit.
 */
public class PageCollection implements Pageable {

    private View view;
    private PageFormatSettings format;
    private Vector pages = new Vector();

    public PageCollection(PageFormatSettings format) {
        this.format = format;
    }

    /** Takes effect at the next setView. */
    public void setPageFormat(PageFormatSettings format) {
        this.format = format;
    }

    /** Lays the view out and paginates it again; null leaves no pages. */
    public void setView(View view) {
        this.view = view;
        pages.removeAllElements();
        if (view == null)
            return;
        int width = (int) format.getImageableSize().getWidth().getValue();
        int pageHeight = (int) format.getImageableSize().getHeight().getValue();
        view.setSize(width, Integer.MAX_VALUE);
        int total = (int) Math.ceil(view.getPreferredSpan(View.Y_AXIS));
        view.setSize(width, total);
        Rectangle bounds = new Rectangle(0, 0, width, total);
        int top = 0;
        do {
            int bottom = Math.min(top + pageHeight, total);
            if (bottom < total) {
                int end = lastChildEnd(view, bounds, top, bottom);
                if (end > top)
                    bottom = end;
            }
            pages.addElement(new PageBand(view, format, bounds, top, bottom - top));
            top = bottom;
        } while (top < total);
    }

    /**
     * The lowest bottom of a child view that ends within (top, bottom], or top; a child cut by
     * bottom is searched for such children of its own, as a block element for its lines.
     */
    private int lastChildEnd(View parent, Shape alloc, int top, int bottom) {
        int end = top;
        for (int i = 0; i < parent.getViewCount(); i++) {
            Shape child = parent.getChildAllocation(i, alloc);
            if (child == null)
                continue;
            Rectangle r = child.getBounds();
            if (r.y + r.height <= bottom && r.y + r.height > end)
                end = r.y + r.height;
            else if (r.y < bottom && r.y + r.height > bottom)
                end = Math.max(end, lastChildEnd(parent.getView(i), child, top, bottom));
        }
        return end;
    }

    public int getPageCount() {
        return pages.size();
    }

    public PageBand getPage(int index) {
        return (PageBand) pages.elementAt(index);
    }

    public int getNumberOfPages() {
        return getPageCount();
    }

    public PageFormat getPageFormat(int index) {
        return format.toPageFormat();
    }

    public Printable getPrintable(int index) {
        return getPage(index);
    }

    /** Asks for the printer and prints every page. */
    public void print() {
        PrinterJob job = PrinterJob.getPrinterJob();
        job.setPageable(this);
        if (job.printDialog()) {
            try {
                job.print();
            } catch (PrinterException e) {
                System.err.println("Printing failed: " + e);
                JOptionPane.showMessageDialog(null, e.toString(),
                        ResourceManager.getResourceString("xmleditor.exception.title"), JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    public void release() {
        pages.removeAllElements();
        view = null;
    }
}
