package com.zalbenix.text.views;

import com.zalbenix.utils.RangeList;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.Vector;

import javax.swing.text.View;
import javax.swing.tree.TreePath;

/**
 * Maps between points, tree paths and rectangles for a view laid out as a tree.
 */
public interface TreeViewLayout
{
  /**
   * @param pos the point to look at
   * @param alloc the allocation of the view
   * @return the view at the given point
   */
  public View getViewAtPoint(Point pos, Rectangle alloc);

  /**
   * @param tp the TreePath to represent
   * @param alloc the allocated region to render into
   * @param rv the vector receiving the results
   */
  public void modelToView(TreePath tp, Rectangle alloc, Vector rv);

  /**
   * Results are added to v rather than returned.
   */
  public void getElementsWithin(Rectangle elements, Rectangle alloc, 
                                Vector v);

  /**
   * Results are added to rl rather than returned.
   */
  public void getRangesWithin(Rectangle pathRect, Rectangle alloc, 
                              RangeList rl);

  /**
   * Should calculate the offset to move a rectangle pathRect 
   * into some kind of window in alloc.
   */
  public int getYWithin(Rectangle pathRect, Rectangle alloc, int yoffset);

  public int containsBreak(Rectangle r, int yoffset);
}
