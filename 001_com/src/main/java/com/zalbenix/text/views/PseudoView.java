/*
 * A view that shows the generated :before or :after text of an element while covering an empty
 * model range at the element's start or end.
 */
package com.zalbenix.text.views;

import com.zalbenix.share.plugin.XMLView;
import com.zalbenix.text.XmlElement;

import java.awt.Shape;

import javax.swing.text.Element;
import javax.swing.text.Position;

public class PseudoView extends PseudoLabelView
{
  private XMLView.PseudoType pseudoType;

  /**
   * The constructor fixes the type to before or after; content must not be null.
   */
  public PseudoView(Element elem, boolean after, String content)
  {
    super(elem, content.toCharArray());
    this.pseudoType = after ? 
      XMLView.PSEUDO_AFTER : XMLView.PSEUDO_BEFORE;
  }

  /**
   * Start and end are equal, so the view covers no characters. For an element from 10 to 25, an
   * :after view sits at 25 and a :before view at 10.
   */
  public int getStartOffset()
  {
    return getPseudoType() == XMLView.PSEUDO_AFTER ? 
      getElement().getEndOffset() : getElement().getStartOffset();
  }

  public int getEndOffset()
  {
    return getPseudoType() == XMLView.PSEUDO_AFTER ? 
      getElement().getEndOffset() : getElement().getStartOffset();
  }

  public int viewToModel(float x, float y, Shape a, Position.Bias[] bias)
  {
    // For an element ending at 25, an :after view maps points to 24; a :before view maps them to
    // its own offset.
    return getPseudoType() == XMLView.PSEUDO_AFTER ? 
      getEndOffset() - 1: getStartOffset();
  }

  /**
   * Return the pseudo type. <code>PSEUDO_NORMAL</code> for the main content, <code>PSEUDO_BEFORE</code> for the :before content
   * and <code>PSEUDO_AFTER</code> for the :after content.
   */
  public XMLView.PseudoType getPseudoType()
  {
    return pseudoType;
  }

  public boolean allowLeft()
  {
    // Moving across pseudo content is allowed only when TextViewDrawing.isBlockDisplay does not
    // report it as block.
    return getPseudoType() == XMLView.PSEUDO_AFTER || getPseudoType() == XMLView.PSEUDO_BEFORE ?
      !TextViewDrawing.isBlockDisplay((XmlElement) getElement(), 
                                      getPseudoType() == XMLView.PSEUDO_AFTER) :
      super.allowLeft();
  }
  public boolean allowRight()
  {
    return getPseudoType() == XMLView.PSEUDO_AFTER || getPseudoType() == XMLView.PSEUDO_BEFORE ?
      !TextViewDrawing.isBlockDisplay((XmlElement) getElement(), 
                                      getPseudoType() == XMLView.PSEUDO_AFTER) :
      super.allowLeft();
  } 

  
  
}
