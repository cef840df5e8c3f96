/*
 * A view that takes no space and paints nothing, and maps any point to a document offset next to
 * its element.
 */
package com.zalbenix.text.views;

import java.awt.Graphics;
import java.awt.Shape;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.Position;

public class InvisibleView extends XMLBaseView
{
  public InvisibleView(Element el)
  {
    super(el);
  }

  public void paint(Graphics g, Shape alloc)
  {
  }

  public float getMaximumSpan(int axis)
  {
    return 0f;
  }

  public float getMinimumSpan(int axis)
  {
    return 0f;
  }

  public float getPreferredSpan(int axis) 
  {
    return 0f;
  }
  
  public int getResizeWeight(int axis)
  {
    return 0;
  }

  public int getBreakWeight(int axis, float p0, float p1) 
  { 
    return 0;
  }

  public boolean isVisible() { return false; }
 
  public int viewToModel(float x, float y, Shape alloc, Position.Bias[] bias)
  {
    return getLeftPos();
  }
  
  /**
   * Returns the offset just before the view, or getRightPos when the view starts at 0.
   */
  protected int getLeftPos() 
  { 
    return (getStartOffset() > 0) ? 
      getStartOffset() - 1 : 
      getRightPos();
  } 
  /**
   * Returns the end offset unless it reaches the last document position; otherwise returns one
   * before the start, clamped at 0. With document length 20 and a view from 15 to 19, the result
   * is 14.
   */
  protected int getRightPos() 
  { 
    return (getEndOffset() < getDocument().getLength() - 1) ? 
      getEndOffset() : 
      Math.max(getStartOffset() - 1, 0) ;
  } 

  public boolean allowLeft() { return true; }
  public boolean allowRight() { return true; }
  public boolean hasText() { return false; }
    
  public int getNextVisualPositionFrom(int pos, Position.Bias b, 
                                       Shape a,
                                       int direction,
                                       Position.Bias[] biasRet)
    throws BadLocationException
  {
    // Every call logs to standard error and reports -1.
    System.err.println("InvisibleView returning -1");
    return -1;
  }

}
