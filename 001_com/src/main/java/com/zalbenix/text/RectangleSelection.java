package com.zalbenix.text;

import com.zalbenix.text.event.SelectionEvent2;
import com.zalbenix.text.views.TreeViewLayout;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.Vector;

/**
 * Draws a rubber-band selection rectangle in XOR mode and outlines the elements that a selection
 * event adds or removes. selectionChanged dispatches on the event type: some types only update
 * outlines, others move the anchor and dot points that span the rectangle. Drawing the same
 * rectangle twice in XOR removes it, so drawn and selectionBounds record what is on screen and let
 * it be erased before new bounds are drawn. Immediate paints each use a fresh Graphics, clipped to
 * the visible area and disposed after use, while paintHighlights works on the Graphics it is
 * given.
 */
public class RectangleSelection extends AbstractSelectionPainter {

  /**
   * Null when no rectangle is being dragged; the draw methods return early then.
   */
  Point anchorPoint, dotPoint;
  /**
   * Bounds last drawn, kept so the same pixels can be XORed away.
   */
  Rectangle selectionBounds = new Rectangle();
  /**
   * Scratch rectangle rebuilt by getInsetBounds and passed to modelToView.
   */
  Rectangle viewBounds = new Rectangle();
  /**
   * Must match the screen: true only while selectionBounds is visible, since another XOR pass
   * removes it.
   */
  boolean drawn = false;

  public RectangleSelection() {
    super();
  }

  public void selectionChanged(SelectionEvent2 event) {
    switch (event.getType()) {
    case 9:
      updateSelection(event);
      break;
    case 10:
      updateSelection(event);
      break;
    // Erases the rectangle, repaints the areas of removed elements and clears both points, so
    // later paints draw no rectangle.
    case 0:
      eraseSelection();
      paintEvent(event);
      anchorPoint = dotPoint = null;
      break;
    // Anchor and dot start equal, giving a zero-size rectangle until the dot moves.
    case 1:
      eraseSelection();
      anchorPoint = dotPoint = event.getPoint();
      updateSelection(event);
      break;
    // The rectangle is erased before outlines are painted and drawn again afterward, so normal
    // painting never overlaps pixels that a later XOR pass must restore.
    case 3:
      dotPoint = event.getPoint();
      eraseSelection();
      updateSelection(event);
      redrawSelection();
      break;
    case 2:
      dotPoint = event.getPoint();
      eraseSelection();
      anchorPoint = dotPoint = null;
      break;
    default:
      break;
    }
  }

  /**
   * Outlines are drawn first; done after drawSelectionRect they would inherit its XOR mode on this
   * shared Graphics.
   */
  public void paintHighlights(Graphics g, Shape aShape, XmlElement[] removed, TreeViewLayout view) {
    paintSelectedRects(g, removed, view);
    drawSelectionRect(g);
  }

  /**
   * The old outline is XORed away only when drawn is set, then the bounds are rebuilt from the
   * points: anchor (50,40) and dot (20,70) give x 20, y 40, width 30, height 30, whichever corner
   * the drag started from.
   */
  private void redrawSelectionRect(Graphics g) {
    if (anchorPoint == null || dotPoint == null) return;
    g.setXORMode(Color.white);
    g.setColor(Color.black);
    if (drawn) {
      g.drawRect(selectionBounds.x, selectionBounds.y, selectionBounds.width, selectionBounds.height);
    }
    selectionBounds.setBounds(Math.min(anchorPoint.x, dotPoint.x), Math.min(anchorPoint.y, dotPoint.y), Math.abs(dotPoint.x - anchorPoint.x), Math.abs(dotPoint.y - anchorPoint.y));
    g.drawRect(selectionBounds.x, selectionBounds.y, selectionBounds.width, selectionBounds.height);
    drawn = true;
  }

  private void redrawSelection() {
    Graphics g = getComponentGraphics();
    redrawSelectionRect(g);
    g.dispose();
  }

  /**
   * Never erases the old bounds first, so it suits a Graphics whose area has just been repainted,
   * as in paintHighlights.
   */
  private void drawSelectionRect(Graphics g) {
    if (anchorPoint == null || dotPoint == null) return;
    g.setXORMode(Color.white);
    g.setColor(Color.black);
    selectionBounds.setBounds(Math.min(anchorPoint.x, dotPoint.x), Math.min(anchorPoint.y, dotPoint.y), Math.abs(dotPoint.x - anchorPoint.x), Math.abs(dotPoint.y - anchorPoint.y));
    g.drawRect(selectionBounds.x, selectionBounds.y, selectionBounds.width, selectionBounds.height);
    drawn = true;
  }

  /**
   * Clears drawn even when nothing was shown, so a second erase cannot draw the outline back.
   */
  private void eraseSelectionRect(Graphics g) {
    if (drawn) {
      g.setXORMode(Color.white);
      g.setColor(Color.black);
      g.drawRect(selectionBounds.x, selectionBounds.y, selectionBounds.width, selectionBounds.height);
    }
    drawn = false;
  }

  private void eraseSelection() {
    Graphics g = getComponentGraphics();
    eraseSelectionRect(g);
    g.dispose();
  }

  private void paintSelectionChange(Graphics g, SelectionEvent2 event) {
    repaintRegions(g, (XmlElement[])event.getRemoved(), event.getView());
    paintSelectedRects(g, (XmlElement[])event.getAdded(), event.getView());
  }

  private void updateSelection(SelectionEvent2 event) {
    Graphics g = getComponentGraphics();
    paintSelectionChange(g, event);
    g.dispose();
  }

  private void paintEventRegions(Graphics g, SelectionEvent2 event) {
    repaintRegions(g, event.getRemoved(), event.getView());
  }

  private void paintEvent(SelectionEvent2 event) {
    Graphics g = getComponentGraphics();
    paintEventRegions(g, event);
    g.dispose();
  }

  /**
   * Each element other than getLineNumber() 2 is mapped through the view into one or more
   * rectangles within the editor's inset bounds, and each non-null one is outlined in the
   * selection color.
   */
  protected void paintSelectedRects(Graphics g, XmlElement[] list, TreeViewLayout view) {
    if (list == null) return;
    if (list.length <= 0) return;
    g.setColor(getEditor().getSelectionColor());
    for (int i = 0; i < list.length; ++i) {
      int line = list[i].getLineNumber();
      if (line != 2) { // Text leaves are not part of a selection
        viewBounds = getInsetBounds();
        Vector rects = new Vector();
        view.modelToView(list[i].getTreePath(), viewBounds, rects);
        for (int j = 0; j < rects.size(); ++j) {
          Rectangle rect = (Rectangle)rects.elementAt(j);
          if (rect != null) {
            drawRectangle(g, rect);
          }
        } // for
      }
    } // for
  }

  protected void drawRectangle(Graphics g, Rectangle rect) {
    g.drawRect(rect.x, rect.y, rect.width, rect.height);
  }

  /**
   * Repaint areas are one pixel wider and taller because Graphics.drawRect covers width + 1 by
   * height + 1 pixels, so the right and bottom edges of an old outline are cleared too.
   */
  private void repaintRegions(Graphics g, XmlElement[] list, TreeViewLayout view) {
    if (list == null) return;
    if (list.length <= 0) return;
    for (int i = 0; i < list.length; ++i) {
      int line = list[i].getLineNumber();
      if (line != 2) { // Text leaves are not part of a selection
        viewBounds = getInsetBounds();
        Vector rects = new Vector();
        view.modelToView(list[i].getTreePath(), viewBounds, rects);
        for (int j = 0; j < rects.size(); ++j) {
          Rectangle rect = (Rectangle)rects.elementAt(j);
          if (rect != null) {
            getEditor().repaint(rect.x, rect.y, rect.width + 1, rect.height + 1);
          }
        } // for
      }
    } // for
  }

  /**
   * The clip keeps immediate drawing inside the visible part of the editor; callers dispose the
   * returned Graphics.
   */
  private Graphics getComponentGraphics() {
    Graphics g = getEditor().getGraphics();
    g.setClip(getEditor().getVisibleRect());
    return g;
  }

  /**
   * Rebuilds the shared viewBounds as the editor area minus its insets and returns that same
   * object; a 400 by 300 editor with insets of 2 on each side gives x 2, y 2, width 396, height
   * 296.
   */
  protected Rectangle getInsetBounds() {
    viewBounds.setSize(getEditor().getSize());
    viewBounds.setLocation(0, 0);
    Insets insets = getEditor().getInsets();
    viewBounds.x += insets.left;
    viewBounds.y += insets.top;
    viewBounds.width -= insets.left + insets.right;
    viewBounds.height -= insets.top + insets.bottom;
    return viewBounds;
  }

}
