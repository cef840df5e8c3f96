/*
 * Holds one style per token type and builds the views that paint source text in those styles. Each
 * view takes a TokenScanner from its SourceDocument and advances it alongside the text it draws.
 * Color switches at token boundaries. A left margin, sized from the digit count of the line count,
 * holds line numbers. reset rebuilds the styles and drops the color and font caches.
 */
package com.zalbenix.sourceview;

import com.zalbenix.utils.CharArraySegment;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.SizeRequirements;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;

public class SourceStyles extends StyleContext implements ViewFactory
{
    /**
     * Indexed by token index and sized max + 1; slots with no token type stay null.
     */
    Style[] styles;
    static boolean debug = false;
    protected boolean showLineNumbers = false;
    /**
     * Lazily allocated per-token cache; a null slot falls back to the style's foreground.
     */
    transient Color[] colors;
    transient Font[] fonts;
    TokenType tokens;

    public SourceStyles(TokenType tokens)
    {
        this(tokens, true);
    }

    public SourceStyles(TokenType tk, boolean showLineNumbers)
    {
	this.tokens = tk;
	this.showLineNumbers = showLineNumbers;
	initStyles();
    }

    protected void initStyles()
    {
	Style defaultStyle = getStyle(DEFAULT_STYLE);
        styles = new Style[tokens.max + 1];
	TokenType[] all = tokens.all;
        int n = all.length;
	if (debug) System.err.println("initStyles n="+n+", max="+tokens.max);
	for (int i = 0;  i < n;  i++)
	    {
		TokenType tk = all[i];
		if (debug) System.err.println("  i="+i+", t="+tk);
		// Each token gets a named style, created under the default style if absent. It also gets
		// an unnamed child that carries the token under tokens.attribute, so attributes set on the
		// named parent are inherited by the child.
		Style s = getStyle(tk.getName());
		if (s == null)
		    s = addStyle(tk.getName(), defaultStyle);
		Style style = addStyle(null, s);
		style.addAttribute(tokens.attribute, tk);
                styles[tk.getIndex()] = style;
	    }
    }

    public Color colorFor(int token)
    {
        if (colors == null)
            colors = new Color[tokens.max + 1];
        // Out-of-range tokens, negative ones included, draw in black instead of indexing past the
        // cache.
        if (token < 0 || token >= colors.length)
            return Color.black;
        Color color = colors[token];
        if (color == null)
            color = StyleConstants.getForeground(styles[token]);
        return color;
    }

    /** Reset after SourceViews have been created.
     *  (Or after a change to attributes.)
     */
    public void reset()
    {
	initStyles();
	colors = null;
        fonts = null;
    }

    public Style styleFor (int kind)
    {
        if (kind < styles.length)
	    return styles[kind];
	else
	    return null;
    }

    public View create(Element elem)
    {
        return new SourceView(elem);
    }

    class SourceView extends BaseSourceView
    {
	TokenScanner scanner;
	boolean scanned;
        boolean inToken;
        int lastElementCount = -1;

	SourceView(Element elem)
	{
	    super(elem, true);
            this.scanner = ((SourceDocument) getDocument()).getScanner();
	    scanned = false;
	}

	/** paint for left (margin?) vertical bar. */
	public void paint(Graphics g, Shape allocation)
	{
	    Rectangle alloc = (Rectangle) allocation;
	    g.setColor(Color.lightGray);
	    g.fillRect(alloc.x, alloc.y, this.getLeftInset(), alloc.height);
	    super.paint(g, allocation);
	}

        protected String lineNumberText(int lno)
        {
            return lno + ": ";
        }

        /** This over-ride handles line-number space. */
        protected SizeRequirements computeRequirements(int axis, SizeRequirements r)
        {
            int nlines = this.getElement().getElementCount();
            int nwidth = digitCount(nlines);
	    // lastElementCount actually holds a digit count, so the inset changes only when the line
	    // count gains or loses a digit. For example, going from 99 to 100 lines widens the margin
	    // to fit "100: ".
	    if (lastElementCount != nwidth)
		{
		    invalidateLayout();
		    lastElementCount = nwidth;
                    String lineNumberText = lineNumberText(nlines);
                    int w = metrics.stringWidth(lineNumberText);
                    this.setInsets((short) 0, (short) w,
				   (short) 0, (short) 0);
		}
            return super.computeRequirements(axis, r);
        }

        /** This over-ride handles line-number space. */
        protected void drawLineSegment(int p0, int p1, Graphics g, int x, int y)
        {
            int line = this.getElement().getElementIndex(p0);

            int textX = x - this.getLeftInset();

            g.setColor(Color.black);
            // With showLineNumbers set, the number is drawn only when p0 is its line's start
            // offset, so a segment starting mid-line gets none. With it cleared, the condition is
            // true for every segment.
            boolean drawLineNumber =  ! SourceStyles.this.showLineNumbers
                || p0 == this.getElement().getElement(line).getStartOffset();
            if (drawLineNumber)
		{
                    String lineNumberText = lineNumberText(line + 1);
                    g.drawString(lineNumberText, textX + 1, y);
		}
            super.drawLineSegment(p0, p1, g, x, y);
        }

        /** Over-ride to handle margin.
         * We extend the clip area to include the margin (left of the inset).
         */
        protected void paintLines(Graphics g, Rectangle alloc)
        {
            Rectangle clip = g.getClipBounds();
            int n = this.getViewCount();
	    int viewIndex = viewIndexAtY(clip.y, alloc);
            for (int i = viewIndex;  i < n;  i++)
                {
                    Rectangle childAlloc = (Rectangle) getChildAllocation(i, alloc);
		    // Extend left to include the margin area.
		    childAlloc.x -= this.getLeftInset();
		    childAlloc.width += this.getLeftInset();
                    if (childAlloc.intersects(clip))
                        {
			    // Restore extended bounds.
			    childAlloc.x += this.getLeftInset();
			    childAlloc.width -= this.getLeftInset();
                            paintLine(g, childAlloc, i);
                        }
                    else
                        {
                            // A non-intersecting child that reaches below the clip's bottom ends
                            // the loop.
                            if (childAlloc.y + childAlloc.height >= clip.y + clip.height)
                                return;
                        }
                }
        }

        protected int drawPlainText(Graphics g, int x, int y,
			  int p0, int p1) throws BadLocationException
        {
	    int orig_p0 = p0;
            Document doc = getDocument();
            Color currentColor = null;
	    // When this holds, the next updateScanner re-seeds the scanner from p0's line instead of
	    // reusing its position.
	    if (scanner.getEndOffset() >= p0
		|| scanner.getStartOffset() < p1 - p0) // Always go forward.
		resetScanned();
	    // Splits [p0, p1) into colored runs and draws a run only once its color changes. Take p0=0
	    // and p1=10, with a red token ending at 3 and a blue one ending at 9. The first pass sets
	    // red and moves to 4. The second finds blue, draws [0,4) in red and moves to 10. [4,10) is
	    // drawn after the loop.
	    while (p0 < p1)
		{
                    updateScanner(p0, p1);
		    Color color;
		    int nextPos;
		    if (isInToken())
			{
			    int scannerPos = scanner.getEndOffset()+1;
			    if (scannerPos > p1)
				scannerPos = p1;
			    nextPos = scannerPos;
			    // Keeps the loop moving if the scanner stalls at or before p0.
			    if (nextPos <= p0) // Just to be safe.
				nextPos = p1;
			    color = colorFor(scanner.getToken());
			}
		    else
			{
			    // Outside any token, i.e. past the document's end, the rest of the range is black.
			    nextPos = p1;
			    color = Color.black;
			}
		    if (color != currentColor && currentColor != null)
			{
			    g.setColor(currentColor);

                            CharArraySegment s = SegmentPool.getSegment();
			    // Flushes the finished run in the previous color; x advances past it for the next
			    // run.
			    doc.getText(orig_p0, p0 - orig_p0, s);
			    x = BaseSourceView.drawTabbedText(s, x, y, g, this, orig_p0);
			    SegmentPool.releaseSegment(s);
			    orig_p0 = p0;
			}
		    currentColor = color;
		    p0 = nextPos;
		}

	    g.setColor(currentColor);
            CharArraySegment s = SegmentPool.getSegment();
	    doc.getText(orig_p0, p1 - orig_p0, s);
            int finalX = BaseSourceView.drawTabbedText(s, x, y, g, this, orig_p0);
            SegmentPool.releaseSegment(s);
	    return finalX;
	}

	void setInToken(boolean in_token)
	{
	    inToken = in_token;
	}

	boolean isInToken()
	{
	    return inToken;
	}

	void resetScanned()
	{
	    scanned = false;
	}

	void updateScanner(int pos, int end)
        {
	    try
		{
		    SourceDocument doc = (SourceDocument) getDocument();
                    if (! scanned)
			{
			    int line = doc.lineOf(pos);
                            // An offset past the end leaves inToken false, so drawPlainText paints
                            // the rest black and the scanner is not seeded.
                            setInToken(line >= 0);
                            if (line < 0)
                                return;
			    int lineCount = doc.getLineCount();
			    scanner.setRange(line, end, lineCount);
			    scanned = true;
			}
		    int prevEndOffset = scanner.getEndOffset();
		    // Advances until the current token reaches pos. A step that fails to move the end
		    // offset forward is logged and ends the loop instead of spinning.
		    while (scanner.getEndOffset() < pos)
			{
			    scanner.advance();
			    if (scanner.getEndOffset() <= prevEndOffset)
				{
				    System.err.println("  updateScanner LOOP DETECTED"
						       +" prevEndOffset="+prevEndOffset
						       +", new one is "+scanner.getEndOffset());
				    break;
				}
			    prevEndOffset = scanner.getEndOffset();
			}
		}
            catch (Throwable ex)
                {
                    ex.printStackTrace();
                }
	}
    }

    int maxLength = 0;

    public static int digitCount(long num)
    {
	return digitCount(num, 10);
    }

    /**
     * Multiplies rlim by radix until it exceeds num. 0 and 9 give 1, 10 gives 2 and 100 gives 3;
     * negative numbers give 1.
     */
    public static int digitCount(long num, int radix)
    {
	int ndigits = 0;
	long rlim = 1;
	do
	    {
		ndigits++;
		long old_rlim = rlim;
		rlim = radix * rlim;
		// If the next power would overflow a long, num already needs this many digits. For
		// example, Long.MAX_VALUE in radix 10 returns 19.
		if (rlim / radix != old_rlim) // Overflow!
		    return ndigits;
	    }
	while (rlim <= num);
	return ndigits;
    }
}
