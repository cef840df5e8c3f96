/*
 * Lays children in a row but measures and places them on the vertical axis as two tiers: the first
 * child forms the top tier and every later child shares one band hanging below the first child's
 * baseline. Heights come from getLineHeight for ViewAttributes children and from the preferred
 * span otherwise. layoutMinorAxis puts the first child's baseline at the row's alignment point and
 * the others maxAscent further down, so its split must match the one measured in
 * calculateMinorAxisRequirements.
 */
package com.zalbenix.text.views.mathml;

import com.zalbenix.text.views.ViewAttributes;
import com.zalbenix.text.views.XmlBoxView;
import com.zalbenix.utils.SizeRequirementsPool;

import javax.swing.SizeRequirements;
import javax.swing.text.Element;
import javax.swing.text.View;

public class StackedRowView extends XmlBoxView
{
  /**
   * Creates a <code>StackedRowView</code>.
   *
   * @param elem the element to create a view for
   */
  public StackedRowView(Element elem)
  {
    super(elem, X_AXIS);
  }

  /**
   * The height is the first child's ascent plus the larger of its descent
   * and the other children's largest ascent plus their largest descent.
   */
  protected SizeRequirements
          calculateMinorAxisRequirements(int axis,SizeRequirements r)
  {
    float topAscent = 0;
    float bottomDescent = 0;
    float topOffset = 0;
    float bottomOffset = 0;
    int n = getViewCount();
    for (int i = 0; i < n; i++) {
      View v = getView(i);
      float csize = v.getPreferredSpan(axis);
      // For ViewAttributes children the ascent and descent are measured on the line height instead
      // of the preferred span.
      float ch = ((v instanceof ViewAttributes) ? ((ViewAttributes)v).getLineHeight() : csize);
      float calign = ch*v.getAlignment(axis);
      float cbottomOffset = ch-calign;
      // Only the first child sets topAscent and bottomDescent; the later children feed the largest
      // ascent and the largest descent found among them.
      if (i == 0) {
        topAscent = calign;
        bottomDescent = cbottomOffset;
      } else {
        topOffset = Math.max(calign,topOffset);
        bottomOffset = Math.max(cbottomOffset,bottomOffset);
      }
    }

    SizeRequirements totalReq;
    // With a null r a requirements object is taken from SizeRequirementsPool; otherwise the
    // caller's object is filled in and returned.
    totalReq = (r == null) ? SizeRequirementsPool.acquire() : r;

    // For example, a first child with ascent 10 and descent 4 and others with largest ascent 6 and
    // largest descent 8 give max(4, 6 + 8) = 14. The preferred height is then 10 + 14 = 24.
    bottomDescent = Math.max(bottomDescent,bottomOffset+topOffset);
    totalReq.preferred = (int) (topAscent) + (int) (bottomDescent);
    totalReq.maximum = totalReq.preferred;
    totalReq.minimum = totalReq.preferred;
    // Insets enter only the alignment, not the preferred size; e.g. ascent 10, descent 14 and
    // insets of 2 and 2 give 12 / 28, about 0.43.
    topAscent = topAscent + (float) getViewTopInset();
    bottomDescent = bottomDescent + (float) getViewBottomInset();
    // An empty row or a zero height falls back to the centered alignment 0.5 instead of dividing
    // by zero.
    if ((topAscent + bottomDescent) > 0) {
      totalReq.alignment = topAscent / (topAscent + bottomDescent);
    } else {
      totalReq.alignment = 0.5f;
    }

    return totalReq;
  }

  protected void layoutMinorAxis(int targetSpan, int axis, int[] offsets, int[] spans)
  {
    float maxAscent;
    float rowAlignment = 0;
    maxAscent = 0;
    int n = getViewCount();
    for (int i = 1; i < n; i++)
    {
      View v = getView(i);
      float csize = v.getPreferredSpan(axis);
      float ch = ((v instanceof ViewAttributes) ? ((ViewAttributes)v).getLineHeight() : csize);
      float calign = ch*v.getAlignment(axis);
      maxAscent = Math.max(calign,maxAscent);
    }
    
    rowAlignment = getAlignment(axis);
    // The baseline is placed at the row alignment fraction of the span including insets; e.g. a
    // span of 24, no insets and an alignment of 10/24 give 10.
    int totalSpan = (int) ((targetSpan + getViewTopInset() + getViewBottomInset()) * rowAlignment) ;
    int totalDescent = targetSpan - totalSpan; 
    totalSpan = totalSpan - getViewTopInset();
    totalDescent = totalDescent - getViewBottomInset();
    
    for (int i = 0; i < n; i++)
    {
      View v = getView(i);
      float align = v.getAlignment(axis);
      int csize = (int) v.getPreferredSpan(axis);
      int cAscent = (int) (csize * align );
      float cDescent = csize - cAscent; 
      
      // The first child's ascent ends at the baseline; later children have their ascents end
      // maxAscent lower, e.g. baseline 10 and maxAscent 6 put a child with ascent 4 at offset 12.
      offsets[i] = ((i == 0) ? totalSpan : totalSpan + (int) maxAscent) - cAscent;
      spans[i] = (int) cDescent + cAscent;
    }
  }
}
