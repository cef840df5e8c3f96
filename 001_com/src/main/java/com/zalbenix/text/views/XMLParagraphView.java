/*
 * Lays out a paragraph element as vertically stacked XMLRow rows filled from a list of logical
 * child views, one per child element, made by the view factory. Layout runs in layout() when the
 * width differs from layoutSpan or when preferenceChanged has marked rows in fragmentPool. In that
 * case layoutRows empties the affected rows and refills them with fillRow, nextLogicalView and
 * adjustRowDown, splitting a logical view into fragments where a row overflows. Several parts
 * share state: tabBase is set by paint and read by fillRow and the tab code, and layoutSpan of -1
 * forces a full relayout. The class also handles CSS page-break properties, tab stops, caret
 * movement between rows, hit testing and mapping tree paths to rectangles through the rows.
 */
package com.zalbenix.text.views;

import com.zalbenix.share.css.CSS2Properties;
import com.zalbenix.share.css.Value;
import com.zalbenix.share.plugin.XMLView;
import com.zalbenix.text.XmlElement;
import com.zalbenix.ui.GuiUtils;
import com.zalbenix.utils.Encodings2;
import com.zalbenix.utils.FragmentPool;
import com.zalbenix.utils.SizeRequirementsPool;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.Vector;

import javax.swing.SizeRequirements;
import javax.swing.event.DocumentEvent;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;
import javax.swing.text.Segment;
import javax.swing.text.StyleConstants;
import javax.swing.text.TabExpander;
import javax.swing.text.TabSet;
import javax.swing.text.TabStop;
import javax.swing.text.TabableView;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.tree.TreePath;

public class XMLParagraphView extends FoldingView implements TabExpander {

  /**
   * One horizontal line of the paragraph. It holds whole logical views or fragments of them,
   * appended by fillRow, and reports its logical view as the enclosing paragraph.
   */
  public class XMLRow extends XmlBoxView {

    private final XMLParagraphView owner;
    XMLRow(Element elem) {
      super(elem, View.X_AXIS);
      owner = XMLParagraphView.this;
    }

    public View getLogicalView() {
      return owner;
    }

    /**
     * Left empty because the row's element is the whole paragraph element; its children are placed
     * only by fillRow through append, never built from the element.
     */
    protected void createChildViews (ViewFactory f)
    {
    }

    public boolean areNamesShown() {
        return false;
    }

    protected void paintBorders(
	    Graphics g,
	    Rectangle alloc)
    {
    }

    protected void paintBackground(
	    Graphics g,
	    Rectangle alloc)
    {
    }

    /**
     * On the X axis the text-align value picks the alignment: Left gives 0, Right gives 1, and
     * Center and Justify give 0.5. Any other value, including a null justification, and the Y axis
     * fall through to super.
     */
    public float getAlignment(int axis) {
	if (axis == X_AXIS) {
	    if (owner.justification == CSS2Properties.TextAlignValues.Left) {
		return 0.0f;
	    } else if (owner.justification == CSS2Properties.TextAlignValues.Right) {
		return 1.0f;
	    } else if (owner.justification == CSS2Properties.TextAlignValues.Center ||
		    owner.justification == CSS2Properties.TextAlignValues.Justify) {
		return 0.5f;
	    }
	}
	return super.getAlignment(axis);
    }

    /**
     * The row shares the paragraph's element, so its range is computed from the children it
     * actually holds. An empty row returns Integer.MAX_VALUE.
     */
    public int getStartOffset() {
	int offs = Integer.MAX_VALUE;
	int count = getViewCount();
	for (int i = 0; i < count; i++) {
	    View v = getView(i);
	    offs = Math.min(offs, v.getStartOffset());
	}
	return offs;
    }

    /**
     * Largest child end offset. An empty row returns 0, so its start offset is greater than its
     * end offset.
     */
    public int getEndOffset() {
	int offs = 0;
	int count = getViewCount();
	for (int i = 0; i < count; i++) {
	    View v = getView(i);
	    offs = Math.max(offs, v.getEndOffset());
	}
	return offs;
    }
    protected void layoutMinorAxis(int targetSpan, int axis, int[] offsets, int[] spans) {
	lineheightLayout(targetSpan, axis, offsets, spans);

    }

    protected SizeRequirements calculateMinorAxisRequirements(int axis, SizeRequirements r) {
	return lineheightRequirements(axis, r);
    }

    /**
     * Returns the first child whose half-open range [start, end) holds the offset and narrows
     * bounds to that child's allocation when bounds is given.
     */
    protected View getViewForOffset(int offset, Rectangle bounds) {
	int count = getViewCount();
	for (int i = 0; i < count; i++) {
	    View v = getView(i);
	    int p0 = v.getStartOffset();
	    int p1 = v.getEndOffset();
	    if ((offset >= p0) && (offset < p1)) {
		if (bounds != null) {
		    childAllocation(i, bounds);
                }
		return v;
	    }
	}
	// An offset equal to the row's end belongs to no half-open range, so it is mapped to the last
	// child, as a caret at the end of the line would be.
	if (offset == getEndOffset()) {
	    View v = getView(count-1);
	    if (bounds != null) {
		childAllocation(count-1, bounds);
            }
	    return v;
	}
	return null;
    }

    /**
     * Returns -1 for an empty range or an offset outside [start, end). The search runs from the
     * last child, so when ranges overlap the later child wins, and zero-length children never
     * match.
     */
    protected int getViewIndexForOffset(int offset) {
	if(getStartOffset() == getEndOffset()) {
            return -1;
        }
	if(offset < getStartOffset() || offset >= getEndOffset()) {
            return -1;
        }
	int index1 = getViewCount() - 1;
	for(int index2 = index1; index2 >= 0; index2 --) {
	    View v = getView(index2);
	    if(offset >= v.getStartOffset() && 
		    offset < v.getEndOffset() &&
		    (v.getStartOffset() != v.getEndOffset())) {
		return index2;
            }
	}
	return -1;
    }

    /**
     * These public wrappers let the enclosing paragraph set and read the row's insets: layoutRows
     * sets them and fillRow subtracts the left and right insets from the row width.
     */
    public void setMyInsets(short top, short left, short bottom, short right){
	setInsets(top, left, bottom, right);
    }

    public short getMyRightInset(){
	return getRightInset();
    }
    public short getMyTopInset(){
	return getTopInset();
    }
    public short getMyBottomInset(){
	return getBottomInset();
    }

    public short getMyLeftInset(){
	return getLeftInset();
    }

    /**
     * A child is hit when the point lies inside [offset, offset + span) on both axes. alloc is
     * narrowed in place to that child's allocation, and a TreeViewLayout child is asked for the
     * deeper view. Returns null when no child is hit.
     */
    public View getViewAtPoint(Point p, Rectangle alloc) {

      allocation(alloc);
    	int n = getViewCount();
        for (int i = 0; i < n; i++) {
                if (
                        (p.y >= alloc.y + getOffset(Y_AXIS, i)) &&
                                        (p.y < alloc.y + getOffset(Y_AXIS, i) + getSpan(Y_AXIS, i)) &&
                                        (p.x >= alloc.x + getOffset(X_AXIS, i)) &&
                                        (p.x < alloc.x + getOffset(X_AXIS, i) + getSpan(X_AXIS, i))
                ) {
                        childAllocation(i, alloc);
                        View rv = getView(i);
                        if (rv instanceof TreeViewLayout) {
                            return ((TreeViewLayout)rv).getViewAtPoint(p, alloc);
                        }
                        return rv;
                }
            }
            return null;
    }

    public void getElementsWithin(Rectangle query, 
                                  Rectangle alloc,
                                  Vector result)
    {
      int n = getViewCount();
      for (int i = 0; i < n; i++) {
        View rv = getView(i);

        // Rectangle.contains excludes the far edges, so a child whose far corner sits exactly on
        // the query's right or bottom edge counts as not contained and goes to the else branch.
        if (
            query.contains(
                    alloc.x + getOffset(X_AXIS, i) ,
                    alloc.y + getOffset(Y_AXIS, i)
                    ) &&
            query.contains(
                    alloc.x + getOffset(X_AXIS, i) + getSpan(X_AXIS,i) ,
                    alloc.y + getOffset(Y_AXIS, i) + getSpan(Y_AXIS,i)
                    )
                ) {

              result.addElement(rv.getElement());
            }
        else {
          // A child not fully covered is only searched when it is a TreeViewLayout that overlaps
          // the query; such a child is passed its own allocation.
          if (rv instanceof TreeViewLayout) {
              Rectangle r = (Rectangle)getChildAllocation(i, alloc);
            if (query.intersects(r))
              // We are not in bounds - dive!
              ((TreeViewLayout) rv).getElementsWithin(query,r,result);
          }
        }
      }
    }
    public boolean allowLeft() {
	return false;
    }

    public boolean allowRight() {
	return false;
    }

    public String debugPrint() {

      return getClass().getName()+"{"+super.debugPrint()+"}";
    }

    /**
     * The paragraph's line height, taken from the CSS line-height in setPropertiesFromAttributes.
     */
    public float getLineHeight() {
	return owner.lineHeight;
    }

    /**
     * Moves the caret up or down. If pos lies inside a composite child, that child handles the
     * move; a non-composite child yields -1. If the caret comes from outside the row, its x is
     * taken from the magic caret point or from the position on screen, and the child under that x
     * receives the caret.
     */
    protected int getNextNorthSouthVisualPositionFrom(int pos, Position.Bias b, Shape a, int direction, Position.Bias[] biasRet)
    throws BadLocationException
    {
      // A folded paragraph is shown without its rows, so the default handling applies.
      if(owner.isFolded())
        return super.getNextNorthSouthVisualPositionFrom(pos, b, a, direction, biasRet);
      if (getViewCount() <= 0) {
        return pos;
      }
      Rectangle r = getInsideAllocation(a);
      int vi;
      vi = getViewIndexForOffset(pos);
      // pos lies inside this row, so the move stays within the child that holds it.
      if(vi != -1) {
        if( getView(vi) instanceof CompositeView) {
          childAllocation(vi, r);
          return getView(vi).getNextVisualPositionFrom(pos, b, r,
                                        direction, biasRet);
        }
        else
          return -1;

      }
      else if(pos == -1 && getEndOffset() == getStartOffset()){
        return -1;
      }
      else {
        // The caret is entering this row from another line, so the horizontal position to keep has
        // to be found first.
        JTextComponent tc = (JTextComponent)getContainer();
        if (tc == null) {
          return -1;
        }
        Caret c = tc.getCaret();
        // The magic caret position keeps the column the user started from. Without one, the x of
        // pos is used, or the row's start when pos is negative, and a missing shape gives x = 0.
        Point magicPoint = (c != null) ?
          c.getMagicCaretPosition() : null;
        int x;
        if (magicPoint == null) {
          Shape s = tc.getUI().modelToView(tc,
                                 ((pos >= 0) ? pos :
                                  getStartOffset()), b);
          x = ((s == null) ? 0 : s.getBounds().x);
        }
        else {
          x = magicPoint.x;
        }
        View target = getViewAtPoint(x, (direction == NORTH ?
                                         getBottomInset() + 1 : getTopInset() -1),
                                         r);
        // A composite target is asked with pos -1, meaning "enter from outside". Its allocation is
        // found by locating its index among the row's children. If it gives no position, its start
        // offset is used.
        if(target instanceof CompositeView) {
          int cnt = 0;
          for(; cnt < getViewCount(); cnt++) {
            if(getView(cnt) == target)
              break;
          }
          childAllocation(cnt, r);
          int retValue = target.getNextVisualPositionFrom(-1, b, r, direction, biasRet);
          if(retValue != -1)
            return retValue;
          else
            return target.getStartOffset();
        }

	// The target is not composite, so the closest text offset to x on this row is used.
	return getClosestPositionTo(b,a,biasRet,x);
      }
    }
    /**
     * For each child with text, scans its offsets and returns the first whose screen x is at or
     * past x. For example, with x = 40 and offsets 10, 11, 12 at x 30, 38, 45, it returns 12. If
     * no offset reaches x, the result is the last offset of the last text child, or -1 when no
     * child has text. Every child must implement XMLView.
     */
    protected int getClosestPositionTo(Position.Bias b, Shape a,Position.Bias[] biasRet, int x)
	throws BadLocationException
    {
        //default forward
        JTextComponent tc = (JTextComponent)getContainer();
	int retValue = -1;
	biasRet[0] = Position.Bias.Forward;
	for(int cnt = 0, count = getViewCount(); cnt < count; cnt++) {
	    View v = getView(cnt);
              if(((XMLView)v).hasText()) {
              retValue = v.getStartOffset();
              int endValue = v.getEndOffset();
              while (retValue < endValue) {
                Rectangle curr = tc.modelToView(retValue).getBounds();
                if (curr.x >= x) {
                  return retValue;
                }
                retValue ++;
              }
              // The scan stopped at endValue, one past this child's last offset, so it steps back
              // to the last valid offset before trying the next child.
              retValue--;
              }
	}
	return retValue;
    }

  } // End of inner class XMLRow

  /**
   * Scratch rectangles shared by all instances. getYWithin copies its arguments into them and
   * passes them to the parent when it moves a break.
   */
  static Rectangle tmpAllocation = new Rectangle();
  static Rectangle tmpBounds = new Rectangle();

  /**
   * Returns the y at which a page break may fall, adjusting the result of super by this element's
   * page-break-before, page-break-inside and page-break-after values. index is compared with y
   * coordinates, so it is used as a position. A return of Integer.MAX_VALUE means no break here.
   */
  public int getYWithin(Rectangle bounds, 
                        Rectangle childAlloc, 
                        int index) 
  {
      boolean debug = false;
    Value pgBreakBefore = 
      (Value)getAttribute(CSS2Properties.PageBreakBefore);
    Value pgBreakInside = 
      (Value)getAttribute(CSS2Properties.PageBreakInside);
    Value pgBreakAfter = 
      (Value)getAttribute(CSS2Properties.PageBreakAfter);
    // Copies are taken before super runs, so the inside-avoid test below uses the arguments as
    // they were passed in.
    tmpAllocation.setRect(bounds.x,bounds.y,bounds.width,bounds.height);
    tmpBounds.setRect(childAlloc.x,childAlloc.y,childAlloc.width,childAlloc.height);
    int ret = super.getYWithin(bounds, childAlloc,index);
    // page-break-inside: avoid moves the break to one edge of the child. For example, with
    // bounds.y = 100, index = 250 and the child at y 200 and height 80, the break goes to 200.
    // With bounds.y = 300 it goes to 280.
    if (pgBreakInside != null) {
      if (pgBreakInside.equals(CSS2Properties.PageBreakInsideValues.Avoid)) {
        // A child starting at or above y 0 cannot be moved away from, so breaking at this element
        // is refused outright.
        if (childAlloc.y<= 0) { 
          // avoid breaking inside this element
          if (debug)
            System.err.println("do not break here "+this.getElement().getName()+" ret "+
                               bounds.y+bounds.height); 
          return Integer.MAX_VALUE;
        }
        if ( tmpAllocation.y<= index) {
          ret = tmpBounds.y; 
        } else {
          ret = tmpBounds.y + tmpBounds.height;
        }
      }
    }
    // With page-break-before: avoid, a break landing on the child's top is passed back to a
    // TreeViewLayout parent. The parent gets bounds shortened by 50 and a child rectangle spanning
    // the bounds, so it picks another position.
    if (pgBreakBefore != null) {
      if (pgBreakBefore.equals(CSS2Properties.PageBreakBeforeValues.Avoid)) {
        if (debug)
          System.err.println("XMLParagraphView : getYWithin do not break before "+this.getElement().getName());
        if (childAlloc.y == ret) {
          tmpAllocation.setRect(bounds.x,bounds.y,bounds.width,bounds.height-50);
          tmpBounds.setRect(childAlloc.x,bounds.y,bounds.width,bounds.height);
          View up=getParent();
          if (up != null && up instanceof TreeViewLayout) 
            ret = ((TreeViewLayout)up).getYWithin(tmpAllocation, tmpBounds,ret);
        }        
      }
    } 
    // This is the mirror of the before case: only a break exactly at the child's bottom is passed
    // to the parent.
    if (pgBreakAfter != null) {
      if (pgBreakAfter.equals(CSS2Properties.PageBreakAfterValues.Avoid)) {
        if (debug)
          System.err.println("XMLParagraphView : getYWithin do not break after "+this.getElement().getName());
        // the break is at the end of the paragraph
        if (childAlloc.y+childAlloc.height == ret) {           
          tmpAllocation.setRect(bounds.x,bounds.y,bounds.width,bounds.height-50);
          tmpBounds.setRect(childAlloc.x,bounds.y,bounds.width,bounds.height);
          if (debug)
            System.err.println("XMLParagraphView : getYWithin RETURN LAST AFTER : "+index);
          View up=getParent();
          if (up != null && up instanceof TreeViewLayout) 
            ret =  ((TreeViewLayout)up).getYWithin(tmpAllocation, tmpBounds,ret); 
          if (debug)
            System.err.println("XMLParagraphView : getYWithin AFTER RET = "+ret+" was "+index);
        }
      }
    }
    if (debug)
      System.err.println("XMLParagraphView : getYWithin : Return ret : ---> "+ret);
    return ret;
  }

  /**
   * Returns the y of a forced break below last, or -1. page-break-before: always is checked first
   * and gives the top, then any break found by super, then page-break-after: always, which gives
   * the bottom. For example, with bounds y 500 and height 40: last 480 with before=always gives
   * 500, and last 520 with after=always gives 540.
   */
  public int containsBreak(Rectangle bounds, int last) {
    boolean debug = false;
    if (debug)
      System.err.println("XMLParagraphView.getContainsBreak( self:"+bounds+" -- "
                         +((XmlElement)getElement()).getPath()+" last :"+last);
    if (debug)
      System.err.println("XMLParagraphView containsBreak Looking for page break at element : "
                         +getElement().getName());
    if (debug)
      System.err.println("XMLParagraphView containsBreak Look for BEFORE "
                         +((XmlElement)getElement()).getPath());
    Value pgBreakBefore = (Value)getAttribute(CSS2Properties.PageBreakBefore);
    if (pgBreakBefore != null && pgBreakBefore.equals(CSS2Properties.PageBreakBeforeValues.Always)
        && bounds.y > last) {
      if (debug)
        System.err.println("XMLParagraphView containsBreak BEFORE return "+bounds.y+" "+getElement().getName());
      return bounds.y;
    }
    // super's answer only counts when it lies past last, so breaks already used are skipped.
    int ret = super.containsBreak(bounds, last);
    if (ret > last) {
      return ret;
    }
    if (debug)
      System.err.println("XMLParagraphView containsBreak Look for AFTER "
                         +((XmlElement)getElement()).getPath());
    Value pgBreakAfter = (Value)getAttribute(CSS2Properties.PageBreakAfter);
    if (pgBreakAfter != null && pgBreakAfter.equals(CSS2Properties.PageBreakAfterValues.Always)
        && bounds.y + bounds.height > last) {
      if (debug)
        System.err.println("XMLParagraphView containsBreak AFTER return "+(bounds.y+bounds.height));
      return bounds.y + bounds.height;
    }
    return -1;
  }

    /* Returns this view whenever no child takes the point. */
    public View getViewAtPoint(Point p, Rectangle alloc) {

      // A folded paragraph has no visible rows to search, so it is hit as a whole and alloc is
      // left as it is.
      if(isFolded())
      {
        return this;
      }
      allocation(alloc);
      int n = getViewCount();
      if(n == 0) {
     return this;
      }
      // childAllocation narrows alloc in place, so the paragraph's allocation is kept here to be
      // put back whenever this view itself is returned.
      Rectangle init_alloc = new Rectangle(alloc);
        for (int i = 0; i < n; i++) {
                if (
                        (p.y >= alloc.y + getOffset(Y_AXIS, i)) &&
                                        (p.y < alloc.y + getOffset(Y_AXIS, i) + getSpan(Y_AXIS, i)) &&
                                        (p.x >= alloc.x + getOffset(X_AXIS, i)) &&
                                        (p.x < alloc.x + getOffset(X_AXIS, i) + getSpan(X_AXIS, i))
                ) {
                        childAllocation(i, alloc);
                        View rv = getView(i);
                        if (rv instanceof TreeViewLayout) {
                          TreeViewLayout xmlView = (TreeViewLayout)rv;
                          View result = xmlView.getViewAtPoint(p, alloc);
                          // The point is inside the row but on no view within it, so the paragraph
                          // itself is the hit.
                          if(result == null) {
                            alloc.setBounds(init_alloc);                  
                            return this;
                          }                          
                          else
                            return result;
                        }
                        else
                          return rv;
                }
            }
            alloc.setBounds(init_alloc);
            return this;
    }


    /**
     * Appends to result the rectangles that show the last element of modelPath. If the path goes
     * deeper than this paragraph, the views of the next path element are found in the rows. An
     * element split over several rows adds one rectangle per fragment.
     */
    public void modelToView(TreePath modelPath, 
                            Rectangle rect, 
                            Vector result)
    {
      if (isFolded()) {
        super.modelToView(modelPath, rect, result);
        return;
      }

      // This paragraph's position in the path. The component after it is the child element to look
      // for.
      int index = Encodings2.indexInPath(modelPath, this.getElement());

      if (index < modelPath.getPathCount() - 1) {
        XmlElement xe = (XmlElement)modelPath.getPathComponent(index + 1);
        boolean foundUp = false;
        for (int i = 0; i < getViewCount(); i++) {
          View rv = getView(i);
          for (int j=0; j<rv.getViewCount(); j++) {
            View v = rv.getView(j);
            // Each row is narrowed from the paragraph allocation, then the matching child is
            // narrowed from the row. A TreeViewLayout child continues down the path, and any other
            // child adds its rectangle directly.
            if (v.getElement() == xe) {
              foundUp = true;
              Rectangle r = (Rectangle)getChildAllocation(i, rect);
              r = (Rectangle)((XMLRow)rv).getChildAllocation(j,r);
              if (v instanceof TreeViewLayout) {
                ((TreeViewLayout)v).modelToView(modelPath,r,result);
              }
              else
                result.addElement(r);
            }
            else {
              // Fragments of one element are consecutive, so the first non-matching view after a
              // match ends the search.
              if (foundUp)
                return;
            }
          }
        }
      }
      else {
        // The path ends at this paragraph. A null allocation is reported with a stack dump and
        // adds nothing.
        if (rect == null) {
          System.err.println("ASSERTION (alloc != null) failed!");
          Thread.currentThread();
          Thread.dumpStack();
        }
        else {
          // The rectangle is shrunk by one pixel each way: 100×20 becomes 99×19.
          Rectangle r = rect.getBounds();
          r.setSize(r.width -1, r.height -1);
          result.addElement(r);
        }
      }
    }
  
    /**
     * Adds nothing at this level. Each child that is a TreeViewLayout is given its own allocation
     * and searched when GuiUtils.isSeparate holds for the query and that allocation.
     */
    public void getElementsWithin(Rectangle query,
                                  Rectangle alloc,
                                  Vector result)
    {
      int n = getViewCount();
      for (int i = 0; i < n; i++) {
        View rv = getView(i);
        if (rv instanceof TreeViewLayout) {
          Rectangle r = (Rectangle)getChildAllocation(i, alloc);
          if (GuiUtils.isSeparate(query, r))
            ((TreeViewLayout) rv).getElementsWithin(query, r, result);
        }
      }
    }

  /**
   * Logical views are not children of the box, so their allocation is that of the first row child
   * whose element matches. alloc is narrowed first to the row and then to the child. If nothing
   * matches, alloc is left unchanged.
   */
  protected void realChildAllocation(int index, Rectangle alloc) {
    for (int i = 0; i < getViewCount(); i++) {
      View rv = getView(i);
      for (int j=0; j<rv.getViewCount(); j++) {
        View v = rv.getView(j);
        if (v.getElement() == ((View)logicalViews.elementAt(index)).getElement()) {
          childAllocation(i, alloc);
          ((XMLRow)rv).childAllocation(j, alloc);
          return;
        }
      }
    }
  }

    /**
     * Before createChildViews has run there are no logical views: this returns null and the count
     * is 0.
     */
    protected View getLogicalView(int index) {
	return (logicalViews != null) ? (View)logicalViews.elementAt(index) : null;
    }

    /**
     * The allocation of a logical view is the place where its first piece was put in the rows.
     */
    protected void logicalViewAllocation(int index, Rectangle alloc) {
      realChildAllocation(index, alloc);
    }

    protected int getLogicalViewCount() {
	return (logicalViews != null) ? logicalViews.size() : 0;
    }

  /**
   * The Y axis stacks the rows vertically.
   */
  public XMLParagraphView(Element elem) {
    super(elem, View.Y_AXIS, 15);
  }
  /**
   * The paragraph's own properties are read after super has updated the style, so they use the
   * current attributes.
   */
  protected void updateStyle()
  {
    super.updateStyle();
    setPropertiesFromAttributes();
  }

  /**
   * The value is compared by identity with the CSS2Properties.TextAlignValues constants in
   * XMLRow.getAlignment and nextTabStop.
   */
  protected void setJustification(Value j) {
    justification = j;
  }
  /**
   * The indent is truncated, so 12.7 becomes 12. It is used as the left inset of the first row.
   */
  protected void setFirstLineIndent(float indent) {
    firstLineIndent = (int)indent;
  }
  protected void setLineHeight(float lineHeight) {
    this.lineHeight = lineHeight;
  }

  /**
   * Reads the justification, line height and first line indent
   * from the element's attributes.
   */
  protected void setPropertiesFromAttributes() {
    XmlElement el = getXmlElement();
      
    // Set even when the attribute is missing. A null value makes rows fall back to super's
    // alignment and makes nextTabStop take its non-left branch.
    setJustification((Value)el.getAttribute(CSS2Properties.TextAlign));
    
    // line-height and text-indent keep their earlier values when the attribute is missing or not
    // numeric.
    Value v = (Value)el.getAttribute(CSS2Properties.LineHeight);
    if (v != null && v.getValueAsFloat() != null)
      setLineHeight(v.getValueAsFloat());
    
    v = (Value)el.getAttribute(CSS2Properties.TextIndent);
    if (v != null && v.getValueAsFloat() != null)
      setFirstLineIndent(v.getValueAsFloat());

  }

  /**
   * Creates the logical child views with the given factory,
   * unless they already exist.
   *
   * @param f the view factory to use
   */
  protected void createChildViews(ViewFactory f) {

	// A list that already exists, even an empty one, is never rebuilt here.
	if (logicalViews != null) {
	    return;
	}

        // The views are not added as box children. Each is kept in logicalViews with this
        // paragraph as parent, and layoutRows later places them, or fragments of them, into rows.
        Element elem = getElement();
	int n = elem.getElementCount();
	logicalViews = new Vector(n);
        for (int i = 0; i < n; i++) {
	    View v = f.create(elem.getElement(i));
	    v.setParent(this);
	    logicalViews.addElement(v);
	}
        updateAfterBefore();
  }


  /**
   * Same lookup as the row version, but over rows. An offset equal to the paragraph's end maps to
   * the last row.
   */
  protected View getViewForOffset(int offs, Rectangle b) {
    int count = getViewCount();
    // Loop through the views until the one containing offs 
    // is found, then return that view.
    for (int counter = 0; counter < count; counter++) {
      View v = getView(counter);
      int p0 = v.getStartOffset();
      int p1 = v.getEndOffset();
      if ((offs >= p0) && (offs < p1)) {
        if (b != null)
            childAllocation(counter, b);
        return v;
      }
    }
    if (offs == getEndOffset()) {
      View v = getView(count-1);
      if (b != null)
          childAllocation(count-1, b);
      return v;
    }
    return null;
  }

  /**
   * Returns -1 for an empty paragraph or an offset outside [start, end). Otherwise it searches
   * from the last row back and skips zero-length rows.
   */
  protected int getViewIndexForOffset(int offset) {
    if (getStartOffset() != getEndOffset() && offset >= getStartOffset() && offset < getEndOffset()) {
      for (int index = getViewCount() - 1; index >= 0; index--) {
        View v = getView(index);
        if (offset >= v.getStartOffset() &&
            offset < v.getEndOffset() &&
            (v.getStartOffset() != v.getEndOffset())) {
          return index;
        }
      }
      return -1;
    }
    return -1;
  }


    public boolean flipEastAndWestAtEnds(int position, Position.Bias bias) {
        return false;
    }

    /**
     * Marks the rows around the changed child for relayout, or the
     * whole paragraph when no row range can be determined, then
     * forwards the change.
     */
    public void preferenceChanged(View v, boolean width, boolean height) {
      int count = getViewCount();
      int start = 0;
      int end = -1;
      // Rows are compared with v, so this finds the range of rows to refill around the changed
      // row. Before v, start moves past rows that end with a view refusing a right neighbour,
      // because nothing can flow across that point. Empty rows extend end.
      for(int counter = 0; counter<count; counter++) {
        View view = getView(counter);
        if(view == v)
          end = counter+1;
        else {
          if(view.getViewCount() <= 0)
            end = counter+1;
          else {
            if(end == -1) {
              if(!((XMLView)view.getView(view.getViewCount()-1)).allowRight()) 
                start = counter+1;
              else if(!((XMLView)view.getView(0)).allowLeft()) {
                start = counter;
              }
            }
            else {
              // After v, end takes in following rows while text can flow into them. It stops
              // before a row whose first view refuses a left neighbour, and after a row whose last
              // view refuses a right neighbour.
              end = counter +1;
              if(!((XMLView)view.getView(0)).allowLeft()) {
                end = counter;
                break;
              }
              if(!((XMLView)view.getView(view.getViewCount()-1)).allowRight()) 
                break;
            }
          }
        }
      }
      // For example, with four rows, v = row 1, row 0 ending in a view that refuses right, and row
      // 2 ending in a view that refuses right, rows 1 and 2 are marked.
      if(end > start) {
        int i = start;
        for(; i < end; i++) {
          fragmentPool.mark(i);
        }
      }
      else {
        // If v is not one of the rows, or no range was found, layoutSpan = -1 forces every row to
        // be laid out again.
        layoutSpan = -1;
      }
      super.preferenceChanged(v, width, height);
    }

    /**
     * Paints the paragraph.  If the paragraph is a list item whose
     * list style is not none, its decoration is drawn after the
     * children are painted.
     *
     * @param g the rendering surface to use
     * @param allocation the allocated region to render into
     * @see View#paint
     */
    public void paint(Graphics g, Shape allocation) {
        Rectangle r;
	if (allocation instanceof Rectangle) {
	    r = (Rectangle) allocation;
	} else {
	    r = allocation.getBounds();
	}
	// tabBase has to be set before the children paint, because tab expansion measures from the
	// paragraph's left edge.
	tabBase = r.x;
	super.paint(g, r);
        XmlElement element = (XmlElement)getElement();
        Value display = (Value)element.getAttribute(CSS2Properties.Display);
        // Display and list-style values are compared by identity with the CSS2Properties
        // constants.
        if (display == 
            CSS2Properties.DisplayValues.ListItem) {
          Value value = (Value)
            element.getAttribute(CSS2Properties.ListStyle);
          if (value!=CSS2Properties.ListStyleTypeValues.None) {
            TextViewDrawing.paintDecoration(g, r, 
                                            this, element.getColumn());
          }

        }
    }

    /**
     * The preferred span is the sum of the logical views' preferred
     * spans, the minimum the largest of their minimum spans.
     */
    protected SizeRequirements calculateMinorAxisRequirements(int axis, SizeRequirements r) {
	// Width comes from the logical views, not the rows. The preferred width is their sum, as if on
	// one line, and the minimum is the widest single view. For example, preferred 40 and 60 with
	// minimum 30 and 50 give preferred 100 and minimum 50. Preferred is never below minimum.
	if (r == null) {
	  r = SizeRequirementsPool.acquire();
        }


	float pref = 0;
	float min = 0;
	int n = getLogicalViewCount();
	for (int i = 0; i < n; i++) {
	    View v = getLogicalView(i);
	    CompositeView.counter++;
	    pref += v.getPreferredSpan(axis);
	    min = Math.max(min, v.getMinimumSpan(axis));
	    CompositeView.counter--;
	}
	r.minimum = (int)Math.floor(min);
	r.preferred = Math.max(r.minimum, (int) Math.floor(pref));
	r.maximum = Integer.MAX_VALUE;
	r.alignment = 0.5f;
	return r;
    }

    /**
     * Sums the spans of the rows, or of the logical views when no
     * layout is valid; the alignment is their average.
     */
    protected SizeRequirements calculateMajorAxisRequirements(int axis,
      SizeRequirements r) {
      float totalPreferred = 0;
      float totalMinimum = 0;
      float totalMaximum = 0;
      float totalAlignment = 0;

      // While layoutSpan is -1 the rows are not valid, so the height is estimated from the logical
      // views stacked vertically.
      int n = layoutSpan == -1 ? logicalViews.size() : getViewCount();
      for (int i = 0; i < n; i++) {
        View v = layoutSpan == -1 ? (View)logicalViews.elementAt(i):getView(i);
        CompositeView.counter++;
        totalPreferred += v.getPreferredSpan(axis);
        totalMinimum += v.getMinimumSpan(axis);
        totalMaximum += v.getMaximumSpan(axis);
        totalAlignment += v.getAlignment(axis);
        CompositeView.counter--;
      }

      if (r == null) {
        r = SizeRequirementsPool.acquire();
      }
      // With no views the alignment is 0.5. Otherwise it is the mean of the children's alignments,
      // and the totals are truncated to int.
      if(n == 0)
        r.alignment = 0.5f;
      else
        r.alignment = totalAlignment/n;
      r.minimum = (int)totalMinimum;
      r.preferred = (int)totalPreferred;
      r.maximum = (int)totalMaximum;
      return r;
    }

    /**
     * Specifies how the view is aligned.
     *
     * @param axis may be either View.X_AXIS or View.Y_AXIS
     * @return the desired alignment, where 0.0 indicates the origin
     *     and 1.0 the full span away from the origin
     */
    public float getAlignment(int axis) {
	switch (axis) {
	case View.X_AXIS:
	    return 0.5f;
	case View.Y_AXIS:
	    // The alignment is half the first row's height over the whole height, with integer
	    // halving. A first row of 15 in a paragraph of 45 gives 7 / 45, about 0.156. An empty
	    // paragraph gives 0.5.
	    float a = 0.5f;
	    if (getViewCount() != 0) {
		int pref = (int) getPreferredSpan(View.Y_AXIS);
		View v = getView(0);
		v.getAlignment(View.Y_AXIS);
		int baseline = (int)v.getPreferredSpan(View.Y_AXIS);
		a = (pref != 0 ? (((float)(baseline / 2)) / pref) : 0.0f);
	    }
	    return a;
	default:
	    throw new IllegalArgumentException("Invalid axis: " + axis);
	}	
    }
    // never splits; on the vertical axis the view is resized to the allocation
    public View breakView(int axis, float pos, Shape a) {

	if (axis == View.Y_AXIS) {
	    if (a != null) {
        	Rectangle alloc = (a instanceof Rectangle) ? (Rectangle)a : a.getBounds();
		setSize(alloc.width, alloc.height);
	    }
	    return this;
	} else {
	    return this; // unbreakable
	}

    }

    /**
     * BadBreakWeight on both axes means a parent never chooses to break inside this view, which
     * matches breakView returning the view whole.
     */
    public int getBreakWeight(int axis, float pos) {
	if (axis == View.Y_AXIS) {
	    return BadBreakWeight;
	}
	else {
	    return BadBreakWeight;
	}
    }




    /**
     * Views made by the factory, one per child element in element order. getPartialSize relies on
     * that order when it uses an element index as a list index.
     */
    private Vector logicalViews;

    // Internal views for the XMLParagraphView are a hierarchy of XMLRows (X_AXIS).
    protected Value justification;
    /**
     * Line height from CSS, read by XMLRow.getLineHeight.
     */
    protected float lineHeight;
    /**
     * Left inset given to the first row.
     */
    protected int firstLineIndent;
    /**
     * x of the allocation at the last paint. fillRow starts each row's x there, and tab stops are
     * measured from it.
     */
    private int tabBase;
    /**
     * Width used by the last row layout. -1 forces a full relayout and makes
     * calculateMajorAxisRequirements use the logical views.
     */
    private int layoutSpan = -1;
    /**
     * Indices of rows marked by preferenceChanged for a partial relayout. It is cleared at the end
     * of layoutRows.
     */
    private FragmentPool fragmentPool = new FragmentPool();
    /**
     * Any attribute change may alter widths, so the next layout refills every row.
     */
    public void changedUpdate(DocumentEvent changes, Shape a, ViewFactory f) {
        layoutSpan = -1;
        super.changedUpdate(changes, a, f);
    }

    public boolean allowLeft() {
        return false;
    }

    public boolean allowRight() {
        return false;
    }

    public String debugPrint() {
        return
            "XMLParagraphView["+
            " justification: "+justification+
            ", lineHeight: "+lineHeight+
            ", firstLineIndent: "+firstLineIndent+
            ", tabBase: "+tabBase+
            ", layoutSpan: "+layoutSpan+
            ", layoutPool count: "+logicalViews.size()+"] {"+super.debugPrint()+"}";
    }

    /**
     * Only logical views still parented to this paragraph are detached and cleaned, so views
     * handed elsewhere are left alone.
     */
    public void cleanUp(boolean full) {
        super.cleanUp(full);
        if (logicalViews != null) {
            for (int i = 0; i < logicalViews.size(); i++) {
                View v = (View)logicalViews.elementAt(i);
                if (v.getParent() == this) {
                    v.setParent(null);
                    CompositeView.cleanUpView(v, full);
                }
            }
            // The list is emptied, not set to null, so a later createChildViews call returns
            // without recreating views.
            logicalViews.removeAllElements();
            return;
        }
    }

    /**
     * Fills a row with logical views, or fragments of them, until
     * the row's span is used up or no break is allowed between views.
     *
     * @param r the row to fill in with views
     * @param end the offset at which the row starts
     * @param lastOffset [0] the index of the current logical view,
     *                   [1] 1 if the next view is taken whole,
     *                   0 if a fragment of it is taken
     */
    private void fillRow(XMLRow r, int end,int lastOffset[]) 
    {
	// spaceLeft tracks the x position across the row, starting at tabBase plus the paragraph
	// inset, so tabbed views get their width from their real x.
	int spaceLeft = tabBase + getLeftInset();
	int desiredSpan = layoutSpan;
	int startX = spaceLeft;
	// origSpan is the width left after the row insets. For example, a width of 200 with a left
	// inset of 20 leaves 180.
	int availableSpan = desiredSpan - (r.getMyLeftInset() + r.getMyRightInset());
	int origSpan = availableSpan;
	int numViews = logicalViews.size();

	// When no width is left, every remaining logical view is given this paragraph as parent and
	// the index jumps to the end. The row stays empty and the layoutRows loop ends.
	if (availableSpan <= 0) {
          lastOffset[1] = 1;
          int cnt = Math.max(0,lastOffset[0]);
	  for (; cnt < numViews; cnt++) {
	    View view = getLogicalView(cnt);
	    view.setParent(this);
	  }
          lastOffset[0]=numViews;
          return;
	}
        else if(availableSpan > 0) {
                View next = null;
                do
                  {
                    // A whole view or a fragment starting at end is appended. end then moves to
                    // its end offset, which is where a later fragment must start.
                    next = nextLogicalView(end,lastOffset);
                    if (next != null)
                    {
                      r.append(next);
                      end=next.getEndOffset(); 
                    }                      
                    int w;
                    if  ((next instanceof TabableView) ) {
                      w = (int) ( ((TabableView)next).getTabbedSpan(spaceLeft, this));
                    } else {
                      w = (int) next.getPreferredSpan(View.X_AXIS);
                    }
                    // Adding continues while views remain, width remains and the boundary allows
                    // text to flow on. With 180 available and widths 100, 60 and 50, all three are
                    // appended and availableSpan reaches -30, so adjustRowDown must break the row.
                    availableSpan -= w;
                    spaceLeft += w;
                    lastOffset[1] = 1;
                  } while( (lastOffset[0]  < (numViews -1)) &&
                      (availableSpan > 0) && 
                      canBreakBetween(lastOffset) );
                adjustRowDown(r,origSpan,startX,lastOffset);
        } 
    }

    /**
     * Finds where to break an overflowing row and replaces the chosen view and everything after it
     * with the piece that fits. It updates lastOffset so the next row resumes at the right logical
     * view, whole or as a fragment.
     */
    private void adjustRowDown(XMLRow r, int desiredSpan, int startOffset,
	int[] lastOffset) {
      int currentSpan = 0;
      int bestWeight = BadBreakWeight;
      int bestOffset = 0;
      int bestIndex = -1;
      int n = r.getViewCount();

      for(int i=0; i < n;  i++) {
	View v = r.getView(i);
	// Each view's break weight is asked at its x position and with the width left after the views
	// before it.
	int w = v.getBreakWeight(X_AXIS, startOffset+currentSpan, desiredSpan - currentSpan);
	// Because of the >=, a later view with an equal weight wins. A forced break stops the scan at
	// once.
	if (w >= bestWeight) {
	  bestWeight = w;
	  bestIndex = i;
	  bestOffset = currentSpan;
	  if (w >= ForcedBreakWeight) {
	    // it's a forced break, so we should break here
	    break;
	  }
	}
	currentSpan += v.getPreferredSpan(View.X_AXIS);
      }
      // With no forced break and a total that fits, the row is kept as it is.
      if ((bestWeight < ForcedBreakWeight) && (currentSpan <= desiredSpan)) {
        return;
      }
      // This is only reached when the row is empty or every weight is below BadBreakWeight.
      if (bestIndex < 0) {
        System.err.println("Warning: XMLParagraphView.adjustRowDown "+
            "cannot find a nice place to break, aborting...");
        return;
      }

      // The chosen view is broken from its own start with the width left at its position. For
      // example, with 180 wide and 160 used before it, it gets 20.
      int availSpanLeft = desiredSpan - bestOffset;
      View v0 = r.getView(bestIndex);
      View[] splits = new View[] {
        v0.breakView(X_AXIS, v0.getStartOffset(),
                     startOffset+bestOffset, availSpanLeft) };
      if(splits[0] == null) {
        // If the only view in the row cannot be broken, it stays whole and overflows, and the next
        // row moves on to the next logical view.
        if (r.getViewCount() == 1) {
          System.err.println("Error: XMLParagraphView.adjustRowDown got a "+
                             "null fragment, but it cannot handle it!!!");
          lastOffset[1] = 1;
          return;
        }
        System.err.println("Warning: XMLParagraphView.adjustRowDown got a "+
                           "null fragment, finding a way out...");
        // Every view from bestIndex onward is dropped. The index steps back over every dropped
        // view, and because nextLogicalView advances first, the next row fetches the view at
        // bestIndex again.
        r.replace(bestIndex, n - bestIndex, CompositeView.EMPTY_VIEWS);
        lastOffset[1] = 1;
        lastOffset[0] -= n - bestIndex;
        return;
      }
      r.replace(bestIndex, n - bestIndex, splits);
      // A piece that differs from v0 is a fragment. The next row must continue with a fragment of
      // the same logical view, and v0, removed from the row, gets this paragraph as its parent
      // again.
      if(splits[0] != v0) {
        // the view broke into more than one view.
        lastOffset[1] = 0;
        v0.setParent(this);
      } else {
        lastOffset[1] = 1;
      }
      // When views after the break point were also removed, the index is moved back to the logical
      // view that owns v0. For example, a row holding views 3, 4 and 5, broken at view 4, sets the
      // index to 4.
      if ((n - bestIndex) != 1) {
        // search back to find the logical view the broken view belongs to
        for (int i = lastOffset[0]; i >= 0; i--) {
          View v = getLogicalView(i);
          v.setParent(this);
          if ((v == v0) ||
              (v instanceof FragmentManager) && 
              ((FragmentManager)v).isFragment(v0)) {
            lastOffset[0] = i;
            return;
          }
        }
        return;
      }
    }

  // Fetches the next view in the logical view or 
  // creates a fragment if the fragment manager holds it
  private View nextLogicalView(int offset,int[] lastOffset) {
    // In whole mode the previous logical view's fragments are forgotten and the index moves on.
    // From -1 the first view fetched is index 0.
    if(lastOffset[1] == 1) {
      if (lastOffset[0]>=0 && logicalViews.elementAt(lastOffset[0]) instanceof FragmentManager){
	((FragmentManager) logicalViews.elementAt(lastOffset[0])).forgetAllFragments();
      }
      lastOffset[0]++; 
    }
    
    View view = getLogicalView(lastOffset[0]);
    // A whole view drops any fragments it made before, because it is placed entire.
    if(lastOffset[1] == 1) {
      if( view instanceof FragmentManager) {
        ((FragmentManager)view).disposeAllFragments();
      }
      return view;
    }
    else { 
      // In fragment mode the same logical view is reused, cut from where the previous row ended. A
      // view covering 10–50 whose earlier piece ended at 30 gives a fragment covering 30–50.
      return view.createFragment(offset, 
                                   view.getEndOffset());
    }
  }
 
  /**
   * Determines if a row may continue past the current logical view:
   * the current view must allow a neighbour on its right and the
   * next one a neighbour on its left.
   */
  private boolean canBreakBetween(int[] lastOffset) {
    // Every logical view must implement XMLView.
    View view = (View)logicalViews.elementAt(lastOffset[0]);
    if (((XMLView)view).allowRight()) {
      int newCurrentIndex =  lastOffset[0];
      // After a fragment the next piece comes from the same view, so that view's own allowLeft is
      // checked.
      if(lastOffset[1] == 1)
        newCurrentIndex++;
      view = (View)logicalViews.elementAt(newCurrentIndex);
      return ((XMLView)view).allowLeft();
    }
    return false;
  }
 

  /**
   * Calculate the next tab stop after the given location.
   * Tab stop positions are relative to tabBase.
   *
   * @param  xpos the X coordinate of the current position >= 0.
   * @param  x0 the offset in the document of the tab
   * @return the X coordinate of the next tab stop.
   */
  public float nextTabStop(float xpos, int x0) {
    // Any alignment other than left, or a missing one, advances a tab by a fixed 10 pixels.
    if (justification != CSS2Properties.TextAlignValues.Left) {
      return (xpos + 10.0f);
    }

    // given values are relative to the beginning of the view
    xpos -= tabBase;

    // With no tab set, stops fall every 72 pixels. A relative x of 100 goes to 144, and an x of
    // exactly 72 goes to 144 too.
    TabSet tabs = getTabSet();
    if(tabs == null){
	// a tab every 72 pixels.
	return tabBase+(72 * ((int) xpos / 72 + 1));
    }

    // 0.01 is added in both branches, so a stop exactly at xpos is skipped and the tab always
    // moves forward.
    TabStop tab = tabs.getTabAfter(xpos + ((xpos > 0.0f) ? .01f : 0.01f));
    if (tab == null) {
	// no more tabs: advance by 5 pixels
	return tabBase + xpos + 5.0f;
    }
    int a = tab.getAlignment();
    int offset, nchars;
    switch (a) {
    case TabStop.ALIGN_RIGHT:
    case TabStop.ALIGN_CENTER:
	// For right and center stops, the text aligned to the stop runs from after the tab up to the
	// next tab. For decimal stops it runs up to the next tab or '.'. The end found is a document
	// offset, not a count.
	offset = x0 + 1;
	nchars = findOffsetToCharactersInString(tabChar, offset);
	break;
    case TabStop.ALIGN_DECIMAL: 
	offset = x0 + 1;
	nchars = findOffsetToCharactersInString(tabDecimalChars, offset);
	break;
    case TabStop.ALIGN_LEFT:
    default:
	return tabBase + tab.getPosition();		
    }
    // With no such character, the text runs to the paragraph's end.
    if (nchars == -1) {
	nchars = getEndOffset();
    }
    float w = getPartialSize(x0 + 1, nchars);

    float left = xpos;
    float right = tab.getPosition();
    switch (a) {
    case TabStop.ALIGN_DECIMAL:
    case TabStop.ALIGN_RIGHT:
	// The text's right edge is placed at the stop, but never before the current x. A stop at 200
	// with w = 30 and xpos = 100 gives tabBase + 170.
	return tabBase+Math.max(left, right - w);
    case TabStop.ALIGN_CENTER:
	// The text is centred on the stop: 200 − 15 = 185 for the same numbers.
	return tabBase+Math.max(left, right - w/2.0f);
    }

    return xpos;
  }

  /**
   * Returns null when the element has no TabSet attribute.
   */
  protected TabSet getTabSet() {
    XmlElement html = getXmlElement();
    return (TabSet)html.getAttribute(StyleConstants.TabSet);
  }

  /**
   * Sums the widths of [p0, p1) across logical views, starting at the view of the child element
   * that holds p0.
   */
  protected float getPartialSize(int p0, int p1) {
    float size = 0.0f;
    int count = getViewCount();
    Element elem = getElement();
    int index = elem.getElementIndex(p0);
      int nch = logicalViews.size();

      while ( (p0 < p1) && ( index < nch ) ) {

          View v = (View)logicalViews.elementAt(index++);
          int viewEnd = v.getEndOffset();
          int nextPos = Math.min(p1, viewEnd);

          if (v instanceof TabableView) {
              size += ((TabableView)v).getPartialSpan(p0, nextPos);
          } else {
        
              // support code for icon/glyph view.  If the View is non-text,
              // we must be a complete child since we cannot break the view.
              // If the view will fit, include it, otherwise we are done.
              if (p0 == v.getStartOffset() && nextPos == v.getEndOffset()) {
                  // A non-tabable view that is only partly inside the range makes the whole result
                  // 0.
                  size += v.getPreferredSpan(View.X_AXIS);
              } else {
                  // partial view you cannot get its size !?
                  return 0.0f;
              }
          }
          // The next view is measured from this view's end.
          p0 = viewEnd;
      }

      return size;
  }

  /**
   * Reads the text from start to the paragraph's end and returns the document offset of the first
   * character found in string. For example, start 20 and the text "ab" followed by a tab give 22.
   * Returns -1 when none is found or the range is invalid.
   */
  protected int findOffsetToCharactersInString(char[] string, int start) {
      int n = string.length;
      int end = getEndOffset();
      Segment s = new Segment();
      try {
          getDocument().getText(start, end - start, s);
      } catch (BadLocationException e) {
          return -1;
      }
      int max = s.offset + s.count;
      for (int i = s.offset; i < max; i++) {
          char achar = s.array[i];
          for (int j = 0; j < n; j++) {
              if (achar == string[j]) {
                  int offset = i - s.offset + start;
                  return offset;
              }
          }
      }
      return -1;
  }

  protected float getTabBase() {
    return (float) tabBase;
  }

  /**
   * Characters that end the text aligned to a right or center stop (tab), and to a decimal stop
   * (tab or '.').
   */
  static char[] tabChar;
  static char[] tabDecimalChars;

  static {
    tabChar = new char[1];
    tabChar[0] = '\t';
    tabDecimalChars = new char[2];
    tabDecimalChars[0] = '\t';
    tabDecimalChars[1] = '.';
  }

  /**
   * Replaces length logical views at offs with views, keeping their order. Removed views are
   * detached and fully cleaned. Rows are not touched here.
   */
  public void replaceLogicalViews(int offs, int length, View[] views) {

      if (logicalViews == null) {
          logicalViews = new Vector();
      }
      
      // Remove the indicated area
      while (length-- > 0) {
	  // The removed element shifts the rest down, so offs names the next view to remove on each
	  // pass.
	  View v = (View)logicalViews.elementAt(offs);
	  v.setParent(null);
          CompositeView.cleanUpView(v, true);
          logicalViews.removeElementAt(offs);
      }
      // Insert the new views.
      for (int i = 0; i < views.length; i++) {
          View v = views[i];
          v.setParent(this);
          logicalViews.insertElementAt(v, i + offs);
      }
  }


  /**
     * Lays out the rows again when the width changed or rows were
     * marked for relayout, and notifies the parent when the height
     * changed.
     */
    protected void layout(int width, int height) {
      // Rows are refilled only when the width changed or rows were marked. Otherwise only
      // super.layout runs.
      if(layoutSpan != width || fragmentPool.count() > 0) {
	int oldminorspan = height;
	checkCancel();
        try {
          layoutRows(width);
          // The cached validity flags are cleared so that super.layout recomputes sizes and
          // allocations for the new rows.
          xValid = false;
          xAllocValid = false;
          yValid = false;
          yAllocValid = false;
        }
        catch (Exception e) {
          // An exception from layoutRows is printed and layout goes on with whatever rows exist.
          System.out.println ("$$$$$$$$$$$$$$$$ HERE IT IS $$$$$$$$$$$$$$$$");
          e.printStackTrace();
        }
	// The old height is the height given to this layout. For example, if it was 45 and the rows
	// now need 60, the parent is told.
	int newminorspan = (int) getPreferredSpan(Y_AXIS);
	if (oldminorspan != newminorspan) { 
	  // Notify the height change correctly
          View parent = getParent();
          if (parent != null) {
              parent.preferenceChanged(this, true, true);
          }
	}
      }
      super.layout(width, height);
    }
  
    /**
     * Rebuilds rows from the logical views. When the marked rows form one block that is not the
     * whole paragraph, only that block is refilled between the unchanged rows before and after it.
     * Otherwise every row is refilled.
     */
    private void layoutRows(int desiredSpan) {
      boolean partial = false;
      int start;
      int count;
      if(layoutSpan != -1 && fragmentPool.count() > 0)
      {
        // only relayout the marked rows when they form one range
        start = fragmentPool.nextMarked(0);
        count = fragmentPool.nextUnmarked(start);
        // The marked rows are contiguous when the first unmarked index after the first mark covers
        // them all. With five rows, marks 1 and 2 give start 1 and count 3, a partial relayout.
        // Marks 1 and 3 give count 2, so everything is refilled.
        if((count - start) == fragmentPool.count() && fragmentPool.count() < getViewCount()) {
          partial = true;
        }
        else {
          start = 0;
          count = getViewCount();
        }
      }
      else {
        start = 0;
        count = getViewCount();
      }

      layoutSpan = desiredSpan;

      // With no logical views every row is dropped.
      if (logicalViews.size() <= 0) {
        if (getViewCount() > 0) {
          removeAll();
        }
        fragmentPool.clear();
        return;
      }

      // Start offset of the first view of the row being filled
      int GlyphOffset = getStartOffset();
      // [0] index of the current logical view
      // [1] 1 if the next view is taken whole, 0 if a fragment of it is taken
      int newOffset[] = new int[2];
      int lastLogicalView = getLogicalViewCount();
      newOffset[1] = 1;
      if (partial) {
        boolean found = false;
        if (start != 0) {
          // Filling resumes after the logical view that owns the last piece of the row before the
          // block. The last match in the loop wins, and the next row starts with the following
          // whole view.
          View prevRow = getView(start - 1);
          if (prevRow.getViewCount() > 0) {
            View last = prevRow.getView(prevRow.getViewCount() - 1);
            for (int i = 0; i < getLogicalViewCount(); i++) {
              View v = getLogicalView(i);
              if (v == last ||
                  v instanceof FragmentManager && ((FragmentManager)v).isFragment(last)) {
                newOffset[0] = i;
                GlyphOffset = v.getEndOffset();
                found = true;
              }
            }
          }
        }
        if (!found) {
          newOffset[0] = -1;
        }
        // The logical view that begins the row after the block becomes the limit. Filling stops
        // once the view just before it is placed, so the rows after the block stay valid.
        if (count < getViewCount()) {
          View nextRow = getView(count);
          if (nextRow.getViewCount() > 0) {
            View first = nextRow.getView(0);
            for (int i = newOffset[0] + 1; i < getLogicalViewCount(); i++) {
              View v = getLogicalView(i);
              if (v == first ||
                  v instanceof FragmentManager && ((FragmentManager)v).isFragment(first)) {
                lastLogicalView = i;
              }
            }
          }
        }
      }
      else {
        newOffset[0] = -1;
      }

      // rows always need to be instances of XMLRow
      boolean applyInset = start == 0;
      int row = start;
      // Rows in the range are emptied and reused. row starts one before start because the loop
      // increments it first.
      for (int i=start; i < count; i++) {
        if (getView(i) instanceof XMLRow) {
          XMLRow r = (XMLRow) getView(i);
          r.removeAll();
        }
      }
      row--;

      do {
        checkCancel();
        row++;
        XMLRow r;
        // Past the existing range a new row is inserted, and count grows with it so that count
        // keeps pointing at the end of the range.
        if(row >= count) {
          r = new XMLRow(getElement());
          replace(row, 0, new View[]{r});
          count++;
        }
        else {
          r = (XMLRow)getView(row);
        }
        // Only the paragraph's first row, filled from the first logical view, gets the first-line
        // indent, and only when that view allows a left neighbour. Every other row has zero
        // insets.
        if (applyInset) {
          if( newOffset[0] == -1
              && 0 < lastLogicalView
              &&  ((XMLView)getLogicalView(0)).allowLeft()
              ) {
            r.setMyInsets((short)0, (short)(firstLineIndent),
                          (short)0, (short)0);
            applyInset=false;
          }
          else {
            applyInset = false;
            r.setMyInsets((short)0, (short)(0),
                          (short)0, (short)0);
          }
        } else {
          r.setMyInsets((short)0, (short)0,
                        (short)0, (short)0);
        }
        // The loop runs until the last logical view of the range is placed whole. A fragment left
        // pending keeps it going.
        this.fillRow(r, GlyphOffset, newOffset);
        GlyphOffset = r.getEndOffset();
      } while (newOffset[0] < (lastLogicalView-1) ||
               newOffset[1] == 0);

      // The fragments of the last logical view are dropped because nextLogicalView will not
      // advance past it.
      if (logicalViews.lastElement() instanceof FragmentManager) {
        ((FragmentManager) logicalViews.lastElement()).forgetAllFragments();            
      }

      // Leftover rows in the range, from count onward, are cleaned and removed. Rows after a
      // partial block are not touched.
      if (count > row + 1) {
        for (int i=row + 1; i<count; i++) {
          CompositeView.cleanUpView( getView(i), false);
        }
        replace(row + 1, count - (row + 1),
                CompositeView.EMPTY_VIEWS);
      }
      // All marks are consumed by this layout.
      fragmentPool.clear();
    }

} // class XMLParagraphView
