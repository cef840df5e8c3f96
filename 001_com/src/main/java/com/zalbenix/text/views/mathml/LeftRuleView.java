/*
 * Lays children out in a row, sets its view insets to 0, 5, 0, 0 whenever a layout axis is
 * invalid, and keeps its size fixed at the preferred value with at least 10 on the vertical axis
 * and 5 on the horizontal one. Paint draws a black vertical rule 2 units in from the left edge
 * over the full height.
 */
package com.zalbenix.text.views.mathml;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.SizeRequirements;
import javax.swing.text.Element;

import com.zalbenix.text.views.XmlBoxView;

public class LeftRuleView extends XmlBoxView
{
  public LeftRuleView(Element elem)
  {
    super(elem, X_AXIS);
  }

  /**
   * Recompute the insets on the basis of the change.
   */
  public void checkRequests()  {
    // The insets are set only when xValid or yValid is false, and before super.checkRequests()
    // runs, so that call works with them.
    if ( !xValid || !yValid )
      {
        //recompute insets
        int verticalInset = 5;
        // update insets
        setViewInsets((short)0,(short)verticalInset, (short)0, (short)0);
      }
    super.checkRequests();
  }

  protected SizeRequirements calculateMinorAxisRequirements(int axis,
				SizeRequirements r)
  {
    SizeRequirements result = super.calculateMinorAxisRequirements(axis,r);
    // For a horizontal row the minor axis is the height; at least 10 keeps the rule visible when
    // the row has no content.
    result.preferred = Math.max(10,result.preferred);
    result.minimum = result.maximum = result.preferred;
    return result;
  }

  protected SizeRequirements calculateMajorAxisRequirements(int axis,
				SizeRequirements r)
  {
    SizeRequirements result = super.calculateMajorAxisRequirements(axis,r);
    // At least 5 wide leaves room for the rule drawn at x + 2.
    result.preferred = Math.max(5,result.preferred);
    result.minimum = result.maximum = result.preferred;
    return result;
  }

  public void paint(Graphics g, Shape s)
  {
    super.paint(g,s);
    Rectangle alloc = (s instanceof Rectangle) ? (Rectangle)s : s.getBounds();
    int xpos = alloc.x+2;
    g.setColor(Color.black);
    g.drawLine(xpos,alloc.y,xpos,alloc.y+alloc.height);
  }
}
