package com.zalbenix.text.views;

import com.zalbenix.share.css.CSS2Properties;
import com.zalbenix.share.css.Value;
import com.zalbenix.share.plugin.XMLView;
import com.zalbenix.utils.SizeRequirementsPool;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.SizeRequirements;
import javax.swing.SwingConstants;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;

public class InlineElementView extends FoldingView implements FragmentManager {

	Vector usedFragments;
	Vector disposedFragments;

/** height of line for this view only */
	protected float lineHeight;

	protected int lastViewIndex;

	protected boolean lastViewFit;

    public InlineElementView(Element lineElem) {
	super(lineElem, View.X_AXIS, 5);

    }

    protected void createChildViews(ViewFactory f) {
	super.createChildViews(f);
	updateAfterBefore();
    }

    public int getStartOffset() {
	int p0 = Integer.MAX_VALUE;
	int n = getViewCount();
	// An empty line falls back to its element's range.
	if (n == 0) {
	    // maybe this should throw an exception?
	    return getElement().getStartOffset();
	}
	for (int i = 0; i < n; i++) {
	    View v = getView(i);
	    p0 = Math.min(p0, v.getStartOffset());
	}
	return p0;
    }

    public int getEndOffset() {
	int p1 = 0;
	int n = getViewCount();
	if (n == 0) {
	    // maybe this should throw an exception?
	    return getElement().getEndOffset();
	}
	for (int i = 0; i < n; i++) {
	    View v = getView(i);
	    p1 = Math.max(p1, v.getEndOffset());
	}
	return p1;
    }

    protected void layoutMinorAxis(int targetSpan, int axis, int[] offsets, int[] spans) {
	lineheightLayout(targetSpan,axis,offsets,spans);
    }

    /**
     * The minimum is the widest child minimum, since the line can break between children.
     * Preferred and maximum are sums, and the alignment is the mean. Example: children preferring
     * 30 and 45 give 75. Floats are truncated to int.
     */
    protected SizeRequirements calculateMajorAxisRequirements(int axis, SizeRequirements r) {
	float min = 0;
	float pref = 0;
	float max = 0;
	float ax = 0;
	int n = getViewCount();
	for (int i = 0; i < n; i++) {
	    View v = getView(i);
	    CompositeView.counter++;
	    min = Math.max(v.getMinimumSpan(axis), min);
	    pref += v.getPreferredSpan(axis);
	    max += v.getMaximumSpan(axis);
	    ax += v.getAlignment(axis);
	    CompositeView.counter--;
	}

	if (r == null) {
	    r = SizeRequirementsPool.acquire();
	}
	// No children: a centred alignment, which also avoids dividing by zero.
	if (n == 0) {
	    r.alignment = 0.5f;
	} else {
	    r.alignment = ax / n;
	}
	r.minimum = (int) min;
	r.preferred = (int) pref;
	r.maximum = (int) max;
	return r;
    }

    protected SizeRequirements calculateMinorAxisRequirements(int axis, SizeRequirements r) {
	// The CSS line-height is stored only for the lineheightRequirements call. Afterwards the field
	// holds the preferred span plus the space before and after, e.g. 14 + 2 + 3 = 19.
	Value lh = (Value) getStyleAttributes().getAttribute(CSS2Properties.LineHeight);
	if (lh != null && lh.getValueAsFloat() != null) {
	    lineHeight = lh.getValueAsFloat().floatValue();
	}

	SizeRequirements r1 = lineheightRequirements(axis,r);

	// correct for Before & After values
	lineHeight = r1.preferred + (float) getSpaceAfter() + (float) getSpaceBefore();

	return r1;
    }

    /**
     * Creates a fragment holding the child views that are left
     * over from the last break.
     *
     * @param startOffset left coordinate of the of the model range
     * @param endOffset right coordinate of the of the model range
     * @return newly created view fragment
     */
    public View createFragment(int startOffset, int endOffset) {
	int n = getViewCount();

	InlineFragment frag;
	frag = obtainFragment(false, true);

	// breakView leaves lastViewIndex/lastViewFit behind so this call can resume. If the last view
	// fit, the remainder starts at the next child; if it was split, the same child is cut again
	// from startOffset. Example: lastViewIndex 2, lastViewFit false gives a fragment of child 2
	// from startOffset, then children 3.. whole.
	int startViewIndex = lastViewFit ? lastViewIndex + 1 : lastViewIndex;
	frag.firstViewIndex = startViewIndex;

	int i = startViewIndex;
	for (; i < getViewCount(); i++) {
	    View v = getView(i);
	    if (lastViewFit) {
		// view has not been split
		frag.append(v);
	    } else {
		// last one was split, need to split this one
		// to keep offsets right.
		v = v.createFragment(startOffset, v.getEndOffset());
		frag.append(v);
	    }
	    lastViewFit = true;
	}
	// lastViewIndex ends at getViewCount(), so a second call with no breakView in between yields
	// an empty fragment.
	lastViewIndex = i;
	return frag;
    }

    /**
     * Breaks this view on the given axis at the given length.
     *
     * @param axis may be either X_AXIS or Y_AXIS
     * @param offset the location in the document model that
     *    corresponds to the break specified by the
     *    <em>width</em> param >= getStartOffset()
     *	  && < getEndOffset()
     * @param pos the current position along the axis that corresponds to the
     * 	   <em>offs</em> param >= the X location if axis == View.X_AXIS
     *	   && >= the Y location if axis == View.Y_AXIS
     * @param len the distance along the axis where a potential
     *    break is desired >= 0
     * @return the View fragment that represents the part of the model
     *	  before the break.
     */
    public View breakView(int axis, int offset, float pos, float len) {
        if ((axis != X_AXIS) || isFolded()) {
            return this;
        }
	int n = getViewCount();
	if (n == 0) return this;

	lastViewIndex = -1;
	lastViewFit = true; // initially true; if nothing to display?

	// The first piece is marked first. createFragment marks the remainder last.
	InlineFragment frag = obtainFragment(true, false);
	frag.firstViewIndex = 0;

	int l = getLeadingSpace();
	for (int i = 0; i < n; i++) {
	    View v = getView(i);
	    int p1 = v.getEndOffset();
	    int p0 = v.getStartOffset();
	    float vSpan = v.getPreferredSpan(axis);
	    if (i == n - 1) {
	    // the last one also has to leave room for the trailing space

		if (getTrailingSpace() > 0) {
		    // When the child and the trailing space both fit, the trailing space is taken off len
		    // so the exact-fit and overflow tests count it.
		    if (len >= (l + vSpan + getTrailingSpace()))
				    // it fits. Reset len..
		       len -= (float) getTrailingSpace();
		    else {
		      // The last child fits but its trailing space does not. Setting len below l + vSpan
		      // forces the break inside it. Example: l 10, vSpan 50, trailing 8, len 62: 68 > 62
		      // but 60 <= 62, so len becomes 55 and 60 > 55 takes the break branch.
		      if (!((l + vSpan) > len)) // fits, but not with the trailing space
			len = l + vSpan - 5;
		    }
		}

	    }

	    int br = v.getBreakWeight(axis, pos+l, len-l);

	    if (l + vSpan > len) {
		// it must break along this one
		if ((br > GoodBreakWeight) ||
			    ((i == 0) && (br > BadBreakWeight))) {
		    View newFrag = v.breakView(axis, p0, pos+l, len-l);
		    frag.append(newFrag);
		    lastViewFit = (v == newFrag); // may have been fragmented
		    lastViewIndex = i;
		} else {
		  // The first child cannot break, so the whole line is returned unbroken and overflows
		  // len.
		  if (i == 0) { // at the beginning..
		    System.err.println("WARNING: inline view reached a bad breaking state in breakView()");
		    return this;
		  }
		  lastViewFit = true;
		  // This breaks before child i: the remainder resumes at i because lastViewFit is true.
		  lastViewIndex = i - 1;
		}
		break;
	    }

	    lastViewIndex = i;

	    if (br >= ForcedBreakWeight) {
		// the view wants it...
		View newFrag = v.breakView(axis, p0, pos+l, len-l);
		frag.append(newFrag);
		lastViewFit = (newFrag == v);
		break;
	    } else {
		// just append this view
		frag.append(v);
		l += vSpan;
		lastViewFit = true;
		// An exact fit stops here so no child is offered a zero length.
		if (l == len) {
		    // the breaking length has been reached.
		    break;
		}
	    }
	}

	// Every child went in whole, so the line itself is returned. The fragment's children are
	// parented back to this view, and the fragment stays in the used list.
	if ((lastViewIndex == getViewCount() - 1) && lastViewFit) {
	    // this view is the only one remaining to be broken up in
	    // Fragments, so it's better to re-use!
	    n = getViewCount();
	    for (int i = 0; i < n; i++)
		getView(i).setParent(this);
	    return this;
	} else {
	    // The children now live in a fragment, so this view's major-axis layout is marked stale.
	    xValid = false;
	    xAllocValid = false;
	    return frag;
	}
    }

    /**
      * It breaks wherever the view breaks :-)
      */

    public int getBreakWeight(int axis, float pos, float len) {
      if ((axis != X_AXIS) || isFolded()) {
	    return BadBreakWeight;
      }

      int n = getViewCount();
      float l = getLeadingSpace();

      if (len <= l || n == 0)
		return BadBreakWeight;

      for (int i = 0; i < n; i++) {
	    View v = getView(i);
	    int p1 = v.getEndOffset();
	    int p0 = v.getStartOffset();
	    float vSpan = v.getPreferredSpan(X_AXIS);

	    if (i == n - 1) {
	    // the last one also has to leave room for the trailing space

		if (getTrailingSpace() > 0) {
		    if (len >= (l + vSpan + getTrailingSpace()))
				    // it fits. Reset len..
		       len -= (float) getTrailingSpace();
		    else {
		      if (!((l + vSpan) > len)) // fits, but not with the trailing space
			len = l + vSpan - 5;
		    }
		}

	    }

	    int br = v.getBreakWeight(axis, pos+l, len-l);

	    if (l + vSpan > len) {
		// it must stop along this one
		if (br <= BadBreakWeight && n == 1)
			return br;

		if (br >= ExcellentBreakWeight) {
		    return br;
		}
		// the views before this one fit, so breaking before it is fine
		if (i > 0)
		  return ExcellentBreakWeight;
		return br;
	    }
       // all the rest is for (l + vSpan <= len)

	    if (br >= ForcedBreakWeight)
		return br;

	    if (l + vSpan == len)
		return ExcellentBreakWeight;
	    l += vSpan;
        }
       // Everything fits, so a break anywhere is only good.
       return GoodBreakWeight;
    }

    protected int getNextNorthSouthVisualPositionFrom(int pos, Position.Bias b,
					   Shape alloc, int direction,
					   Position.Bias[] biasRet) throws BadLocationException {
	int nViews = getViewCount();
	if (nViews <= 0) {
	    return pos;
	}
	Rectangle r = getAllocationRectangle(alloc);
	View child;
	Object parent = null;
	// Inside a composite child the move is delegated. Inside any other child, -1 is returned.
	int vIndex = getViewIndexForOffset(pos);
	if (vIndex != -1) {
	    child = getView(vIndex);
	    if (child instanceof CompositeView) {
		childAllocation(vIndex, r);
		return getView(vIndex).getNextVisualPositionFrom(pos, b, r, direction, biasRet);
	    }
	    return -1;
	}
	if (pos == -1 && getEndOffset() == getStartOffset()) { // empty line
	  return -1;
	}

	JTextComponent jt = (JTextComponent)getContainer();
	Caret c = jt.getCaret();
	// The magic caret x keeps the column across vertical moves. Without it the x of pos is used,
	// or 0 when that has no shape.
	Point value = (c != null) ? c.getMagicCaretPosition() :
				    null;
	int caretX;
	if (value == null) {
	    Shape ptr = jt.getUI().modelToView(jt, pos, b);
	    if (ptr == null) caretX = 0;
	    else
	      caretX = ptr.getBounds().x;
	} else {
	    caretX = value.x;
	}
	// caret position to place in
	int newY = (direction == SwingConstants.NORTH)
	    ? getSpaceBefore() + 1 : getSpaceAfter() - 1;

	// +1 -1 ties us to pixel size
	child = getViewAtPoint(caretX, newY, r);
	// The child's index is found by identity so its allocation can be computed. If it yields no
	// position, its start offset is used.
	if (child instanceof CompositeView) {
	    vIndex = 0;
	    while (vIndex < getViewCount() &&
			    getView(vIndex) != child) {
		vIndex++;
	    }
	    childAllocation(vIndex, r);
	    int retValue =
		child.getNextVisualPositionFrom
		(-1, b, r, direction, biasRet);

	    if (retValue != -1)
		return retValue;
	    else
		return child.getStartOffset();
	}
	return getClosestPositionTo(b, alloc, biasRet, caretX);
    }

    /*
     * Index of the non-empty child view containing pos, or -1.
     */
    protected int getViewIndexForOffset(int pos) {
	if (getStartOffset() == getEndOffset()
	    || pos < getStartOffset() || pos >= getEndOffset())
	  return -1;

	for (int counter = getViewCount() - 1; counter >= 0; counter--) {
	    View lChild = getView(counter);

	    if (pos >= lChild.getStartOffset() &&
		pos < lChild.getEndOffset()) {
		if (lChild.getStartOffset() == lChild.getEndOffset()) {
		    return -1;
		}
		return counter;
	    }
	}
	return -1;
    }

    /**
     * Returns the first offset in a text child whose x is at or right of caretX. Otherwise it
     * returns the last offset of the last text child, or -1 if no child has text. Every child must
     * be an XMLView or the cast fails. Each offset costs a modelToView call.
     */
    protected int getClosestPositionTo(Position.Bias b,
					   Shape alloc, Position.Bias[] biasRet, int caretX) throws BadLocationException {
	JTextComponent jt = (JTextComponent)getContainer();
	int startOffset = -1;
	biasRet[0] = Position.Bias.Forward;

	int n = getViewCount();
	for (int i = 0; i < n; i++) {
	    View v = getView(i);
	    if (((XMLView) v).hasText()) {
		    startOffset = v.getStartOffset();
		    int endOffset = v.getEndOffset();
		    for (int k = startOffset; k < endOffset; k++) {
			int nx = jt.modelToView(k).getBounds().x;
			if (nx >= caretX)
			return k;
		    }
		    startOffset = endOffset - 1;
	    }
	}
	return startOffset;
    }

    public boolean allowLeft() {
      return true;
    }

    public boolean allowRight() {
      return true;
    }

    /*
     * (debug method) Describes the structure of the formatted view tree.
     */
    public String debugPrint() {
	String ss = getClass().getName()+"[";
	    ss += " lineHeight: "+lineHeight;
	ss += "] {"+super.debugPrint()+"}";
	return ss;
    }

    public float getLineHeight() {
      return lineHeight;
    }
    
    /**
     * A piece of the line produced by breaking. It shares the line's child views rather than
     * building its own, and reports the line as its logical view.
     */
    class InlineFragment extends FoldingView {

	protected boolean first=false, last=false;
	protected int firstViewIndex;

	public InlineFragment(Element elem, boolean first, boolean last) {
	    super(elem, View.X_AXIS, first?4:last?1:0);
	    this.first = first;
	    this.last = last;
	}

	/**
	 * Readies a pooled fragment for reuse: new decoration, no children, index back to 0.
	 */
	void reset(boolean first, boolean last) {
	    setDecoType(first?4:last?1:0);
	    this.first = first;
	    this.last = last;
	    firstViewIndex=0;
	    removeAll();
	}

	public View getLogicalView() {
	  return InlineElementView.this;
	}

	protected void createChildViews(ViewFactory f) {}

	/**
	 * With no children this yields Integer.MAX_VALUE, and getEndOffset yields 0.
	 */
	public int getStartOffset() {
	    int p0 = Integer.MAX_VALUE;
	    int n = getViewCount();
	    for (int i = 0; i < n; i++) {
		View v = getView(i);
		p0 = Math.min(p0, v.getStartOffset());
	    }
	    return p0;
	}
	
	public int getEndOffset() {
	    int p1 = 0;
	    int n = getViewCount();
	    for (int i = 0; i < n; i++) {
		View v = getView(i);
		p1 = Math.max(p1, v.getEndOffset());
	    }
	    return p1;
	}
	
	protected View getViewForOffset(int offset, Rectangle alloc) {
	    int n = getViewCount();
	    for (int i = 0; i < n; i++) {
		View v = getView(i);
		int p0 = v.getStartOffset();
		int p1 = v.getEndOffset();
		if ((offset >= p0) && (offset < p1)) {
		    if (alloc != null)
			childAllocation(i, alloc);
		    return v;
		}
	    }
	
	// take care of the last line
	    if (offset == getEndOffset()) {
		View v = getView(n - 1);
		if (alloc != null)
		   childAllocation(n - 1, alloc);

		return v;
	    }

	    return null;
	}

	/*
	 * Index of the non-empty child view containing pos, or -1.
	 */
	protected int getViewIndexForOffset(int pos) {
	    if (getStartOffset() == getEndOffset()
		|| pos < getStartOffset() || pos >= getEndOffset())
	      return -1;

	    for (int counter = getViewCount() - 1; counter >= 0; counter--) {
		View lChild = getView(counter);

		if (pos >= lChild.getStartOffset() &&
		    pos < lChild.getEndOffset()) {
		    if (lChild.getStartOffset() == lChild.getEndOffset()) {
			return -1;
		    }
		    return counter;
		}
	    }
	    return -1;
	}
	
	protected void layoutMinorAxis(int targetSpan, int axis, int[] offsets, int[] spans) {
		lineheightLayout(targetSpan,axis,offsets,spans);
	}
	
	protected SizeRequirements calculateMinorAxisRequirements(int axis, SizeRequirements r) {
	    Value lh = (Value) getStyleAttributes().getAttribute(CSS2Properties.LineHeight);
	    if (lh != null && lh.getValueAsFloat() != null) {
		fragmentLineHeight = lh.getValueAsFloat().floatValue();
	    }

	    SizeRequirements r1 = lineheightRequirements(axis,r);
	    fragmentLineHeight = r1.preferred + (float) getSpaceAfter() + (float) getSpaceBefore();
	    return r1;
	}
	
	    public boolean allowLeft() {
	      return true;
	    }
	
	    public boolean allowRight() {
	      return true;
	    }

	    public int containsBreak(Rectangle alloc, int y) {
		Object view = null;
		int newY = -1;

		Value pba = (Value) getAttribute(CSS2Properties.PageBreakBefore);

		// A page-break-before of always breaks at this fragment's top, but only when that top is
		// below y.
		if (pba != null && pba.equals(CSS2Properties.PageBreakBeforeValues.Always) && alloc.y > y) {
			return alloc.y;
		}

		newY = super.containsBreak(alloc,y);

		if (newY > y)
			return newY;

		Value paa = (Value) getAttribute(CSS2Properties.PageBreakAfter);

		// A page-break-after of always breaks at this fragment's bottom, after the children had
		// their chance, but only when that bottom is below y. -1 means no break.
		if (paa != null && paa.equals(CSS2Properties.PageBreakAfterValues.Always) && alloc.y + alloc.height > y) {
			return alloc.y+alloc.height;
		}

		return -1;
	    }
	
	    private float fragmentLineHeight;
	
	    public float getLineHeight() {
	    	return fragmentLineHeight;
	    }
	
	    protected int getNextNorthSouthVisualPositionFrom(int pos, Position.Bias b,
						   Shape alloc, int direction,
						   Position.Bias[] biasRet) throws BadLocationException {
		int nViews = getViewCount();
		if (nViews <= 0) {
		    return pos;
		}
		Rectangle r = getAllocationRectangle(alloc);
		View child;
		Object parent = null;
		int vIndex = getViewIndexForOffset(pos);
		if (vIndex != -1) {
		    child = getView(vIndex);
		    if (child instanceof CompositeView) {
			childAllocation(vIndex, r);
			return getView(vIndex).getNextVisualPositionFrom(pos, b, r, direction, biasRet);
		    }
		    return -1;
		}
		if (pos == -1 && getEndOffset() == getStartOffset()) { // empty line
		  return -1;
		}
	
		JTextComponent jt = (JTextComponent)getContainer();
		Caret c = jt.getCaret();
		Point value = (c != null) ? c.getMagicCaretPosition() :
					    null;
		int caretX;
		if (value == null) {
		    Shape ptr = jt.getUI().modelToView(jt, pos, b);
		    if (ptr == null) caretX = 0;
		    else
		      caretX = ptr.getBounds().x;
		} else {
		    caretX = value.x;
		}
		// caret position to place in
		int newY = (direction == SwingConstants.NORTH)
		    ? getSpaceBefore() + 1 : getSpaceAfter() - 1;
	
		// +1 -1 ties us to pixel size
		child = getViewAtPoint(caretX, newY, r);
		if (child instanceof CompositeView) {
		    vIndex = 0;
		    while (vIndex < getViewCount() &&
				    getView(vIndex) != child) {
			vIndex++;
		    }
		    childAllocation(vIndex, r);
		    int retValue =
			child.getNextVisualPositionFrom
			(-1, b, r, direction, biasRet);
	
		    if (retValue != -1)
			return retValue;
		    else
			return child.getStartOffset();
		}
		return getClosestPositionTo(b, alloc, biasRet, caretX);
	    }
	
	    protected int getClosestPositionTo(Position.Bias b,
						   Shape alloc, Position.Bias[] biasRet, int caretX) throws BadLocationException {
		JTextComponent jt = (JTextComponent)getContainer();
		int startOffset = -1;
		biasRet[0] = Position.Bias.Forward;
	
		int n = getViewCount();
		for (int i = 0; i < n; i++) {
		    View v = getView(i);
		    if (((XMLView) v).hasText()) {
			    startOffset = v.getStartOffset();
			    int endOffset = v.getEndOffset();
			    for (int k = startOffset; k < endOffset; k++) {
				int nx = jt.modelToView(k).getBounds().x;
				if (nx >= caretX)
				return k;
			    }
			    startOffset = endOffset - 1;
		    }
		}
		return startOffset;
	    }
	
	    /**
	     * Creates a fragment holding the child views of the line
	     * that are left over from the last break.
	     *
	     * @param startOffset left coordinate of the of the model range
	     * @param endOffset right coordinate of the of the model range
	     * @return newly created view fragment
	     */
	public View createFragment(int startOffset, int endOffset) {
		// The remainder is always built by the line, which holds the break state shared by the
		// line and its fragments.
		return InlineElementView.this.createFragment(startOffset, endOffset);
	}
	
	    /**
	     * Breaks this view on the given axis at the given length.
	     *
	     * @param axis may be either X_AXIS or Y_AXIS
	     * @param offset the location in the document model that
	     *    corresponds to the break specified by the
	     *    <em>width</em> param >= getStartOffset()
	     *	  && < getEndOffset()
	     * @param pos the current position along the axis that corresponds to the
	     * 	   <em>offs</em> param >= the X location if axis == View.X_AXIS
	     *	   && >= the Y location if axis == View.Y_AXIS
	     * @param len the distance along the axis where a potential
	     *    break is desired >= 0
	     * @return the View fragment that represents the part of the model
	     *	  before the break.
	     */
	    public View breakView(int axis, int offset, float pos, float len) {
	        if ((axis != X_AXIS) || isFolded()) {
	            return this;
	        }
		int n = getViewCount();
		if (n == 0) return this;

		InlineFragment frag = fragmentOf(InlineElementView.this, false, false);
		int l = getLeadingSpace();
		frag.firstViewIndex = firstViewIndex;
		for (int i = 0; i < n; i++) {
		    View v = getView(i);
		    int p1 = v.getEndOffset();
		    int p0 = v.getStartOffset();
		    float vSpan = v.getPreferredSpan(axis);
		    if (i == n - 1) {
		    // the last one also has to leave room for the trailing space

			if (getTrailingSpace() > 0) {
			    if (len >= (l + vSpan + getTrailingSpace()))
					    // it fits. Reset len..
			       len -= (float) getTrailingSpace();
			    else {
			      if (!((l + vSpan) > len)) // fits, but not with the trailing space
				len = l + vSpan - 5;
			    }
			}

		    }

		    int br = v.getBreakWeight(axis, pos+l, len-l);

		    if (l + vSpan > len) {
			// it must break along this one
			if ((br > GoodBreakWeight) ||
				    ((i == 0) && (br > BadBreakWeight))) {
			    View newFrag = v.breakView(axis, p0, pos+l, len-l);
			    frag.append(newFrag);
			    lastViewFit = (v == newFrag); // may have been fragmented
			    // Indexes are kept relative to the line, not this fragment, so the line's
			    // createFragment resumes at the right child.
			    lastViewIndex = i + firstViewIndex;
			} else {
			  if (i == 0) { // at the beginning..
			    System.err.println("WARNING: inline view fragment reached a bad breaking state in breakView()");
			    return this;
			  }
			}
			break;
		    }

		    lastViewIndex = i + firstViewIndex;

		    if (br >= ForcedBreakWeight) {
			// the view wants it...
			View newFrag = v.breakView(axis, p0, pos+l, len-l);
			frag.append(newFrag);
			lastViewFit = (newFrag == v);
			break;
		    } else {
			// just append this view
			frag.append(v);
			l += vSpan;
			lastViewFit = true;
			if (l == len) {
			    // the breaking length has been reached.
			    break;
			}
		    }
		}

		// A fragment covers the line's children from firstViewIndex onward, so its last child sits
		// at firstViewIndex + getViewCount() - 1.
		if ((lastViewIndex == (firstViewIndex + getViewCount() - 1)) && lastViewFit) {
		    // this view is the only one remaining to be broken up in
		    // Fragments, so it's better to re-use!
		    n = getViewCount();
		    for (int i = 0; i < n; i++)
			getView(i).setParent(this);
		    return this;
		} else
		    return frag;
	    }

	    /**
	      * It breaks wherever the view breaks :-)
	      */

	    public int getBreakWeight(int axis, float pos, float len) {
	      if ((axis != X_AXIS) || isFolded()) {
		    return BadBreakWeight;
	      }

	      int n = getViewCount();
	      float l = getLeadingSpace();

	      if (len <= l || n == 0)
			return BadBreakWeight;

	      for (int i = 0; i < n; i++) {
		    View v = getView(i);
		    int p1 = v.getEndOffset();
		    int p0 = v.getStartOffset();
		    float vSpan = v.getPreferredSpan(X_AXIS);

		    if (i == n - 1) {
		    // the last one also has to leave room for the trailing space

			if (getTrailingSpace() > 0) {
			    if (len >= (l + vSpan + getTrailingSpace()))
					    // it fits. Reset len..
			       len -= (float) getTrailingSpace();
			    else {
			      if (!((l + vSpan) > len)) // fits, but not with the trailing space
				len = l + vSpan - 5;
			    }
			}

		    }

		    int br = v.getBreakWeight(axis, pos+l, len-l);

		    if (l + vSpan > len) {
			// it must stop along this one
			if (br <= BadBreakWeight && n == 1)
				return br;

			if (br >= ExcellentBreakWeight) {
			    return br;
			}
			// the views before this one fit, so breaking before it is fine
			if (i > 0)
			  return ExcellentBreakWeight;
			return br;
		    }
	       // all the rest is for (l + vSpan <= len)

		    if (br >= ForcedBreakWeight)
			return br;

		    if (l + vSpan == len)
			return ExcellentBreakWeight;
		    l += vSpan;
	        }
	       // When every child fits, a fragment reports an excellent break, while the line itself
	       // reports only a good one.
	       return ExcellentBreakWeight;
	    }

	boolean isOwner(View view) {
	    return view == InlineElementView.this;
	}
    }

  /**
   * Children are parented back to this line and disposed recursively. Then this line's used
   * fragments move to the disposed pool, which obtainFragment draws from. The pool is filled
   * before the used list is cleared.
   */
  public void disposeAllFragments() {

	  // for children
	    int n = getViewCount();
	    for (int i = 0; i < n; i++) {
		View v = getView(i);
		v.setParent(this);
		if (v instanceof FragmentManager)
		    ((FragmentManager) v).disposeAllFragments();
	    }

	    Vector used = getUsed(false);
	    if (used == null)
		return;

	    Vector disposed = getDisposed(true);
	    for (int i=0; i<used.size(); i++) {
		disposed.addElement(used.elementAt(i));
	    }

	    used.removeAllElements();

  }

  /**
   * Takes the oldest pooled fragment, or a new one, and resets it. The fragment is always recorded
   * as used and parented to this line.
   */
  private InlineFragment obtainFragment(boolean first, boolean last) {
	  InlineFragment frag=null;

	  Vector disposed = getDisposed(false);

	  if (disposed != null && disposed.size() > 0) {
	      frag = (InlineFragment) disposed.firstElement();
	      getUsed(true).addElement(frag);
	      disposed.removeElementAt(0);
	      frag.reset(first, last);
	  } else {
	      getUsed(true).addElement (frag = new InlineFragment(getElement(), first, last));
	  }

	  frag.setParent(this);

	  return frag;
  }

  /**
   * Pooled fragments are cleaned up and the pool emptied. Fragments in the used list are left
   * alone.
   */
  public void forgetAllFragments() {
	  // for children
	    int n = getViewCount();
	    for (int i = 0; i < n; i++) {
		View v = getView(i);
		if (v instanceof FragmentManager)
		    ((FragmentManager) v).forgetAllFragments();
	    }

	    Vector disposed = getDisposed(false);
	    if (disposed == null)
		return;
	    Enumeration e = disposed.elements();
	    while (e.hasMoreElements()) {
		View v = (View) e.nextElement();
		CompositeView.cleanUpView(v, false);
	    }
	    disposed.removeAllElements();
	    disposed = null;
  }

  /**
   * True only for an InlineFragment created by this very line.
   */
  public boolean isFragment(View fragment) {
	  if (fragment instanceof InlineFragment)
	      return ((InlineFragment) fragment).isOwner(this);
	  else
	      return false;
  }

  /**
   * Created lazily. With create false this returns null until a fragment is first needed.
   */
  protected Vector getUsed(boolean create) {
	  if (usedFragments == null && create)
	    usedFragments = new Vector();

	  return usedFragments;
  }

  protected Vector getDisposed(boolean create) {
	  if (disposedFragments == null && create)
	    disposedFragments = new Vector();

	  return disposedFragments;
  }

	    /**
	     * When folding changes and this line has no real parent, it is shown through fragments. So
	     * the first used fragment with a real parent other than this has its parent told to re-lay
	     * out, and only that one.
	     */
	    public void setFolded(boolean f) {
	    	if (f!=isFolded()) {
			super.setFolded(f);
			if (!hasRealParent(this) && getUsed(false)!=null) {
			    // notify the first real parent fragment
			    Vector used = getUsed(false);
			    for (int i=0; i<used.size(); i++) {
				InlineFragment iv = (InlineFragment) used.elementAt(i);
				if (hasRealParent(iv) && iv.getParent() != this) {
				    iv.getParent().preferenceChanged(null, true, true); 
				    break;
				}
			    }
			}
		}
	    }

	    static InlineFragment fragmentOf(InlineElementView parent, boolean firstView, boolean lastView) {
		    return parent.obtainFragment(firstView, lastView);
	    }
}
