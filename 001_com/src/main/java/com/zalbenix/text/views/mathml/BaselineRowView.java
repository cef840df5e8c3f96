package com.zalbenix.text.views.mathml;

import com.zalbenix.text.views.ViewAttributes;
import com.zalbenix.text.views.XmlBoxView;
import com.zalbenix.utils.SizeRequirementsPool;

import javax.swing.SizeRequirements;
import javax.swing.text.Element;
import javax.swing.text.View;

/**
 * Row whose first child sits on the row baseline. The other children share a baseline of their own
 * that lies their largest ascent below the top.
 */
public class BaselineRowView extends XmlBoxView
{
  
  /**
   * Creates a row that lays its children out along the X axis.
   * @param elem The row element
   */
  public BaselineRowView(Element elem)
  {
    super(elem, X_AXIS);
  }

  /**
   * The height is the first child's descent plus the larger of its
   * ascent and the combined extent of the other children.
   */
  protected SizeRequirements
          calculateMinorAxisRequirements(int axis, SizeRequirements r)
  {
    float topAscent = 0;
    float bottomDescent = 0;
    float topOffset = 0;
    float bottomOffset = 0;
    int n = getViewCount();
    for (int i = 0; i < n; i++) {
      View v = getView(i);
      float csize = v.getPreferredSpan(axis);
      // The line height is used when the child provides one, else its preferred span. For example,
      // a line height of 20 at alignment 0.75 gives ascent 15 and descent 5.
      float ch = ((v instanceof ViewAttributes) ? ((ViewAttributes)v).getLineHeight() : csize);
      float calign = ch*v.getAlignment(axis);
      float cbottomOffset = ch-calign;
      if (i == 0) {
        topAscent = calign;
        bottomDescent = cbottomOffset;
      } else {
        topOffset = Math.max(calign,topOffset);
        bottomOffset = Math.max(cbottomOffset,bottomOffset);
      }
    }

    SizeRequirements totalReq;
    // A caller-supplied r is filled in. When r is null, the object comes from
    // SizeRequirementsPool.
    totalReq = (r == null) ? SizeRequirementsPool.acquire() : r;
    // For example, a first child with ascent 10 and descent 4 and others with largest ascent 6 and
    // largest descent 8 give max(10, 14) = 14. The preferred height is then 14 + 4 = 18.
    topAscent = Math.max(topAscent, bottomOffset+topOffset);
    float newresAscent = bottomDescent;

    // Each part is truncated to an int separately.
    totalReq.preferred = (int) (topAscent) + (int) (newresAscent);

    totalReq.maximum = totalReq.preferred;
    totalReq.minimum = totalReq.preferred;
    topAscent = topAscent + (float) getViewTopInset();
    bottomDescent = bottomDescent + (float) getViewBottomInset();
    // With no content and no insets, the sum is zero. In that case the alignment falls back to 0.5
    // instead of dividing by zero.
    if ((topAscent + bottomDescent) > 0) {
      totalReq.alignment = topAscent / (topAscent + bottomDescent);
    } else {
      totalReq.alignment = 0.5f;
    }
    return totalReq;
  }

  /**
   * Places the first child on the row's baseline and the others by the
   * largest ascent among them.
   */
  protected void layoutMinorAxis(int targetSpan, int axis, int[] offsets,
				 int[] spans)
  {
    float maxAscent;
    float rowAlignment = 0;
    maxAscent = 0;
    int n = getViewCount();
    // Starts at 1: the first child does not count toward the shared ascent of the others.
    for (int i = 1; i < n; i++) {
      View v = getView(i);
      float csize = v.getPreferredSpan(axis);
      float ch = ((v instanceof ViewAttributes) ? ((ViewAttributes)v).getLineHeight() : csize);
      float calign = ch*v.getAlignment(axis);
      maxAscent = Math.max(calign, maxAscent);
    }

    // Determine how much the baseline would move if properly
    // aligned, and shift it.
    rowAlignment = getAlignment(axis);
    // This is the baseline position within the span, with the insets removed. For example, a
    // target of 18, zero insets and alignment 14/18 give 14.
    int totalAscent = (int) ((targetSpan + getViewTopInset() + 
			      getViewBottomInset()) * rowAlignment);
    int totalDescent = targetSpan - totalAscent;
    totalAscent = totalAscent - getViewTopInset();
    totalDescent = totalDescent - getViewBottomInset();

    // Align the components.
    for (int i = 0; i < n; i++) {
      View v = getView(i);
      float align = v.getAlignment(axis);
      // Placement uses the preferred span and alignment, not the line height used for the
      // requirements. Values are truncated to ints.
      int csize = (int) v.getPreferredSpan(axis);
      int cAscent = (int) (csize * align);
      float cDescent = csize - cAscent;
      offsets[i] = ((i == 0)
		    ? totalAscent : (int) maxAscent) - cAscent;
      spans[i] = (int) cDescent + cAscent;
    }
  }
}
