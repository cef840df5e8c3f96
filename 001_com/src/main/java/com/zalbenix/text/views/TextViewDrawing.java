/*
 * Routes text-view segment creation, measuring and painting to one CssViewRenderer chosen when the
 * class loads, and adds its own span layout arithmetic and tab-shape painting. Most public methods
 * forward their arguments unchanged to the shared renderer held in impl, while measureText and
 * paintText call static renderer methods instead. The layout helpers take either SizeRequirements
 * arrays or a LayoutIterator cursor. They sum the children's minimum, preferred and maximum spans
 * and write offsets and lengths back. The four tab painters share one geometry: an arrow allowance
 * of half a row height, iconSpacing gaps and fixed 7-pixel icons, which getStringSpan and
 * isInsideIconArea reproduce when sizing and hit-testing.
 */
package com.zalbenix.text.views;

import com.zalbenix.css.ContentItem;
import com.zalbenix.share.css.CSS2Properties;
import com.zalbenix.text.XmlElement;
import com.zalbenix.utils.Encodings2;
import com.zalbenix.utils.FragmentPool;
import com.zalbenix.utils.JdkVersion;
import com.zalbenix.utils.SizeRequirementsPool;
import com.zalbenix.utils.TextRunIterator;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.ImageIcon;
import javax.swing.SizeRequirements;
import javax.swing.text.TabExpander;
import javax.swing.text.View;

/**
 * Static wrapper around the implementation dependant calls to the 
 * View and TextView objects and to the drawing part, plus layout and
 * tab painting helpers.
 */

public class TextViewDrawing {
    /**
     * Single renderer behind every delegating helper here; it is assigned only in the static
     * initializer below and is never reassigned elsewhere in this class.
     */
    static CssViewRenderer impl;
    
    static {
        // On runtimes that pass the version check, the renderer is created reflectively from its
        // class name and cast to CssViewRenderer, so this file holds no static reference to that
        // class.
        if (JdkVersion.atLeastJdk12()) {
            impl = (CssViewRenderer) Encodings2.instantiate("com.zalbenix.text.views.ViewsDrawingUtilities1dot2");
        }
        // Falls back to the base renderer when the version check fails or the reflective
        // instantiation yields null.
        if (impl == null) {
            impl = new CssViewRenderer();
            
        }
        if (impl == null) {
            System.err.println("Impossible to instanciate ViewsDrawingUtilities. Program halts");
            System.exit(0);
        }
    }

    /**
     * No instances are made; every member is static.
     */
    private TextViewDrawing() {
    }

    
    /**
     * Forwards the owner to setParent on the single renderer instance shared by all callers of
     * this class.
     */
    public static void applyHost(ElementViewFinder owner) {
        impl.setParent(owner);
    }

    
    public static TextRunIterator createGapSegment() {
        return  impl.createGapSegment();
    }

    
    
    /**
     * Builds a segment over the len characters of buff starting at start, through the renderer's
     * createStupidSegment.
     */
    public static TextRunIterator createCharSegment(char[] buff, int start, int len) {
        return  impl.createStupidSegment(buff, start, len);
    }

    /**
     * @param inode the node to build the segment from
     * @return a segment for this node
     */
    public static TextRunIterator createStyledSegment(ContentItem inode) {
        return  impl.createCssSegment(inode);
    }

    public static void decorateComposedText(Graphics g, int posx, int posy, int maxx) {
        impl.decorateComposedText(g, posx, posy, maxx);
    }

    
    /**
     * Delegates to the renderer's drawWavyLine with the same coordinates.
     */
    public static void paintComposedText(Graphics g, int posx, int posy, int maxx) {
        impl.drawWavyLine(g, posx, posy, maxx);
    }

    
    
    /**
     * The wrapping flag goes unchanged to the renderer's getTabbedTextOffset, which alone maps x
     * to an offset within s.
     */
    public static final int getTabbedTextOffsetWrapped(AbstractLabelView owner,
            TextRunIterator s, FontMetrics metrics, int x0, int x, TabExpander e,
            int startOffset, boolean bIsInWrappingMode) {
        return impl.getTabbedTextOffset(owner, s, metrics, x0, x, e, startOffset ,  bIsInWrappingMode);
    }

    
    public static final int getBreakLocation(AbstractLabelView owner, TextRunIterator s, FontMetrics metrics, int x0, int x,
            TabExpander e, int startOffset) {
        return impl.getBreakLocation(owner, s, metrics, x0, x, e, startOffset);
    }


    
    /**
     * Returns whatever float the renderer's drawTabbedText reports for s drawn from (x, y).
     */
    public static final float drawTabbedText(TextRunIterator s, float x, int y, Graphics g, TabExpander e, int startOffset) {
        return impl.drawTabbedText(s, x, y, g, e, startOffset);
    }
 

    public static final int getTabbedTextWidth(AbstractLabelView owner, TextRunIterator s, Graphics g, FontMetrics metrics, int x, TabExpander e,
            int startOffset) {
        return impl.getTabbedTextWidth(owner, s, g, metrics, x, e, startOffset);
    }


    public static boolean needsCacheReset(TextRunIterator seg, float availSpan, float lineSpan, TabExpander te1, TabExpander te2) {
        return impl.needsCacheReset(seg, availSpan, lineSpan, te1, te2);
    }


    public static void initForCaching(AbstractLabelView owner) {
        impl.initForCaching(owner);
    }

    
    public static FontMetrics getFontMetrics(Font f) {
        return impl.getFontMetrics(f);
    }


    public static void drawNotchedLabel(Graphics g, Rectangle r, Color ink, Font f, String label) {
        impl.drawNotchedLabel(g, r, ink, f, label);
    }
    
    
    public static int [] getTopInsets(Graphics g, Font f, String label) {
        return impl.getTopInsets(g, f, label);
    }
    
    
    public static int [] getBoxInsets(Graphics g, Font f, String label) {
        return impl.getBoxInsets(g, f, label);
    } 
    
    
    /**
     * Delegates to drawBeveledBox on the shared renderer.
     */
    public static void fillTextBox(Graphics g, Rectangle r, Color ink, Font f, String label) {
        impl.drawBeveledBox(g, r, ink, f, label);
    }
    
    /**
     * Calls the static CssViewRenderer.getHeightInsets directly, so the renderer picked at class
     * load plays no part here; the same holds for paintText below.
     */
    public static int [] measureText(Graphics g,  Font f, String label) {
        return CssViewRenderer.getHeightInsets(g, f, label);
    } 
    
    
    public static void paintText(Graphics g, Rectangle r, Color ink, Font f, String label) {
        CssViewRenderer.drawLabelWithRules(g, r, ink, f, label);
    } 
    
    
    /**
     * Forwards to drawTiledIcon on the shared renderer.
     */
    public static void paintIcon(Graphics g, Rectangle r, ImageIcon icon) {
        impl.drawTiledIcon(g, r, icon);
    }
    
    
    public static Font getFont(ViewAttributes attributes) {
        return impl.createFont(attributes);
    }
    
    
    /**
     * The part code is passed through unchanged; its meaning is settled by the renderer's
     * paintView.
     */
    public static void paintDecoration(Graphics g, Rectangle r, XmlBoxView view, int part) {
        impl.paintView(g, r, view, part);
    }
    
    
    /**
     * Each of these four tab painters forwards to exactly one renderer border method: bottom to
     * paintRightBorder, left to paintLeftBorder, top to paintTopBorder and right to
     * paintBottomBorder.
     */
    public static void paintBottomTab(Graphics g, Rectangle r, FoldingView view) {
        impl.paintRightBorder(g, r, view);
    }

    
    public static void paintLeftTab(Graphics g, Rectangle r, FoldingView view) {
        impl.paintLeftBorder(g, r, view);
    }

    
    public static void paintTopTab(Graphics g, Rectangle r, FoldingView view) {
        impl.paintTopBorder(g, r, view);
    }

    
    public static void paintRightTab(Graphics g, Rectangle r, FoldingView view) {
        impl.paintBottomBorder(g, r, view);
    }

    
    /**
     * Returns the renderer's createBeforeViews for elem, while getBlockViews below returns
     * createAfterViews.
     */
    public static View [] getChildViews(XmlElement elem) {
        return impl.createBeforeViews(elem);
    }


    public static View [] getBlockViews(XmlElement elem) {
        return impl.createAfterViews(elem);
    }


    /**
     * Returns the renderer's getFontHeight as a float.
     */
    public static float getFontSize(Font font) {
        return impl.getFontHeight(font);
    }


    /**
     * Sums the minimum, preferred and maximum spans of the boxes in iter, subtracts the overlap
     * between neighbouring boxes, and stores the totals in r, or in a pooled instance when r is
     * null; only setIndex and getters are called on iter, so no offsets or lengths are written.
     */
    static SizeRequirements computeRequirements(LayoutIterator iter, SizeRequirements r) {
        /**
         * min, pref and max block size.
         */
        long min, pref, max;
        // The totals are longs, so sums of int-sized spans stay exact until the clamp at the end.
        min = pref = max = 0;

        // minimum2Minus holds the previous box's getMinimumSpan, which is 0 before the first box;
        // preferredLeftOverlap accumulates the amount later subtracted from all three totals.
        int minimum2Minus = 0;
        int preferredLeftOverlap = 0;
        int curMin2 = 0;
        int n = iter.getCount();
        for (int i = 0; i < n; i++) {
            iter.setIndex(i);
            // curMin2 is never below the previous box's minimum span, so each increment is
            // non-negative. Example: a previous getMinimumSpan of 3 and a getPreferredSpan2 of 5
            // give curMin2 5 and add 2; a getPreferredSpan2 of 1 gives curMin2 3 and adds 0.
            curMin2 = Math.max(minimum2Minus, (int) iter.getPreferredSpan2());
            if (curMin2 != 0) {
                preferredLeftOverlap += (curMin2 - minimum2Minus);
            }
            // Spans are queried with a target of 0. The min and max lines use compound assignment,
            // which truncates each float sum back to long.
            pref += (int) iter.getPreferred(0.0f);
            min += iter.getMinimum(0.0f);
            max += iter.getMaximum(0.0f);
            // This box's minimum span is kept for the next iteration's overlap.
            minimum2Minus = (int) iter.getMinimumSpan();
        }

        // The same overlap is removed from all three totals, so with no overlap the result is the
        // plain sum.
        min -= preferredLeftOverlap;
        pref -= preferredLeftOverlap;
        max -= preferredLeftOverlap;

        if (r == null) {
            r = SizeRequirementsPool.acquire();
        }
        // Only the upper bound is clamped: totals above Integer.MAX_VALUE become
        // Integer.MAX_VALUE, and a negative total, where the overlap exceeds the sum, is stored as
        // is.
        r.minimum = (min > Integer.MAX_VALUE) ? Integer.MAX_VALUE : (int) min;
        r.preferred = (pref > Integer.MAX_VALUE) ? Integer.MAX_VALUE : (int) pref;
        r.maximum = (max > Integer.MAX_VALUE) ? Integer.MAX_VALUE : (int) max;
        return r;
    }

    /**
     * Adjust the box spans according to the specified new total size. but first set the new offsets,
     * which will then be used.
     */
    static void adjustSpans(LayoutIterator iter, int targetSpan) {
        /**
         * min, pref and max block size.
         */
        long min, pref, max, span;
        min = pref = max = span = 0;

        int minimum2Minus = 0;
        int preferredLeftOverlap = 0;
        int curMin2 = 0;
        int n = iter.getCount();
        // First pass: each box gets an offset from the overlap logic and its preferred length for
        // targetSpan, and the resulting span sizes are summed together with the min and max spans.
        for (int i = 0; i < n; i++) {
            iter.setIndex(i);
            // compute curMin2 according eventual left overlaps
            curMin2 = Math.max(minimum2Minus, (int) iter.getPreferredSpan2());
            // compute left overlap of following box if there is enough space
            iter.setOffset(curMin2);
            // If the iterator reports a non-zero length after curMin2 is set as the offset, the
            // offset is reset to that length minus the previous box's minimum span, and the length
            // is added to the overlap total. A zero length leaves curMin2 as the offset.
            if (iter.getLength() != 0) {
                iter.setOffset(iter.getLength() - minimum2Minus);
                preferredLeftOverlap += iter.getLength();
            }
            // initial assignments
            iter.setLength((int) iter.getPreferred(targetSpan));
            // span sums getSpanSize read after the preferred length is set, so it reflects
            // whatever the iterator derives from that length.
            span += iter.getSpanSize();
            min += iter.getMinimum(targetSpan);
            max += iter.getMaximum(targetSpan);
            minimum2Minus = (int) iter.getMinimumSpan();
        }

        // compute the delta amount of size variation
        long delta = targetSpan - preferredLeftOverlap - span;
        // normalize the delta ratio to the range [-1.0 ... +1.0];.
        float ratio = 0f;
        // delta is the space left after overlap and current spans: positive means grow, negative
        // means shrink. The ratio divides it by the room to grow (max - span) or the room to
        // shrink (span - min). Example: targetSpan 120, overlap 0, span 100 and max 140 give 20 /
        // 40 = 0.5.
        if (delta != 0) {
            ratio = (delta > 0) ? (float) delta / (float) (max - span) : (float) delta
                    / (float) (span - min);
            // Clamping keeps each box within its own min or max. When the room is 0, the float
            // division gives plus or minus infinity, which this clamp turns into 1 or -1.
            ratio = Math.max(Math.min(ratio, 1.0f), -1.0f);
        }
        // redistribute size according to the delta ratio
        int sizeCumul = 0;
        // Second pass: each offset is the length read back from the iterator plus the running sum
        // of earlier span sizes, then each length moves toward its max or min by ratio times that
        // box's own room.
        for (int i = 0; i < n; i++) {
            iter.setIndex(i);
            // compute and set offset
            iter.setOffset(iter.getLength() + sizeCumul);
            // compute length delta scaled to ratio
            int currentDelta = (ratio > 0) ? (int) (((int) iter.getMaximum(targetSpan) - iter
                    .getSpanSize()) * ratio + 0.5f)
                    : (int) ((iter.getSpanSize() - (int) iter.getMinimum(targetSpan)) * ratio + 0.5f);
            // Adding 0.5 and then casting rounds growth to the nearest value but truncates shrink
            // results toward zero. Example: room 10 at ratio 0.5 gives 5, while room 6 at ratio
            // -0.5 gives -3 + 0.5 = -2.5, cast to -2.
            iter.setLength(iter.getSpanSize() + currentDelta);
            // compute cumulated values
            sizeCumul = (int) Math.min((long) sizeCumul + iter.getSpanSize(), Integer.MAX_VALUE);
        }
    }

    /*
     * Adjust the box spans according to the specified new total size. but first set the new offsets,
     * which will then be used.
     */
    static void distributeSpace(LayoutIterator iter, int targetSpan) {
        /**
         * min, pref and max block size.
         */
        long min, pref, max, span;
        min = pref = max = span = 0;

        int minimum2Minus = 0;
        int preferredLeftOverlap = 0;
        int curMin2 = 0;
        final int n = iter.getCount();
        // First pass mirrors adjustSpans, except that for a box with non-zero length the overlap
        // is the absolute difference between the previous box's minimum span and this box's
        // preferred span2, used both as the offset and as the overlap amount.
        for (int i = 0; i < n; i++) {
            iter.setIndex(i);
            // compute curMin2 according eventual left overlaps
            int preferred2 = (int) iter.getPreferredSpan2();
            curMin2 = Math.max(minimum2Minus, preferred2);
            // compute left overlap of following box if there is enough space
            iter.setOffset(curMin2);
            if (iter.getLength() != 0) {
                int overlap = Math.abs(minimum2Minus - preferred2);
                iter.setOffset(overlap);
                preferredLeftOverlap += overlap;
            }
            // compute length and spans
            iter.setLength((int) iter.getPreferred(targetSpan));
            span += iter.getSpanSize();
            min += iter.getMinimum(targetSpan);
            max += iter.getMaximum(targetSpan);
            minimum2Minus = (int) iter.getMinimumSpan();
        }

        // total is the space the boxes share once the overlap is removed; delta compares it with
        // the sum of the preferred span sizes.
        int total = targetSpan - preferredLeftOverlap;
        long delta = total - span;
        // On an exact fit the preferred lengths stay, and each offset is set to the iterator's
        // length plus the running sum of earlier span sizes.
        if (delta == 0) {
            // finally fix offsets only
            int cumul = 0;
            for (int i = 0; i < n; i++) {
                iter.setIndex(i);
                iter.setOffset(iter.getLength() + cumul);
                cumul += iter.getSpanSize();
            }
            return;
        }

        // Otherwise the boxes get equal shares of the remaining space. A box that cannot take its
        // share is fixed at a bound and dropped from the sharing.
        boolean shrink = delta < 0;
        int adjustedIndex = -1;
        // adjusted records the indices fixed at a bound, and ceiled records those fixed at their
        // preferred size while shrinking; an index is always added to ceiled before adjusted.
        FragmentPool adjusted = new FragmentPool(n);
        FragmentPool ceiled = new FragmentPool(n);
        long remaining = total;
        long factor = total;
        long deltaOffset = total;
        // Each scan computes factor, the equal share of remaining space per unfixed box, and
        // deltaOffset, the remainder of that division. Example: remaining 100 over 3 boxes gives
        // factor 33 and deltaOffset 1.
        main: while (adjusted.size() < n) {
            factor = remaining / (n - adjusted.size());
            deltaOffset = remaining % (n - adjusted.size());

            // First try to change the size according to all remaining boxes
            for (int i = 0; i < n; i++) {
                iter.setIndex(i);
                if (!adjusted.contains(i)) {
                    float mini = iter.getMinimum(targetSpan);
                    float maxi = iter.getMaximum(targetSpan);
                    float prefi = iter.getPreferred(targetSpan);
                    float value = shrink ? mini : maxi;
                    // A box is fixed when it is shrinking and its preferred size is below the
                    // share, or when the share falls outside its [min, max]. Its kept size is then
                    // subtracted from remaining: preferred when ceiled, otherwise min when
                    // shrinking or max when growing. An accepting box becomes adjustedIndex, so
                    // the last unfixed box of the final scan gets the remainder.
                    if ((shrink && prefi < factor) || factor < mini || factor > maxi) {
                        if (shrink && prefi < factor) {
                            ceiled.add(i);
                        }
                        adjusted.add(i);
                        if (ceiled.contains(i))
                            value = prefi;
                        remaining = (long) (remaining - value);
                        // The restart recomputes factor over the boxes still unfixed, so fixing
                        // one box can push another past its bounds on the next scan.
                        continue main;
                    } else
                        adjustedIndex = i;
                }
            }
            // every remaining box accepts the current factor
            break;
        }

        // Ceiled boxes take floor(preferred), other fixed boxes floor(min) or floor(max) by
        // direction, adjustedIndex takes factor + deltaOffset, and the rest take factor. Fixed
        // checks come first, so a stale adjustedIndex keeps its bound. Example: total 100 and
        // growing boxes with minimum 0 and maximum 20, 50, 50: factor 33 exceeds 20, so box 0 is
        // fixed and remaining becomes 80; factor 40 then gives lengths 20, 40, 40.
        int cumul = 0;
        for (int i = 0; i < n; i++) {
            iter.setIndex(i);
            iter.setOffset(iter.getLength() + cumul);
            if (ceiled.contains(i))
                iter.setLength((int) Math.floor(iter.getPreferred(targetSpan)));
            else if (adjusted.contains(i))
                iter.setLength((int) Math.floor(shrink ? iter.getMinimum(targetSpan) : iter
                        .getMaximum(targetSpan)));
            else if (adjustedIndex != i)
                iter.setLength((int) factor);
            else
                iter.setLength((int) (factor + deltaOffset));
            // The running offset saturates at Integer.MAX_VALUE instead of wrapping.
            cumul = (int) Math.min((long) cumul + iter.getSpanSize(), Integer.MAX_VALUE);
        }
    }

    /**
     * Lays out the children spans, stretching or shrinking them from their
     * preferred sizes. The total requirements are not used.
     */
    public static void layoutSpans(int targetSpan, SizeRequirements total, SizeRequirements[] children, int[] offsets, int[] spans) {
        // calculates the minimum, preferred and maximum sizes.
        long min = 0;
        long pref = 0;
        long max = 0;
        for (int i = 0; i < children.length; i++) {
            min += children[i].minimum;
            pref += children[i].preferred;
            max += children[i].maximum;
        }

        // A target equal to the preferred total takes the stretch path, where delta is 0 and every
        // child keeps its preferred span.
        if (targetSpan >= pref) {
            stretchSpans(targetSpan, min, pref, max, children, offsets, spans);
        } else {
            shrinkSpans(targetSpan, min, pref, max, children, offsets, spans);
        }
    }

    private static void shrinkSpans(int targetSpan, long min, long pref, long max,
            SizeRequirements[] children, int[] offsets, int[] spans) {
        // delta is capped at pref - min, so a target below the minimum total still puts every
        // child at its minimum, and the spans then sum to more than targetSpan.
        double delta = (double) Math.min((pref - targetSpan), (pref - min));
        // The ratio scales each child's own shrink room. With no room at all it is 0 and the
        // children keep their preferred spans. Example: pref 100, min 60 and target 80 give ratio
        // 0.5, so a child with preferred 50 and minimum 30 gets 50 - 10 = 40.
        double ratio = ((pref - min) == 0) ? 0.0f : delta / (pref - min);
        int totalPos = 0;
        for (int i = 0; i < children.length; i++) {
            // Each offset is the sum of the spans already placed, so children are packed from 0 in
            // index order with no gaps.
            offsets[i] = totalPos;
            SizeRequirements req = children[i];
            int currentDelta = (int) Math.round(ratio * (req.preferred - req.minimum));
            spans[i] = req.preferred - currentDelta;
            totalPos = (int) Math.min((long) totalPos + spans[i], Integer.MAX_VALUE);
        }
    }

    private static void stretchSpans(int targetSpan, long min, long pref, long max,
            SizeRequirements[] children, int[] offsets, int[] spans) {
        // Growth is capped at max - pref, so a target beyond the maximum total leaves every child
        // at its maximum. Example: pref 100, max 200 and target 150 give ratio 0.5, so a child
        // with preferred 40 and maximum 80 gets 60.
        double delta = Math.min((targetSpan - pref), (max - pref));
        double ratio = (max - pref == 0) ? 0.0f : delta / (max - pref);
        int totalPos = 0;
        int currentDelta = 0;
        for (int i = 0; i < children.length; i++) {
            offsets[i] = totalPos;
            SizeRequirements req = children[i];
            currentDelta = (int) Math.round(ratio * (req.maximum - req.preferred));
            // The sum is taken in long and clamped, because a child's maximum may be
            // Integer.MAX_VALUE and preferred plus delta would then overflow an int.
            spans[i] = (int) Math.min((long) req.preferred + (long) currentDelta, Integer.MAX_VALUE);
            totalPos = (int) Math.min((long) totalPos + spans[i], Integer.MAX_VALUE);
        }
    }

    /**
     * Like layoutSpans, except that growth is proportional to each child's preferred span and
     * ignores maximums; shrinking uses the same shrinkSpans.
     */
    public static void layoutSpansProportionally(int targetSpan, SizeRequirements total, SizeRequirements[] children, int[] offsets, int[] spans) {
        // calculates the minimum, preferred and maximum sizes.
        long min = 0;
        long pref = 0;
        long max = 0;

        for (int i = 0; i < children.length; i++) {
            min += children[i].minimum;
            pref += children[i].preferred;
            max += children[i].maximum;
        }
        if (targetSpan >= pref) {
            stretchProportionally(targetSpan, min, pref, max, children, offsets, spans);
        } else {
            shrinkSpans(targetSpan, min, pref, max, children, offsets, spans);
        }
    }

    private static void stretchProportionally(int targetSpan, long min, long pref, long max,
            SizeRequirements[] children, int[] offsets, int[] spans) {
        // ratio is the relative growth of the preferred total; a zero total gives 0 and leaves
        // every span at its preferred value. Example: preferred spans 50 and 150 with target 300
        // give ratio 0.5 and spans 75 and 225.
        double ratio = (pref == 0) ? 0.0f : (double) (targetSpan - pref) / pref;
        int totalPos = 0;
        int currentDelta = 0;
        for (int i = 0; i < children.length; i++) {
            offsets[i] = totalPos;
            SizeRequirements req = children[i];
            currentDelta = (int) Math.round(ratio * req.preferred);
            spans[i] = (int) Math.min((long) req.preferred + (long) currentDelta, Integer.MAX_VALUE);
            totalPos = (int) Math.min((long) totalPos + spans[i], Integer.MAX_VALUE);
        }
    }

    /**
     * Returns whether the display value of the given element is neither
     * inline nor none.
     *  @param isExternallySet selects the lookup level used for the display value
     */
    public static boolean isBlockDisplay(XmlElement elem, boolean isExternallySet) {
        // Level 4 is used when isExternallySet, otherwise level 2. The test compares references
        // against the two constants, so any other value, including null if the lookup returns it,
        // counts as block.
        Object display = elem.getAttributeAt(CSS2Properties.Display, (isExternallySet) ? 4 : 2);
        return ((display != CSS2Properties.DisplayValues.Inline) && (display != CSS2Properties.DisplayValues.None));
    }
    
    /**
     * Paints the left arrow tab shape with rules around r and the given label and its 
     * associated icon.<br>
     */
    public static void paintLeftArrowTab(Graphics g,
                                  Rectangle r,
                                  Font font,
                                  FontMetrics fm,
                                  String label,
                                  int iconType,
                                  int tabDepth,
                                  int iconSpacing,
                                  int vgap,
                                  Color fillColor,
                                  Color topColor,
                                  Color leftColor,
                                  Color rightColor,
                                  Color textColor
                                ) {
        // Shrinks the caller's rectangle by one pixel in width and height so that outlines drawn
        // at its right and bottom edges stay inside the original bounds; the caller sees the
        // changed rectangle after return.
        r.width--;
        r.height--;
        // arrowWidth is half the row height from getRowHeight, and getStringSpan reserves the same
        // amount. Example: font height 16 and vgap 2 give 10.
        int arrowWidth = (fm.getHeight() + 2 * vgap) / 2;
        // The six points run from the bottom-left up the left edge, along the top, out to the
        // arrow tip at mid-height on the right, back down to the bottom and left to just right of
        // the start.
        int [] x = new int[6];
        int [] y = new int[6];
        x[0] = r.x;
        x[1] = r.x; 
        x[2] = r.x + r.width - arrowWidth - 1; 
        x[3] = r.x + r.width - 1; 
        x[4] = x[2] + 1; 
        x[5] = r.x + 2;
        y[0] = r.y + r.height;
        y[1] = r.y; 
        y[2] = r.y; 
        y[3] = r.y + r.height/2; 
        y[4] = r.y + r.height - 1;
        y[5] = y[4]; 
        
        //fill the polygon
        g.setColor(fillColor);
        // The fill is drawn first and the outline over it; drawPolyline leaves the shape open
        // between its last and first points.
        g.fillPolygon(x,y,x.length);
        g.setColor(topColor);
        g.drawPolyline(x,y,x.length);
        // draw the edge of the arrow
        x[0] = r.x + r.width - arrowWidth; x[1] = r.x + r.width;
        y[0] = r.y; y[1] = r.y + r.height/2;
        g.drawPolyline(x,y,2);
        // draw first bevel
        x[0] = r.x + 1; 
        x[1] = r.x + 1;  
        x[2] = r.x + r.width - arrowWidth - 1;
        y[0] = r.y + r.height - 1;
        y[1] = r.y + 1; 
        y[2] = r.y + 1;
        g.setColor(leftColor);
        g.drawPolyline(x,y,3);
        // draw second bevel
        x[0] = r.x + 1; 
        x[1] = r.x + r.width - arrowWidth;  
        x[2] = r.x + r.width - 1;
        y[0] = r.y + r.height;
        y[1] = y[0]; 
        y[2] = r.y + r.height/2 + 1;
        g.setColor(rightColor);
        g.drawPolyline(x,y,3);
        // icon, then label
        x[0] = r.x + iconSpacing; 
        y[0] = r.y + r.height/2 - getIconSpacing(iconType)/2;
        if (iconType == 1) {
            paintArrowDown(g, x[0], y[0], textColor, rightColor, leftColor);
            x[0] += getIconWidth(iconType) + iconSpacing;
        } else if (iconType == 2) {
            paintArrowUp(g, x[0], y[0], textColor, rightColor, leftColor);
            x[0] += getIconWidth(iconType) + iconSpacing;
        }
        g.setColor(textColor);
        g.setFont(font);
        // Putting the baseline at mid-height plus half the ascent centres the ascent region of the
        // text on the tab.
        g.drawString(label, x[0], r.y + r.height/2 + fm.getAscent()/2);
    }
    

    /**
     * Paints the right arrow tab shape with rules around r and the given label
     *  and its associated icon.<br>
     */
    public static void paintRightArrowTab(Graphics g,
            Rectangle r,
            Font font,
            FontMetrics fm,
            String label,
            int iconType,
            int tabDepth,
            int iconSpacing,
            int vgap,
            Color fillColor,
            Color topColor,
            Color leftColor,
            Color rightColor,
            Color textColor
        ) {
        r.width--;
        r.height--;
        int arrowWidth = (fm.getHeight() + 2 * vgap) / 2;
        // Five points: the tip at the left middle, the top after the arrow, the top right, the
        // bottom right and the bottom after the arrow; the filled polygon closes back to the tip.
        int [] x = new int[5];
        int [] y = new int[5];
        x[0] = r.x; 
        x[1] = r.x + arrowWidth; 
        x[2] = r.x + r.width; 
        x[3] = x[2]; 
        x[4] = x[1];
        y[0] = r.y + r.height/2; 
        y[1] = r.y; 
        y[2] = r.y; 
        y[3] = r.y + r.height; 
        y[4] = y[3]; 
        
        //fill the polygon
        g.setColor(fillColor);
        g.fillPolygon(x,y,x.length);
        // draw the top
        g.setColor(topColor);
        // Only the first three points are outlined in topColor, covering the upper arrow edge and
        // the top.
        g.drawPolyline(x,y,3);
        // draw first bevel
        x[0] = r.x + 1; 
        x[1] = r.x + arrowWidth;  
        x[2] = r.x + r.width - 1;
        y[0] = r.y + r.height/2;
        y[1] = r.y + 1; 
        y[2] = r.y + 1;
        g.setColor(leftColor);
        g.drawPolyline(x,y,3);
        // draw second bevel
        x[0] = r.x + 1; 
        x[1] = r.x + arrowWidth; 
        x[2] = r.x + r.width;
        x[3] = r.x + r.width;
        y[0] = r.y + r.height/2 + 1;
        y[1] = r.y + r.height;
        y[2] = r.y + r.height; 
        y[3] = r.y + 1;
        g.setColor(rightColor);
        g.drawPolyline(x,y,4);
        
        x[0] = r.x + 2; 
        x[1] = r.x + arrowWidth;  
        x[2] = r.x + r.width - 1;
        x[3] = x[2];
        y[0] = r.y + r.height/2 + 1;
        y[1] = r.y + r.height - 1; 
        y[2] = y[1];
        y[3] = r.y + 2;
        g.setColor(topColor);
        g.drawPolyline(x,y,4);
        // icon, then label
        x[0] = r.x + iconSpacing + arrowWidth - 1; 
        y[0] = r.y + r.height/2 - getIconSpacing(iconType)/2;
        if (iconType == 1) {
            paintArrowDown(g, x[0], y[0], textColor, rightColor, leftColor);
            x[0] += getIconWidth(iconType) + iconSpacing;
        } else if (iconType == 2) {
            paintArrowUp(g, x[0], y[0], textColor, rightColor, leftColor);
            x[0] += getIconWidth(iconType) + iconSpacing;
        }
        g.setColor(textColor);
        g.setFont(font);
        g.drawString(label, x[0], r.y + r.height/2 + fm.getAscent()/2);
    }
    
    
    /**
     * Paints the notched shape with rules around r and the given label and its 
     * associated icon.<br>
     */
    public static void paintNotchTab(Graphics g,
            Rectangle r,
            Font font,
            FontMetrics fm,
            String label,
            int iconType,
            int tabDepth,
            int iconSpacing,
            int vgap,
            Color fillColor,
            Color topColor,
            Color leftColor,
            Color rightColor,
            Color textColor
            ) {
        r.width--;
        r.height--;
        // tabDepth sets the size of the cut corners on the left, applied equally in x and y.
        int xskew = tabDepth;
        int yskew = tabDepth;
        int arrowWidth = (fm.getHeight() + 2 * vgap) / 2;
        // Seven points: the top after the upper-left notch, the top before the arrow, the arrow
        // tip, the bottom under the arrow start, the bottom after the lower-left notch, then the
        // left edge between the notches. drawPolygon closes back to the first point, drawing the
        // upper notch diagonal.
        int [] x = new int[7];
        int [] y = new int[7];
        x[0] = r.x + xskew; 
        x[1] = r.x + r.width - arrowWidth - 1; 
        x[2] = r.x + r.width - 1; 
        x[3] = x[1] + 1; 
        x[4] = x[0]; 
        x[5] = r.x;
        x[6] = r.x;
        y[0] = r.y + 0; 
        y[1] = r.y; 
        y[2] = r.y + r.height/2; 
        y[3] = r.y + r.height - 1; 
        y[4] = y[3]; 
        y[5] = y[3] - yskew;
        y[6] = r.y + yskew;
        g.setColor(fillColor);
        g.fillPolygon(x,y,x.length);
        g.setColor(topColor);
        g.drawPolygon(x,y,x.length);
        // draw the finish arrow
        x[0] = r.x + r.width - arrowWidth; x[1] = r.x + r.width;
        y[0] = r.y; y[1] = r.y + r.height/2;
        g.drawPolyline(x,y,2);
        // draw the finitions
        g.drawRect(r.x + xskew, r.y + r.height, 0, 0);
        // bevel, left, top
        x[0] = r.x + 1; 
        x[1] = r.x + 1; 
        x[2] = r.x + xskew;
        x[3] = r.x + r.width - arrowWidth - 1;
        y[0] = r.y + r.height - yskew - 1; 
        y[1] = r.y + yskew; 
        y[2] = r.y + 1;
        y[3] = r.y + 1;
        g.setColor(leftColor);
        g.drawPolyline(x,y,4);
        // bevel, bottom, right
        x[0] = r.x + xskew + 1; 
        x[1] = r.x + r.width - arrowWidth; 
        x[2] = r.x + r.width - 1;
        y[0] = r.y + r.height;
        y[1] = y[0];
        y[2] = r.y + r.height/2 + 1;
        g.setColor(rightColor);
        g.drawPolyline(x,y,3);
        // icon, then label
        x[0] = r.x + iconSpacing; 
        y[0] = r.y + r.height/2 - getIconSpacing(iconType)/2;
        if (iconType == 1) {
            paintArrowDown(g, x[0], y[0], textColor, rightColor, leftColor);
            x[0] += getIconWidth(iconType) + iconSpacing;
        } else if (iconType == 2) {
            paintArrowUp(g, x[0], y[0], textColor, rightColor, leftColor);
            x[0] += getIconWidth(iconType) + iconSpacing;
        }
        g.setColor(textColor);
        g.setFont(font);
        g.drawString(label, x[0], r.y + r.height/2 + fm.getAscent()/2);
    }


    /**
     * Paints the bevel shape with rules around r and the given label and its 
     * associated icon.<br>
     */
    public static void paintBevelTab(Graphics g,
            Rectangle r,
            Font font,
            FontMetrics fm,
            String label,
            int iconType,
            int tabDepth,
            int iconSpacing,
            int vgap,
            Color fillColor,
            Color topColor,
            Color leftColor,
            Color rightColor,
            Color textColor
            ) {
        r.width--;
        r.height--;
        int arrowWidth = (fm.getHeight() + 2 * vgap) / 2;
        // Eight points: the left arrow tip at mid-height, the top from the arrow to the
        // upper-right cut of tabDepth, down the right side to the lower-right cut, the bottom back
        // to the arrow, and a point just below and right of the tip.
        int [] x = new int[8];
        int [] y = new int[8];
        x[0] = r.x; 
        x[1] = r.x + arrowWidth; 
        x[2] = r.x + r.width - tabDepth - 1; 
        x[3] = r.x + r.width - 1; 
        x[4] = x[3]; 
        x[5] = x[2] + 1;
        x[6] = x[1];
        x[7] = r.x+2;
        y[0] = r.y + r.height/2; 
        y[1] = r.y; 
        y[2] = r.y; 
        y[3] = r.y + tabDepth; 
        y[4] = r.y + r.height - tabDepth; 
        y[5] = r.y + r.height - 1;
        y[6] = y[5];
        y[7] = y[0]+1; 
        g.setColor(fillColor);
        g.fillPolygon(x,y,x.length);
        // draw top
        g.setColor(topColor);
        // drawPolyline leaves the gap between the last point and the tip open.
        g.drawPolyline(x,y,x.length);
        // draw first bevel
        x[0] = r.x + 1; 
        x[1] = r.x + arrowWidth; 
        x[2] = r.x + r.width - tabDepth - 1;
        y[0] = r.y + r.height/2;
        y[1] = r.y + 1; 
        y[2] = r.y + 1;
        g.setColor(leftColor);
        g.drawPolyline(x,y,3);
        // draw second bevel
        x[0] = r.x + 1; 
        x[1] = r.x + arrowWidth; 
        x[2] = r.x + r.width - tabDepth;
        x[3] = r.x + r.width; 
        x[4] = r.x + r.width; 
        y[0] = r.y + r.height/2+1; 
        y[1] = r.y + r.height; 
        y[2] = r.y + r.height; 
        y[3] = r.y + r.height - tabDepth;
        y[4] = r.y + tabDepth + 1;
        g.setColor(rightColor);
        // rightColor runs from just below the tip along the bottom, across the lower-right cut and
        // up the right edge to just below the upper cut.
        g.drawPolyline(x,y,5);
        // draw the finish arrow
        x[0] = r.x + r.width - tabDepth; 
        x[1] = r.x + r.width;
        y[0] = r.y; 
        y[1] = r.y + tabDepth;
        g.setColor(topColor);
        g.drawPolyline(x,y,2);
        // icon, then label
        x[0] = r.x + iconSpacing + arrowWidth - 1; 
        y[0] = r.y + r.height/2 - getIconSpacing(iconType)/2;
        if (iconType == 1) {
            paintArrowDown(g, x[0], y[0], textColor, rightColor, leftColor);
            x[0] += getIconWidth(iconType) + iconSpacing;
        } else if (iconType == 2) {
            paintArrowUp(g, x[0], y[0], textColor, rightColor, leftColor);
            x[0] += getIconWidth(iconType) + iconSpacing;
        }
        g.setColor(textColor);
        g.setFont(font);
        g.drawString(label, x[0], r.y + r.height/2 + fm.getAscent()/2);
    }

    /**
     * Paints a minus-shaped icon at the given position. 
     */
    public static void paintArrowDown(Graphics g, int x, int y, Color arrowColor, Color top, Color left) {
    // The icon is a box boxWidth wide and boxHeight tall, gray on its top and left edges and white
    // on its bottom and right; getIconWidth and getIconSpacing return these same 7 and 3 for type
    // 1.
    int boxHeight = 3;
    int boxWidth = 7;
        int [] xp = new int[3];
        int [] yp = new int[3];
        xp[0] = x; xp[1] = x; xp[2] = x+boxWidth-1;
        yp[0] = y+boxHeight-2; yp[1] = y; yp[2] = y;
        g.setColor(java.awt.Color.gray);
        g.drawPolyline(xp,yp,3);
        xp[0] = x; xp[1] = x+boxWidth-1; xp[2] = xp[1];
        yp[0] = y+boxHeight-1; yp[1] = yp[0]; yp[2] = y+1;
        g.setColor(java.awt.Color.white);
        g.drawPolyline(xp,yp,3);
        g.setColor(arrowColor);
        // drawRect with height 0 paints a one-pixel line covering width + 1 pixels, here from x +
        // 1 to x + 5 on row y + 1.
        g.drawRect(x+1, y+1, boxHeight+1, 0);
    }
    
    /**
     * Paints a plus-shaped icon at the given position. 
     */
    public static void paintArrowUp(Graphics g, int x, int y, Color arrowColor, Color top, Color left) {
    int boxHeight = 3;
    int boxWidth = 7;
    // the horizontal bar is centred on the vertical one
    int barY = y + boxHeight - 1;
        // The horizontal box is drawn as in paintArrowDown but shifted down to barY, that is y +
        // 2, so it crosses the middle of the 7-pixel-tall vertical box.
        int [] xp = new int[3];
        int [] yp = new int[3];
        xp[0] = x; xp[1] = x; xp[2] = x+boxWidth-1;
        yp[0] = barY+boxHeight-2; yp[1] = barY; yp[2] = barY;
        g.setColor(java.awt.Color.gray);
        g.drawPolyline(xp,yp,3);
        xp[0] = x; xp[1] = x+boxWidth-1; xp[2] = xp[1];
        yp[0] = barY+boxHeight-1; yp[1] = yp[0]; yp[2] = barY+1;
        g.setColor(java.awt.Color.white);
        g.drawPolyline(xp,yp,3);
        // vertical bar, boxHeight wide and boxWidth tall
        xp[0] = x+boxHeight-1; xp[1] = xp[0]; xp[2] = xp[0]+boxHeight-1;
        yp[0] = y+boxWidth-2; yp[1] = y; yp[2] = y;
        g.setColor(java.awt.Color.gray);
        g.drawPolyline(xp,yp,3);
        xp[0] = x+boxHeight-1; xp[1] = xp[0]+boxHeight-1; xp[2] = xp[1];
        yp[0] = y+boxWidth-1; yp[1] = yp[0]; yp[2] = y+1;
        g.setColor(java.awt.Color.white);
        g.drawPolyline(xp,yp,3);
        g.setColor(arrowColor);
        // The two arrowColor lines form the plus: the horizontal one on row barY + 1 from x + 1 to
        // x + 5, the vertical one in column x + 3 from y + 1 to y + 5, crossing at (x + 3, y + 3).
        g.drawRect(x+1, barY+1, boxHeight +1, 0);
        g.setColor(arrowColor);
        g.drawRect(x+boxHeight-1+1, y+1, 0, boxHeight+1);
    }
    

    /* Misc. utility methods for painting and sizing arrows gadgets */
    public static int getLabeledWidth(int folding,
            int iconType,
            FontMetrics fontMetrics,
            String label, int gap,
            int spaceBefore,
            int vgap) {
        // A folding value of 1 adds gap to the width; any other value uses the plain span.
        if (folding == 1) {
            return getStringSpanWithGap(fontMetrics, label, iconType, gap, spaceBefore, vgap);
        } else {
            return getStringSpan(fontMetrics, label, iconType, spaceBefore, vgap);
        }
    }
    
    public static int getRowHeight(int folding,
            int iconType,
            FontMetrics fontMetrics,
            int vgap) {
            // Depends only on font height and vgap; half of it is the arrowWidth the tab painters
            // use.
            return fontMetrics.getHeight() + 2 * vgap;
    }
    
    
    /** Returns the width of the given label, taking into account the given icon and spacing.<br>.
     */
    public static int getStringSpan(FontMetrics fontMetrics,
            String label,
            int iconType,
            int spaceBefore,
            int vgap) {
         // Label width plus spaceBefore on both sides plus the half-row arrow allowance, then the
         // icon width and one more spaceBefore when an icon is present. Example: label 40,
         // spaceBefore 4, font height 16 and vgap 2 give 40 + 8 + 10 = 58, or 69 with icon type 1.
         int w = fontMetrics.stringWidth(label)
                 + 2 * spaceBefore       
                 + (fontMetrics.getHeight() + 2 * vgap)/2;
         if (iconType != 0) {
             w += getIconWidth(iconType) + spaceBefore;
         }
         return w;
    }
    
    
    /** Returns the width of the given label, taking into account the given icon and 
     * the given gap.<br>.
     */
    public static int getStringSpanWithGap(FontMetrics fontMetrics,
            String label,
            int iconType,
            int gap,
            int spaceBefore,
            int vgap) {
         // Same as getStringSpan plus gap; with the example above and gap 5 it gives 63 without an
         // icon.
         int w = fontMetrics.stringWidth(label)
                 + 2 * spaceBefore       
                 + (fontMetrics.getHeight() + 2 * vgap)/2 + gap;
         if (iconType != 0) {
             w += getIconWidth(iconType) + spaceBefore;
         }
         return w;
    }
    
    
    /** 
     * Returns the total width occupied by the image specified by inImagetype.<br>
     */
    public static int getIconWidth(int inImageType) {
        // Both icon types are 7 pixels wide; type 0 and any other value give 0.
        if (inImageType == 1) {
            return 7;
        } else if (inImageType == 2) {
            return 7;
        } else return 0;
    }


    /** 
     * Returns the height occupied by the icon specified by inImageType.<br>
     */
    public static int getIconSpacing(int inImageType) {
        // This height centres the icon vertically: 3 for the single bar of type 1 and 7 for the
        // full cross of type 2.
        if (inImageType == 1) {
            return 3;
        } else if (inImageType == 2) {
            return 7;
        } else return 0;
    }
    
    
    /** 
     * Returns true if the point (x, y) lies inside the icon area of the
     * given allocation.<p>
     */
    public static boolean isInsideIconArea(Rectangle allocation, 
                                           boolean isEdge,
                                           int foldingOrientation,
                                           int iconType,
                                           int gap,
                                           int spaceBefore,
                                           int vgap,
                                           FontMetrics fontMetrics,
                                           int x,
                                           int y) {
        // The hit box is always sized and placed from the 7 by 7 geometry of icon type 2.
        java.awt.Rectangle r = new java.awt.Rectangle();
        // Unless the allocation is an edge, the box starts after the half-row arrow allowance, as
        // in the right-pointing tabs. Example: allocation x 100, spaceBefore 4, font height 16 and
        // vgap 2 give r.x 114, and contains then accepts x from 114 to 120.
        int emWidth = (isEdge) ? 0 : (fontMetrics.getHeight() + 2 * vgap)/2;
        r.x = allocation.x + spaceBefore + emWidth;
        r.y = allocation.y + allocation.height/2 - getIconSpacing(2)/2; 
        r.width = getIconWidth(2);
        r.height = getIconSpacing(2);
        boolean bIsInterior = r.contains(x, y);
        return bIsInterior;
    }
    
    
    /**
     * Cursor over the boxes being laid out: callers select a box with setIndex, then read its
     * spans or write its offset and length. adjustSpans and distributeSpace read getLength and
     * getSpanSize back after setting values.
     */
    interface LayoutIterator {
        public void setOffset(int offset);
        public int getLength();
        public void setLength(int length);
        public int getSpanSize();

        
        /**
         * Returns the number of indices to lay out.
         */
        public int getCount();

        /**
         * Sets the current position index.
         */
        public void setIndex(int i);
        
        /**
         * Returns the minimum span along the main axis of the current position index.
         */
        public float getMinimum(float target);
        
        /**
         * Returns the preferred span along the main axis of the current position index.
         */
        public float getPreferred(float target);
        
        /**
         * Returns the maximum span along the main axis of the current position index.
         */
        public float getMaximum(float target);
        
        /**
         * Read for each box together with the previous box's getMinimumSpan to compute the overlap
         * that computeRequirements, adjustSpans and distributeSpace subtract from their totals.
         */
        public float getPreferredSpan2();
        
        public float getMinimumSpan();
        
    }
    
}
