/*
 * Draws a radical sign around a row of children. When a layout axis is invalid it sets its view
 * insets to 5, 10, 0, 0 ahead of the superclass request check, fixes its size at the preferred
 * value with at least 10 on each axis, and paints three black strokes over the children: the tick,
 * the rising stroke and the overbar.
 */
package com.zalbenix.text.views.mathml;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.SizeRequirements;
import javax.swing.text.Element;

public class RadicalView extends com.zalbenix.text.views.XmlBoxView
{
  public RadicalView(Element elem)
  {
    super(elem, X_AXIS);
  }

  /**
   * Recompute the insets on the basis of the change.
   */
  public void checkRequests()
  {
    // Insets are set only while xValid or yValid is false, and before super.checkRequests() runs,
    // so that call works with them.
    if ( !xValid || !yValid )
      {
        //recompute insets
        int verticalInset = 10;
        // update insets
        setViewInsets((short)5,(short)verticalInset, (short)0, (short)0);
      }
    super.checkRequests();
  }

  protected SizeRequirements calculateMinorAxisRequirements(int axis,
				SizeRequirements r)
  {
    SizeRequirements result = super.calculateMinorAxisRequirements(axis,r);
    result.preferred = Math.max(10,result.preferred);
    result.minimum = result.maximum = result.preferred;
    return result;
  }

  protected SizeRequirements calculateMajorAxisRequirements(int axis,
				SizeRequirements r)
  {
    SizeRequirements result = super.calculateMajorAxisRequirements(axis,r);
    result.preferred = Math.max(10,result.preferred);
    result.minimum = result.maximum = result.preferred;
    return result;
  }

  public void paint(Graphics g, Shape s)
  {
    super.paint(g,s);
    Rectangle alloc = (s instanceof Rectangle) ? (Rectangle)s : s.getBounds();
    int xcoord1 = alloc.x;
    // The tick starts at the left edge two thirds of the way down; e.g. alloc.y 0 and height 30
    // give y 20, then it descends to the bottom at x + 5.
    int ycoord1 = alloc.y+alloc.height*2/3;
    int xcoord3 = alloc.x+5;
    g.setColor(Color.black);
    g.drawLine(xcoord1,ycoord1,xcoord3,alloc.y+alloc.height);
    // The rising stroke goes from the bottom at x + 5 up to x + 10 at y + 2, where the overbar
    // continues to the right edge.
    int ycoord = alloc.y+2;
    int xcoord4 = alloc.x+10;
    g.drawLine(xcoord3,alloc.y+alloc.height,xcoord4,ycoord);
    g.drawLine(xcoord4,ycoord,alloc.x+alloc.width,ycoord);
  }
}
