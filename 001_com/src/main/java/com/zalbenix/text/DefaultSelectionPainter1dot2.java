/*
 * Paints selections translucently. On a Graphics2D it fills with a half-opacity SRC_OVER
 * composite, blending the selection colour over the text; on any other Graphics it falls back to
 * the superclass drawing.
 */
package com.zalbenix.text;

import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

public class DefaultSelectionPainter1dot2 extends RectangleSelection {

    AlphaComposite selectionComposite;
    
    public DefaultSelectionPainter1dot2() {
	selectionComposite = AlphaComposite.getInstance(
	    AlphaComposite.SRC_OVER, 0.5f);
    }


    protected void drawRectangle(Graphics g, Rectangle area) {
	if (g instanceof Graphics2D) {
	    Graphics2D g2 = (Graphics2D) g;
	    // The old composite is saved and restored, so painting after the fill on the same context
	    // is not left half transparent.
	    Composite oldComposite = g2.getComposite();
	    g2.setComposite(selectionComposite);
	    g.fillRect(area.x, area.y, area.width, area.height);
	    g2.setComposite(oldComposite);
	} else
	    super.drawRectangle(g, area);
    }
    
    
    /**
     * Sets up the graphics for translucent selections.
     */
    public void setupGraphicsForSelection(Graphics g) {
	// Unlike drawRectangle, this leaves the composite in place and does not restore it.
	if (g instanceof Graphics2D) {
	    Graphics2D g2 = (Graphics2D) g;
	    g2.setComposite(selectionComposite);
	}
    }

}
