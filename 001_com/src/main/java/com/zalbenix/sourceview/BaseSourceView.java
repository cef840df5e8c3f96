package com.zalbenix.sourceview;

import com.zalbenix.utils.CharArraySegment;

import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.SizeRequirements;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.Segment;
import javax.swing.text.TabExpander;
import javax.swing.text.Utilities;
import javax.swing.text.View;
import javax.swing.text.WrappedPlainView;

/**
 * The view of a source document: one wrapped line view for each line element. Painting goes
 * through paintLines, paintLine, drawLineSegment and drawPlainText, which subclasses override to
 * draw in the left inset and to color the text.
 */
public class BaseSourceView extends WrappedPlainView
{
    /** The metrics of the host's font; set once the view has a parent. */
    protected FontMetrics metrics;

    public BaseSourceView(Element elem, boolean wordWrap)
    {
	super(elem, wordWrap);
    }

    protected void updateMetrics()
    {
	Component c = getContainer();
	if (c != null)
	    metrics = c.getFontMetrics(c.getFont());
    }

    public void setParent(View parent)
    {
	super.setParent(parent);
	updateMetrics();
    }

    public void setSize(float width, float height)
    {
	updateMetrics();
	super.setSize(width, height);
    }

    protected SizeRequirements calculateMajorAxisRequirements(int axis, SizeRequirements r)
    {
	return computeRequirements(axis, r);
    }

    protected SizeRequirements calculateMinorAxisRequirements(int axis, SizeRequirements r)
    {
	return computeRequirements(axis, r);
    }

    protected SizeRequirements computeRequirements(int axis, SizeRequirements r)
    {
	return axis == getAxis() ? super.calculateMajorAxisRequirements(axis, r)
	    : super.calculateMinorAxisRequirements(axis, r);
    }

    /** Asks for a new layout, as after a change of the insets. */
    protected void invalidateLayout()
    {
	preferenceChanged(null, true, true);
    }

    public void paint(Graphics g, Shape a)
    {
	updateMetrics();
	g.setFont(getContainer().getFont());
	paintLines(g, a.getBounds());
    }

    /** Paints the lines that the clip shows. */
    protected void paintLines(Graphics g, Rectangle alloc)
    {
	Rectangle clip = g.getClipBounds();
	int n = getViewCount();
	for (int i = viewIndexAtY(clip.y, alloc); i < n; i++)
	    {
		Rectangle r = (Rectangle) getChildAllocation(i, alloc);
		if (r == null || r.y >= clip.y + clip.height)
		    return;
		paintLine(g, r, i);
	    }
    }

    protected void paintLine(Graphics g, Rectangle lineAlloc, int index)
    {
	paintChild(g, lineAlloc, index);
    }

    /** The index of the line at y, the first line above the lines, the last one below them. */
    protected int viewIndexAtY(int y, Rectangle alloc)
    {
	int top = alloc.y + getTopInset();
	int low = 0;
	int high = getViewCount() - 1;
	while (low < high)
	    {
		int mid = (low + high) / 2;
		if (y < top + getOffset(Y_AXIS, mid) + getSpan(Y_AXIS, mid))
		    high = mid;
		else
		    low = mid + 1;
	    }
	return Math.max(low, 0);
    }

    protected void drawLine(int p0, int p1, Graphics g, int x, int y)
    {
	drawLineSegment(p0, p1, g, x, y);
    }

    /** Draws the part p0..p1 of a line at x, on the base line y. */
    protected void drawLineSegment(int p0, int p1, Graphics g, int x, int y)
    {
	super.drawLine(p0, p1, g, x, y);
    }

    protected int drawUnselectedText(Graphics g, int x, int y, int p0, int p1)
	throws BadLocationException
    {
	return drawPlainText(g, x, y, p0, p1);
    }

    protected int drawSelectedText(Graphics g, int x, int y, int p0, int p1)
	throws BadLocationException
    {
	return drawPlainText(g, x, y, p0, p1);
    }

    /** Draws the text p0..p1 in the host's foreground; returns the x after it. */
    protected int drawPlainText(Graphics g, int x, int y, int p0, int p1)
	throws BadLocationException
    {
	g.setColor(getContainer().getForeground());
	CharArraySegment s = SegmentPool.getSegment();
	getDocument().getText(p0, p1 - p0, s);
	x = drawTabbedText(s, x, y, g, this, p0);
	SegmentPool.releaseSegment(s);
	return x;
    }

    /**
     * Draws the text with its tabs expanded. A CharArraySegment may straddle the gap of its
     * buffer, so its characters are copied first.
     */
    public static int drawTabbedText(Segment s, int x, int y, Graphics g, TabExpander e,
				     int startOffset)
    {
	if (s instanceof CharArraySegment)
	    s = new Segment(((CharArraySegment) s).toCharArray(), 0, s.count);
	return Utilities.drawTabbedText(s, x, y, g, e, startOffset);
    }
}
