/*
 * Stacks children vertically as a fraction: the box is made 5 units taller than its content and at
 * least 10 wide, every child after the first is pushed down 5, and paint draws a black bar across
 * the full width in that gap.
 */
package com.zalbenix.text.views.mathml;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.SizeRequirements;
import javax.swing.text.Element;

public class FractionView extends com.zalbenix.text.views.XmlBoxView
{
  public FractionView(Element elem)
  {
    super(elem, Y_AXIS);
  }

  protected SizeRequirements calculateMinorAxisRequirements(int axis,
				SizeRequirements r)
  {
    SizeRequirements result = super.calculateMinorAxisRequirements(axis,r);
    // For a vertical box the minor axis is the width; the floor of 10 keeps the bar from being
    // shorter than 10 units when the children are narrow.
    result.preferred = Math.max(10,result.preferred);
    result.minimum = result.maximum = result.preferred;
    return result;
  }

  protected SizeRequirements calculateMajorAxisRequirements(int axis,
				SizeRequirements r)
  {
    SizeRequirements result = super.calculateMajorAxisRequirements(axis,r);
    // The extra 5 matches the shift applied in layoutMajorAxis, so the moved children still fit
    // inside the requested height.
    result.preferred = result.preferred+5;
    result.minimum = result.maximum = result.preferred;
    return result;
  }

  /**
   * Moves every child after the first one down to leave room for
   * the fraction bar.
   */
  protected void layoutMajorAxis(int targetSpan, int axis, int[] offsets, 
  int[] spans)
  {
    super.layoutMajorAxis(targetSpan,axis,offsets,spans);
    int viewCount = getViewCount();
    if (viewCount > 1) {
      for (int i = 1; i < viewCount; i++) {
	offsets[i] = offsets[i]+5;
      }
    }
  }

  public void paint(Graphics g, Shape s)
  {
    super.paint(g,s);
    if (getViewCount() > 1) {
      Rectangle alloc = (s instanceof Rectangle) ? (Rectangle)s : s.getBounds();
      g.setColor(Color.black);
      // The bar sits 2 below the bottom of the first child, inside the 5-unit gap; e.g. an offset
      // of 0 and a span of 12 put it at alloc.y + 14.
      int ypos = alloc.y+getOffset(Y_AXIS,0)+getSpan(Y_AXIS,0)+2;
      g.drawLine(alloc.x,ypos,alloc.x+alloc.width,ypos);
    }
  }

}
