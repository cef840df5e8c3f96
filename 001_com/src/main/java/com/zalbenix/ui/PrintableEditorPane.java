package com.zalbenix.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.Serializable;

import javax.swing.JEditorPane;

/**
 * A JEditorPane that supports printing. The content is scaled to the width
 * of the printable area and split over as many pages as needed.
 *
 * The component must be laid out (eg. added to a visible window) as a
 * prerequisite to printing. To print, pass it to PrinterJob.setPrintable.
 */
public class PrintableEditorPane extends JEditorPane implements Printable, Serializable {

	public int print (Graphics g, PageFormat pf, int pageIndex) throws PrinterException {
		Graphics2D g2d = (Graphics2D)g;
		g2d.setColor(Color.black);

		Dimension size = this.getSize();

		double paneWidth = size.width;
		double paneHeight = size.height;

		double prSize = pf.getImageableHeight();

		// scalefactor = (printable width / width of our JEditorPane)
		double scalef = pf.getImageableWidth() / paneWidth;

		// For example, a 500x2000 pane on a 250 wide by 400 high imageable area scales by 0.5 to
		// 1000 high, which is 3 pages.
		int totalNumPages = (int)Math.ceil(scalef * paneHeight / prSize);
		if (pageIndex >= totalNumPages) {
			return Printable.NO_SUCH_PAGE;
		}

		g2d.translate(pf.getImageableX(), pf.getImageableY());
		// Translating before scaling keeps this offset in printer units, so each page shows the
		// next prSize-high slice.
		g2d.translate(0.0, -pageIndex*prSize);
		g2d.scale(scalef,scalef);
		this.paint(g2d);

		return Printable.PAGE_EXISTS;
	}
}
