package com.zalbenix.text.views;

import com.zalbenix.share.css.CSS2Properties;
import com.zalbenix.share.css.Value;
import com.zalbenix.share.event.XMLElementChange;
import com.zalbenix.share.event.XtendedMultipleEvent;
import com.zalbenix.utils.TextRunIterator;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.Vector;

import javax.swing.event.DocumentEvent;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.TabExpander;
import javax.swing.text.TabableView;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;

/**
 *  A label view that implements the TabableView interface.<br>
 *  
 *  It can take the position of tabs and makes extensive use
 *  of the getTabbedTextXXX methods in TextViewDrawing.
 */
public abstract class AbstractLabelView extends XMLBaseView implements TabableView, FragmentManager,
        ViewAttributes
{
    /**
     * Creates a new label view.
     *
     * @param elem an Element
     * @param text the text of this label
     */
    public AbstractLabelView(Element elem, TextRunIterator text)
    {
        super(elem);
        this.text = text;
    }


    /**
     * @param start the start offset
     * @param end the end offset
     * @return a new TextRun
     */
    protected abstract TextRunIterator loadText(int start, int end);


    /**
     * @return the underlying text runs end offset.
     */
    protected int getUnderlyingEndOffset()
    {
        return getEndOffset();
    }


    /**
     * @return the underlying text runs start offset.
     * @see #getUnderlyingEndOffset
     */
    protected int getUnderlyingStartOffset()
    {
        return getStartOffset();
    }


    /**
     * @return the end offset used when breaking this label
     */
    protected int getEndOffsetForBreak()
    {
        return getUnderlyingEndOffset();
    }


    protected void debug(String msg)
    {
        System.err.println(msg);
    }


    /**
     * Paints the text between p0 and p1 in the given color, including its decorations.
     *
     * @param x float
     * @param y int
     * @param g Graphics
     * @param p0 int
     * @param p1 int
     * @param c Color
     *
     * @return float the x coordinate corresponding to p1.
     */
    protected float paintTextUsingColor(float x, int y, Graphics g, int p0, int p1, Color c)
    {
        // Keeps the starting x, because drawTabbedText returns the advanced x and the decoration
        // lines span from start to end.
        int floatRelativeOriginalX = Math.round(x);

        g.setColor(c);

        loadText(p0, p1);

        // Superscript raises the baseline by half the ascent and subscript lowers it by the
        // descent. Decorations below follow the shifted baseline, and superscript wins if both
        // bits are set.
        if (isSuperscript())
            {
                y -= metrics.getAscent() / 2;
            } 
        else if (isSubscript())
            {
                y += metrics.getDescent();
            }

        x = TextViewDrawing.drawTabbedText(text, x, y, g, this.expander, p0);

        if ((isUnderline() || isOverline() || isLinethrough()))
            {
                if (isLinethrough())
                    {
                        // Halfway between the ascent line and the descent line. With ascent 12 and
                        // descent 4 at baseline 100, this gives 100 + 4 - 8 = 96.
                        int drawLinethroughTenProcentAboveBaseline = y + metrics.getDescent() - (metrics.getDescent() + metrics.getAscent()) / 2;
                        g.drawLine(floatRelativeOriginalX, drawLinethroughTenProcentAboveBaseline, Math.round(x), drawLinethroughTenProcentAboveBaseline);
                    }
                if (isOverline())
                    {
                        int drawOverLineAtAscent = y - metrics.getAscent();
                        g.drawLine(floatRelativeOriginalX, drawOverLineAtAscent,
                        Math.round(x), drawOverLineAtAscent);
                    }
                if (isUnderline())
                    {
                        // The underline is drawn one pixel below the shifted baseline.
                        int drawUnderlineBelowBaseline = y + 1;
                        g.drawLine(floatRelativeOriginalX, drawUnderlineBelowBaseline, Math.round(x), drawUnderlineBelowBaseline);
                    }
            }

        return x;
    }


    final void ensurePropertiesSet()
    {
        // A null font is the marker for "properties not loaded". changedUpdate and editUpdate null
        // it so that the next accessor reloads everything lazily.
        if (font == null)
            {
                setPropertiesFromAttributes();
            }
    }


    protected void setSuperscript(boolean superscript)
    {
        if (superscript)
            {
                textDecoration |= SUPERSCRIPT_BIT;
            } 
        else
            {
                textDecoration &= ~SUPERSCRIPT_BIT;
            }
    }


    protected void setSubscript(boolean subscript)
    {
        if (subscript)
            {
                textDecoration |= SUBSCRIPT_BIT;
            } 
        else
            {
                textDecoration &= ~SUBSCRIPT_BIT;
            }
    }


    protected void setTextDecorations()
    {
        Value v = (Value) getXMLElement().getAttribute(CSS2Properties.TextDecoration);

        if (v != null)
            {
                // The cast keeps only the low 16 bits of the decoration value.
                this.textDecoration = (short) v.getValueAsInt();
            } 
        else
            {
                // No text-decoration attribute means no decorations. This also clears the
                // superscript and subscript bits until they are set again.
                this.textDecoration = 0;
            }
    }


    protected boolean isUnderline()
    {
        ensurePropertiesSet();
        return (textDecoration & CSS2Properties.TextDecorationValues.Underline.getValueAsInt()) != 0;
    }


    protected boolean isOverline()
    {
        ensurePropertiesSet();
        return (textDecoration & CSS2Properties.TextDecorationValues.Overline.getValueAsInt()) != 0;
    }


    protected boolean isLinethrough()
    {
        ensurePropertiesSet();
        return (textDecoration & CSS2Properties.TextDecorationValues.LineThrough.getValueAsInt()) != 0;
    }


    protected boolean isSuperscript()
    {
        ensurePropertiesSet();
        return (textDecoration & SUPERSCRIPT_BIT) != 0;
    }


    protected boolean isSubscript()
    {
        ensurePropertiesSet();
        return (textDecoration & SUBSCRIPT_BIT) != 0;
    }


    /**
     * Reads font, color, decorations and line height from the attributes and resets the caches.
     */
    protected void setPropertiesFromAttributes()
    {
        this.font = TextViewDrawing.getFont(this);
        
        // The Color attribute must be present, since its value is cast and dereferenced directly.
        // Only a null colour falls back to the property default.
        fg = ((Value)getAttribute(CSS2Properties.Color)).getValueAsColor();
        if (fg == null)
            {
                fg = CSS2Properties.Color.getDefaultValue().getValueAsColor();
            }

        // setTextDecorations overwrites the whole mask, clearing the superscript and subscript
        // bits, so they have to be set after it and not before.
        setTextDecorations();
        
        Object valign = getAttribute(CSS2Properties.VerticalAlign);

        // Identity comparisons with the value constants. Any other vertical-align clears both
        // bits.
        setSuperscript(valign == CSS2Properties.VerticalAlignValues.Super);
        setSubscript(valign == CSS2Properties.VerticalAlignValues.Sub);

        this.metrics = TextViewDrawing.getFontMetrics(font);

        // line height computed off the font
        this.lineheight = metrics.getHeight();
        // a set line height is taken as is for inline elements,
        // otherwise it never shrinks below the font's height
        {
            Value alValue = (Value) getAttribute(CSS2Properties.LineHeight);
            if (alValue != null && alValue.getValueAsFloat() != null)
                {
                    float alineheight = alValue.getValueAsFloat().floatValue();
                    Value display = (Value) getAttribute(CSS2Properties.Display);

                    // Display is compared by identity with the Inline constant, so only that exact
                    // value object counts as inline.
                    if (display != null && display == CSS2Properties.DisplayValues.Inline)
                        {
                            this.lineheight = alineheight;                            
                        }
                    else
                        {
                            this.lineheight = Math.max(alineheight, this.lineheight);
                        }
                }
        }        
        
        // Cached widths depend on the metrics just reloaded, so this label's cache and every
        // fragment in use are invalidated. Fragments measure through this label's metrics.
        resetCache();

        if (getUsed(false) != null)
            {
                Vector fragments = getUsed(false);

                for (int i = 0; i < fragments.size(); i++)
                    {
                        ((AbstractLabelFragment) fragments.elementAt(i)).resetCache();
                    }
            }
    }


    public FontMetrics getFontMetrics()
    {
        ensurePropertiesSet();
        return metrics;
    }


    protected Font getFont()
    {
        ensurePropertiesSet();
        return font;
    }


    /**
     * Minimum span: on the X axis the width of the first character.
     */
    final float measureSpan(int axis, int p0, int p1, int x)
    {
        ensurePropertiesSet();

        switch (axis)
            {
                case View.X_AXIS:

                    if (p0 == p1)
                        {
                            return 0.0f;
                        }

                    // Loads a single character so that index 0 is the character at p0.
                    loadText(p0, p0 + 1);

                    // The first character's width stands in for the minimum span and is never less
                    // than 1.
                    return Math.max(metrics.charWidth(text.charAtIndex(0)), 1);

                case View.Y_AXIS:
                    return measureTabbedSpan(axis, p0, p1, x);
            }

        throw new IllegalArgumentException("Invalid axis: " + axis);
    }


    /**
     * Span of the text between p0 and p1, with tabs expanded from x.
     */
    final float measureTabbedSpan(int axis, int p0, int p1, int x)
    {
        ensurePropertiesSet();

        switch (axis)
            {
                case View.X_AXIS:

                    loadText(p0, p1);

                    // The clamp keeps empty runs and lone line breaks, which measure 0, at a width
                    // of 1.
                    return Math.max(getTabbedTextWidth(text, getGraphics(), metrics, x, expander, p0), 1);

                case View.Y_AXIS:
                    return metrics.getHeight();
            }

        throw new IllegalArgumentException("Invalid axis: " + axis);
    }


    Shape modelToViewRect(int pos, Shape alloc, int p0, int p1, Position.Bias b)
                   throws BadLocationException
    {
        // pos may equal p1, which places the caret after the last character. Anything outside [p0,
        // p1] throws, reporting p1 as the offset.
        if ((pos < p0) || (pos > p1))
            {
                throw new BadLocationException("modelToView - can't convert", p1);
            }

        // Loads only p0 to pos, so the measured width is the x distance of pos from the run start.
        this.loadText(p0, pos);

        ensurePropertiesSet();

        
        int itemHeight = 0;
        int rightSideBearing = 0;
        
        Rectangle r = (alloc instanceof Rectangle) ? ((Rectangle) alloc) : alloc.getBounds();
        int x = r.x;

        // A non-italic font leaves the width at 0 and skips the shift, giving a zero-width
        // rectangle at full font height.
        if ((font != null) && font.isItalic())
            {
                // italic text may extend beyond its box; compute a caret width
                // and a shift to the left so the caret stays inside
                itemHeight = (int) Math.floor(Math.abs(TextViewDrawing.getFontSize(font)) * metrics.getHeight());
                rightSideBearing = (int) Math.floor(Math.abs(TextViewDrawing.getFontSize(font)) * metrics.getMaxDescent());
            }

        // Tab stops are expanded from the allocation's left edge.
        int dx = getTabbedTextWidth(text, getGraphics(), metrics, x, expander, p0);

        return new Rectangle(r.x + dx - rightSideBearing, r.y, itemHeight, metrics.getHeight());
    }


    int viewToModelOffset(float x, float y, Shape alloc, Position.Bias[] bias, int p0, int p1)
    {
        Rectangle rect = (alloc instanceof Rectangle) ? (Rectangle) alloc : alloc.getBounds();
        ensurePropertiesSet();

        loadText(p0, p1);

        // The helper returns a count relative to p0, so p0 is added back to get a model offset.
        int offset = p0
                     + getTabbedTextOffset(text, metrics, rect.x, (int) x, expander, p0);

        // An offset at the end of the run binds backward to the preceding character. Every other
        // offset binds forward. bias needs at least one element.
        if (offset == p1)
            {
                bias[0] = Position.Bias.Backward;
            } 
        else
            {
                bias[0] = Position.Bias.Forward;
            }
        return offset;
    }


    /**
     * A newline forces a break, whitespace makes it excellent, otherwise it is good.
     */
    int computeBreakWeight(int axis, float pos, float len, int startOffset, int endOffset)
    {
        if (axis == View.X_AXIS)
            {
                ensurePropertiesSet();

                loadText(startOffset, endOffset);

                int breakSpot = getTabbedTextOffset(text, metrics, (int) pos, (int) (pos + len),
                                                    expander, startOffset, false);

                // A break spot of 0 means not even one character fits from pos within len.
                if (breakSpot == 0)
                    {
                        return BadBreakWeight;
                    }

                int weight = GoodBreakWeight;

                // Scans indexes 0 through breakSpot inclusive, clamped to the last glyph. With
                // breakSpot 5 and 3 glyphs, it scans 0 to 2. A newline in range forces the break,
                // even after whitespace has been seen.
                for (int i = 0; i <= Math.min(breakSpot, text.getGlyphCount() - 1); i++)
                    {
                        char c = text.charAtIndex(i);
                        if (c == '\n')
                            {
                                return ForcedBreakWeight;
                            } 
                        if (Character.isWhitespace(c))
                            {
                                weight = ExcellentBreakWeight;
                            }
                    }

                return weight;
            }
        else
            {
                return super.getBreakWeight(axis, pos, len);
            }
    }


    /** The tab expander last used for measuring */
    protected TabExpander expander;

    /** The x position last used for measuring */
    protected int x;

    public float getTabbedSpan(float x, TabExpander e)
    {
        // Compares the new x and expander against the previous ones before they are overwritten
        // below, so the cached width is dropped only when the measuring start changes.
        if (TextViewDrawing.needsCacheReset(this.text, x, this.x, e, this.expander))
            {
                resetCache();
            }

        this.expander = e;
        // The start x is truncated, not rounded, so 10.7 is stored as 10.
        this.x = (int) x;
        return getOrComputeWidth();
    }

    /**
     * <p>paintText.</p>
     *
     * @param g a {@link java.awt.Graphics} object.
     * @param shape a {@link java.awt.Shape} object.
     * @param start a int.
     * @param end a int.
     */
    protected abstract void paintText(Graphics g, Shape shape, int start, int end);

    /**
     * <p>paint.</p>
     *
     * @param g a {@link java.awt.Graphics} object.
     * @param allocation a {@link java.awt.Shape} object.
     */
    public void paint(Graphics g, Shape allocation)
    {
        ensurePropertiesSet();
        paintText(g, allocation, getUnderlyingStartOffset(), getUnderlyingEndOffset());
    }


    public float getMinimumSpan(int axis)
    {
        return measureSpan(axis, getUnderlyingStartOffset(), getUnderlyingEndOffset(), this.x);
    }


    public float getPreferredSpan(int axis)
    {
        if (axis == View.X_AXIS)
            {
                return getOrComputeWidth();
            }

        // On the Y axis the preferred span is the font height, not lineheight.
        return (measureTabbedSpan(axis, getUnderlyingStartOffset(), getUnderlyingEndOffset(), this.x));
    }


    /**
     * Resets the measuring cache
     */
    protected void resetCache()
    {
        // -1 marks "not measured". Measured X widths are clamped to at least 1, so a real width
        // never equals the marker.
        this.width = -1;
    }

    private float getOrComputeWidth()
    {
        float res;

        if (this.width < 0)
            {
                TextViewDrawing.initForCaching(this);
                res = measureTabbedSpan(View.X_AXIS, getUnderlyingStartOffset(), getUnderlyingEndOffset(), this.x);

                return checkCachedWidth(res);
            } 
        else
            {
                return this.width;
            }
    }

    /**
     * Stores res only if no width is cached yet. If a different width got cached in the meantime,
     * the first stored value wins and the mismatch is only logged.
     */
    private float checkCachedWidth(float res)
    {
        if (this.width < 0)
            {
                this.width = res;
            }

        if (this.width != res)
            {
                System.err.println("CACHE FAILED: width is DIFFERENT: " + this.width + " != res(" + res + ")");
            }
            
        return this.width;
    }
    

    /**
     * {@inheritDoc}
     */
    public float getAlignment(int axis)
    {
        if (axis == View.Y_AXIS)
            {
                float h = this.metrics.getHeight();
                // The fraction of the height above the baseline. With height 16 and descent 4,
                // this gives 0.75.
                return (h - this.metrics.getDescent()) / h;
            }

        return super.getAlignment(axis);
    }


    public int getBreakWeight(int axis, float pos, float len)
    {
        // Breaking stops at getEndOffsetForBreak, which subclasses can move independently of the
        // paint range.
        return computeBreakWeight(axis, pos, len, getUnderlyingStartOffset(), getEndOffsetForBreak());
    }

    /**
     * <p>breakView.</p>
     *
     * @param axis a int.
     * @param p0 a int.
     * @param pos a float.
     * @param len a float.
     * @return a {@link javax.swing.text.View} object.
     */
    public View breakView(int axis, int p0, float pos, float len)
    {
        if (axis == View.X_AXIS)
            {
                ensurePropertiesSet();

                loadText(p0, getEndOffsetForBreak());
                int p1 = p0
                         + getBreakLocation(text, metrics, (int) pos, (int) (pos + len), expander, p0);
                
                // When no character fits, the whole label is returned unbroken.
                if (p0 == p1)
                    {
                        // no place to break
                        return this;
                    }

                AbstractLabelFragment res = obtainFragment(p0, p1);
                // The fragment expands tabs from the break position.
                res.originX = (int) pos;

                return res;
            }
        return this;
    }

    /**
     * Reuses a disposed fragment if there is one, otherwise creates a new one.
     */
    private AbstractLabelFragment obtainFragment(int p0, int p1)
    {
        // Every fragment handed out is registered as used, so setPropertiesFromAttributes can
        // reset its cache and disposeAllFragments can recycle it.
        AbstractLabelFragment res = null;
        Vector disposed = getDisposed(false);

        if (disposed != null && disposed.size() > 0)
            {
                res = (AbstractLabelFragment) disposed.firstElement();
                getUsed(true).addElement(res);
                disposed.removeElementAt(0);

                // A recycled fragment gets a new range relative to the label's start, and its
                // cached width is dropped because it belonged to the old range.
                res.offset = p0 - getUnderlyingStartOffset();
                res.length = p1 - p0;
                res.resetCache();
            } 
        else
            {
                res = instanciateFragment(getElement(), p0 - getUnderlyingStartOffset(), p1 - p0);
                getUsed(true).addElement(res);
            }

        return res;
    }

    /**
     * Creates a new fragment of this label.
     *
     * @return the new fragment
     */
    protected abstract AbstractLabelFragment instanciateFragment(Element elem, int offset, int length);


    /**
     * <p>createFragment.</p>
     *
     * @param p0 a int.
     * @param p1 a int.
     * @return a {@link javax.swing.text.View} object.
     */
    public View createFragment(int p0, int p1)
    {
        return obtainFragment(p0, p1);
    }


    /**
     * {@inheritDoc}
     */
    public void disposeAllFragments()
    {
        // Moves every used fragment into the disposed pool for reuse and empties the used list.
        // The list object itself stays in place.
        Vector vector = getUsed(false);

        if (vector == null)
            return;

        for (int i = 0; i < vector.size(); i++)
            {
                getDisposed(true).addElement(vector.elementAt(i));
            }

        vector.removeAllElements();

        vector = null;
    }


    /**
     * <p>forgetAllFragments.</p>
     */
    public void forgetAllFragments()
    {
        // Drops the reuse pool only. Fragments in use are left alone.
        Vector disposed = getDisposed(false);

        if (disposed == null)
            {
                return;
            }

        disposed.removeAllElements();

        disposed = null;
    }


    /**
     * {@inheritDoc}
     */
    public boolean isFragment(View view)
    {
        // Only fragments created by this very label instance count, since each fragment's owner is
        // fixed when it is constructed.
        if (view instanceof AbstractLabelFragment)
            return ((AbstractLabelFragment) view).isOwnedBy(this);
        else
            return false;
    }


    public void changedUpdate(DocumentEvent changes, Shape a, ViewFactory f)
    {
        // Clearing font before the superclass update makes the properties reload on the next
        // access.
        this.font = null;
        super.changedUpdate(changes, a, f);
        preferenceChanged(null, true, true);
    }


    public void editUpdate(XtendedMultipleEvent changes, Shape a, ViewFactory f)
    {
        XMLElementChange[] ress = changes.getChanges(getElement());

       // Only attribute changes to this view's element matter. One is enough to force a reload and
       // a new layout.
       if (ress != null && ress.length > 0)
          {

              for (int i = 0; i < ress.length; i++)
                 {
                    if (ress[i].hasChangedAttributes())
                       {
                          this.font = null;
                          preferenceChanged(null, true, true);

                          break;
                       }
                 }
        }
    }


    public boolean allowLeft()
    {
        return true;
    }


    public boolean allowRight()
    {
        return true;
    }

    public boolean hasText()
    {
        return true;
    }
    
    public String debugPrint()
    {
        loadText(getUnderlyingStartOffset(), getUnderlyingEndOffset());

        return new StringBuffer().append(getClass().getName()).append("[").
                                  append("text:'").append(this.text).append("'").
                                  append(", font: ").append(font).
                                  append(", metrics: ").append(metrics).
                                  append(", subscript: ").append(isSubscript()).
                                  append(", superscript: ").append(isSuperscript()).
                                  append(", fg: ").append(fg).
                                  append(", x: ").append(this.x).
                                  append(", expander: ").append(expander).
                                  append(", width: ").append(width).
                                  append(", textDecoration: ").append(textDecoration).
                                  append(", lineheight: ").append(lineheight).
                                  append("]").toString();
    }

    public float getLineHeight()
    {
        return lineheight;
    }

    public float getBaseLine()
    {
        // Same ratio as the Y alignment: with height 16 and descent 4, the baseline is at 0.75 of
        // the height.
        float h = this.metrics.getHeight();
        return (h - this.metrics.getDescent()) / h;
    }

    /**
     * Both extra bits sit above MAX_ASSIGNED's value so they share textDecoration with the CSS
     * decoration flags without overlapping them. Because textDecoration is a short, both bits must
     * fit in its 16 bits, or the compound assignments in setSuperscript and setSubscript drop
     * them.
     */
    private static final int SUPERSCRIPT_BIT =
       CSS2Properties.TextDecorationValues.MAX_ASSIGNED.getValueAsInt() << 1;
    private static final int SUBSCRIPT_BIT = SUPERSCRIPT_BIT << 1;

    /**
     * Lazily set fields
     */
    protected Font font;
    protected FontMetrics metrics;
    protected Color fg;
    
    /** The current text for this label. This is set by loadText */
    protected TextRunIterator text;

    /** Bit mask of the text decorations, including the superscript and subscript bits */
    protected short textDecoration;

    protected float lineheight;

    protected static final boolean DEBUG = false;

    /** Cache field for text to prevent additional calls to calculate */
    protected float width = -1;    
    
    public abstract class AbstractLabelFragment extends XMLBaseView implements TabableView, ViewAttributes
    {
        /**
         * Creates a new fragment.
         *
         * @param elem the element
         * @param offset the offset relative to the label's start
         * @param length the length of the fragment
         */
        public AbstractLabelFragment(Element elem, int offset, int length)
        {
            super(elem);
            this.offset = offset;
            this.length = length;
        }


        /**
         * @return the underlying text runs end offset.
         */
        protected int getUnderlyingEndOffset()
        {
            return getEndOffset();
        }


        /**
         * @return the underlying text runs start offset.
         * @see #getUnderlyingEndOffset
         */
        protected int getUnderlyingStartOffset()
        {
            return getStartOffset();
        }


        /**
         * @return the end offset used when breaking this fragment
         */
        protected int getEndOffsetForBreak()
        {
            return getUnderlyingEndOffset();
        }


        /**
         * <p>getAttribute.</p>
         *
         * @param key a {@link java.lang.Object} object.
         * @return a {@link java.lang.Object} object.
         */
        public Object getAttribute(Object key)
        {
            // Fragments expose no attributes of their own. Font, colour and decorations come from
            // the owner's fields.
            return null;
        }


        /**
         * Resets the measuring cache
         */
        protected void resetCache()
        {
            cachedWidth = -1;
        }

        private float checkCachedWidth(float res)
        {
            if (this.cachedWidth < 0)
                {
                    this.cachedWidth = res;
                }
    
            if (this.cachedWidth != res)
                {
                    System.err.println ("CACHE FAILED: lf width is DIFFERENT: " + 
                        this.cachedWidth + " != res(" + res + ")" + 
                        " for fragment " + this +
                        " owner label: " + owner +
                        " by thread " + Thread.currentThread() +
                        " parent is: " + getParent().getClass());
                }
                
            return this.cachedWidth;
        }
                
        private float getOrComputeWidth()
        {
            float res;
    
            if (cachedWidth < 0)
                {
                    // Measured with the owner's metrics, starting at this fragment's originX.
                    res = owner.measureTabbedSpan(View.X_AXIS, getUnderlyingStartOffset(), getUnderlyingEndOffset(), originX);
                    return checkCachedWidth(res);
                }
            else
                {
                    return cachedWidth;
                }
        }
        

        public float getTabbedSpan(float x, TabExpander e)
        {
            if (TextViewDrawing.needsCacheReset(owner.text, x, originX, e, owner.expander))
                {
                    resetCache();
                }
    
            // The expander is stored on the owner, so the label and all its fragments share the
            // last one given.
            owner.expander = e;
            originX = (int) x;
            return getOrComputeWidth();
        }


        public float getPartialSpan(int p0, int p1)
        {
            return owner.getPartialSpan(p0, p1);
        }


        /**
         * <p>paint.</p>
         *
         * @param g a {@link java.awt.Graphics} object.
         * @param shape a {@link java.awt.Shape} object.
         */
        public void paint(Graphics g, Shape shape)
        {
            owner.ensurePropertiesSet();
            owner.paintText(g, shape, getUnderlyingStartOffset(), getUnderlyingEndOffset());
        }


        /**
         * <p>getMinimumSpan.</p>
         *
         * @param axis a int.
         * @return a float.
         */
        public float getMinimumSpan(int axis)
        {
            return owner.measureSpan(axis, getUnderlyingStartOffset(), getUnderlyingEndOffset(), this.originX);
        }


        /**
         * <p>getPreferredSpan.</p>
         *
         * @param axis a int.
         * @return a float.
         */
        public float getPreferredSpan(int axis)
        {
            if (axis == View.X_AXIS)
                {
                    return getOrComputeWidth();
                }

            return (owner.measureTabbedSpan(axis, getUnderlyingStartOffset(), getUnderlyingEndOffset(), this.originX));
        }


        public float getAlignment(int axis)
        {
            return owner.getAlignment(axis);
        }


        /**
         * {@inheritDoc}
         */
        public int getBreakWeight(int axis, float pos, float len)
        {
            return owner.computeBreakWeight(axis, pos, len, getUnderlyingStartOffset(), getEndOffsetForBreak());
        }

        /**
         * {@inheritDoc}
         */
        public View breakView(int axis, int p0, float pos, float len)
        {
            // Breaking a fragment breaks the owner from p0, so the result is another fragment of
            // the owner and never a nested one. When the owner stays unbroken, this fragment is
            // returned as is.
            View broken = owner.breakView(axis, p0, pos, len);
            return (broken == owner) ? this : broken;
        }

        public boolean allowLeft()
        {
            return true;
        }


        public boolean allowRight()
        {
            return true;
        }

        public boolean hasText()
        {
            return true;
        }


        public String debugPrint()
        {
            return new StringBuffer().append(getClass().getName()).append("[").
                                      append("offset:").append(this.offset).
                                      append(", length: ").append(this.length).
                                      append(", width: ").append(this.cachedWidth).
                                      append("]").
                                      append(" contained in LabelView: ").
                                      append(owner.debugPrint()).toString();
        }

        protected int offset;

        protected int length;

        int originX;

        float cachedWidth = -1;
    
        public float getLineHeight()
        {
            return owner.getLineHeight();
        }

        boolean isOwnedBy(View view)
        {
            return view == owner;
        }
    
        /**
         * Fixed to the enclosing label at construction, so a fragment always measures, paints and
         * breaks through the label that created it.
         */
        private final AbstractLabelView owner = AbstractLabelView.this;
    }


    ///////////////////////////////////////////
    // Start fragment manager methods
    Vector usedFragments;
    Vector disposedFragments;
    
    /**
     * When create is false, this returns null until a fragment has been registered.
     */
    protected Vector getUsed(boolean create)
    {
        if (this.usedFragments == null && create)
        {
            this.usedFragments = new Vector();
        }
        return this.usedFragments;
    }


    /**
     * Don't access directly, use getDisposed instead.
     *
     * @param create whether to create the vector if it doesn't exist yet
     * @return the disposed fragments
     */
    protected Vector getDisposed(boolean create)
    {
        if (this.disposedFragments == null && create)
        {
            this.disposedFragments = new Vector();
        }
        return this.disposedFragments;
    }



    /**
     * Finds the offset at which the text can be broken between startPosX and maxPosX.
     */
    public int getBreakLocation(TextRunIterator text, FontMetrics lineFM, int startPosX, int maxPosX, TabExpander expander, int startOffset)
    {
        return TextViewDrawing.getBreakLocation(this, text, lineFM, startPosX, maxPosX, expander, startOffset);
    }


    public int getTabbedTextWidth(TextRunIterator text, Graphics g, FontMetrics lineFM, int startPosX,
                                  TabExpander expander, int startOffset)
    {
        // Empty text and a text made only of one '\n' or '\r' measure 0 here. Callers in this
        // class clamp that to 1.
        if (text.getGlyphCount() == 0)
            return 0;
        // a lone line break has no width
        if (text.getGlyphCount() == 1 && (text.charAtIndex(0) == '\n' || text.charAtIndex(0) == '\r'))
            {
                return 0;
            }

        return TextViewDrawing.getTabbedTextWidth(this, text, g, lineFM, startPosX, expander, startOffset);
    }

    public int getTabbedTextOffset(TextRunIterator text, FontMetrics lineFM, int startPosX, int maxPosX,
                                   TabExpander expander, int startOffset)
    {
        // Offsets from this overload are rounded.
        return getTabbedTextOffset(text, lineFM, startPosX, maxPosX, expander, startOffset, true);
    }


    public int getTabbedTextOffset(TextRunIterator text, FontMetrics lineFM,
                                   int startPosX, int maxPosX,
                                   TabExpander expander, int startOffset, boolean round)
    {
        return TextViewDrawing.getTabbedTextOffsetWrapped(this, text, lineFM, startPosX, maxPosX, expander, startOffset, round);
    }
}
