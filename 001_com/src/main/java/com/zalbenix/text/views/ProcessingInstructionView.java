/*
 * Draws a processing-instruction element as one fixed label: "<?", then the element's system id,
 * then " ...?>", in the CSS colour and font with CSS margins around it. loadStyle caches the font,
 * metrics, text, colour, line height and margins, and reloads them only while labelFont is null.
 * The constructor fills that cache, and changedUpdate and editUpdate clear it. Every span query
 * returns the label size plus margins, and resize and break weights are 0, so the view neither
 * stretches nor breaks. The tree-layout methods treat the whole allocation as the element's single
 * rectangle.
 */
package com.zalbenix.text.views;

import com.zalbenix.share.css.CSS2Properties;
import com.zalbenix.share.css.Value;
import com.zalbenix.share.event.XtendedMultipleEvent;
import com.zalbenix.text.SystemIdentified;
import com.zalbenix.utils.RangeList;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Toolkit;
import java.util.Vector;

import javax.swing.event.DocumentEvent;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.tree.TreePath;

public class ProcessingInstructionView extends XMLBaseView implements TreeViewLayout, ViewAttributes {
	
    /**
     * Cache marker: loadStyle rebuilds every style field below only when this is null, so setting
     * it to null is how other methods force a reload.
     */
    Font labelFont;
    FontMetrics labelMetrics;
    String shownText;
    Color foreground;
    /**
     * Text line height without margins: the CSS line-height when it has a float value, otherwise
     * the font metrics height.
     */
    float lineHeight;
    int marginLeft;
    int marginRight;
    int marginTop;
    int marginBottom;
	
    public ProcessingInstructionView(Element elem) {
	super(elem);
	loadStyle();
    }
	
    protected String getTextToShow() {
	StringBuffer text = new StringBuffer();
	text.append("<?");
	text.append(((SystemIdentified)getElement()).getSystemId());
	text.append(" ...?>");
	return text.toString();
    }
	
    /**
     * loadStyle runs first so that a cache cleared by changedUpdate is refilled before drawing.
     * The baseline sits marginBottom above the bottom edge; for example y=10, height=20 and
     * marginBottom=2 draw at y=28.
     */
    public void paint(Graphics g, Shape allocation) {
	Rectangle bounds = allocation.getBounds();
	loadStyle();
	g.setColor(foreground);
	int y = bounds.y + bounds.height - marginBottom;
	g.setFont(labelFont);
	g.drawString(shownText, bounds.x + marginLeft, y);
    }
	
    public float getMaximumSpan(int axis) {
	return getMinimumSpan(axis);
    }
	
    /**
     * Example: lineHeight 16 with top and bottom margins of 2 gives a height of 20. A label 80
     * pixels wide with left and right margins of 4 gives a width of 88. The maximum and preferred
     * spans return the same values.
     */
    public float getMinimumSpan(int axis) {
	loadStyle();
	int h = (int)lineHeight + marginTop + marginBottom;
	int w = labelMetrics.stringWidth(shownText) + marginLeft + marginRight;
		
	return axis == X_AXIS ? w : h;
    }
	
    public float getPreferredSpan(int axis) {
			
	return getMinimumSpan(axis);
    }
	
    public int getResizeWeight(int axis) {
	return 0;
    }
    
    /**
      * Processing instructions have inline breaking and no inheriting tags
      * so they return weight 0 allways.
      */
    public int getBreakWeight(int axis, float pos, float size) {
	// no inline breaking/wrapping
	return 0;
    }
	
    public boolean allowLeft() {
	return true;
    }
	
    public boolean allowRight() {
	return true;
    }
	
    public boolean hasText() {
	return false;
    }
	
	
	
    /**
     * Clearing labelFont before loadStyle forces a fresh read of the style, and preferenceChanged
     * then tells the parent that both spans may have changed.
     */
    public void editUpdate(XtendedMultipleEvent update, Shape s, ViewFactory vf) {
	labelFont = null;
	loadStyle();
	preferenceChanged(null, true, true);
	
    }

    /**
     * Puts the alignment point at the font's ascent share of its height, so height 16 with descent
     * 4 gives 0.75. This relies on labelMetrics, which the constructor's loadStyle has already
     * set.
     */
    public float getAlignment(int axis) {
	if (axis == Y_AXIS) {
	    float h = (float) labelMetrics.getHeight();
	    float d = (float) labelMetrics.getDescent();
	    return (h-d)/h;
	} else {
	    return super.getAlignment(axis);
	}
    }
	
	
    public Shape modelToView(int pos, Shape shape, Position.Bias b) throws BadLocationException {
	// Returns the whole allocation
	return shape;
    }
	
	
    /**
     * Only clears the cache. The reload happens on the next paint or span query, and no
     * preferenceChanged is sent from here.
     */
    public void changedUpdate(DocumentEvent e, Shape s, ViewFactory vf) {
	labelFont = null;
    } 
	
    private void loadStyle() {
		
	if (labelFont == null) {
			
	    Toolkit tk = Toolkit.getDefaultToolkit();
	    labelFont = TextViewDrawing.getFont(this);
	    labelMetrics = tk.getFontMetrics(labelFont);
	    
	    shownText = getTextToShow();
							
	    // The colour and the four margins are cast and read without null checks, so the CSS
	    // attributes must supply them.
	    this.foreground = ((Value)getAttribute(CSS2Properties.Color)).getValueAsColor();

	    Value lineHeightValue = ((Value)getAttribute(CSS2Properties.LineHeight));
	    // Falls back to the font height when there is no line-height value or the value has no
	    // float form.
	    if (lineHeightValue != null && lineHeightValue.getValueAsFloat() != null) {
		this.lineHeight = lineHeightValue.getValueAsFloat().floatValue();
	    } else {
		this.lineHeight = labelMetrics.getHeight();
	    }
			
	    this.marginLeft = ((Value)getAttribute(CSS2Properties.MarginLeft)).getValueAsInt();
	    this.marginRight = ((Value)getAttribute(CSS2Properties.MarginRight)).getValueAsInt();
	    this.marginTop = ((Value)getAttribute(CSS2Properties.MarginTop)).getValueAsInt();
	    this.marginBottom = ((Value)getAttribute(CSS2Properties.MarginBottom)).getValueAsInt();
			
	}
    }

    public View getViewAtPoint(Point p, Rectangle alloc) {
	return this;
    }

    /**
     * Adds this view's rectangle only when the path ends exactly at this view's element.
     */
    public void modelToView(TreePath path, Rectangle alloc, Vector vRects) {
	if (this.getElement() == path.getLastPathComponent()) {
	    vRects.addElement(alloc.getBounds());
	}
    }

    public void getElementsWithin(Rectangle r1, Rectangle r2, Vector v)
    {
	// Reports the element only when r1 wholly contains r2.
	if (r1.contains(r2))
	    v.addElement(this.getElement());
    }
    public void getRangesWithin(Rectangle r1, Rectangle r2, RangeList rl)
    {
	//nothing
    }
    public int getYWithin(Rectangle r1, Rectangle r2, int r)
    {
	this.loadStyle();
	// Advances r by this view's full height; for example r=100 with lineHeight 16 and margins 2
	// and 2 gives 120.
	return r + (int)this.lineHeight + marginTop + marginBottom;
    }

    public int containsBreak(Rectangle r1, int r) {
	return -1;
    }

    /**
      * Instances of this class should have a fixed line-height
      */
    public float getLineHeight() {
	// Holds a value only after loadStyle has run, which the constructor ensures.
	return lineHeight;
    }
}
