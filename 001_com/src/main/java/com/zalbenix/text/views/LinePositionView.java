package com.zalbenix.text.views;

import java.awt.Shape;

import javax.swing.SwingConstants;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.Position;

/**
 * A view for a line element that lets the caret move past it
 * with the arrow keys.
 */
public class LinePositionView extends XMLBaseView {

  public LinePositionView(Element e) {
    super(e);
  }

  public int getNextVisualPositionFrom(int pos, Position.Bias b, Shape a,
    int direction, Position.Bias[] biasRet)
  throws BadLocationException
  {
    Element elem = getElement();
    // NORTH and SOUTH return -1 so the parent tries the neighbouring view.
    switch (direction) {
    case SwingConstants.NORTH:
    case SwingConstants.SOUTH:
      return -1;
    case SwingConstants.EAST:
      // the model has 1 extra character, the linebreak
      if (elem.getEndOffset() < elem.getDocument().getLength()-1) {
        return elem.getEndOffset();
      }
      else {
        return Math.max(elem.getStartOffset()-1, 0);
      }
    case SwingConstants.WEST:
      // The caret moves to just before the element, or to its end when the element starts the
      // document.
      if (elem.getStartOffset() > 0) {
        return elem.getStartOffset()-1;
      }
      else {
        return elem.getEndOffset();
      }
    default:
      throw new IllegalArgumentException
        ("Bad direction: " + direction);
  }
  }
}
