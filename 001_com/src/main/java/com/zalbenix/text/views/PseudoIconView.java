/*
 * Draws an icon just before or just after its element, as chosen by a flag at construction, while
 * taking up no room in the model. Its start and end offsets both collapse to the element's end for
 * the after case, or to its start for the before case. Its size comes from the icon, and its line
 * height comes from the CSS line-height attribute. Painting fills the background colour unless it
 * is transparent, then draws the icon at the top-left corner of the allocation.
 */
package com.zalbenix.text.views;

import com.zalbenix.share.css.CSS2Properties;
import com.zalbenix.share.css.CSSColor;
import com.zalbenix.share.css.Value;
import com.zalbenix.share.plugin.XMLView;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.text.Element;
import javax.swing.text.Position;

/**
 * Renders an icon as a pseudo element before or after its element.
 */
public class PseudoIconView extends XMLBaseView 
                            implements ViewAttributes {

  private XMLView.PseudoType pseudoType;

  public PseudoIconView(Element elem, boolean isAfter, ImageIcon icon) {
    super(elem);
    pseudoType = isAfter ? XMLView.PSEUDO_AFTER : XMLView.PSEUDO_BEFORE;
    this.icon = icon;
    Value value = (Value )getAttribute(CSS2Properties.LineHeight);
    // With no line-height attribute, the icon height is used, so a 16-pixel-tall icon gives a line
    // height of 16.
    lineHeight = (value != null) ? value.getValueAsFloat().floatValue() : (float)icon.getIconHeight();
  }

  public XMLView.PseudoType getPseudoType() {
    return this.pseudoType;
  }

  private float lineHeight;

  private Icon icon;

  public void paint(Graphics g, Shape a) {
    Rectangle alloc = (a instanceof Rectangle) ? (Rectangle)a : a.getBounds();

    Value bgColor = (Value )getAttribute(CSS2Properties.BackgroundColor);
    Color bgColorVal = bgColor.getValueAsColor();
    // A transparent background is found by identity with CSSColor.TransColor, and no fill is
    // painted then.
    if (bgColorVal != CSSColor.TransColor) {
      g.setColor(bgColorVal);
      g.fillRect(alloc.x, alloc.y, alloc.width, alloc.height);
    }
    icon.paintIcon(getContainer(), g, alloc.x, alloc.y);
  }

  public float getPreferredSpan(int axis) {
    switch(axis) {
    case X_AXIS:
      // Clamping at zero keeps a negative icon size from giving a negative span.
      return Math.max(0.0f, icon.getIconWidth());
    case Y_AXIS:
      return Math.max(0.0f, icon.getIconHeight());
    }
    throw new IllegalArgumentException("Invalid axis: " + axis );
  }

  public float getAlignment(int axis) {
    switch (axis) {
    case javax.swing.text.View.Y_AXIS:
      // A vertical alignment of 1 puts the icon's bottom edge on the row's alignment line.
      return 1;
    default:
      return super.getAlignment(axis);
    }
  }

  public int getStartOffset() {
    return (getPseudoType() == XMLView.PSEUDO_AFTER) ? getElement().getEndOffset() : getElement().getStartOffset();
  }

  public int getEndOffset() {
    return (getPseudoType() == XMLView.PSEUDO_AFTER) ? getElement().getEndOffset() : getElement().getStartOffset();
  }

  public int viewToModel(float x, float y,  Shape a, Position.Bias[] biasReturn) {
    // For an element spanning 10 to 15, the after case gives 14 and the before case gives 10.
    return (getPseudoType() == XMLView.PSEUDO_AFTER) ? getEndOffset()-1 : getStartOffset();
  }

  /**
   * The size is fixed by the icon, so any size set from outside is ignored.
   */
  public void setSize(float width, float height) { }

  public int getBreakWeight(int axis, float pos, float len) {
    // With an icon 16 wide, a length of 20 gives an excellent break and a length of 16 gives a bad
    // one.
    return (len > getPreferredSpan(axis)) ? ExcellentBreakWeight : BadBreakWeight;
  }

  public boolean hasText() { return false; }

  public String debugPrint() {
    return getClass().getName() + " ["
    + "lineheight: "   + lineHeight
    + ", icon: " + icon
    + " ]";
  }

  public float getLineHeight() { return lineHeight; }
}
