/*
 * Draws a labelled tab before or after an XML element, with the side fixed at construction. Its
 * start and end offsets collapse to the same point, the element's start for a before tab or its
 * end for an after tab. modelToView returns the whole allocation, and viewToModel maps to one
 * fixed offset. Sizing, alignment, painting, caret checks and hit-testing each call refreshStyle
 * first, which loads the shared element font and metrics on first use and recomputes blockDisplay
 * from the element's CSS display attribute. That flag chooses the tab shape and whether the caret
 * may pass the tab sideways.
 */
package com.zalbenix.text.views;

import com.zalbenix.share.css.CSS2Properties;
import com.zalbenix.share.css.Value;
import com.zalbenix.share.plugin.XMLView;
import com.zalbenix.text.XmlElement;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.Position;

public class PseudoElementView2 extends XMLBaseView {

    /**
     * Set only in the constructor, to PSEUDO_AFTER or PSEUDO_BEFORE; every test compares by
     * identity against one of those two constants.
     */
    private XMLView.PseudoType pseudoType;
    /**
     * Null means not yet loaded: refreshStyle fills it from XmlBoxView.elementFont once, and
     * nothing here resets it.
     */
    private Font font;
    private FontMetrics metrics;

    public PseudoElementView2(Element element, boolean isAfter) {
        super(element);
        this.pseudoType = (isAfter ? XMLView.PSEUDO_AFTER : XMLView.PSEUDO_BEFORE);
    }


    ///////////////
    //      PSEUDO-ELEMENT INTERFACE
    ///////////////

    public XMLView.PseudoType getPseudoType() {
        return pseudoType;
    }

    public int getStartOffset() {
        // Both offsets return the same value, so the view spans no characters of the model.
        return ((getPseudoType() == XMLView.PSEUDO_AFTER) ? getElement().getEndOffset() : getElement().getStartOffset());
    }

    public int getEndOffset() {
        return ((getPseudoType() == XMLView.PSEUDO_AFTER) ? getElement().getEndOffset() : getElement().getStartOffset());
    }



    ///////////////
    //      MODEL OPERATIONS
    ///////////////

    public Shape modelToView(int model, Shape a, Position.Bias b) throws BadLocationException {
        return a;
    }

    public int viewToModel(float x, float y, Shape shape, Position.Bias[] biasReturn) {
        // An after tab maps to the element's last character and a before tab to its first, e.g. an
        // element ending at 20 gives 19 for an after tab.
        return ((getPseudoType() == XMLView.PSEUDO_AFTER) ? getEndOffset() - 1 : getStartOffset());
    }


    ///////////////
    //      VIEW OPERATIONS
    ///////////////

    public float getPreferredSpan(int axis) {
        // Refreshing first ensures metrics is non-null and blockDisplay is current before either
        // size is computed.
        refreshStyle();

        switch (axis) {
            case X_AXIS:
                // The constants 1, 3, 3, 1 match those passed when painting, so the reported width
                // fits the drawn tab.
                return TextViewDrawing.getLabeledWidth(blockDisplay, 1,
                                                          metrics, getDisplayName(),
                                                          3, 3, 1);

            case Y_AXIS:
                return TextViewDrawing.getRowHeight(blockDisplay, 1, metrics, 1);

            default:
                // Only X_AXIS and Y_AXIS are valid; any other axis is rejected.
                throw new IllegalArgumentException("Invalid axis: " + axis);
        }
    }


    ///////////////
    //      RENDERING
    ///////////////


    static Color backgroundColor = java.awt.Color.white;
    /**
     * These colours are static, so changing one recolours the tabs of every instance.
     */
    static Color borderColor = java.awt.Color.gray;
    static Color highlightColor = java.awt.Color.white;
    static Color shadowColor = java.awt.Color.black;
    static Color textColor = java.awt.Color.black;


    // 1 when the element is displayed as a block or list item, 0 otherwise
    int blockDisplay = 1;


    /**
     * An inline before tab is drawn as a left-pointing arrow.
     */
    protected void paintNormalBeforeTag(Graphics g, Rectangle r, Color background) {
        TextViewDrawing.paintLeftArrowTab(g, r, font, metrics,
                                             getDisplayName(),
                                             1, 3, 3, 1,
                                             background, borderColor, highlightColor,
                                             shadowColor, textColor);
    }

    /**
     * An inline after tab is drawn as a right-pointing arrow.
     */
    protected void paintNormalAfterTag(Graphics g, Rectangle r, Color background) {
        TextViewDrawing.paintRightArrowTab(g, r, font, metrics,
                                              getDisplayName(),
                                              1, 3, 3, 1,
                                              background, borderColor, highlightColor,
                                              shadowColor, textColor);
    }

    /**
     * A block-level before tab is drawn as a notched tab.
     */
    protected void paintRoundedBeforeTag(Graphics g, Rectangle r, Color background) {
        TextViewDrawing.paintNotchTab(g, r, font, metrics,
                                         getDisplayName(),
                                         1, 3, 3, 1,
                                         background, borderColor, highlightColor,
                                         shadowColor, textColor);
    }

    /**
     * A block-level after tab is drawn as a bevelled tab.
     */
    protected void paintRoundedAfterTag(Graphics g, Rectangle r, Color background) {
        TextViewDrawing.paintBevelTab(g, r, font, metrics,
                                         getDisplayName(),
                                         1, 3, 3, 1,
                                         background, borderColor, highlightColor,
                                         shadowColor, textColor);
    }


    public void paint(Graphics g, Shape allocation) {
        // Any allocation that is not a Rectangle is replaced by its bounding box.
        Rectangle r = ((allocation instanceof Rectangle) ? (Rectangle)allocation : allocation.getBounds());

        refreshStyle();

        Color background = backgroundColor;

        // The side and blockDisplay together pick one of four tab painters: block tabs are
        // rounded, inline tabs are arrows.
        if (getPseudoType() == XMLView.PSEUDO_AFTER) {
            if (blockDisplay == 1) {
                paintRoundedAfterTag(g, r, background);
            } else {
                paintNormalAfterTag(g, r, background);
            }
        } else {
            if (blockDisplay == 1) {
                paintRoundedBeforeTag(g, r, background);
            } else {
                paintNormalBeforeTag(g, r, background);
            }
        }
    }


    public float getAlignment(int axis) {
        // Vertically, align on the baseline of the label font.
        refreshStyle();
        if (axis == Y_AXIS) {
            float h = metrics.getHeight();
            float d = metrics.getDescent();
            // The fraction of the label height that lies above the baseline, e.g. height 16 and
            // descent 4 give 12 / 16 = 0.75.
            return (h - d) / h;
        }
        return super.getAlignment(axis);
    }


    public FoldingView getFoldParent() {
        FoldingView view = null;
        // Returns null unless the parent is an XmlBoxView, whose logical view is then taken as the
        // folding parent.
        if (getParent() instanceof XmlBoxView) {
            view = (FoldingView)( (XmlBoxView)getParent() ).getLogicalView();
        }
        return view;
    }
    public boolean allowLeft() {
        refreshStyle();
        // The caret may move past the tab only when it is inline, i.e. blockDisplay is 0.
        return blockDisplay == 0;
    }
    public boolean allowRight() {
        refreshStyle();
        return blockDisplay == 0;
    }


    protected String getDisplayName() {
        XmlElement elem = getXMLElement();
        // A non-null SpecialName string overrides the label; otherwise the element's own name is
        // shown.
        Value elemName = (Value)elem.getAttribute(CSS2Properties.SpecialName);

        if (elemName != null) {
            if (elemName.getValueAsString() != null) {
                return elemName.getValueAsString();
            }
        }
        return elem.getName();
    }


    /** Must be called after paint() has been invoked. */
    public boolean intersectsExpansionSign(Rectangle r, Point point) {
        // Passes the same padding constants as painting, with a flag telling a before tab from an
        // after tab, so the icon area matches what was drawn.
        return TextViewDrawing.isInsideIconArea(r, (pseudoType == XMLView.PSEUDO_BEFORE), blockDisplay, 1, 3, 3, 1, metrics, point.x, point.y);
    }

    private void refreshStyle() {
        // Loads the font and metrics once per view; later calls keep the cached pair.
        if (font == null) {
            font = XmlBoxView.elementFont;
            metrics = TextViewDrawing.getFontMetrics(font);
        }

        XmlElement elem = getXMLElement();
        Object testObj = elem.getAttribute(CSS2Properties.Display);


        // Display values are compared by identity, so only the Block and ListItem constants give
        // 1; any other value, or a missing attribute, gives 0.
        if ((testObj == CSS2Properties.DisplayValues.Block) ||
            (testObj == CSS2Properties.DisplayValues.ListItem) ) {

            blockDisplay = 1;
        } else {
            blockDisplay = 0;
        }
    }
}
