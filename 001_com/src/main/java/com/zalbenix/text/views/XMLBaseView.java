package com.zalbenix.text.views;

import com.zalbenix.share.event.XtendedMultipleEvent;
import com.zalbenix.share.plugin.XMLView;
import com.zalbenix.text.XmlElement;
import com.zalbenix.text.AbstractXMLEditorPane;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;
import java.io.IOException;
import java.io.Writer;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;

/**
 * This View is a base class for XML Views. It is not full-fledged class to be used directly.
 */
public abstract class XMLBaseView extends View implements XMLView
{
  public XMLBaseView(Element elem)
  {
    super(elem);
  }

  public XmlElement getXMLElement()
  {
    return (XmlElement) getElement();
  }

  public String debugPrint()
  {
    return this.getClass().toString();
  }

  /**
   * Prints the view to a java.io.Writer object, indented by <i>depth</i> spaces
   * when <i>indent</i> is at least 1.
   *
   * @param target the Writer where the data should be printed
   * @param indent if 0, no indentation is done
   * @param depth the number of spaces to indent with
   */
  public void debugPrint(Writer target, int indent, int depth) throws IOException
  {
    if (indent >= 1)
    {
      for (int i=0;i<depth;i++) target.write(' ');
    }
    target.write(debugPrint() + "\n");
  }

  /**
   * Update the view upon an edit event. Does nothing by default.
   * @param tee the event indicating which part of the document has been edited.
   * @param alloc the rectangular region in the container hosting the view
   * @param vf the ViewFactory
   */
  public void editUpdate(XtendedMultipleEvent tee, Shape alloc, ViewFactory vf)
  {
    
  }

  /**
   * Provides a mapping from the document model coordinate space
   * to the coordinate space of the view mapped to it.
   *
   * @param pos the position to convert
   * @param a the allocated region to render into
   *
   * @return the bounding box of the given position
   * @exception BadLocationException  if the given position does not represent a 
   *         valid location in the associated document
   * @see View#modelToView
   */
  public Shape modelToView(int pos, Shape a, Position.Bias bias) throws BadLocationException {
    // Gives a zero-width rectangle at the allocation's left edge for positions in [start, end);
    // otherwise, or without an allocation, null.
    if (a != null) {
      int p0 = getStartOffset();
      int p1 = getEndOffset();
      if ((pos >= p0) && (pos < p1)) {
	        Rectangle r = a.getBounds();
	        if (pos == p1) {
	            r.x += r.width;
	        }
            r.width = 0;
	        return r;
        }
    }
    return null;
  }

  /**
   * Provides a mapping from the view coordinate space to the logical
   * coordinate space of the model.
   * 
   * @param fx the X coordinate
   * @param fy the Y coordinate
   * @param a  the allocated region to render into
   * @return the location within the model that best represents the 
   *  given point of view
   * @see View#viewToModel
   */
  public int viewToModel(float fx, float fy, Shape a, Position.Bias[] bias) {
    // Needs a Rectangle allocation and a bias array of length at least one. The midpoint uses
    // integer division: x 10 and width 41 give 30. Points left of it map to the start with forward
    // bias.
    Rectangle alloc = (Rectangle) a;
    if (fx < alloc.x + (alloc.width / 2)) {
      bias[0] = Position.Bias.Forward;
      return getStartOffset();
    }
    // Points at or right of the midpoint map to the end offset with backward bias.
    bias[0] = Position.Bias.Backward;
    return getEndOffset();
  }

  /**
   * Zero means the view cannot be stretched along either axis.
   */
  public int getResizeWeight(int axis)
  {
    return 0;
  }
  
  /**
   * Size changes are ignored, since this base view keeps no layout.
   */
  public void setSize(float width, float height)
  {
  }

  /**
   * For the default view, this returns true.
   */
  public boolean isVisible()
  {
    return true;
  }

  public float getPreferredSpan(int axis)
  {
    return 0f;
  }

  /**
   * Paints nothing by default.
   */
  public void paint(Graphics g, Shape a)
  {
  }

  public boolean allowLeft() { return true; }
  public boolean allowRight() { return true; }
  public boolean hasText() { return false; }

  /**
   * Return the tooltip for the provided position.
   * <p>
   * By default will return the tooltip of the child's view
   * containing the position, or null.
   *
   * @param x the x coordinate
   * @param y the y coordinate
   * @param a the allocation to use for computation of the view
   */
  public String getToolTipText(float x, float y, Shape a)
  {
    // Only a child that is an XMLView can supply a tooltip; any other child yields null.
    int viewIdx = getViewIndex(x, y, a);
    if (viewIdx >= 0)
    {
      Shape ca = getChildAllocation(viewIdx, a);
      Rectangle bounds =
        (ca instanceof Rectangle) ?
        (Rectangle) ca :
        ca.getBounds();
      if (bounds.contains(x, y))
      {
        View view = getView(viewIdx);
        return view instanceof XMLView ? 
          ((XMLView)view).getToolTipText(x, y, ca) : 
          null;
      }
    }
    return null;
  }

  /**
   * Return the view index whose bounds contain the provided position
   * @param x the x coordinate
   * @param y the y coordinate
   * @param a the allocation to use for computation of the view
   */
  public int getViewIndex(float x, float y, Shape a)
  {
    int count = getViewCount();
    // Searches from the last child down, so where allocations overlap the later child wins.
    for (int i = count - 1; i >= 0; i--)
    {
      Shape ca = getChildAllocation(i, a);
      // Children without an allocation are skipped.
      if (ca == null) continue;
      Rectangle bounds =
        (ca instanceof Rectangle) ?
        (Rectangle) ca :
        ca.getBounds();
      if (bounds.contains(x, y))
      {
        return i;
      }
    }
    return -1;
  }

  /**
   * Returns the pseudo type of the view
   */
  public XMLView.PseudoType getPseudoType() { return XMLView.PSEUDO_NORMAL; }

  /**
   * Looks up an attribute of the element for this view's pseudo type
   * (1 for the main content, 2 for :before, 4 for :after).
   * @param key the key of the attribute to look for
   */ 
  public Object getAttribute(Object key)
  {
    XmlElement elem = getXMLElement();
    XMLView.PseudoType type = getPseudoType();
    // Maps the pseudo type to an attribute layer: 1 for normal, 2 for :before, and 4 for any other
    // type.
    return elem.getAttributeAt
      (key, type == PSEUDO_NORMAL ? 1 :
       (type == PSEUDO_BEFORE ? 2 : 4));
  }

  /**
   * Returns the element's AttributeSet for this view's pseudo type.
   */
  public AttributeSet getAttributes()
  {
    XmlElement elem = getXMLElement();
    XMLView.PseudoType type = getPseudoType();
    // Uses the same layer mapping as getAttribute.
    return elem.getAttributes2
      (type == PSEUDO_NORMAL ? 1 :
       (type == PSEUDO_BEFORE ? 2 : 4));
  }

  /**
   * Gets the graphics of the container or the layout's one.
   */
  public Graphics getGraphics()
  {
    // An editor pane supplies its layout graphics, other containers their own; with no container
    // the result is null.
    Component c = getContainer();
    if (c instanceof AbstractXMLEditorPane)
      return
        ((AbstractXMLEditorPane)c).getLayoutGraphics();
    return (c != null) ? c.getGraphics() : null;
  }

  /**
   * Called before switching mode. Does nothing by default.
   */
  public void prepareBeforeSwitchingMode() {}
}
