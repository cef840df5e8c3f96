/*
 * A Swing box view for one XML element that can collapse into a compact two-part label, and that
 * otherwise lays out and paints its children inside CSS margins, borders and padding. Folding is
 * switched directly or by fold events; while folded, layout, painting, hit testing, model-to-view
 * mapping, tooltips, ranges and caret movement stop at this view instead of reaching the children.
 * The logical child list may begin with :before pseudo views and end with :after pseudo views, so
 * every mapping from element index to view index adds the leading count. Insets are rebuilt by
 * setupBorders from margin, border, padding and label space chosen by the box type, and
 * updateStyle reruns that and reloads the border colors and styles read by paintBorders and
 * getCSSAttribute.
 */
package com.zalbenix.text.views;

import com.zalbenix.share.css.CSS2Properties;
import com.zalbenix.share.css.CSS2Property;
import com.zalbenix.share.css.CSSColor;
import com.zalbenix.share.css.Value;
import com.zalbenix.share.plugin.XMLView;
import com.zalbenix.text.XmlElement;
import com.zalbenix.text.XmlViewProvider;
import com.zalbenix.text.event.FoldEvent;
import com.zalbenix.ui.GuiUtils;
import com.zalbenix.utils.Encodings2;
import com.zalbenix.utils.RangeList;
import com.zalbenix.utils.SizeRequirementsPool;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.Vector;

import javax.swing.event.DocumentEvent;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.tree.TreePath;

public class FoldingView extends XmlBoxView
{
    /**
     * When true, the view shows only the label and its children are neither laid out nor painted;
     * change it through setFolded so insets and parent layout follow.
     */
    private boolean folded = false;

    /**
     * The label rectangle returned by modelToView while folded; getBounds hands back this same
     * instance rather than a new Rectangle, so changes made to the result of getBounds change the
     * shape itself.
     */
    public static class FoldedShape extends Rectangle
    {
        public FoldedShape(int x, int y, int width, int height)
        {
            super(x, y, width, height);
        }


        public Rectangle getBounds()
        {
            return this;
        }
    }

    /**
     * Clears the request and allocation flags on both axes so the next checkRequests and layout
     * recompute sizes under the new box type.
     */
    protected void setDecoType(int boxType)
    {
        this.boxType = boxType;
        styleChanged();
        xValid = false;
        xAllocValid = false;
        yValid = false;
        yAllocValid = false;
    }

    /**
     * Maps an element change onto logical views, creating one new view per added element through
     * the factory.
     */
    protected void updateLogicalChildren(DocumentEvent.ElementChange ec, ViewFactory f)
    {
        Element[] removed = ec.getChildrenRemoved();
        Element[] added = ec.getChildrenAdded();
        // A change that neither adds nor removes elements leaves the views untouched.
        if(removed.length == 0 && added.length == 0)
            return;
        View[] added2 = new View[added.length];
        for(int i = 0; i < added.length; i++)
            added2[i] = f.create(added[i]);
        // child indexes are shifted by the leading :before pseudo views
        replaceLogicalViews(ec.getIndex() + getPseudoViewBeforeCount(), removed.length, added2);
    }

    // number of leading :before pseudo views
    protected int getPseudoViewBeforeCount()
    {
        int n = getLogicalViewCount();
        for(int i = 0; i < n; i++)
        {
            View v = getLogicalView(i);
            // The run also ends at any view that is not an XMLView; for example [before, before,
            // child] gives 2, and an empty list gives 0.
            if(!(v instanceof XMLView) || ((XMLView)v).getPseudoType() != XMLView.PSEUDO_BEFORE)
                return i;
        }
        return n;
    }

    // number of trailing :after pseudo views
    protected int getPseudoViewAfterCount()
    {
        int n = getLogicalViewCount();
        for(int i = n - 1; i >= 0; i--)
        {
            View v = getLogicalView(i);
            // At the first view from the end that is not :after, the count is the number of views
            // after it; for example n = 5 with views 3 and 4 being :after stops at i = 2 and
            // returns 5 - 2 - 1 = 2.
            if(!(v instanceof XMLView) || ((XMLView)v).getPseudoType() != XMLView.PSEUDO_AFTER)
                return n - i - 1;
        }
        return n;
    }

    /**
     * Offset just before the element's start; an element starting at offset 0 falls back to
     * getRightPos. With a document of length 100 and an element spanning 10..50 this gives 9.
     */
    protected int getLeftPos()
    {
        return (getStartOffset() > 0) ?
            getStartOffset() - 1 : getRightPos();
    }

    /**
     * The element's end offset unless it reaches the last document position, then the offset
     * before its start clamped at 0; with document length 100, an element 10..50 gives 50, and one
     * spanning 0..99 gives 0.
     */
    protected int getRightPos()
    {
        return (getEndOffset() < getDocument().getLength() - 1) ?
            getEndOffset() : Math.max(getStartOffset() - 1, 0);
    }

    public void toggleFolding()
    {
        setFolded(!isFolded());
    }

    /**
     * Acts only on a real change: insets are recomputed, then preferenceChanged on both axes makes
     * the parent lay out again with the folded or unfolded size.
     */
    public void setFolded(boolean fold)
    {
        if(fold != folded)
        {
            folded = fold;
            setupBorders();
            preferenceChanged(null, true, true);
        }
    }

    public boolean isFolded()
    {
        return folded;
    }

    /**
     * Looks up the option the event holds for this element; a null option changes nothing.
     * FOLD_ALL and UNFOLD_ALL skip the element without a parent, so the root keeps its state.
     */
    public void foldingUpdate(FoldEvent e, Shape a)
    {
        FoldEvent.FoldingOption o = e.findOption(getElement());

        if(o != null)
        {
            if(o == FoldEvent.FoldingOption.TOGGLE)
                toggleFolding();
            else
            if(o == FoldEvent.FoldingOption.FOLD)
                setFolded(true);
            else
            if((o == FoldEvent.FoldingOption.FOLD_ALL) && (getElement().getParentElement() != null))
                setFolded(true);
            else
            if(o == FoldEvent.FoldingOption.UNFOLD)
                setFolded(false);
            else
            if((o == FoldEvent.FoldingOption.UNFOLD_ALL) && (getElement().getParentElement() != null))
                setFolded(false);
            else
            if(o == FoldEvent.FoldingOption.FOLDING_LEVEL)
            {
                // The element folds once its depth reaches the level, so depth 3 with level 2
                // folds and depth 1 with level 2 unfolds.
                boolean b = e.getDepth() >= e.getLevel();
                setFolded(b);
            }
        }

        // Runs whether or not an option applied to this element.
        super.foldingUpdate(e, a);
    }

    /**
     * A folded view adds no ranges, so its hidden children are never reported.
     */
    public void getRangesWithin(Rectangle r0, Rectangle r1, RangeList list)
    {
        if(isFolded())
            return;
        super.getRangesWithin(r0, r1, list);
    }

    /**
     * While folded the tooltip no longer depends on the point.
     */
    public String getToolTipText(float x, float y, Shape allocation)
    {
        if(isFolded())
            return getToolTipText();
        return super.getToolTipText(x, y, allocation);
    }

    /**
     * While folded the view itself is the hit target, so no hidden child can be found under the
     * point.
     */
    public View getViewAtPoint(Point pt, Rectangle r)
    {
        if(isFolded())
            return this;
        return super.getViewAtPoint(pt, r);
    }

    /**
     * A folded element reports no text.
     */
    public boolean hasText()
    {
        if(isFolded())
            return false;
        return super.hasText();
    }

    /**
     * Folded: any position and bias map to the label at the allocation's origin moved in by the
     * left and top insets, sized by the preferred requests, so checkRequests must have set
     * xRequest and yRequest first.
     */
    public Shape modelToView(int pos, Shape a, Position.Bias b)
    throws BadLocationException
    {
        if(isFolded())
        {
            Rectangle r = a.getBounds();
            int w = xRequest.preferred;
            int h = yRequest.preferred;
            return new FoldedShape(r.x + getLeftInset(), r.y + getTopInset(), w, h);
        }
        else
        {
            return super.modelToView(pos, a, b);
        }
    }

    /**
     * Folded: a rectangle is added only when the index found for this element is the path's last,
     * that is, when the path targets this element; paths to hidden descendants add nothing. The
     * rectangle is one pixel narrower and shorter than the bounds.
     */
    public void modelToView(TreePath path, Rectangle bounds, Vector results)
    {
        if(isFolded())
        {
            int pos = Encodings2.indexOfElement(path, getElement());
            if(pos == path.getPathCount() - 1)
            {
                Rectangle r = bounds.getBounds();
                r.setSize(r.width - 1, r.height - 1);
                results.addElement(r);
            }
        }
        else
        {
            super.modelToView(path, bounds, results);
        }
    }

    /**
     * Folded: children are not laid out; requests are brought up to date and both allocations are
     * marked valid so layout is not attempted again until something invalidates them.
     */
    protected void layout(int width, int height)
    {
        if(isFolded())
        {
            checkCancel();
            checkRequests();
            xAllocValid = true;
            yAllocValid = true;
        }
        else
        {
            super.layout(width, height);
        }
    }

    /**
     * Children are hidden while folded.
     */
    protected void paintChildren(Graphics g, Rectangle a)
    {
        if(!isFolded())
            super.paintChildren(g, a);
    }

    /**
     * Drops the current leading :before and trailing :after views, then inserts freshly generated
     * ones: child views at the front with the optional tag view in front of them, block views at
     * the back with the optional closing tag view after them.
     */
    protected void updateAfterBefore()
    {
        XmlElement elem = (XmlElement)getElement();
        int pb = getPseudoViewBeforeCount();
        if(pb > 0)
            replaceLogicalViews(0, pb, CompositeView.EMPTY_VIEWS);
        // Counted after the :before views are gone, so n - pa indexes the remaining list.
        int pa = getPseudoViewAfterCount();
        int n = getLogicalViewCount();
        if(pa > 0)
            replaceLogicalViews(n - pa, pa, CompositeView.EMPTY_VIEWS);
        View childViews[] = TextViewDrawing.getChildViews(elem);
        if(childViews != null && childViews.length != 0)
            replaceLogicalViews(0, 0, childViews);
        if(areTagsOn())
            replaceLogicalViews(0, 0, new View[] {
                new PseudoElementView2(elem, false)
            });
        childViews = TextViewDrawing.getBlockViews(elem);
        if(childViews != null && childViews.length != 0)
            replaceLogicalViews(getLogicalViewCount(), 0, childViews);
        if(areTagsOn())
            replaceLogicalViews(getLogicalViewCount(), 0, new View[] {
                new PseudoElementView2(elem, true)
            });
    }

    /**
     * The superclass index counts only element children; a non-negative result is shifted past the
     * :before views, and a negative one passes through unchanged.
     */
    protected int getLogicalIndexForForward(XmlElement child)
    {
        int index = super.getLogicalIndexForForward(child);
        if(index >= 0)
            index += getPseudoViewBeforeCount();
        return index;
    }

    /**
     * Regenerates the pseudo views first so that start and end bound exactly the element children,
     * then either forwards the change to each child or replaces the child with a freshly created
     * view.
     */
    protected void forwardChangedUpdate(DocumentEvent changes, ViewFactory f)
    {
        updateAfterBefore();
        int start = getPseudoViewBeforeCount();
        int end = getLogicalViewCount() - getPseudoViewAfterCount();
        for(int index = start; index < end; index++)
        {
            View v = getLogicalView(index);
            boolean recreate = false;
            if(f instanceof XmlViewProvider)
            {
                recreate =
                    !((XmlViewProvider)f).matchesView(v.getElement(), v);
            } else
            {
                // Without an XmlViewProvider there is no way to check a view, so every child is
                // recreated.
                recreate = true;
            }
            if(!recreate)
                v.changedUpdate(changes, null, f);
            else
                replaceLogicalViews(index, 1, new View[] {
                    f.create(v.getElement())
                });
        }

    }

    /**
     * Counts logical views between the pseudo views, not elements; a name "item" with 5 views, 1
     * before and 1 after, gives "item(+3)".
     */
    protected String getFoldedText()
    {
        int count = getLogicalViewCount();
        count -= getPseudoViewBeforeCount();
        count -= getPseudoViewAfterCount();
        return displayName + "(+" + count + ")";
    }

    /**
     * Rebuilds the same label rectangle as paint and first tests the left tab, where the folded
     * text is drawn. If that misses, it narrows the rectangle to the right-hand name tab and tests
     * again. The size arguments match those used in checkRequests and paint, so the tested areas
     * line up with the drawn tabs.
     */
    public boolean intersectsExpansionSign(Rectangle bounds, Point p)
    {
        Rectangle a = new Rectangle(bounds);
        a.x += getLeftInset();
        a.y += getTopInset();
        a.width = xRequest.preferred;
        a.height = yRequest.preferred;
        if(!isFolded())
            return false;
        Font f = XmlBoxView.elementFont;
        boolean isFirst = true;
        boolean isLast = false;
        FontMetrics fm = TextViewDrawing.getFontMetrics(f);
        if(TextViewDrawing.isInsideIconArea(a, isFirst, blockDisplay, 2, 3, 3, 1, fm, p.x, p.y))
        {
            return true;
        } else
        {
            int namewidth = TextViewDrawing.getLabeledWidth(blockDisplay, 2, fm, displayName, 3, 3, 1);
            a.x += a.width - namewidth;
            a.width = namewidth;
            return TextViewDrawing.isInsideIconArea(a, isLast, blockDisplay, 2, 3, 3, 1, fm, p.x, p.y);
        }
    }

    /**
     * 1 for block display, 0 otherwise; starts at 1 and is recomputed only by the folded branch of
     * checkRequests. It picks the tab shapes and how the background is filled.
     */
    int blockDisplay;

    boolean isBlockDisplay() { return blockDisplay == 1; }
    /**
     * Side flags are single bits: 1, 2, 4 and 8 are also the side codes accepted by
     * getRealBorderWidth, getRealBorderStyle and getRealBorderColor.
     */
    public static final int LEFT_SIDE = 1;
    public static final int TOP_SIDE = 2;
    public static final int RIGHT_SIDE = 4;
    public static final int BOTTOM_SIDE = 8;
    /**
     * BOX is all four side bits (1|2|4|8 = 15) and INLINE is the left and right bits (1|4 = 5);
     * these and the three values below serve as box types in the switches of setupBorders and
     * paintBorders.
     */
    public static final int BOX = 15;
    public static final int INLINE = 5;
    public static final int LEFT_INLINE = 4;
    public static final int RIGHT_INLINE = 1;
    public static final int MIDDLE_INLINE = 0;
    /**
     * Integer sizes from the element's CSS values; setupBorders sums each side's margin, border
     * and padding into the view's insets, and the getters below expose them.
     */
    protected int topPadding;
    protected int bottomPadding;
    protected int leftPadding;
    protected int rightPadding;
    protected int topMargin;
    protected int bottomMargin;
    protected int leftMargin;
    protected int rightMargin;
    protected int topBorder;
    protected int bottomBorder;
    protected int leftBorder;
    protected int rightBorder;
    /**
     * Raw border style attributes and resolved colors cached by setupColorsAndStyle for
     * paintBorders and getCSSAttribute.
     */
    protected Object topStyle;
    protected Object bottomStyle;
    protected Object leftStyle;
    protected Object rightStyle;
    protected Color topColor;
    protected Color bottomColor;
    protected Color leftColor;
    protected Color rightColor;
    /**
     * One of the box-type constants above; it decides which sides get margins, padding, borders
     * and label space.
     */
    private int boxType;

    public FoldingView(Element elem, int axis, int boxType)
    {
        super(elem, axis);
        blockDisplay = 1;
        this.boxType = boxType;
    }

    // The spaces of a box along its axis (leading, trailing) and across it (before, after) are
    // its insets.
    protected int getLeadingSpace() { return getLeftInset(); }
    protected int getTrailingSpace() { return getRightInset(); }
    protected int getSpaceBefore() { return getTopInset(); }
    protected int getSpaceAfter() { return getBottomInset(); }

    /**
     * The allocation used for children lies inside the insets.
     */
    protected Rectangle getAllocationRectangle(Shape a) { return getInsideAllocation(a); }

    protected AttributeSet getStyleAttributes() { return getAttributes(); }

    public void checkRequests()
    {
        if(!isFolded()) {
            super.checkRequests();
            return;
        }

        // Folded sizing: display decides block or inline tab shapes before the width is measured.
        checkStyle();
        Object display =  getXmlElement().getAttribute(CSS2Properties.Display);
        if ((display == CSS2Properties.DisplayValues.Block) || (display == CSS2Properties.DisplayValues.ListItem))
            blockDisplay = 1;
        else
            blockDisplay = 0;

        getFoldedText();

        FontMetrics metrics = null;
        if(!xValid)
        {
            if(xRequest == null)
                xRequest = SizeRequirementsPool.acquire();
            metrics = TextViewDrawing.getFontMetrics(XmlBoxView.elementFont);
            // The folded width is the folded-text tab plus the name tab, the same two parts paint
            // draws side by side.
            xRequest.preferred = TextViewDrawing.getLabeledWidth(
                blockDisplay, 2, metrics, getFoldedText(), 3, 3, 1);
            xRequest.preferred += TextViewDrawing.getLabeledWidth(
                blockDisplay, 2, metrics, displayName, 3, 3, 1);

            // no squishing at all
            xRequest.maximum = xRequest.minimum = xRequest.preferred;
            // center 'folded' text within element
            xRequest.alignment = .5f;
            xValid = true;
        }

        // Metrics are fetched at most once when both axes are invalid.
        if(!yValid)
        {
            if(yRequest == null)
                yRequest = SizeRequirementsPool.acquire();

            if (metrics == null)
                metrics = TextViewDrawing.getFontMetrics(XmlBoxView.elementFont);

            yRequest.preferred = TextViewDrawing.getRowHeight(
                blockDisplay, 2, metrics, 1);

            // no squishing at all
            yRequest.maximum = yRequest.minimum = yRequest.preferred;
            // align vertically (on baseline)
            float baseline = metrics.getHeight();
            // The alignment is the share of the line above the baseline: a height of 16 with
            // descent 4 gives (16 - 4) / 16 = 0.75.
            yRequest.alignment = (baseline - metrics.getDescent()) / baseline;
            yValid = true;
        }
    }

    /**
     * Unfolded views paint normally; folded ones draw only the label, with the same geometry as
     * modelToView.
     */
    public void paint(Graphics g, Shape a)
    {
        if(!isFolded()) {
            super.paint(g, a);
            return;
        }

        FontMetrics metrics = TextViewDrawing.getFontMetrics(XmlBoxView.elementFont);

        // The allocation is read but not changed, since all adjustments go into the copy aa.
        Rectangle r = (a instanceof Rectangle) ? (Rectangle)a: a.getBounds();
        Rectangle aa = new Rectangle(r);
        aa.x += getLeftInset();
        aa.y += getTopInset();
        aa.width = xRequest.preferred;
        aa.height = yRequest.preferred;

        int nameSize = TextViewDrawing.getLabeledWidth(blockDisplay, 2, metrics, displayName, 3, 3, 1);
        // The label splits into a left part for the folded text and a right part for the name;
        // with a preferred width of 120 and a name width of 40, ra is 80 wide at aa.x and rb is 40
        // wide at aa.x + 80.
        Rectangle ra = new Rectangle(aa.x, aa.y, aa.width - nameSize, aa.height);
        Rectangle rb = new Rectangle(aa.x + ra.width, aa.y, nameSize, aa.height);

        Color bc = Color.lightGray;
        // Block elements get notch and bevel tabs, inline elements get left and right arrow tabs.
        if(blockDisplay == 1) {
            TextViewDrawing.paintNotchTab(g, ra, XmlBoxView.elementFont, metrics, getFoldedText(), 2, 3, 3, 1, bc, Color.gray, Color.white, Color.black, Color.black);
            TextViewDrawing.paintBevelTab(g, rb, XmlBoxView.elementFont, metrics, displayName, 2, 3, 3, 1, bc, Color.gray, Color.white, Color.black, Color.black);
        } else {
            TextViewDrawing.paintLeftArrowTab(g, ra, XmlBoxView.elementFont, metrics, getFoldedText(), 2, 3, 3, 1, bc, Color.gray, Color.white, Color.black, Color.black);
            TextViewDrawing.paintRightArrowTab(g, rb, XmlBoxView.elementFont, metrics, displayName, 2, 3, 3, 1, bc, Color.gray, Color.white, Color.black, Color.black);
        }
    }

    public int getNextVisualPositionFrom(int pos, Position.Bias b,
                                         Shape a, int direction,
                                         Position.Bias[] biasRet)
        throws BadLocationException
    {
        // While folded every real position yields -1, so the caret cannot step into the element; a
        // position of -1 still goes to the superclass.
        return ((isFolded()) && (pos != -1)) ? -1 : super.getNextVisualPositionFrom(pos, b, a, direction, biasRet);
    }

    /**
     * Insets are rebuilt after the superclass has updated style, and the cached colors and styles
     * are refreshed for painting.
     */
    protected void updateStyle()
    {
        super.updateStyle();
        setupBorders();
        setupColorsAndStyle();
    }

    // ---- Borders --------------------------------------------------

    protected void setupBorders()
    {
        // Sets the per-side dimensions for the box type; a value outside these cases leaves the
        // previous ones in place.
        switch (boxType)
        {
            case MIDDLE_INLINE:
                setMiddleInlineDimensions();
                break;

            case INLINE:
            case LEFT_INLINE:
            case RIGHT_INLINE:
                setInlineDimensions();
                break;
            case BOX:
                setBoxDimensions();
                break;
        }
        if (areNamesShown())
        {
            // Extra space for the name label:
            // [0] - leftDecoration
            // [1] - rightDecoration
            // [2] - topDecoration
            // [3] - bottomDecoration
            int[] padding = null;
            switch (boxType)
            {
                case MIDDLE_INLINE:
                case LEFT_INLINE:
                case RIGHT_INLINE:
                case INLINE:
                    padding = TextViewDrawing.measureText(
                        getGraphics(),
                        XmlBoxView.elementFont,
                        displayName);
                    break;

                case BOX:
                    if (XmlBoxView.threeDBorder)
                    {
                        padding = TextViewDrawing.getBoxInsets(
                            getGraphics(),
                            XmlBoxView.elementFont,
                            displayName);
                    } else
                    {
                        padding = TextViewDrawing.getTopInsets(
                            getGraphics(),
                            XmlBoxView.elementFont,
                            displayName);
                    }
                    break;
            }
            // Label space is added on top of the CSS padding already set above.
            leftPadding += padding[0];
            rightPadding += padding[1];
            topPadding += padding[2];
            bottomPadding += padding[3];
        }
        // Each inset is margin + border + padding narrowed to short, in top, left, bottom, right
        // order; a top margin of 4, border of 1 and padding of 2 give a top inset of 7.
        setInsets(
            (short) (topMargin + topBorder + topPadding),
            (short) (leftMargin + leftBorder + leftPadding),
            (short) (bottomMargin + bottomBorder + bottomPadding),
            (short) (rightMargin + rightBorder + rightPadding));
    }

    /**
     * A background image takes precedence over the color, and a transparent color paints nothing.
     */
    protected void paintBackground(Graphics g, Rectangle a)
    {
        if (backgroundImage != null)
            TextViewDrawing.paintIcon(g, a, backgroundImage);
        else
        if (bg != CSSColor.TransColor)
        {
            g.setColor(bg);
            // Block boxes fill the whole allocation; inline boxes leave out the margins, so a
            // 100-wide allocation with left margin 3 and right margin 5 is filled 92 wide from a.x
            // + 3.
            if(isBlockDisplay())
                GuiUtils.fillRectClipped(g, a.x, a.y, a.width, a.height);
            else
                GuiUtils.fillRectClipped(
                    g,
                    a.x + leftMargin, a.y + topMargin,
                    a.width - leftMargin - rightMargin,
                    a.height - topMargin - bottomMargin);
        }
    }

    protected void paintBorders(Graphics g, Rectangle a)
    {
        // Each side is drawn only when its style attribute is set. Inline pieces skip the left
        // side for RIGHT_INLINE and the right side for LEFT_INLINE, and MIDDLE_INLINE skips both,
        // matching the margins and padding zeroed in setInlineDimensions and
        // setMiddleInlineDimensions.
        if(boxType != RIGHT_INLINE && boxType != MIDDLE_INLINE && leftStyle != null)
            TextViewDrawing.paintLeftTab(g, a, this);
        if(boxType != LEFT_INLINE && boxType != MIDDLE_INLINE && rightStyle != null)
            TextViewDrawing.paintBottomTab(g, a, this);
        if(topStyle != null)
            TextViewDrawing.paintTopTab(g, a, this);
        if(bottomStyle != null)
            TextViewDrawing.paintRightTab(g, a, this);
        // Inline types draw the name as plain text; BOX uses a filled text box when 3D borders are
        // on and a notched label otherwise; other types draw no name.
        if(areNamesShown())
            switch(boxType)
            {
            default:
                break;

            case MIDDLE_INLINE:
            case RIGHT_INLINE:
            case LEFT_INLINE:
            case INLINE:
                TextViewDrawing.paintText(g, a, getForeground(), XmlBoxView.elementFont, displayName);
                break;

            case BOX:
                if(XmlBoxView.threeDBorder)
                {
                    TextViewDrawing.fillTextBox(g, a, getForeground(), XmlBoxView.elementFont, displayName);
                    break;
                }
                TextViewDrawing.drawNotchedLabel(g, a, getForeground(), XmlBoxView.elementFont, displayName);
                break;
            }
    }

    /**
     * A one-line dump of the box type, the computed margins, padding and borders, and the name
     * flag, wrapped around the superclass dump.
     */
    public String debugPrint()
    {
        String debug =
            getClass().getName() + "["
            + " type:" + boxType
            + ", leftMargin:" + leftMargin
            + ", topMargin: " + topMargin
            + ", rightMargin: " + rightMargin
            + ", bottomMargin: " + bottomMargin
            + ", leftPadding: " + leftPadding
            + ", topPadding: " + topPadding
            + ", rightPadding: " + rightPadding
            + ", bottomPadding: " + bottomPadding
            + ", leftBorder: " + leftBorder
            + ", topBorder: " + topBorder
            + ", rightBorder: " + rightBorder
            + ", bottomBorder: " + bottomBorder
            + ", areNamesShown: " + areNamesShown()
            + "] {" + super.debugPrint() + "}";
        return debug;
    }

    /**
     * These getters return the values from the last setupBorders, or 0 before it has run.
     */
    public int getTopBorder()
    {
        return topBorder;
    }

    public int getBottomBorder()
    {
        return bottomBorder;
    }

    public int getLeftBorder()
    {
        return leftBorder;
    }

    public int getRightBorder()
    {
        return rightBorder;
    }

    public int getTopPadding()
    {
        return topPadding;
    }

    public int getBottomPadding()
    {
        return bottomPadding;
    }

    public int getLeftPadding()
    {
        return leftPadding;
    }

    public int getRightPadding()
    {
        return rightPadding;
    }

    public int getTopMargin()
    {
        return topMargin;
    }

    public int getBottomMargin()
    {
        return bottomMargin;
    }

    public int getLeftMargin()
    {
        return leftMargin;
    }

    public int getRightMargin()
    {
        return rightMargin;
    }

    /**
     * Every side comes from CSS; vertical margins also collapse with adjacent siblings that have
     * the same name.
     */
    protected void setBoxDimensions()
    {
        setHorizontalMargins();
        setVerticalMargins();
        setHorizontalPadding();
        setVerticalPadding();
        setVerticalBorders();
        setHorizontalBorders();
    }

    /**
     * Inline pieces have no vertical margins or padding but keep borders on all sides. The literal
     * 4 is LEFT_INLINE, which drops the right margin and padding, and 1 is RIGHT_INLINE, which
     * drops the left ones; INLINE keeps both.
     */
    protected void setInlineDimensions()
    {
        setHorizontalMargins();
        bottomMargin = 0;
        topMargin = 0;
        setHorizontalPadding();
        bottomPadding = 0;
        topPadding = 0;
        setVerticalBorders();
        setHorizontalBorders();
        if(boxType == 4)
        {
            rightMargin = 0;
            rightPadding = 0;
        } else
        if(boxType == 1)
        {
            leftMargin = 0;
            leftPadding = 0;
        }
    }

    /**
     * A middle inline piece has no margins or padding and only top and bottom borders; the left
     * and right border fields are not touched here.
     */
    protected void setMiddleInlineDimensions()
    {
        bottomMargin = 0;
        topMargin = 0;
        rightMargin = 0;
        leftMargin = 0;
        bottomPadding = 0;
        topPadding = 0;
        rightPadding = 0;
        leftPadding = 0;
        setVerticalBorders();
    }

    /**
     * Both margin attributes must be non-null Values, since the casts and calls would throw on
     * null.
     */
    protected void setVerticalMargins()
    {
        XmlElement e = getXmlElement();
        topMargin = ((Value)e.getAttribute(CSS2Properties.MarginTop)).getValueAsInt();
        bottomMargin = ((Value)e.getAttribute(CSS2Properties.MarginBottom)).getValueAsInt();
        setCollapsingMargins();
    }

    protected void setHorizontalMargins()
    {
        XmlElement e = getXmlElement();
        leftMargin = ((Value)e.getAttribute(CSS2Properties.MarginLeft)).getValueAsInt();
        rightMargin = ((Value)e.getAttribute(CSS2Properties.MarginRight)).getValueAsInt();
    }

    /**
     * Halves the gap shared with a neighbour of the same name. With this top at 10 and the
     * previous sibling's bottom at 15, the top becomes floor(15 / 2) = 7; if that sibling computes
     * its own bottom the same way, it gets ceil(max(15, 10) / 2) = 8, and the gap totals 15, the
     * larger of the two margins.
     */
    protected void setCollapsingMargins()
    {
        XmlElement e = getXmlElement();
        XmlElement ps = e.getPreviousSibling();
        XmlElement ns = e.getNextSibling();
        if(ps != null && ps.getName().equals(e.getName()))
        {
            float sb = ((Value)ps.getAttribute(CSS2Properties.MarginBottom)).getValueAsInt();
            topMargin = (int)Math.floor(Math.max(topMargin, sb) / 2.0F);
        }
        if(ns != null && ns.getName().equals(e.getName()))
        {
            float sb = ((Value)ns.getAttribute(CSS2Properties.MarginTop)).getValueAsInt();
            bottomMargin = (int)Math.ceil(Math.max(bottomMargin, sb) / 2.0F);
        }
    }

    /**
     * A missing padding attribute leaves the field's previous value.
     */
    protected void setHorizontalPadding()
    {
        XmlElement e = getXmlElement();
        Value v = (Value)e.getAttribute(CSS2Properties.PaddingLeft);
        if(v != null)
            leftPadding = v.getValueAsInt();
        v = (Value)e.getAttribute(CSS2Properties.PaddingRight);
        if(v != null)
            rightPadding = v.getValueAsInt();
    }

    protected void setVerticalPadding()
    {
        XmlElement e = getXmlElement();
        Value v = (Value)e.getAttribute(CSS2Properties.PaddingTop);
        if(v != null)
            topPadding = v.getValueAsInt();
        v = (Value)e.getAttribute(CSS2Properties.PaddingBottom);
        if(v != null)
            bottomPadding = v.getValueAsInt();
    }

    /**
     * Top and bottom use side codes 2 and 8, left and right use 1 and 4.
     */
    protected void setVerticalBorders()
    {
        topBorder = getRealBorderWidth(2);
        bottomBorder = getRealBorderWidth(8);
    }

    protected void setHorizontalBorders()
    {
        leftBorder = getRealBorderWidth(1);
        rightBorder = getRealBorderWidth(4);
    }

    /**
     * A side has width only when its style is set and not None; a styled side without a width
     * attribute uses Medium's value, and an unknown side code gives 0.
     */
    public int getRealBorderWidth(int side)
    {
        XmlElement e = getXmlElement();
        Object value = null;
        Object style = null;
        switch(side)
        {
        case 1:
            value = e.getAttribute(CSS2Properties.BorderLeftWidth);
            style = e.getAttribute(CSS2Properties.BorderLeftStyle);
            break;

        case 2:
            value = e.getAttribute(CSS2Properties.BorderTopWidth);
            style = e.getAttribute(CSS2Properties.BorderTopStyle);
            break;

        case 4:
            value = e.getAttribute(CSS2Properties.BorderRightWidth);
            style = e.getAttribute(CSS2Properties.BorderRightStyle);
            break;

        case 8:
            value = e.getAttribute(CSS2Properties.BorderBottomWidth);
            style = e.getAttribute(CSS2Properties.BorderBottomStyle);
            break;
        }
        int width = 0;
        if(style != null && style != CSS2Properties.BorderStyleValues.None)
        {
            if(value != null)
                width = ((Value)value).getValueAsInt();
            else
                width = CSS2Properties.BorderWidthValues.Medium.getValueAsInt();
        }
        return width;
    }

    /**
     * Returns the raw style attribute, null for an unknown side code.
     */
    protected Object getRealBorderStyle(int side)
    {
        XmlElement e = getXmlElement();
        switch(side)
        {
        case 1:
            return e.getAttribute(CSS2Properties.BorderLeftStyle);

        case 2:
            return e.getAttribute(CSS2Properties.BorderTopStyle);

        case 4:
            return e.getAttribute(CSS2Properties.BorderRightStyle);

        case 8:
            return e.getAttribute(CSS2Properties.BorderBottomStyle);
        }
        return null;
    }

    protected Color getRealBorderColor(int side)
    {
        switch(side)
        {
        case 1:
            return resolveColor(CSS2Properties.BorderLeftColor);

        case 2:
            return resolveColor(CSS2Properties.BorderTopColor);

        case 4:
            return resolveColor(CSS2Properties.BorderRightColor);

        case 8:
            return resolveColor(CSS2Properties.BorderBottomColor);
        }
        return null;
    }

    /**
     * Styles are kept raw, None included; getCSSAttribute hides the style of any side whose
     * computed width is 0.
     */
    protected void setupColorsAndStyle()
    {
        rightColor = resolveColor(CSS2Properties.BorderRightColor);
        leftColor = resolveColor(CSS2Properties.BorderLeftColor);
        topColor = resolveColor(CSS2Properties.BorderTopColor);
        bottomColor = resolveColor(CSS2Properties.BorderBottomColor);
        XmlElement e = getXmlElement();
        rightStyle = e.getAttribute(CSS2Properties.BorderRightStyle);
        leftStyle = e.getAttribute(CSS2Properties.BorderLeftStyle);
        topStyle = e.getAttribute(CSS2Properties.BorderTopStyle);
        bottomStyle = e.getAttribute(CSS2Properties.BorderBottomStyle);
    }

    /**
     * Uses the property's own color, falls back to the element's Color when the property is absent
     * or yields no color, and returns null when neither gives one.
     */
    private Color resolveColor(Object property)
    {
        XmlElement e = getXmlElement();
        Color result = null;
        Value v = (Value)e.getAttribute(property);
        if(v != null)
            result = v.getValueAsColor();
        if(result == null)
        {
            v = (Value)e.getAttribute(CSS2Properties.Color);
            if(v != null)
                result = v.getValueAsColor();
        }
        return result;
    }

    /**
     * Border colors come from the cache filled by updateStyle. A border style is reported only
     * when that side's computed width is nonzero, so a None or zero-width side reads as null.
     * Every other property is read straight from the element.
     */
    public Object getCSSAttribute(CSS2Property cssProperty)
    {
        if(cssProperty == CSS2Properties.BorderRightColor)
            return rightColor;
        if(cssProperty == CSS2Properties.BorderLeftColor)
            return leftColor;
        if(cssProperty == CSS2Properties.BorderTopColor)
            return topColor;
        if(cssProperty == CSS2Properties.BorderBottomColor)
            return bottomColor;
        if(cssProperty == CSS2Properties.BorderRightStyle)
            return rightBorder != 0 ? rightStyle : null;
        if(cssProperty == CSS2Properties.BorderLeftStyle)
            return leftBorder != 0 ? leftStyle : null;
        if(cssProperty == CSS2Properties.BorderTopStyle)
            return topBorder != 0 ? topStyle : null;
        if(cssProperty == CSS2Properties.BorderBottomStyle)
            return bottomBorder != 0 ? bottomStyle : null;
        else
            return getXmlElement().getAttribute(cssProperty);
    }
}
