/*
 * Draws a titled border whose title is a Swing component instead of text. getBorderInsets reserves
 * room for the component's preferred height on the side given by titlePosition. paintBorder uses
 * those insets and computeTitleRectangle to shift the wrapped border so its line meets the title,
 * then clears the title area with the host's background. All three methods read titlePosition and
 * titleJustification from the superclass.
 */
package com.zalbenix.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.SystemColor;

import javax.swing.JComponent;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

/**
 * A TitledBorder that shows a JComponent (eg, a JLabel) in place of the title
 * text, seated into the border at a position specified by a TitledBorder
 * constant.
 * 
 * @see javax.swing.border.TitledBorder
 */
public class ComponentTitledBorder extends TitledBorder {
	/**
	 * The preferred size of this component sizes the title area; this border only calls repaint on
	 * it and never paints it itself.
	 */
	protected JComponent titleComponent ;

	/**
	 * Gap in pixels kept around the title and the wrapped border; every inset starts at twice this
	 * value.
	 */
	private static final int TITLE_INSET_SPACE = 2 ;

         public ComponentTitledBorder(JComponent component) {
                this(null, component, LEFT, TOP) ;
        }

         public ComponentTitledBorder(Border b) {
                this(b, null, LEFT, TOP) ;
        }
  
         public ComponentTitledBorder(Border b, JComponent c,
				      int justification, 
                                      int position) {

                super(b, null, justification, position, null, null) ;

                this.titleComponent	= c ;

                // If no border was passed, the superclass's default border is used, and a line
                // border in the inactive caption color if that is also null, so border is set once
                // construction ends.
                if (border == null) {
                        border = super.getBorder() ;
                }

                if (border == null) {
                        border = new LineBorder(SystemColor.inactiveCaptionBorder) ;
                }
        }


         public void paintBorder(Component c, Graphics g, 
				  int x, int y, 
                                  int width, int height) {

	// The wrapped border is first inset by 2 pixels on each side, then moved below to meet the
	// title.
	Rectangle borderR   = new Rectangle(x + 2, y + 2, width - 4, height - 4) ;
	Insets borderInsets ;

	if (border != null) {
		borderInsets = border.getBorderInsets(c) ;
	} else {
		borderInsets = new Insets(0, 0, 0, 0) ;
	}

	Rectangle frameR = new Rectangle(x, y, width, height) ;

	Insets insets = getBorderInsets(c) ;

	Rectangle titleR = computeTitleRectangle(frameR,insets) ;

	switch (titlePosition) {
	case DEFAULT_POSITION:
	case TOP:
	{
		// Moves the border line down to about the middle of the title: with a border top inset of
		// 1 and a 16-pixel label, insets.top is 20, so addition is 10 - 1 - 2 = 7, while the title
		// spans y 2 to 18.
		int addition = (insets.top / 2) - borderInsets.top - 
				TITLE_INSET_SPACE;
		borderR.y      += addition;
		borderR.height -= addition;
	}
	break ;

	case ABOVE_TOP:
	{
		// For a title above the line, the border starts below the full title height plus the gap.
		int addition = titleR.height + TITLE_INSET_SPACE ;
		borderR.y      += addition ;
		borderR.height -= addition ;
	}
	break ;

	case BOTTOM:
	{
		int addition = (insets.bottom / 2) - borderInsets.bottom - 
				TITLE_INSET_SPACE ;
		// The bottom cases only shrink the height; the top edge stays where it is.
		borderR.height -= addition ;
	}
	break ;

	case BELOW_BOTTOM:
	{
		int addition = titleR.height + TITLE_INSET_SPACE ;
		borderR.height -= addition ;
	}
	break ;

	// BELOW_TOP and ABOVE_BOTTOM leave the border rectangle unchanged, because the title sits
	// inside it.
	default:
		break ;
	}

	border.paintBorder(c, g, borderR.x, borderR.y, borderR.width, borderR.height) ;

	Color col = g.getColor() ;

	// Fills the title area with the host's background so the border line does not show through,
	// then restores the previous graphics color.
	g.setColor(c.getBackground()) ;
	g.fillRect(titleR.x, titleR.y, titleR.width, titleR.height) ;
	g.setColor(col) ;

	if (titleComponent != null) {
		titleComponent.repaint() ;
	}
}


         /**
          * Fills insets with twice the gap plus the wrapped border's insets, then adds title room
          * on the side named by the position; with a null component or no title component only the
          * base insets are returned.
          */
         public Insets getBorderInsets(Component c, Insets insets) {

	Insets borderInsets ;

	if (border != null) {
		borderInsets = border.getBorderInsets(c) ;
	} else {
		borderInsets = new Insets(0, 0, 0, 0) ;
	}

	insets.top    = 2 * TITLE_INSET_SPACE + borderInsets.top ;
	insets.right  = 2 * TITLE_INSET_SPACE + borderInsets.right ;
	insets.bottom = 2 * TITLE_INSET_SPACE + borderInsets.bottom ;
	insets.left   = 2 * TITLE_INSET_SPACE + borderInsets.left ;

	if (c == null || titleComponent == null) {
		return insets ;
	}

	int labelHeight = 0 ;

	if (titleComponent != null) {
		labelHeight = titleComponent.getPreferredSize().height ;
	}

	switch (titlePosition) {
	case DEFAULT_POSITION:
	case TOP:
		// TOP and BOTTOM add only the amount by which the label exceeds the border's own inset,
		// since the title straddles the line; the other positions add the whole label height plus
		// the gap.
		insets.top += Math.max(labelHeight, borderInsets.top) -
			borderInsets.top ;
		break ;

	case ABOVE_TOP:
		insets.top += labelHeight + TITLE_INSET_SPACE ;
		break ;

	case BELOW_TOP:
		insets.top += labelHeight + TITLE_INSET_SPACE ;
		break ;

	case ABOVE_BOTTOM:
		insets.bottom += labelHeight + TITLE_INSET_SPACE ;
		break ;

	case BOTTOM:
		insets.bottom += Math.max(labelHeight, borderInsets.bottom) -
			borderInsets.bottom ;
		break ;

	case BELOW_BOTTOM:
		insets.bottom += labelHeight + TITLE_INSET_SPACE ;
		break ;
	}

	return insets ;
}

         /**
          * Sizes the title from the component's preferred size, or 0 by 0 without one, and places
          * it using only the width and height of bounds, so the result is relative to the bounds'
          * origin.
          */
         public Rectangle computeTitleRectangle(Rectangle bounds,Insets insets) {
	Dimension labelDim = (titleComponent != null) ?
		titleComponent.getPreferredSize() : new Dimension(0, 0) ;

	Rectangle titleRect = 
		new Rectangle(0, 0, labelDim.width, labelDim.height) ;

	switch(titlePosition) {
	case DEFAULT_POSITION:
	case TOP:
		// Centres the label vertically within the top inset after taking the gap off both sides.
		titleRect.y = TITLE_INSET_SPACE +
			(insets.top - TITLE_INSET_SPACE - TITLE_INSET_SPACE -
			 labelDim.height ) / 2 ;
		break ;

	case ABOVE_TOP:
		titleRect.y = TITLE_INSET_SPACE ;
		break ;

	case BELOW_TOP:
		titleRect.y = insets.top - labelDim.height - TITLE_INSET_SPACE ;
		break ;

	case ABOVE_BOTTOM:
		titleRect.y = bounds.height - insets.bottom + TITLE_INSET_SPACE ;
		break ;

	case BOTTOM:
		titleRect.y = bounds.height - insets.bottom + TITLE_INSET_SPACE +
			(insets.bottom - TITLE_INSET_SPACE - TITLE_INSET_SPACE -
			 labelDim.height) / 2 ;
		break ;

	case BELOW_BOTTOM:
		titleRect.y = bounds.height - labelDim.height - TITLE_INSET_SPACE ;
		break ;
	}

	switch (titleJustification) {
	case LEFT:
	case DEFAULT_JUSTIFICATION:
		// LEFT puts the title 5 pixels past the left inset, so a left inset of 5 gives x = 10;
		// RIGHT mirrors this, and CENTER ignores the insets.
		titleRect.x = 5 + insets.left ;
		break ;

	case RIGHT:
		titleRect.x = bounds.width - insets.right - 5 -
			titleRect.width ;
		break ;

	case CENTER:
		titleRect.x = (bounds.width - titleRect.width) / 2 ;
		break ;
	}

	 return titleRect ;
}

}
