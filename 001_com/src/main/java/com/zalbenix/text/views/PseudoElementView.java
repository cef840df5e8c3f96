package com.zalbenix.text.views;

import com.zalbenix.css.ContentItem;
import com.zalbenix.share.plugin.XMLView;
import com.zalbenix.utils.TextRunIterator;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.text.Element;
import javax.swing.text.Position;

/**
  * A view that represents generated content of a ::before or ::after
  * pseudo element.
  */
public class PseudoElementView extends AbstractLabelView {

    private XMLView.PseudoType pseudoType;

    /**
      * Constructor.
      *
      * @param e an xml element
      * @param post a boolean to indicate whether this view represents the pseudo ::before or ::after role of the xml element
      * @param content the content to render
      */
    public PseudoElementView(Element e, boolean post, ContentItem content) {
	super(e, TextViewDrawing.createStyledSegment(content));
	// A post value of true makes this the ::after view; false makes it ::before.
	this.pseudoType = post ? XMLView.PSEUDO_AFTER : XMLView.PSEUDO_BEFORE;
    }

    /** 
     * This does nothing as no load ever needs to occure. It is up to 
     * {@link AbstractLabelView} to know that we are already loaded when a
     * load is executed.
     *
     * @param start the offset of the characters to be loaded
     * @param end the offset of the first character not to be loaded
     * @return the already loaded text.
     */
    protected final TextRunIterator loadText(int start, int end) {
	// The text is fixed at construction, so the requested range is ignored.
	return text;
    }

    /**
      * For ::after the start offset is the end offset of the associated
      * element, otherwise it is its start offset.
      * @return an integer
      */
    public int getStartOffset() {
	// The range is empty: ::after sits at the element's end and ::before at its start.
	return this.getPseudoType() == XMLView.PSEUDO_AFTER ? getElement().getEndOffset() : getElement().getStartOffset();
    }

    public int getEndOffset() {
	// This equals getStartOffset, which gives the view a zero-length model range.
	return this.getPseudoType() == XMLView.PSEUDO_AFTER ? getElement().getEndOffset() : getElement().getStartOffset();
    }

    protected void paintText(Graphics g, Shape bounds, int p0, int p1) {
	Rectangle b = (bounds instanceof Rectangle) ? (Rectangle) bounds : bounds.getBounds();
	
	ensurePropertiesSet();
	int y = b.y + b.height - metrics.getDescent();
	g.setFont(font);
	paintTextUsingColor(b.x, y, g, p0, p1, fg);
    }

    public int viewToModel(float x, float y, Shape shape, Position.Bias[] biasOut) {
	// For ::after, a click maps to one position before the element's end offset.
	return this.getPseudoType() == XMLView.PSEUDO_AFTER ? this.getEndOffset() - 1: this.getStartOffset();
    }

    int computeBreakWeight(int mode, float totspan, float nextspan, int start, int end) {
			// The generated text is never broken across lines.
			return BadBreakWeight;
    }
	
    /**
     * A null here means no fragment is ever produced.
     */
    protected AbstractLabelFragment instanciateFragment(Element e, int o, int l) {
	// this type of view doesn't support fragmentation
	return null;
    }
    
    /**
      * Determines the width of this View. This will be equal to the width of
      * the generated text.  The x is determined by the start index.
      */
    public float getPartialSpan(int start, int end) {

	ensurePropertiesSet();
	// The whole generated text is measured whatever end is; start is only the tab offset.
	return getTabbedTextWidth(text, getGraphics(),
	    metrics, x, expander, start);
    }

    public XMLView.PseudoType getPseudoType()
    {
	return this.pseudoType;
    }
}
