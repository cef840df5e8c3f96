/*
 * Connects Graphics2D rendering to the CSS view renderer. It creates gap, attributed and counter
 * segments, draws with the graphics font attached to segments, and underlines composed text with a
 * dotted stroke. Width, hit-test offset and line-break queries use a GlyphVector cached per label
 * view when the segment holds one; otherwise they defer to CssViewRenderer. initForCaching builds
 * the cache through cacheGlyphVector, and getGlyphVector rebuilds it when its soft reference has
 * been cleared. Glyph indexes count from the view's underlying start offset.
 */
package com.zalbenix.text.views;

import com.zalbenix.css.ListItem;
import com.zalbenix.share.plugin.XMLView;
import com.zalbenix.text.NodeUtils;
import com.zalbenix.text.XmlElement;
import com.zalbenix.utils.TextRunIterator;

import java.awt.BasicStroke;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.lang.ref.Reference;
import java.lang.ref.SoftReference;

import javax.swing.text.Segment;
import javax.swing.text.TabExpander;

public class ViewsDrawingUtilities1dot2 extends CssViewRenderer {
  public TextRunIterator createGapSegment() {
    return new GapSegment();
  }

  public TextRunIterator createStupidSegment(char[] charArray, int offset, int length) {
    return new AttributedSegment(charArray, offset, length);
  }

  public TextRunIterator createCounterSegment(ListItem listItem) {
    return new AttributedRun(listItem);
  }

  /*
   * Draws the given text. While drawing, the font of g is applied to segments that carry font attributes.
   * Returns the x location of the end of the range.
   */
  public float drawTabbedText(TextRunIterator text, float x, int y, Graphics g, TabExpander e, int startOffset) {
    // The graphics font is attached to the segment only for the inherited drawing call and is
    // cleared with null afterwards, so a reused segment keeps no stale font.
    FontReferenceIterator _text = null;
    if (text instanceof FontReferenceIterator) _text = (FontReferenceIterator) text;
    if (_text != null) _text.applyFont(g.getFont());
    float tabbedEndX = super.drawTabbedText(text, x, y, g, e, startOffset);

    if (_text != null) _text.applyFont(null);

    return tabbedEndX;
  }

  public void decorateComposedText(Graphics g, int startX, int endX, int y) {
    if (g instanceof Graphics2D) {
      Graphics2D g2d = (Graphics2D) g;
      Stroke oldStroke = g2d.getStroke();
      g2d.setStroke(composedTextStroke);
      g2d.drawLine(startX, y, endX, y);
      g2d.setStroke(oldStroke);
    } else {
      super.decorateComposedText(g, startX, endX, y);
    }
  }

  /**
   * Draws a dotted one-pixel line: the dash array {1, 1} alternates one pixel drawn with one
   * skipped. decorateComposedText restores the previous stroke after using it.
   */
  private final static Stroke composedTextStroke = new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 0.5f,
      new float[] { 1, 1 }, 0);

  /*
   * Returns the width that s would have once rendered. Uses the cached GlyphVector of the segment if there is one,
   * otherwise the super version.
   */
  public int getTabbedTextWidth(AbstractLabelView view, TextRunIterator s, Graphics g, FontMetrics metrics, int x, TabExpander e, int startOffset) {
    // An empty segment, or one holding only a line break, measures zero.
    if (s.getGlyphCount() == 0) return 0;
    if (s.getGlyphCount() == 1 && (s.charAtIndex(0) == '\n' || s.charAtIndex(0) == '\r')) return 0;

    boolean isGlyphCacheBearer = ((s instanceof FontReferenceIterator) && (hasGlyphCache((FontReferenceIterator) s)));
    // A lone character is measured with charWidth. A lone tab is measured this way only when a
    // glyph cache exists; otherwise it goes to the tab-aware inherited version.
    if (s.getGlyphCount() == 1 && (isGlyphCacheBearer || s.charAtIndex(0) != '\t'))
      return metrics.charWidth(s.charAtIndex(0));

    if (!isGlyphCacheBearer) return super.getTabbedTextWidth(view, s, g, metrics, x, e, startOffset);

    GlyphVector gv = getGlyphVector(view, (FontReferenceIterator) s);
    // The glyph vector spans the whole view's text, so glyphBase shifts indexes to this segment. A
    // view starting at 100 with a segment at 105 reads from glyph 5.
    int glyphBase = startOffset - view.getUnderlyingStartOffset();
    int enclosedCount = s.getGlyphCount();
    // A trailing newline is left out of the measured span.
    if (s.charAtIndex(s.getGlyphCount() - 1) == '\n') enclosedCount--;
    // start point
    float startXGV = getGlyphPosition(gv, glyphBase);
    int totalWidth;
    // Past the last glyph there is no next position, so the vector's logical width closes the
    // span. For example, 10 glyphs, glyphBase 5 and 5 enclosed give the logical width minus the x
    // of glyph 5.
    if (enclosedCount + glyphBase >= gv.getNumGlyphs())
      totalWidth = (int) (gv.getLogicalBounds().getWidth() - startXGV);
    else
      totalWidth = (int) (getGlyphPosition(gv, enclosedCount + glyphBase) - startXGV);

    return totalWidth;
  }

  /*
   * This uses the GlyphVector if present. Otherwise, it invokes the super method.
   */
  public int getTabbedTextOffset(AbstractLabelView view, TextRunIterator s, FontMetrics metrics, int x, int targetX, TabExpander e,
      int startOffset, boolean round) {
    // A target left of the start maps to offset 0.
    if (targetX < x) return 0;
    boolean isGlyphCacheBearer = ((s instanceof FontReferenceIterator) && (hasGlyphCache((FontReferenceIterator) s)));
    if (!isGlyphCacheBearer) return super.getTabbedTextOffset(view, s, metrics, x, targetX, e, startOffset, round);

    // use the GlyphVector of the segment to determine the character offset
    GlyphVector gv = getGlyphVector(view, (FontReferenceIterator) s);
    int glyphBase = startOffset - view.getUnderlyingStartOffset();
    int lowerIndex = 0;
    int upperIndex = s.getGlyphCount();
    // xgv0 is the position of the segment's first glyph. mx and mxNext below are the screen x of
    // glyph mid's left and right edges, shifted so that xgv0 lines up with x.
    float xgv0 = getGlyphPosition(gv, lowerIndex + glyphBase);
    int mid = -1;
    try {
      // binary search for the glyph whose span contains targetX
      while (lowerIndex <= upperIndex) {
        mid = (lowerIndex + upperIndex) / 2;
        int mx = x + (int) (getGlyphPosition(gv, mid + glyphBase) - xgv0);

        int mxNext;
        int mid1 = mid + 1 + glyphBase;
        // For a trailing newline, the right edge is taken at the newline itself, which gives it
        // zero width.
        if (mid + 1 == s.getGlyphCount() && s.charAtIndex(mid) == '\n') mid1--;

        if (mid1 >= gv.getNumGlyphs())
          mxNext = x + (int) (gv.getLogicalBounds().getWidth() - xgv0);
        else
          mxNext = x + (int) (getGlyphPosition(gv, mid1) - xgv0);

        // A target right of the glyph moves the search right, and one left of it moves left.
        // Inside the glyph, round picks the nearer edge: with mx 20 and mxNext 30, targetX 26
        // returns mid + 1 and targetX 24 returns mid.
        if (mxNext < targetX) {
          lowerIndex = mid + 1;
        } else if (targetX < mx) {
          upperIndex = mid - 1;
        } else {
          // now from start to current is contained in targetX
          if (round && targetX - mx >= mxNext - targetX) {
            ++mid;
          }
          return mid;
        }

      }
    } catch (Exception e_) {
      // Any failure while reading glyph positions is logged to stderr with the search state, then
      // falls through to the end-of-segment result.
      System.err.println("TTO " + e_);

      System.err.println("  mid: " + mid);
      System.err.println("  lowerIndex: " + lowerIndex);
      System.err.println("  upperIndex: " + upperIndex);
      System.err.println("  baseIndex: " + glyphBase);
      System.err.println("  glyphVector.getNumGlyphs(): " + gv.getNumGlyphs());

      System.err.println("  startOffset: " + startOffset);
      System.err.println("  UnderlyingStartOffset: " + view.getUnderlyingStartOffset());
      System.err.println("  s.length(): " + s.getGlyphCount());
      e_.printStackTrace();
    }

    // Reached when the target lies past every glyph; the result is the segment's glyph count.
    return s.getGlyphCount();
  }

  public int getBreakLocation(AbstractLabelView view, TextRunIterator s, FontMetrics metrics, int x, int targetX, TabExpander e,
      int startOffset) {
    boolean isGlyphCacheBearer = ((s instanceof FontReferenceIterator) && (hasGlyphCache((FontReferenceIterator) s)));
    if (!isGlyphCacheBearer) return super.getBreakLocation(view, s, metrics, x, targetX, e, startOffset);

    // The break search starts at the glyph under targetX, without rounding.
    int breakOffset = getTabbedTextOffset(view, s, metrics, x, targetX, e, startOffset, false);

    // Where whitespace is preserved, or for a pseudo-element view, the first newline at or before
    // that offset forces a break right after it.
    if (NodeUtils.isWhitespacePreserved((XmlElement) view.getElement()) || view.getPseudoType() != XMLView.PSEUDO_NORMAL) {

      for (int i = 0; i <= Math.min(breakOffset, s.getGlyphCount() - 1); i++)
        if (s.charAtIndex(i) == '\n') return i + 1;
    }

    // Otherwise scans back for the last whitespace at or before the offset and breaks after it. In
    // "ab cd" with offset 4, the space at index 2 gives 3. With no whitespace, the raw offset is
    // returned.
    for (int i = Math.min(breakOffset, s.getGlyphCount() - 1); i >= 0; i--) {
      // Return the first whitespace character we find
      if (Character.isWhitespace(s.charAtIndex(i))) {
        return i + 1;
      }
    }
    return breakOffset;
  }

  /**
   * Builds one GlyphVector for the view's whole text and stores it on the loaded segment as a
   * SoftReference. The collector may then drop it, and getGlyphVector rebuilds it on demand.
   */
  private static void cacheGlyphVector(AbstractLabelView view) {
    TextRunIterator text = view.loadText(view.getUnderlyingStartOffset(), view.getUnderlyingEndOffset());
    if (!(text instanceof FontReferenceIterator)) return;

    // get a GlyphVector for the full string
    // use that to compute spans when it is measured

    boolean hasTab = false;
    // With preserved whitespace, a tab anywhere before the last character sets a null reference.
    // All of that text's measurements then go to the tab-aware inherited code.
    if (NodeUtils.isWhitespacePreserved((XmlElement) view.getElement())) {
      // Don't need to check the last char
      int limit = text.getGlyphCount() - 1;

      for (int i = 0; i < limit; i++)
        if (text.charAtIndex(i) == '\t') {
          hasTab = true;
          break;
        }
    }

    if (hasTab) {
      ((FontReferenceIterator) text).setFontReference(null);
      return;
    }

    Graphics g = view.getGraphics();
    Font font = view.getFont();

    FontRenderContext frc;
    // Without a Graphics2D, a default context is used: no transform, no antialiasing and no
    // fractional metrics.
    if (g instanceof Graphics2D) {
      frc = ((Graphics2D) g).getFontRenderContext();
    } else {
      frc = new FontRenderContext(null, false, false);
    }
    GlyphVector gv = font.createGlyphVector(frc, text);
    if (gv == null) {
      ((FontReferenceIterator) text).setFontReference(null);
    } else {
      ((FontReferenceIterator) text).setFontReference(new SoftReference(gv));
    }
  }

  public boolean needsCacheReset(TextRunIterator text, float x, float y, TabExpander e, TabExpander newE) {
    boolean isGlyphCacheBearer = ((text instanceof FontReferenceIterator) && (hasGlyphCache((FontReferenceIterator) text)));
    // Segments measured from a glyph cache never ask for a reset; others defer to the inherited
    // rule.
    if (isGlyphCacheBearer) return false;
    else
      return super.needsCacheReset(text, x, y, e, newE);
  }

  protected static GlyphVector getGlyphVector(AbstractLabelView v, FontReferenceIterator s) {
    // A null reference means no cache was built. A soft reference whose vector was collected is
    // rebuilt from the view.
    final Reference rv = s.getFontReference();
    if (rv == null) return null;
    if (rv.get() != null) {
      return (GlyphVector) rv.get();
    } else {
      // The segment's offset and count are read before cacheGlyphVector loads the view's full
      // text. They are then passed to loadText to load that range again.
      int start = ((Segment) s).offset;
      int length = ((Segment) s).count;

      cacheGlyphVector(v);
      // this will re-cache the glyphvector if needed.
      v.loadText(start, start + length);

      // If the new reference holds no GlyphVector, we return null.
      final Reference rv2 = s.getFontReference();
      if (rv2.get() != null) return (GlyphVector) rv2.get();
      else
        return null;
    }
  }

  /**
   * Returns the x position of the given glyph in the GlyphVector.
   */
  protected static float getGlyphPosition(GlyphVector gv, int glyph) {
    // getGlyphPositions fills an x,y pair for each glyph, so index 0 is the x of the requested
    // glyph. The two-slot positionBuffer is a static array reused on every call.
    return gv.getGlyphPositions(glyph, 1, positionBuffer)[0];
  }

  private static float[] positionBuffer = new float[2];

  /**
   * Only checks that a reference was set; a cleared one is rebuilt in getGlyphVector.
   */
  protected static boolean hasGlyphCache(FontReferenceIterator s) {
    return (s.getFontReference() != null);
  }
  /**
   * Builds the view's glyph cache ahead of any measuring.
   */
  public void initForCaching(AbstractLabelView v) {
    cacheGlyphVector(v);
  }
}
