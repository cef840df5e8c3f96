package com.zalbenix.text.views;

import com.zalbenix.share.plugin.XMLView;
import com.zalbenix.text.AbstractXMLEditorPane;
import com.zalbenix.text.XmlElement;
import com.zalbenix.utils.JdkVersion;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.SwingConstants;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;

/**
 * An abstract view that contains child views.
 */
public abstract class CompositeView extends View {

  /**
   * Shared zero-length array that replace() receives when children are only removed, so no new
   * array is allocated.
   */
  protected static final View[] EMPTY_VIEWS = new View[0];


  /**
   * The child views.
   */
  private View[] children;

  /**
   * Number of child views.
   */
  private int childCount;

  /**
   * The cached inset information.
   */
  private short leftInset;
  private short rightInset;
  private short topInset;
  private short bottomInset;


  /** Cached allocation, reused to avoid garbage. */
  private Rectangle allocation;

  /**
   * Element with no document, an empty 0..0 range and no children; FakeView is built on it.
   */
  private static Element nullElement = new Element() {

      public Document getDocument() { return(null); }
      public Element getParentElement() { return(null); }
      public String getName() { return(""); }
      public AttributeSet getAttributes() { return(null); }
      public int getStartOffset() { return(0); }
      public int getEndOffset() { return(0); }
      public int getElementIndex(int offset) { return(-1); }
      public int getElementCount() { return(0); }
      public Element getElement(int index) { return(null); }
      public boolean isLeaf() { return(true); }
  };
  /**
   * Stands in for a null parent on JDK 1.4 and later (see setParent); hasRealParent and isRootView
   * treat it as no parent.
   */
  private static final View PLACEHOLDER_VIEW = new FakeView();
	
  protected static int counter = 0;
  protected String name = null;

  /**
   * Starts with room for one child and none present; children are created when the view first gets
   * a parent.
   */
  public CompositeView(Element e) {
    super(e);
    children = new View[1];
    childCount = 0;
    allocation = new Rectangle();
  }

  /**
   * Throws ClassCastException if this view was built on an element that is not an XmlElement.
   */
  protected XmlElement getTextElement() { return (XmlElement)getElement(); }
  public XmlElement getXmlElement() { return getTextElement(); }

  /**
   * Fetches the graphics context to use for doing layout operations
   * that need font metrics.  This can be used that to build the View
   * fragments, and is not intended to do any painting.
   *
   * @return the <code>Graphics</code> object to use
   */
  public Graphics getGraphics() {
    // The editor pane's layout graphics is preferred; null is returned when the view has no
    // container.
    Component c = getContainer();
    if (c instanceof AbstractXMLEditorPane) {
	    return ((AbstractXMLEditorPane) c).getLayoutGraphics();
	  }
    return (c != null) ? c.getGraphics() : null;
  }

  /**
   *   
   * Creates a view for the element.
   *
   *   @param viewFactory is the factory that views will be produces
   *
   */
  protected void createChildViews(ViewFactory viewFactory) {
    // Get the element once, it stays the same inside this method
    Element elem = getElement();
    // One view per child element, in element order, inserted in a single replace so views match
    // element indices; an element with no children adds nothing.
    int count = elem.getElementCount();
    if (count > 0) {
      View[] added = new View[count];
      for (int i = 0; i < count; i++) {
        Element e = elem.getElement(i);
        added[i] = viewFactory.create(e);
      }
      replace(0, 0, added);
    }
  }

  /**
   * Anything other than a CompositeView, null included, is left alone.
   */
  public static void cleanUpView(View v, boolean deep) {
		if (v instanceof CompositeView) {
			((CompositeView )v).cleanUp(deep);
		}
	}
	
  /**
   * With deep false this level does nothing itself; subclasses may release their own resources.
   */
  public void cleanUp(boolean deep) {
    if (deep) {
      // recursively clean up all child views
      for(int i = 0; i < childCount; i++) {
        cleanUpView(children[i], deep);
      }
    }
  }

  public void removeAll() {
    replace(0, childCount, EMPTY_VIEWS);
  }

  public void remove(int index) {
    replace(index, 1, EMPTY_VIEWS);
  }

  public void insert(int offset, View view) {
    View[] va = new View[1];
    va[0] = view;
    replace(offset, 0, va);
  }

  public void append(View view) {
    View[] va = new View[1];
    va[0] = view;
    replace(childCount, 0, va);
  }

  /**
   * Rules: offset..offset+length must lie inside the current children, and views must hold no
   * nulls because each gets setParent(this). Removed children are detached before the array is
   * shifted.
   */
  public void replace(int offset, int length, View[] views) {
    for (int i = offset; i < (offset + length); i++) {
      children[i].setParent(null);
      children[i] = null;
    }
    int nremoved = length;
    int noffsets = views.length;
    int delta = noffsets - nremoved;
    int src = offset + length;
    int nmove = childCount - src;
    int dest = src + delta;
    // Grows even when the result exactly fills the array. Example: capacity 4, 3 children,
    // inserting 2 at offset 1: delta 2, 5 >= 4, new size max(8, 5) = 8, with children[0] kept,
    // views at 1..2, and old 1..2 moved to 3..4.
    if ((childCount + delta) >= children.length) {
      // need to grow the array
      int newSize = Math.max(2*children.length, childCount + delta);
      View[] newChildren = new View[newSize];
      System.arraycopy(children, 0, newChildren, 0, offset);
      System.arraycopy(views, 0, newChildren, offset, views.length);
      System.arraycopy(children, offset + length,
      newChildren, offset + views.length,
      childCount - (offset + length));
      children = newChildren;
    } else {
      // patch the current array
      System.arraycopy(children, src, children, dest, nmove);
      System.arraycopy(views, 0, children, offset, noffsets);
    }
    childCount += delta;
    // Parents are set only after the array and childCount are final, so a child that builds its
    // own children sees this view in its finished state.
    for (int i = 0; i < views.length; i++) {
      views[i].setParent(this);
    }
  }

  /**
   * On JDK 1.4 and later a null parent becomes PLACEHOLDER_VIEW. Children are built once, whenever
   * the resulting parent is non-null and none exist yet.
   */
  public void setParent(View parent) {
    if (JdkVersion.atLeastJdk14() && parent == null) {
      parent = PLACEHOLDER_VIEW;
		}
    super.setParent(parent);
    if ((parent != null) && (childCount == 0)) {
      createChildViews(getViewFactory());
    } else if ((parent == null) && childCount > 0) {
      // children are kept when the parent is removed
    }
  }

  public View getParent() {
    return super.getParent();
  }

  /**
   * False for both a missing parent and the placeholder.
   */
  protected boolean hasRealParent(View v) {
    return (v.getParent() != null) && (v.getParent() != PLACEHOLDER_VIEW);
  }


  public int getViewCount() {
    return childCount;
  }

  public View getView(int n) {
    if (n < 0 || n >= childCount) {
      throw new IndexOutOfBoundsException(
      n + " is out of 0:" + getViewCount() + " bounds");
    }
    return children[n];
  }

  /**
   * Returns the shared rectangle from getInsideAllocation; copy it before the next call on this
   * view overwrites it.
   */
  public Shape getChildAllocation(int index, Shape a) {
    Rectangle r = getInsideAllocation(a);
    childAllocation(index, r);
    return r;
  }

  /**
   * With Backward bias the character before pos is tested, and null is returned if that falls
   * before this view. If the child covering it gives null at its own end offset, the position is
   * tried in the next child.
   */
  public Shape modelToView(int pos, Shape a, Position.Bias b)
  throws BadLocationException {
    boolean isBackward = (b == Position.Bias.Backward);
    int testPos = (isBackward) ? Math.max(0, pos - 1) : pos;
    if( isBackward && (testPos < getStartOffset()) ) {
      return null;
    }
    int index = getViewIndexForOffset(testPos);
    if( index != -1 && index < getViewCount() ) {
      View v = getView(index);
      if( v != null && testPos >= v.getStartOffset() && testPos < v.getEndOffset() ) {
        Shape childBounds = getChildAllocation(index, a);
        Shape retShape = v.modelToView(pos, childBounds, b);
        if( retShape == null && v.getEndOffset() == pos ) {
          if( ++index < getViewCount() ) {
            v = getView(index);
            retShape = v.modelToView(pos, getChildAllocation(index, a), b);
          }
        }
        return retShape;
      }
    }
    throw new BadLocationException("Position not represented by view: " + pos, pos);
  }

  public Shape modelToView(int pos1, Position.Bias b1, int pos2, Position.Bias b2, Shape a)
  throws BadLocationException {
    // The whole range of this view maps to its full allocation.
    if( pos1 == getStartOffset() && pos2 == getEndOffset() ) {
	    return a;
	  }
    // Two copies are needed because getInsideAllocation reuses one rectangle and getViewForOffset
    // overwrites the rectangle it is given.
    Rectangle alloc = getInsideAllocation(a);
    Rectangle tmp1 = new Rectangle(alloc);
    View view1 = getViewForOffset( (b1 == Position.Bias.Backward) ? Math.max(0,pos1 - 1) : pos1, tmp1);
    Rectangle tmp2 = new Rectangle(alloc);
    View view2 = getViewForOffset( (b2 == Position.Bias.Backward) ? Math.max(0,pos2 - 1) : pos2, tmp2);
    // Simple case: one view.
    if( view1 == view2 ) {
		  // Neither end matched a child, so the full allocation is returned.
		  if( view1 == null ) {
			  return a;
			}
      return view1.modelToView(pos1, b1, pos2, b2, tmp1);
    }
    int count = getViewCount();
    View v = null;
    int i;
    // Finds whichever end view comes first in child order.
    for( i = 0; i < count; i++ ) {
      v = getView(i);
      if( v == view1 || v == view2 ) {
        break;
      }
    }

    if( i == count ) {
      throw new BadLocationException("Position not represented by view", pos1);
    }
    // forward is true when pos1's view precedes pos2's. The result starts with the part of the
    // first view that lies inside the range.
    boolean forward = (v == view1);
    Rectangle ret;
    Rectangle tmp;
    View lastView;
    if( forward ) {
      ret = v.modelToView(pos1, b1, v.getEndOffset(), Position.Bias.Backward, tmp1).getBounds();
      lastView = view2;
    } else {
      ret = view2.modelToView(view2.getStartOffset(), Position.Bias.Forward, pos2, b2, tmp2).getBounds();
      lastView = view1;
    }

    tmp = new Rectangle();
	  View view;
    // Children strictly between the two end views are added whole.
    for(i++; i < count && (view = getView(i)) != lastView; i++) {
        tmp.setBounds(alloc);
        childAllocation(i, tmp);
        ret.add(tmp);
    }
    Shape end;
    // lastView is null when one end matched no child; the result then covers only the first view's
    // part.
    if( lastView != null ) {
      if( lastView == view2 ) {
        end = view2.modelToView(view2.getStartOffset(), Position.Bias.Forward, pos2, b2, tmp2);
      } else {
        end = view1.modelToView(pos1, b1, view1.getEndOffset(), Position.Bias.Backward, tmp1);
			}
      if( end instanceof Rectangle ) {
        ret.add((Rectangle)end);
      } else {
        ret.add(end.getBounds());
      }
    }
    return ret;
  }

  /**
   * bias must have at least one slot. If no child maps the point, a point before this view goes to
   * its first caret position and a point after goes to its last. Otherwise -1 is returned.
   */
  public int viewToModel(float x, float y, Shape a, Position.Bias[] bias) {
    Rectangle alloc = getInsideAllocation(a);
    View v = getViewAtPoint((int) x, (int) y, alloc);
    int pos = -1;
    if (v != null && v != this) {
      pos = v.viewToModel(x, y, alloc, bias);
    }
    if (pos == -1) {
      if (isBefore((int) x, (int) y, alloc)) {
        try {
          pos = getNextVisualPositionFrom(-1, Position.Bias.Forward, a,
          SwingConstants.EAST, bias);
        } catch (BadLocationException bl) {
          // Should never happen... but be robust
        } catch (IllegalArgumentException iae) {
          // May happen for the root view
        }
        // Fallback when no child yields a position: the start offset with Forward bias.
        if (pos == -1) {
          pos = getStartOffset();
  	      bias[0] = Position.Bias.Forward;
        }
      } else if (isAfter((int) x, (int) y, alloc)) {
        try {
          pos = getNextVisualPositionFrom(-1, Position.Bias.Forward, a,
          SwingConstants.WEST, bias);
        } catch (BadLocationException bl) {
          // Should never happen... but be robust
        } catch (IllegalArgumentException iae) {
          // May happen for the root view
        }
        if (pos == -1) {
          // End offset minus 1, the last character inside this view.
          pos = getEndOffset() - 1;
          bias[0] = Position.Bias.Forward;
        }
      }
    }
    return pos;
  }

  /**
   * Inside a child, only XMLView children supply a tooltip and other children give null. Outside
   * every child, this view's own tooltip is used.
   */
  public String getToolTipText(float x, float y, Shape allocation) {
    int index = getViewIndex(x, y, allocation);
    if (index >= 0) {
      Shape childSpace = getChildAllocation(index, allocation);
      Rectangle childRectReference = childSpace instanceof Rectangle ? (Rectangle)childSpace : childSpace.getBounds();
      if (childRectReference.contains((int)x, (int)y)) {
        View v = getView(index);
        if (v instanceof com.zalbenix.share.plugin.XMLView) {
          return ((com.zalbenix.share.plugin.XMLView )v).getToolTipText(x, y, childSpace);
        }
        return null;
      }
    }
    return this.getToolTipText();
  }

  public abstract String getToolTipText();

  public int getViewIndex(float x, float y, Shape allocation) {
    // Scans from the last child, so where allocations overlap the later child wins.
    for (int i = getViewCount() - 1; i >= 0; i--) {
      // Should I make a subclass for horizontal/vertical?
	    Shape childSpace = getChildAllocation(i, allocation);
      if( childSpace == null ) {
        continue;
      }
      Rectangle childRectReference = childSpace instanceof Rectangle ? (Rectangle)childSpace : allocation.getBounds();
      if (childRectReference.contains((int)x, (int)y)) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Any direction other than the four compass constants throws IllegalArgumentException, which
   * viewToModel catches.
   */
  public int getNextVisualPositionFrom(int pos, Position.Bias b, Shape a,
    int direction, Position.Bias[] biasRet)
  throws BadLocationException
  {
    switch (direction) {
    case SwingConstants.NORTH:
    case SwingConstants.SOUTH:
        return getNextNorthSouthVisualPositionFrom(pos, b, a, direction, biasRet);
    case SwingConstants.EAST:
    case SwingConstants.WEST:
        return getNextEastWestVisualPositionFrom(pos, b, a, direction, biasRet);
    default:
        throw new IllegalArgumentException
        ("Bad direction: " + direction);
    }
  }

  /**
   * Returns the child view index representing the given position in
   * the model.
   */
  public int getViewIndex(int pos, Position.Bias b) {
    // Backward bias tests the character before pos. Example: range 10..20, pos 10 Backward tests 9
    // and returns -1.
    if(b == Position.Bias.Backward) {
      pos -= 1;
    }
    if(pos >= getStartOffset() && pos < getEndOffset()) {
      return getViewIndexForOffset(pos);
    }
    return -1;
  }

  /**
   * Layout hooks; subclasses decide how children are placed along their axis.
   */
  protected abstract boolean isBefore(int x, int y, Rectangle alloc);
  protected abstract boolean isAfter(int x, int y, Rectangle alloc);
  protected abstract View getViewAtPoint(int x, int y, Rectangle alloc);
  protected abstract void childAllocation(int index, Rectangle alloc);

  /**
   * Fetches the child view for the given model position. If an
   * allocation is given, it is set to the allocation of that child.
   * Returns null if no child view matches the child element at the
   * position.
   *
   * @param pos the position to resolve &gt;= 0
   * @param alloc the allocation to the view, if known
   * @return the view
   */
  protected View getViewForOffset(int pos, Rectangle alloc) {
	  // Returns null when the index is past the child views or the view there is not built on that
	  // child element, that is when views and elements are out of step.
	  Element elem = getElement();
    int index = elem.getElementIndex(pos);
    Element childElement = elem.getElement(index);
    if (childElement == null || index >= getViewCount()) {
      return null;
    }
    View determinedView = getView(index);
    if (determinedView.getElement() != childElement) {
      return null;
    } 
    if( alloc != null ) {
      childAllocation(index, alloc);
    }
    return determinedView;
  }

  protected int getViewIndexForOffset(int offset) {
    return getElement().getElementIndex(offset);
  }

  /**
   * Translates the given allocation to the area inside the insets.
   * The returned rectangle is reused between calls.
   */
  protected Rectangle getInsideAllocation(Shape a) {
    // Null gives null. The result is this view's shared rectangle, valid until the next call.
    // Example: (0,0,100,50) with top/bottom 2 and left/right 4 gives (4,2,92,46).
    if (a != null) {
      Rectangle alloc;
      if( a instanceof Rectangle ) {
        alloc = (Rectangle)a;
      } else {
        alloc = a.getBounds();
      }
      allocation.setBounds(alloc);
      allocation.x += leftInset;
      allocation.y += topInset;
      allocation.width -= leftInset + rightInset;
      allocation.height -= topInset + bottomInset;
      return allocation;
    }
    return null;
  }

  /**
   * Sets the insets for the view.
   *
   *   @param top    the top inset &gt;= 0
   *   @param left       the left inset &gt;= 0
   *   @param bottom the bottom inset &gt;= 0
   *   @param right      the right inset &gt;= 0
   */
  protected final void setInsets(short top, short left,
  short bottom, short right) {
    // Stored as shorts, so each inset is limited to the short range.
    topInset = top;
    leftInset = left;
    rightInset = right;
    bottomInset = bottom;
  }

  /**
   * Gets the left inset.
   *
   * @return the inset &gt;= 0
   */
  protected final short getLeftInset() {
    return leftInset;
  }

  /**
   * Gets the right inset.
   *
   * @return the inset &gt;= 0
   */
  protected final short getRightInset() {
    return rightInset;
  }

  /**
   * Gets the top inset.
   *
   * @return the inset &gt;= 0
   */
  protected final short getTopInset() {
    return topInset;
  }

  /**
   * Gets the bottom inset.
   *
   * @return the inset &gt;= 0
   */
  protected final short getBottomInset() {
    return bottomInset;
  }

  // The insets under the names the views of the mathml package use.
  protected short getViewTopInset() { return getTopInset(); }
  protected short getViewBottomInset() { return getBottomInset(); }
  protected void setViewInsets(short top, short left, short bottom, short right) { setInsets(top, left, bottom, right); }

  protected int getNextNorthSouthVisualPositionFrom(int pos, Position.Bias b, Shape a,
    int direction, Position.Bias[] biasRet)
  throws BadLocationException
  {

    // With no children the position is returned unchanged.
    if( getViewCount() == 0 ) {
      // Nothing to do.
      return pos;
    }

    int vIndex;
    int retValue;
    boolean isInBounds;
    boolean isNorth = (direction == SwingConstants.NORTH);

    Rectangle r = getInsideAllocation(a);
    // pos -1 means entering this view from outside: NORTH starts at the last child, SOUTH at the
    // first.
    if (pos == -1) {
      vIndex = (isNorth) ? getViewCount()-1 : 0;
      View v = getView(vIndex);
      childAllocation(vIndex, r);
      retValue = v.getNextVisualPositionFrom(pos, b, r, direction, biasRet);
	  
    } else {
      // NOTE: Position.Bias.Backward always looks at the character before
      // the position.
      vIndex = (b == Position.Bias.Backward && pos > 0) ?
	    getViewIndexForOffset(pos - 1) :
	    getViewIndexForOffset(pos);
      // -1 when pos lies in no child element.
      if( vIndex < 0 ) {
        return -1;
      }
      View v = getView(vIndex);
      childAllocation(vIndex, r);

      retValue = v.getNextVisualPositionFrom(pos, b, r, direction, biasRet);
      // Only the one adjacent child in the direction of travel is tried, entered from its edge
      // with pos -1.
      isInBounds = (isNorth) ? (--vIndex >= 0) : (++vIndex < getViewCount());
      if( (retValue == -1) && isInBounds ) {
        // Not found in this child, continue in the neighbouring child.
        View nextView = getView(vIndex);
        Rectangle nextR = getInsideAllocation(a);
        childAllocation(vIndex, nextR);
        retValue = nextView.getNextVisualPositionFrom(-1, b, nextR, direction, biasRet);
      }
    }
    return retValue;
  }

  /**
   * Provides a way to determine the next visually represented model
   * location that one might place a caret.  
   */
  protected int getNextEastWestVisualPositionFrom(int pos, Position.Bias b, Shape a,
    int direction, Position.Bias[] biasRet)
  throws BadLocationException
  {
    int vIndex;
    boolean isEast = (direction == SwingConstants.EAST);
    Rectangle r = getInsideAllocation(a);
    int retValue;
    int increment = isEast ? 1 : -1;
    // Entering from outside: children are tried from the first (EAST) or the last (WEST) until one
    // returns a position.
    if (pos == -1) {
      retValue = -1;
      if (isEast) {
        for(int cv = 0; (retValue == -1) && (cv < getViewCount()); cv++) {
          View v = getView(cv);
          childAllocation(cv, r);
          retValue = v.getNextVisualPositionFrom(pos, b, r, direction, biasRet);
        }
      } else {
        for(int cv= getViewCount()-1; (retValue == -1) && (cv >= 0); cv--) {
          View v = getView(cv);
          childAllocation(cv, r);
          retValue = v.getNextVisualPositionFrom(pos, b, r, direction, biasRet);
        }
      }
    } else {
	    // NOTE: Position.Bias.Backward always looks at the character before
	    // the position.
      vIndex = (b == Position.Bias.Backward) ?
      getViewIndexForOffset(Math.max(getStartOffset(), pos - 1)) :
      getViewIndexForOffset(pos);
      if (vIndex < 0) {
        return -1;
      }
      View v = getView(vIndex);
      childAllocation(vIndex, r);
      retValue = v.getNextVisualPositionFrom(pos, b, r, direction, biasRet);
      // Check for crossing view.
      if( retValue == -1 ) {
        for(int cv=(vIndex + increment); ((retValue == -1) && (cv >= 0) &&  
          (cv < getViewCount()));cv+=increment) {
          View nextView = getView(cv);
          Rectangle nextR = getInsideAllocation(a);
          childAllocation(cv, nextR);

          retValue = nextView.getNextVisualPositionFrom(-1, b, nextR, 
	                                                  direction, biasRet);
          // A neighbour that returns the same position with only the bias changed is asked again
          // from there, so the caret actually moves.
          if( retValue == pos && retValue != -1 
                 && biasRet[0] != b ) {
            // Bias will be getting changed to true, but returning same
            // position. Try again.
            nextR = getInsideAllocation(a);
            childAllocation(cv, nextR);
            retValue = nextView.getNextVisualPositionFrom(retValue,
                                                          biasRet[0], nextR,
                                                          direction, biasRet);
          }
        }
      } else {
        // The child stopped at its own edge with a changed bias. The neighbour's answer is kept
        // only if it restores the caller's bias; otherwise the child's bias is put back.
        vIndex += increment;
        if( biasRet[0] != b && ((increment == 1 && v.getEndOffset() ==
	        retValue) || (increment == -1 && v.getStartOffset() == retValue))
                   && vIndex >= 0 && vIndex < getViewCount() ) {
          // The bias changed at the edge of this view, try the neighbouring view.
          View nextView = getView(vIndex);
          Rectangle nextR = getInsideAllocation(a);
          childAllocation(vIndex, nextR);
          Position.Bias originalBias = biasRet[0];

          int nextValue = nextView.getNextVisualPositionFrom(-1, b, nextR,
                                                direction,
	                                             biasRet);
          if( biasRet[0] == b ) {
            retValue = nextValue;
          } else {
            // Didn't make change, reset bias.
            biasRet[0] = originalBias;
          }
        }
      }
    }
    return retValue;
  }

  /**
   * Helper method to determine if this view is the root of the view tree, for debugging purposes
   */
  protected boolean isRootView() {
    // Root means a real parent that is neither an XMLView nor the placeholder. Views other than
    // XMLParagraphView that match also log to System.err.
    boolean ret = (getParent() != null) && !(getParent() instanceof com.zalbenix.share.plugin.XMLView) && (getParent() != PLACEHOLDER_VIEW);
	  if( ret && !(this instanceof XMLParagraphView) ) {
      System.err.println(this + " thinks she is the rootview due to " + getParent());
    }
    return ret;
  }

  /**
   *   if you want a null element, use this method
   */
  static Element getNullElement() { return nullElement; }

  private static class FakeView extends View {
    public FakeView() {
      super(CompositeView.getNullElement());
    }

    public float getPreferredSpan(int axis) {
      return 0.0f;
    }

    public void paint(Graphics g, Shape allocation) {
      return;
    }

    public Shape modelToView(int offset, Shape shape,  Position.Bias bias) throws BadLocationException {
      return null;
    }

    public int viewToModel(float x, float y,  Shape shape, Position.Bias[] bias) {
      return 0;
    }
  }
}
