package com.zalbenix.text.views;

import com.zalbenix.utils.TextRunIterator;
import com.zalbenix.utils.TextSegment;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.Segment;
import javax.swing.text.View;

/**
  * Abstract base-class for labels that have associated text content
  * that must be rendered literally.
  *
  * @see AbstractLabelView
  */
public abstract class PseudoLabelView extends AbstractLabelView {

    /**
      * Constructor.
      *
      * @param element the element associated with this view.
      * @param array  the characters shown by this view.
      */
    public PseudoLabelView(Element element, char[] array) {
	// The segment covers the whole array from index 0, so the array must not be null.
	super(element, TextViewDrawing.createCharSegment(array, 0, array.length));
    }

    //-------------------------------------------------------------------
    // Helper methods for the label views

    /** 
     * Stores label text information in our internal data structure.
     * It is up to {@link AbstractLabelView} to know when to call this method.
     *
     * @param start the offset of the characters to be loaded
     * @param end the offset of the first character not to be loaded
     *
     * @return the internal text segment, set to the requested range.
     */
    protected final TextRunIterator loadText(int start, int end) {
	
	// The view's own segment is changed in place, so the returned object is overwritten by the
	// next call. For example, start 3 and end 7 give offset 3 and count 4.
	TextSegment t = (TextSegment) text;
	t.offset = start;
	t.count = end-start;
	return t;
    }

    //----------------------------------------------------------------------
    // Methods required by AbstractLabelView

    /**
      * Returns the end offset within the underlying text that this view
      * represents.
      */
    protected int getUnderlyingEndOffset() {
	// Offsets are indexes into the label's character array, not document positions.
	return ((TextSegment) text).array.length;
    }

    /**
      * Returns the start offset with the underlying text that this view
      * represents.
      */
    protected int getUnderlyingStartOffset() {
	// currently doesn't support offsetting the start position
	return 0;
    }

    /**
      * Renders a portion of a text run.
      *
      * @param g The rendering surface to use.
      * @param bounds The allocated region for the run to render into.
      * @param p0 the beginning offset to render.
      * @param p1 the end offset of the content to render.
      */
    protected void paintText(Graphics g, Shape bounds, int p0, int p1) {
	Rectangle b = (bounds instanceof Rectangle) ? (Rectangle) bounds : bounds.getBounds();
	
	ensurePropertiesSet();
	// The baseline is the bottom minus the descent: y 10, height 20 and descent 4 give 26.
	int y = b.y + b.height - metrics.getDescent();
	g.setFont(font);
	paintTextUsingColor(b.x, y, g, p0, p1, fg);
    }

    //-------------------------------------------------------------------
    //
    // --- support for line breaker
    //
    //-------------------------------------------------------------------
    
    /**
      * Determines the width of the characters between p0 and p1 of the
      * content, starting at x.
      */
    public float getPartialSpan(int p0, int p1) {

	ensurePropertiesSet();
	// The measured run starts at p0 and is p1-p0 characters long, beginning at the view's current
	// x.
	int x0 = getTabbedTextWidth(TextViewDrawing.createCharSegment(((Segment)text).array, p0, p1-p0), getGraphics(), metrics, x, expander, p0);
	return (float)x0;
    }

    public int getNextVisualPositionFrom(int pos, Position.Bias bias, Shape alloc, int direction, Position.Bias[] biasRet) throws BadLocationException {
	// The label text is not in the document model, so there is no caret position inside it.
	return -1;
    }

    public Shape modelToView(int pos, Shape shape, Position.Bias bias) throws BadLocationException {
	// With no model positions, there is no shape to report.
	return null;
    }

    public int viewToModel(float x, float y, Shape shape, Position.Bias[] biasOut) {
	// Any point maps to the start of the view.
	return getStartOffset();
    }

    //-------------------------------------------------------------------
    //
    // --- support for line breaker
    //
    //-------------------------------------------------------------------
    
    int fragmentStart = 0;

    /**
      * Breaks the view through the base class, starting at 0 when p0 is
      * not negative and at -p0 otherwise, and remembers where a resulting
      * fragment ends.
      *
      * @param axis may be either <code>X_AXIS</code> or <CODE>Y_AXIS</CODE>.
      * @param p0 the position within the text stream at which to start.
      * @param pos the starting position of the view.
      * @param len the logical length along the axis being traversed.
      */
    public View breakView(int axis, int p0, float pos, float len) {
	// A negative p0 carries a fragment's offset: a fragment at offset 12 passes -12, and the break
	// starts at 12. Callers from outside pass p0 of 0 or more and start at 0.
	View broken = super.breakView(axis, p0 >= 0 ? 0 : -p0, pos, len);
	if (broken != this) {
	    // The end of the resulting fragment is recorded so the next createFragment continues from
	    // there. Any result other than this must be an AbstractLabelFragment.
	    fragmentStart = ((AbstractLabelFragment)broken).getUnderlyingEndOffset();
	}
	return broken;
    }

    /**
      * Creates a fragment.  The fragment will be a flyweight that does
      * not know its location in the model, but does have its length.
      * This type of view is used if the entire PCDATA view is not a 
      * reasonable size to represent as a view (i.e. the display can't
      * handle the temporary creation of a view of such a size).
      * <p>
      *
      * @param p0 the start offset to represent as a view.
      * @param p1 the end offset to represent as a view.
      * @return a view to use for rendering this block
      */
    public View createFragment(int p0 , int p1) {
	// the fragment starts where the last broken fragment ended
	return super.createFragment(fragmentStart, getUnderlyingEndOffset());
    }

    //
    //  Instanciates another fragment
    //
    protected AbstractLabelFragment instanciateFragment(Element e, int offset, int length) {
	// The fragment uses only the offset and length; its model offsets come from the owning view.
	return new PseudoLabelFragment(e, offset, length);
    }

    /**
      * Fragment implementation of AbstractLabel view
      */
    class PseudoLabelFragment extends AbstractLabelFragment {

	/**
	 * The outer instance is kept explicitly and used for all offset lookups.
	 */
	private final PseudoLabelView owner;

	public PseudoLabelFragment(Element e, int offset, int length) {
	    super(e, offset, length);
	    this.owner = PseudoLabelView.this;
	}

	/**
	 * Every fragment reports the owner's model range, so fragments of one label share the same
	 * offsets.
	 */
	public int getStartOffset() { return owner.getStartOffset(); }

	public int getEndOffset() { return owner.getEndOffset(); }
	
	protected int getUnderlyingEndOffset() {
	    // This adds the owner's start, which is always 0 here, to offset and length: offset 5 and
	    // length 3 give 8.
	    return owner.getUnderlyingStartOffset() + offset + length;
	}

	protected int getUnderlyingStartOffset() {
	    return owner.getUnderlyingStartOffset() + offset;
	}

	public Shape modelToView(int pos, Shape shape, Position.Bias bias) throws BadLocationException {
	    return null;
	}

	public int viewToModel(float x, float y, Shape shape, Position.Bias[] doNotCare) {
	    return -1;
	}

	public int getNextVisualPositionFrom(int offset, Position.Bias bias, Shape alloc, int direction, Position.Bias[] biasRet) throws BadLocationException {
	    return -1;
	}
	
	public View breakView(int axis, int p0, float pos, float len) {
	    // The negated offset tells the owner's breakView to resume at this fragment's position.
	    // When the owner stays unbroken, this fragment is returned as is.
	    View broken = owner.breakView(axis, -offset, pos, len);
	    return (broken == owner) ? this : broken;
	}

	public boolean hasText() {
	    return false;
	}
    }

}
