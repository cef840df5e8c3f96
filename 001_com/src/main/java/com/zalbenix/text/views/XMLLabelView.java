/*
 * Shows XML element text as a label. The view loads text into its reusable buffer and paints it,
 * splitting the run around the host editor's selection so selected characters take the
 * selected-text colour. It then decorates composed input text and underlines spelling errors.
 * Caret movement goes through computeNextPosition, which the inner LabelFragment shares with its
 * own bounds; a trailing newline is not offered as a caret stop. Both the view and its fragments
 * turn an italic allocation into a slanted polygon before painting layered highlights, and an
 * attribute change on the element clears the cached font.
 */
package com.zalbenix.text.views;

import com.zalbenix.share.event.XtendedMultipleEvent;
import com.zalbenix.text.AbstractXMLEditorPane;
import com.zalbenix.text.spellingchecker.SpellingError;
import com.zalbenix.utils.CharArraySegment;
import com.zalbenix.utils.TextRunIterator;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.Enumeration;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;
import javax.swing.text.LayeredHighlighter;
import javax.swing.text.Position;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;

public class XMLLabelView extends AbstractLabelView {
  public XMLLabelView(Element element) {
    // The segment created here becomes the view's text buffer, which loadText refills on every
    // call.
    super(element, TextViewDrawing.createGapSegment());
  }

  //////////////////////
  //                  //
  // Utility methods. //
  //                  //

  protected int getEndOffsetForBreak() {
    // Drops the last character, e.g. an element spanning 10 to 15 gives 14; this is passed as the
    // upper bound to viewToModelOffset.
    return getEndOffset() - 1;
  }

  /**
   * Overwrites the shared buffer and returns that same object, so each call replaces what an
   * earlier call loaded and callers must use the result before loading again.
   */
  protected final TextRunIterator loadText(int start, int end) {
    try {
      // text doubles as the segment the document fills
      getDocument().getText(start, end - start, (CharArraySegment)text);
    } catch (BadLocationException e) {
      e.printStackTrace();
      // A bad location means the view's offsets no longer match the document; this is rethrown as
      // an Error so callers need not handle it.
      throw new Error("LabelView: Stale view: " +e + " p0=" + start + ", p1=" + end);
    }
    return text;
  }


  //////////////////////////////////////
  //                                  //
  // Overridden methods of LabelView. //
  //                                  //

  protected void paintText(Graphics graphics, Shape shape, int p0, int p1) {
    Rectangle alloc = (shape instanceof Rectangle) ? (Rectangle)shape : shape.getBounds();

    ensurePropertiesSet();

    // The baseline sits one descent above the bottom of the allocation
    int useY = alloc.y + alloc.height - metrics.getDescent();

    graphics.setFont(font);

    AbstractXMLEditorPane xep = null;
    boolean painted = false;

    // Selection colouring, composed text and spelling marks all need an AbstractXMLEditorPane
    // host; with any other container only the plain run is painted.
    java.awt.Container c = getContainer();

    if (c instanceof AbstractXMLEditorPane) {
      xep = (AbstractXMLEditorPane)c;

      Color selCol = xep.getSelectedTextColor();

      // The run is split only when a selected-text colour exists and differs from the foreground;
      // otherwise one pass in fg looks the same.
      if (      (selCol != null) &&
           (!selCol.equals(fg))      ) {
        int selStart = xep.getSelectionStart();
        int selEnd = xep.getSelectionEnd();

        if (selStart != selEnd) {
          // Clamps the selection to p0 to p1, e.g. with p0 = 10 and p1 = 20, a selection of 5 to
          // 15 becomes 10 to 15, while 25 to 30 becomes 20 to 20 and paints nothing separately.
          if (selStart <= p0) {
            selStart = p0;
          } else {
            selStart = Math.min(selStart, p1);
          }
          if (selEnd >= p1) {
            selEnd = p1;
          } else {
            selEnd = Math.max(selEnd, p0);
          }
          if (selStart != selEnd) {
            painted = true;
            float startX = alloc.x;

            // Each paintTextUsingColor call returns the x after the text it drew, so the
            // unselected head, selected middle and unselected tail line up.
            if (selStart > p0) {
              startX = paintTextUsingColor(startX, useY, graphics, p0, selStart, fg);
            }

            startX = paintTextUsingColor(startX, useY, graphics, selStart, selEnd, selCol);

            if (selEnd < p1) {
              paintTextUsingColor(startX, useY, graphics, selEnd, p1, fg);
            }
          }
        }
      }
    }

    // Also covers an empty or out-of-range selection, where the run is painted once in the
    // foreground colour.
    if (!painted) {
      paintTextUsingColor(alloc.x, useY, graphics, p0, p1, fg);
    }

    if ((xep != null) && xep.hasComposedText()) {
      int composedStart = xep.getComposedTextStart();
      int composedEnd = xep.getComposedTextEnd();

      // Decorates only when the composed range is non-empty and overlaps this view's p0 to p1.
      if (        (composedStart < composedEnd) &&
           (composedStart < p1) &&
           (composedEnd > p0)             ) {
        // The width from p0 to composedStart gives the start x, and reloading p0 to composedEnd
        // gives the end x; both loads reuse the one buffer, so each width must be measured before
        // the next load.
        loadText(p0, composedStart);
        int startX = alloc.x + getTabbedTextWidth(text, graphics, metrics, alloc.x, expander, p0);
        loadText(p0, composedEnd);
        TextViewDrawing.decorateComposedText(graphics,
                                                startX,
                                                alloc.x + getTabbedTextWidth(text, graphics, metrics, alloc.x, expander, p0),
                                                useY + 1
                                               );
      }
    }

    // Underline the spelling errors within this range
    if (xep != null) {
      // The editor is asked for errors between p0 and p1 - 1.
      Enumeration errors = xep.getSpellingErrors(p0, p1 - 1);
      while (errors.hasMoreElements()) {
        SpellingError err = (SpellingError) errors.nextElement();
        // Clamps each error to this view's range before measuring, so an error spanning several
        // views is drawn only over its part here.
        int startOff = Math.max(err.start, p0);
        int endOff = Math.min(err.end, p1);
        loadText(p0, startOff);
        int startX = alloc.x + getTabbedTextWidth(text, graphics, metrics, alloc.x, expander, p0);
        loadText(p0, endOff);
        TextViewDrawing.paintComposedText(graphics,
                                                  startX,
                                                  alloc.x + getTabbedTextWidth(text, graphics, metrics, x, expander, p0),
                                                  useY + 1);
      }
      return;
    }
  }

  public float getPartialSpan(int p0, int p1) {
    // Uses a fresh segment so measuring does not overwrite the buffer loadText shares with
    // painting; on a bad location it prints the trace and returns 0.
    ensurePropertiesSet();
    int width = 0;
    try {
      CharArraySegment segment = (CharArraySegment)TextViewDrawing.createGapSegment();
      getDocument().getText(p0, p1 - p0, segment);
      width = getTabbedTextWidth(segment, getGraphics(), metrics, x, expander, p0);
    } catch (BadLocationException e) {
      System.out.println("badloc in XMLLabelView");
      e.printStackTrace();
    }
    return (float)width;
  }

  public int getNextVisualPositionFrom(int pos, Position.Bias b, Shape a, int direction, Position.Bias[] biasRet) throws BadLocationException {

      int start = getStartOffset();
      int end = getEndOffset();

      return computeNextPosition(pos,b,a,direction,biasRet,start,end);
  }

  /**
   * Returns the next caret offset between start and end, or -1 when the move leaves that range; a
   * pos of -1 means the caret is entering from outside.
   */
  int computeNextPosition(int pos, Position.Bias b, Shape a, int direction, Position.Bias[] biasRet, int start, int end) throws BadLocationException {

    int next;


    switch (direction) {
    case EAST:
      // A view sitting at the document's end offers only its start offset, and only when the caret
      // is entering.
      if (start == getDocument().getLength()) {
        if (pos == -1) {
          // Return start when starting out.
          biasRet[0] = Position.Bias.Forward;
          return start;
        }
        // Return -1 to indicate next is out of bounds.
        return -1;
      }
      if (pos == -1) {
        biasRet[0] = Position.Bias.Forward;
        return start;
      } else if (pos == end) {
        return -1;
      }
      next = pos+1;
      // need next because end-start-1 might == pos, and we wouldn't
      // know it.
      if (next == end) {
        // When the step reaches end, a final newline makes the move leave the view; otherwise
        // Backward bias keeps the caret at the end of this run, e.g. start 0, end 5, pos 4 gives 5
        // with Backward bias.
        loadText(end-1, end);
        if (text.charAtIndex(0)=='\n') {
          return -1;
        }
        biasRet[0] = Position.Bias.Backward;
      } else {
        biasRet[0] = Position.Bias.Forward;
      }

      return next;
    case WEST:
      if (start == getDocument().getLength()) {
        if (pos == -1) {
          // Return start when starting out.
          biasRet[0] = Position.Bias.Forward;
          return start;
        }
        // Return -1 to indicate next is out of bounds.
        return -1;
      }
      if (pos == -1) {
          // Entering from the east lands on end, or on end - 1 with Forward bias when the last
          // character is a newline.
          loadText(end-1, end);
          if (text.charAtIndex(0)=='\n') {
            biasRet[0] = Position.Bias.Forward;
            return end-1;
          }
          biasRet[0] = Position.Bias.Backward;
          return end;
      } else if (pos == start) {
        return -1;
      }
      biasRet[0] = Position.Bias.Forward;
      return pos - 1;
    case SOUTH:
    // Vertical moves are not resolved here; pos is returned unchanged.
    case NORTH:
      return pos;
    default:
      throw new IllegalArgumentException("Bad direction: " + direction);
    }
  }


  /////////////////////////////////
  //                             //
  // Overridden methods of View. //
  //                             //

  public void paint(Graphics g, Shape a) {


    java.awt.Container c = getContainer();
    ensurePropertiesSet();

    if (c instanceof JTextComponent) {
      JTextComponent tc = (JTextComponent)c;
      Highlighter h = tc.getHighlighter();
      if (h instanceof LayeredHighlighter) {
        // For an italic font the allocation becomes a parallelogram whose top edge is shifted
        // right, so highlights follow the slant of the text.
        if ((XMLLabelView.this.font != null) && (XMLLabelView.this.font.isItalic())) {
          Rectangle r = (a instanceof Rectangle) ? (Rectangle)a : a.getBounds();
          // The shift is the absolute value returned by TextViewDrawing.getFontSize times the line
          // height, rounded to whole pixels.
          int skewSize = (Math.round(Math.abs(TextViewDrawing.
              getFontSize(XMLLabelView.this.font)) *
              XMLLabelView.this.metrics.getHeight()));
          Polygon p = new Polygon();
          p.addPoint(r.x+skewSize, r.y);
          p.addPoint(r.x+r.width+skewSize, r.y);
          p.addPoint(r.x+r.width, r.y+r.height);
          p.addPoint(r.x, r.y+r.height);
          a = p;
        }
        ((LayeredHighlighter)h).paintLayeredHighlights
        (g, getStartOffset(), getEndOffset(), a, tc, XMLLabelView.this);
      }
    }
    // Highlights are painted first, so the text is drawn on top of them.
    super.paint(g, a);
  }

  public Shape modelToView(int pos, Shape a, Position.Bias b) throws BadLocationException {
    return modelToViewRect(pos, a, getStartOffset(), getEndOffset(), b);
  }

  public Shape modelToView(int p0, Position.Bias b0, int p1, Position.Bias b1, Shape a) throws BadLocationException {


    Shape startShape = modelToView(p0, a, b0);
    Shape endShape = modelToView(p1, a, b1);

    Rectangle startRect = (
        (endShape instanceof Rectangle) ?
          (Rectangle)startShape :
          startShape.getBounds());
    Rectangle endRect = (
        (endShape instanceof Rectangle) ? (Rectangle)endShape : endShape.getBounds());


    // Two zero-width caret rectangles merge into one rectangle; otherwise the result is a
    // four-point shape from the start's top right through the end's top right and bottom left to
    // the start's bottom left.
    if (startRect.width <= 0 && endRect.width <= 0) {
      startRect.add(endRect);
      return startRect;
    } else {
      Polygon p = new Polygon();
      p.addPoint(startRect.x+startRect.width, startRect.y);
      p.addPoint(endRect.x+endRect.width, endRect.y);

      p.addPoint(endRect.x, endRect.y+endRect.height);
      p.addPoint(startRect.x, startRect.y+startRect.height);

      return p;
    }
  }

  /**
   * Provides a mapping from the view coordinate space to the logical
   * coordinate space of the model.
   *
   * @param x the X coordinate >= 0
   * @param y the Y coordinate >= 0
   * @param a the allocated region to render into
   * @return the location within the model that best represents the
   *   given point of view
   * @see View#viewToModel
   */
  public int viewToModel(float x, float y, Shape a,
                         Position.Bias[] biasReturn) {
    // Bias is always Forward; the end bound comes from getEndOffsetForBreak, so the last character
    // is excluded.
    biasReturn[0] = Position.Bias.Forward;
    return viewToModelOffset(x, y, a, biasReturn, getStartOffset(), getEndOffsetForBreak());
  }

  public void editUpdate(XtendedMultipleEvent ev, Shape shape, ViewFactory vf) {
    // Clears the font only when this element's attributes changed, while the parent's size
    // recalculation and the cache reset happen on every edit.
    if (ev.hasChangedAttributes(getElement())) {
      font = null;
    }

    View parent = getParent();
    if (parent != null) {
      parent.preferenceChanged(this, true, true);
    }
    resetCache();
  }

  protected AbstractLabelView.AbstractLabelFragment instanciateFragment(Element fragmentElement, int start, int length) {
    // Every fragment of this view is a LabelFragment bound to this view.
    return new LabelFragment(fragmentElement, start, length);
  }

  /**
   * A piece of the element's text from offset for length characters; fonts, metrics, offset
   * mapping and caret movement come from the enclosing view.
   */
  class LabelFragment extends AbstractLabelView.AbstractLabelFragment {

    private final XMLLabelView labelView;

    public LabelFragment(Element e, int start, int length) {
      super(e, start, length);
      labelView = XMLLabelView.this;
    }

    public int getStartOffset() {
      // Offsets are relative to the element start, e.g. element start 100, offset 5 and length 10
      // give 105 to 115.
      return getElement().getStartOffset() + offset;
    }

    public int getEndOffset() {
      return getElement().getStartOffset() + offset + length;
    }

    protected int getEndOffsetForBreak() {
      Element in = getElement();
      // Capped at the element's last character and never below the fragment start, e.g. element
      // 100 to 120, offset 15 and length 5 give max(115, min(120, 119)) = 119.
      return Math.max(
        getStartOffset(),
        Math.min(in.getStartOffset() + offset + length, in.getEndOffset() - 1)
      );
    }

    public void paint(Graphics g, Shape a) {
      java.awt.Container c = getContainer();
      // A fragment has no font of its own, so the enclosing view's properties are prepared and
      // used.
      labelView.ensurePropertiesSet();

      if (c instanceof JTextComponent) {
        JTextComponent tc = (JTextComponent)c;
        Highlighter h = tc.getHighlighter();
        if (h instanceof LayeredHighlighter) {
          if ((labelView.font != null) && (labelView.font.isItalic())) {
            Rectangle r = (a instanceof Rectangle) ? (Rectangle)a : a.getBounds();
            int skewSize = (Math.round(Math.abs(TextViewDrawing.
                                                        getFontSize(labelView.font)) * labelView.metrics.getHeight()));
            Polygon p = new Polygon();
            p.addPoint(r.x+skewSize, r.y);
            p.addPoint(r.x+r.width+skewSize, r.y);
            p.addPoint(r.x+r.width, r.y+r.height);
            p.addPoint(r.x, r.y+r.height);
            a = p;
          }
          ((LayeredHighlighter)h).paintLayeredHighlights(g, getStartOffset(), getEndOffset(), a, tc, this);
        }
      }
      super.paint(g, a);
    }

    public Shape modelToView(int pos, Shape a, Position.Bias b) throws BadLocationException {
      return labelView.modelToViewRect(pos, a, getStartOffset(), getEndOffset(), b);
    }

    public Shape modelToView(int p0, Position.Bias b0, int p1, Position.Bias b1, Shape a) throws BadLocationException {

      Shape startShape = modelToView(p0, a, b0);
      Shape endShape = modelToView(p1, a, b1);

      Rectangle startRect = (
        (endShape instanceof Rectangle) ?
          (Rectangle)startShape :
          startShape.getBounds());
      Rectangle endRect = (
        (endShape instanceof Rectangle) ? (Rectangle)endShape : endShape.getBounds());


      if (startRect.width <= 0 &&
          endRect.width <= 0) {
        startRect.add(endRect);
        return startRect;
      } else {
        Polygon p = new Polygon();
        p.addPoint(startRect.x+startRect.width, startRect.y);
        p.addPoint(endRect.x+endRect.width, endRect.y);

        p.addPoint(endRect.x, endRect.y+endRect.height);
        p.addPoint(startRect.x, startRect.y+startRect.height);

        return p;
      }
    }

    /**
     * Provides a mapping from the view coordinate space to the logical
     * coordinate space of the model.
     *
     * @param x the X coordinate >= 0
     * @param y the Y coordinate >= 0
     * @param a the allocated region to render into
     * @return the location within the model that best represents the
     *   given point of view
     * @see View#viewToModel
     */
    public int viewToModel(float x, float y, Shape a,
                           Position.Bias[] biasReturn) {
      biasReturn[0] = Position.Bias.Forward;
      int eOffset = getEndOffsetForBreak();
      int ret = labelView.viewToModelOffset(x, y, a, biasReturn, getStartOffset(), eOffset);
      // When the break end equals the fragment's own end, a hit on that end is moved back one,
      // e.g. element 100 to 120, offset 0 and length 10 turn 110 into 109.
      if (eOffset == this.getEndOffset()) {
        if (ret == eOffset) {
          ret--;
        }
      }
      return ret;
    }


    public int getNextVisualPositionFrom(int pos, Position.Bias b, Shape a, int direction, Position.Bias[] biasRet) throws BadLocationException {
      int start = getStartOffset();
      int end = getEndOffset();

      // The shared caret logic runs with this fragment's own bounds, so -1 is returned at fragment
      // edges.
      return labelView.computeNextPosition(pos,b,a,direction,biasRet,start,end);
    }


  }
}
