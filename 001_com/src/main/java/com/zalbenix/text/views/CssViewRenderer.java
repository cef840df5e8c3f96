/*
 * Supplies the overridable drawing and measuring steps that styled text views use: text segment
 * factories, tab-aware drawing, width measurement, hit testing and line breaking, tiled icons,
 * labelled boxes, CSS border styles, font creation from CSS attributes, and ::before/::after
 * pseudo-element views. The tab-aware methods walk a TextRunIterator glyph by glyph, gathering
 * runs of ordinary characters between tabs and line ends so each run is drawn or measured as one
 * call. The border painters compute one edge's rectangle from a FoldingView's margins and border
 * widths, then hand it to paintBorderStyle or draw the two lines of a double border themselves.
 * Font creation checks the family with isFamilyAvailable before picking a concrete name with
 * getFamilyName, which use the same lookup. The static inset arrays and the marker painter are
 * shared by every instance.
 */
package com.zalbenix.text.views;

import com.zalbenix.css.CSSFunction;
import com.zalbenix.css.ContentItem;
import com.zalbenix.css.CssValueProcessor;
import com.zalbenix.share.css.CSS2Properties;
import com.zalbenix.share.css.Value;
import com.zalbenix.text.SourceCharacterIterator;
import com.zalbenix.text.XmlElement;
import com.zalbenix.ui.GuiUtils;
import com.zalbenix.utils.CharArraySegment;
import com.zalbenix.utils.Encodings2;
import com.zalbenix.utils.FontUtils;
import com.zalbenix.utils.JdkVersion;
import com.zalbenix.utils.TextRunIterator;
import com.zalbenix.utils.TextSegment;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.util.Locale;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.text.Element;
import javax.swing.text.View;

import org.w3c.dom.css.Counter;

/**
 * Contains methods that can be overridden by views to adapt their rendering.
 *
 */
public class CssViewRenderer {


  /**
   * Optional finder consulted before the Content attribute in createPseudoViews; when it returns a
   * non-null array, that array is used as is.
   */
  protected ElementViewFinder parent;


  /**
   * Sets the finder that is asked first for the views of pseudo-elements.
   */
  public void setParent(ElementViewFinder parent) {
    this.parent = parent;
  }


  /**
   * Factory hooks that subclasses can override to supply their own TextRunIterator kinds for gap,
   * plain char-array and CSS content text.
   */
  public TextRunIterator createGapSegment() {
    return new CharArraySegment();
  }


  public TextRunIterator createStupidSegment(char[] chars, int start, int length) {
    return new TextSegment(chars, start, length);
  }


  public TextRunIterator createCssSegment(ContentItem ci) {
    return new SourceCharacterIterator(ci);
  }


  /**
   * Draws a single one-pixel line from x0 to x at baseline offset y under composed text.
   */
  public void decorateComposedText(Graphics g, int x0, int x, int y) {
    g.drawLine(x0, y, x, y);
  }


  /**
   * Computed once at class load; when true, drawWavyLine draws short flat dashes instead of arcs.
   */
  static boolean useSimpleWave = Encodings2.isWindows() && JdkVersion.isJdk14();


  /**
   * Draws a red squiggle from x0 to x; the graphics color is left set to red afterwards.
   */
  public void drawWavyLine(Graphics g, int x0, int x, int y) {
    g.setColor(Color.red);
    int phase = 0;
    int w = x - x0;
    // Each pass covers 8 pixels because i is raised by 4 again inside the body: the first arc at
    // x0+i opens downward, the second at x0+i+4 upward. For w = 10: arcs at offsets 0 and 4, then
    // 8, and the upward one at 12 is skipped because 12 is not below 10.
    for (int i = 0; i < w; i += 4) {
      if (!useSimpleWave) {
        g.drawArc(x0 + i, y, 4, 2, 0, -180);
      } else {
        g.drawLine(x0 + i, y + 2, x0 + i + 2, y + 2);
      }
      // In simple mode the second dash is allowed while i - 2 < w, so a dash may start up to 1
      // pixel before x and end past it.
      i += 4;
      if (i < w && !useSimpleWave) {
        g.drawArc(x0 + i, y, 4, 2, 0, 180);
      } else if (i - 2 < w && useSimpleWave) {
        g.drawLine(x0 + i, y + 2, x0 + i + 2, y + 2);
      }
    }
  }


  /** 
   * Renders the given text, taking expanded tabs into account.
   * Newline and carriage return characters are not drawn.
   * 
   * @param text the text to render as tabbed text 
   * @param tx the X origin
   * @param ty the Y origin
   * @param g the graphics context
   * @param e how to expand the tabs.  If this value is null, tabs will be
   *   expanded as space.
   * @param startOffset starting offset of the text in the document >= 0
   * @returns the X location at the end of the rendered text
   */
  public float drawTabbedText(TextRunIterator text, float tx, int ty, Graphics g,
                              javax.swing.text.TabExpander e, int startOffset) {
    // lastClotX is the glyph index where the pending run starts and nchars its length; a run is
    // flushed only when a tab, a line end or the end of text is reached.
    FontMetrics metrics = g.getFontMetrics();

    int lastClotX = 0;

    int nchars = 0;
    int n = text.getGlyphCount();
    for (int i = 0; i < n; i++) {
      char c = text.charAtIndex(i);
      // Before jumping to the tab stop the pending run is drawn and its measured width added, so
      // the tab expander sees the true x. Example with no expander, "ab\tc": "ab" is drawn at tx,
      // tx grows by its width, then by one space width, and "c" is drawn there.
      if (c == '\t') {
        if (nchars > 0) {
          text.drawRun(g, lastClotX, nchars, tx, ty);
          float dx = text.measureRun(g, metrics, lastClotX, nchars);
          tx += dx;
          nchars = 0;
        }
        // The tab itself is never drawn; the next run starts after it.
        lastClotX = i + 1;
        if (e != null) {
          // The document offset of the tab, startOffset + i, is passed so the expander can resolve
          // position-dependent stops.
          tx = e.nextTabStop(tx, startOffset + i);
        } else {
          tx += metrics.charWidth(' ');
        }
      } else if ((c == '\n') || (c == '\r')) {
        if (nchars > 0) {
          text.drawRun(g, lastClotX, nchars, tx, ty);
          float dx = text.measureRun(g, metrics, lastClotX, nchars);
          tx += dx;
          nchars = 0;
        }
        lastClotX = i + 1;
      } else {
        nchars += 1;
      }
    }
    // Flushes the trailing run; for empty text nothing is drawn and tx is returned unchanged.
    if (nchars > 0) {
      text.drawRun(g, lastClotX, nchars, tx, ty);
      float dx = text.measureRun(g, metrics, lastClotX, nchars);
      tx += dx;
    }
    return tx;
  }


  /**
   * Determine the width of the given text, taking
   * tabs into consideration.  Newline characters start a
   * new line; the width of the widest line is returned.
   */
  public int getTabbedTextWidth(AbstractLabelView theView,
                                TextRunIterator text, Graphics graphics,
                                FontMetrics metrics, int x0,
                                javax.swing.text.TabExpander e,
                                int startOffset) {

    // Mirrors drawTabbedText but only measures; each run width is truncated to int before being
    // added, so many short runs can total slightly less than one float measurement.
    int x = x0;
    int maxWidth = 0;
    int lastClotX = 0;
    int nchars = 0;

    int n = text.getGlyphCount();
    for (int i = 0; i < n; i++) {
      char c = text.charAtIndex(i);
      if (c == '\t') {
        if (nchars > 0) {
          x += (int)text.measureRun(graphics, metrics, lastClotX, nchars);
          nchars = 0;
        }
        lastClotX = i + 1;
        if (e != null) {
          x = (int)e.nextTabStop((float)x, startOffset + i);
        } else {
          x += metrics.charWidth(' ');
        }
      } else if (c == '\n' || c == '\r') {
        if (nchars > 0) {
          x += (int)text.measureRun(graphics, metrics, lastClotX, nchars);
          nchars = 0;
        }
        lastClotX = i + 1;
        // A line end closes the current line: its width is kept if larger and x restarts at x0.
        // Example with 10-pixel glyphs, "abc\nde" and x0 = 0: the first line gives 30, the second
        // 20, and 30 is returned.
        maxWidth = Math.max(x - x0, maxWidth);
        x = x0;
      } else {
        nchars++;
      }
    }
    if (nchars > 0) {
      x += (int)text.measureRun(graphics, metrics, lastClotX, nchars);
    }
    // The last line, which has no line end after it, is compared here as well.
    return Math.max(x - x0, maxWidth);
  }


  public static boolean debug = false;

  /** 
   * Determines the offset into the given text that corresponds to the
   * X location. Tabs are expanded with the given TabExpander, starting
   * at startOffset within the document.
   *
   * @param theView the view that holds the text
   * @param text the text to search; it is not modified.
   * @param metrics the metrics to use for the calculation.
   * @param x0 the X reference position >= 0
   * @param x the X location to translate to an offset. >= 0
   * @param e the tab expander to use
   * @param startOffset the starting offset of the text in the document >= 0
   * @param round whether the nearer side of the hit character is returned
   * @returns the offset into the given text.  This will be a value &gt;= 0
   *    and not greater than the length of the text.
   */
  public int getTabbedTextOffset(AbstractLabelView theView,
                                 TextRunIterator text,
                                 FontMetrics metrics,
                                 int x0, int x,
                                 javax.swing.text.TabExpander e,
                                 int startOffset,
                                 boolean round) {
    // currentX and nextX bound the glyph being tested; unlike the drawing methods, widths come
    // from metrics.charWidth per character, not measureRun.
    int currentX = x0;
    int nextX = currentX;

    // Diagnostic output guarded by the static debug flag; it casts text to CharArraySegment to
    // print its offset.
    if (debug) {
      System.err.println("getTabbedTextOffset " + text.toString());
      System.err.println("  gap offset  = " + ((CharArraySegment)text).offset);
      System.err.println("  startOffset = " + startOffset);
      System.err.println("  x0          = " + x0);
      System.err.println("  x           = " + x);
    }

    // A hit left of the reference position maps to the start of the text.
    if (x < currentX) {
      return 0;
    }


    // Tabs advance to the expander's next stop, or one space width without one; every other
    // character, line ends included, adds its charWidth.
    for (int i = 0, n = text.getGlyphCount(); i < n; i++) {
      if (text.charAtIndex(i) == '\t') {
        if (e != null) {
          nextX = (int)e.nextTabStop((float)nextX, startOffset + i);
        } else {
          nextX += metrics.charWidth(' ');
        }
      } else {
        nextX += metrics.charWidth(text.charAtIndex(i));
      }

      if (debug) {
        System.err.println("  nextX = " + nextX + ":" + text.charAtIndex(i));
      }

      // The glyph whose span [currentX, nextX) contains x is hit. With round, the later offset is
      // returned when x is at or past the glyph's middle. Example, 10-pixel glyphs and x0 = 0: x =
      // 14 hits glyph 1, 4 >= 6 fails, so 1 is returned; x = 16 gives 6 >= 4 and returns 2.
      if (x >= currentX && x < nextX) {
        // found the hit position... return the appropriate side
        if (round && (x - currentX) >= (nextX - x)) {
          if (debug) {
            System.err.println("  returning[2] = " + (i + 1) + ":" + text.charAtIndex(i));
          }
          return i + 1;
        }
        if (debug) {
          System.err.println("  returning[1] = " + i + ":" + text.charAtIndex(i));
        }
        return i;
      }

      currentX = nextX;
    }

    // didn't fall in bounds, assume it hit the end of line.
    if (debug) {
      System.err.println("  returning[3] = " + text.getGlyphCount());
    }
    // x at or beyond the last glyph's right edge returns the glyph count, the offset after the
    // text.
    return text.getGlyphCount();
  }


  public int getBreakLocation(AbstractLabelView theView,
                              TextRunIterator text,
                              FontMetrics metrics,
                              int x0, int x,
                              javax.swing.text.TabExpander e,
                              int startOffset) {
    // Finds the first glyph that does not fit before x, then scans up to and including it for a
    // better place to break.
    int breakIndex = getTabbedTextOffset(theView, text, metrics, x0, x, e, startOffset, false);
    int goodBreak = breakIndex;
    // The upper bound is clamped to the last glyph index because breakIndex can equal the glyph
    // count when all text fits.
    for (int i = 0; i <= Math.min(breakIndex, text.getGlyphCount() - 1); i++) {
      char c = text.charAtIndex(i);
      // A newline within the range forces the break right after it, ahead of any later whitespace.
      if (c == '\n') {
        return i + 1;
      }
      if (Character.isWhitespace(c)) {
        goodBreak = i + 1;
        // remember the last whitespace up to the break index
      }
    }
    // Returns the offset after the last whitespace seen, or breakIndex when none was found.
    // Example "ab cd" with breakIndex 4: the space at 2 gives 3.
    return goodBreak;
  }


  /**
   * Layout caches become stale when the available width or the tab expander object changes;
   * expanders are compared by identity.
   */
  public boolean needsCacheReset(TextRunIterator text,
                                 float width, float newWidth,
                                 javax.swing.text.TabExpander expander, javax.swing.text.TabExpander newExpander) {
    return (width != newWidth || expander != newExpander);
  }


  /**
   * Empty hook called so subclasses can prepare a label view for caching; it does nothing here.
   */
  public void initForCaching(AbstractLabelView v) {
  }


  /**
   * Tiles the icon over rect, drawing only the tiles that meet the current clip.
   */
  public void drawTiledIcon(Graphics g, Rectangle rect,
                            ImageIcon icon) {
    int y = rect.y;
    int iconH = icon.getIconHeight();
    int w = icon.getIconWidth();
    // The first row and column are snapped down to the tile grid anchored at rect, so tiles line
    // up however the clip is placed. Example: rect.y = 0, icon height 16, clip.y = 40 gives a
    // start y of 32.
    if (g.getClipBounds().y > rect.y) {
      y = ((g.getClipBounds().y - rect.y) / iconH) * iconH + rect.y;
    }
    int iconX = rect.x;
    if (g.getClipBounds().x > rect.x) {
      iconX = ((g.getClipBounds().x - rect.x) / w) * w + rect.x;
    }
    // Compute the bounds of the stripes to paint.
    int height = Math.min(g.getClipBounds().height + g.getClipBounds().y, rect.height + rect.y);
    int width = Math.min(g.getClipBounds().width + g.getClipBounds().x, rect.width + rect.x);
    // Row and column counts are rounded up so a partly visible last tile is still drawn; height
    // and width here are bottom and right edges, not sizes.
    int yRow = (int)Math.ceil((float)(height - y) / iconH);
    int xRow = (int)Math.ceil((float)(width - iconX) / w);

    // Accomodate for the clip
    Rectangle clip = g.getClipBounds();
    // A copy of the clip, cut back to rect's bottom and right edges, keeps partial tiles from
    // spilling outside rect.
    Rectangle tiledClip = new Rectangle(clip.x, clip.y, clip.width, clip.height);
    if (clip.y + clip.height > rect.y + rect.height) {
      tiledClip.height = rect.y + rect.height - clip.y;
    }
    if (clip.x + clip.width > rect.x + rect.width) {
      tiledClip.width = rect.x + rect.width - clip.x;
    }
    g.setClip(tiledClip);

    Image im = icon.getImage();
    for (int cy = 0; cy < yRow; cy++) {
      int cx = iconX;
      for (int cx2 = 0; cx2 < xRow; cx2++) {
        g.drawImage(im, cx, y, null);
        cx += w;
      }
      y += iconH;
    }
    // The caller's clip is restored after drawing.
    g.setClip(clip);
  }


  /**
   * Draws a rectangle inset by one pixel, and only when the label fits within rect.width - 6 adds
   * a notch line in the lower right corner with the label right-aligned beside it.
   */
  public void drawNotchedLabel(Graphics g, Rectangle rect, Color color, Font font,
                               String label) {
    FontMetrics fm = g.getFontMetrics(font);
    int stringW = fm.stringWidth(label);
    int x = rect.x + 1;
    int y = rect.y + 1;
    int w = rect.width - 3;
    int h = rect.height - 3;
    // notchY sits one font height above the box's bottom edge; endX is where the notch slants down
    // to the bottom, 6 pixels left of the label.
    int notchY = y + h - fm.getHeight() - 1;
    int endX = x + w - stringW - 6;
    g.setColor(color);
    g.drawRect(x, y, w, h);
    if ((rect.width - 6) >= stringW) {
      g.setFont(font);
      g.drawLine(x + w, notchY, endX, notchY);
      g.drawLine(endX, notchY, endX - 4, y + h);
      g.drawString(label, rect.x + rect.width - 6 - stringW, rect.y + rect.height - fm.getDescent() - 3);
    }
  }


  /**
   * Shared four-slot arrays returned by the inset methods; each call returns the same array and
   * overwrites slots in it, so values a caller read earlier change on the next call.
   */
  static final int[] topInsets = {3, 3, 3, 0};
  static final int[] boxInsets = {3, 3, 3, 0};
  static final int[] heightInsets = {0, 0, 0, 0};


  static final int[] zeroInsets = {0, 0, 0, 0};


  /**
   * Only slot 3 is set, to 3 plus the font height; slots 0 to 2 stay at 3.
   */
  public int[] getTopInsets(Graphics g, Font font, String label) {
    int top = 3 + g.getFontMetrics(font).getHeight();
    topInsets[3] = top;
    return topInsets;
  }


  /**
   * @param g The graphics context to which this border is drawn
   * @param r The bounds rectangle of the border
   * @param s The color of the strip
   * @param label The label value
   */
  public void drawBeveledBox(Graphics g, Rectangle r, Color s, Font font, String label) {
    // Local drawing constants that size the notch and label spacing in the bottom edge.
    int bevel = 0;
    int borderThickness = 0;
    int labelIndent = 4;
    int notchSize = 20;
    boolean hasEnoughRoom;

    g.setFont(font);
    FontMetrics fm = g.getFontMetrics();
    int stringW = fm.stringWidth(label);

    g.setColor(s);
    int descent = fm.getDescent();
    // labels like "*", "g" have a descent that has to be taken into account in the
    // box CSS attribute drawing.
    r.x += descent;
    // The caller's rectangle is shrunk by the label descent on every side for drawing and is grown
    // back at the end, so r must not be shared with another thread while this runs.
    r.y += descent;
    r.width -= (2 * descent);
    r.height -= (2 * descent);
    // From here on all coordinates are relative to the shrunk box's corner; the translation is
    // undone before r is restored.
    g.translate(r.x, r.y);
    Rectangle leftSide = new Rectangle(1, 1, r.width - 2, borderThickness);
    g.fillRect(leftSide.x, leftSide.y, leftSide.width, leftSide.height); //fill in top side

    leftSide.setBounds(1, 1, borderThickness, r.height - 2);
    g.fillRect(leftSide.x, leftSide.y, leftSide.width, leftSide.height); //fill in left side

    leftSide.setBounds(r.width - 1 - borderThickness, 1, borderThickness, r.height - 2);
    g.fillRect(leftSide.x, leftSide.y, leftSide.width, leftSide.height);


    // The label goes into the bottom edge only when the inner width, less the notch and both
    // indents, is at least the label width. Example after shrinking: width 100 and a 30-pixel
    // label give 100 - 2 - 28 = 70, which fits.
    hasEnoughRoom = ((r.width - 2 - (notchSize + (2 * labelIndent) + (2 * bevel))) >= stringW);


    //fill in the bottom with the label 
    int notchCoord1 = 0, notchCoord2 = 0;

    if (!hasEnoughRoom) {
      leftSide.setBounds(1, r.height - 1 - borderThickness, r.width - 1, borderThickness);
      g.fillRect(leftSide.x, leftSide.y, leftSide.width, leftSide.height); //fill in the bottom side
    } else {
      // Continuing the example, notchCoord1 = 100 - 2 - 30 - 20 - 8 = 40 and notchCoord2 = 40 + 8
      // + 30 + 1 = 79; the bottom is left open between them for the label.
      notchCoord1 = r.width - 2 - stringW - notchSize - (2 * labelIndent) - (2 * bevel);

      // left side
      leftSide.setBounds(1, r.height - 1 - borderThickness, notchCoord1 - 1, borderThickness);
      g.fillRect(leftSide.x, leftSide.y, leftSide.width, leftSide.height); //fill in the bottom side

      notchCoord2 = notchCoord1 + (2 * labelIndent) + (2 * bevel) + stringW + 1;
      leftSide.setBounds(notchCoord2, r.height - 1 - borderThickness, notchSize, borderThickness);
      g.fillRect(leftSide.x, leftSide.y, leftSide.width, leftSide.height); //fill in the bottom side

      Polygon theNotch = new Polygon();
      theNotch.addPoint(notchCoord1, r.height - 1);
      theNotch.addPoint(notchCoord1, (r.height - 1) - borderThickness);
      theNotch.addPoint(notchCoord1 + bevel, r.height - 1);
      g.fillPolygon(theNotch);

      theNotch = new Polygon();
      theNotch.addPoint(notchCoord2, r.height - 1);
      theNotch.addPoint(notchCoord2, r.height - 1 - borderThickness);
      theNotch.addPoint(notchCoord2 - bevel, r.height - 1 - borderThickness);
      g.fillPolygon(theNotch);
    }

    //horizontal lines
    g.setColor(s.brighter().brighter());
    g.drawLine(0, 0, r.width - 1, 0);

    //vertical lines
    g.drawLine(0, 0, 0, r.height - 1);
    g.drawLine(r.width - borderThickness - 2, borderThickness + 2, r.width - borderThickness - 2, r.height - borderThickness - 2);
    if (hasEnoughRoom) {
      g.drawLine(borderThickness + 1, r.height - borderThickness - 2, notchCoord1 - 2, r.height - borderThickness - 2);
      g.drawLine(notchCoord2 - bevel - 1, r.height - borderThickness - 2, r.width - borderThickness - 2, r.height - borderThickness - 2);
    } else {
      g.drawLine(borderThickness + 1, r.height - borderThickness - 2, r.width - borderThickness - 2, r.height - borderThickness - 2);
    }

    g.setColor(s.darker().darker());

    //right
    g.drawLine(r.width - 1, 1, r.width - 1, r.height - 1);

    //bottom
    if (hasEnoughRoom) {
      g.drawLine(1, r.height - 1, notchCoord1 + bevel - 1, r.height - 1);
      g.drawLine(notchCoord2, r.height - 1, r.width - 1, r.height - 1);
    } else {
      g.drawLine(1, r.height - 1, r.width - 1, r.height - 1);
    }

    //inner lines
    //horizontal inner 
    g.drawLine(borderThickness + 1, borderThickness + 1, r.width - borderThickness - 2, borderThickness + 1);

    //vertical inner
    g.drawLine(borderThickness + 1, borderThickness + 1, borderThickness + 1, r.height - borderThickness - 2);

    if (hasEnoughRoom) {
      // The label baseline sits at the box bottom, starting one indent after the gap opens, x = 44
      // in the example.
      g.drawString(label, notchCoord1 + bevel + labelIndent, r.height);
    }

    g.translate(-r.x, -r.y);

    r.x -= descent;
    r.y -= descent;
    r.width += (2 * descent);
    r.height += (2 * descent);
  }


  /**
   * Slots 0 to 2 become 4 plus the font descent and slot 3 the full font height, matching the
   * space drawBeveledBox uses; the returned array is the shared boxInsets.
   */
  public int[] getBoxInsets(Graphics g, Font font, String label) {
    FontMetrics fm = g.getFontMetrics(font);
    int height = fm.getHeight();
    boxInsets[2] = boxInsets[1] = boxInsets[0] = 4 + fm.getDescent();
    boxInsets[3] = height;
    return boxInsets;
  }


  /**
   * Static, and returns the shared heightInsets with slot 3 set to the font height and the other
   * slots left at 0.
   */
  public static int[] getHeightInsets(Graphics g, Font font, String label) {

    FontMetrics fm = g.getFontMetrics(font);
    int height = fm.getHeight();
    heightInsets[3] = height;
    return heightInsets;
  }


  /**
   * Draws a label centred at the bottom of r, with horizontal rules running out to both sides and
   * short upward anchors at the two ends.
   */
  public static void drawLabelWithRules(Graphics g, Rectangle r, Color s, Font font, String label) {
    FontMetrics fm = g.getFontMetrics(font);
    int stringW = fm.stringWidth(label);
    int labelIndent = 3;
    int anchorSize = 5; // Anchor height at start/end of label

    int ruleY;

    g.setColor(s);
    // The label is drawn only when it fits with an indent on each side plus 2 pixels; otherwise a
    // single unbroken rule spans the full width.
    if (r.width >= stringW + (2 * labelIndent) + 2) {
      g.setFont(font);
      // Example: r.x = 0, width 100, label 40: startX = 50 - 20 = 30, the left rule runs to 27 and
      // the right rule starts at 73.
      int startX = r.x + ((r.width / 2) - (stringW / 2));
      int labelY = r.y + r.height - fm.getDescent() - 1;

      g.drawString(label, startX, labelY);

      // Rules sit half the ascent above the baseline, roughly across the middle of the lettering.
      ruleY = labelY - (fm.getAscent() / 2);

      // Left side
      g.drawLine(r.x, ruleY, startX - labelIndent, ruleY);
      // Right side
      g.drawLine(startX + stringW + labelIndent, ruleY, r.x + r.width, ruleY);
    } else {
      ruleY = (r.y + r.height - fm.getDescent()) - (fm.getAscent() / 2);
      g.drawLine(r.x, ruleY, r.x + r.width, ruleY);
    }

    // Anchors rise 5 pixels from both rule ends, whichever branch set ruleY.
    g.drawLine(r.x, ruleY, r.x, ruleY - anchorSize); //left anchor
    g.drawLine(r.x + r.width, ruleY, r.x + r.width, ruleY - anchorSize); //right anchor
  }


  public FontMetrics getFontMetrics(Font font) {
    return FontUtils.getFontMetrics2(font);
  }


  /**
   * Java font name for the CSS default font-family, resolved once at class load and used when a
   * view's family is missing or not installed.
   */
  public static Value defaultFontFamily = CssValueProcessor.getJavaFontName(CSS2Properties.FontFamily.getDefaultValue());


  /**
   * Builds a font from CSS attributes: font-weight and font-style set the style bits, font-size
   * gives the point size, and font-family picks the name.
   */
  public Font createFont(ViewAttributes atts) {
    //attribute font-weight
    int fontStyle =
            Font.PLAIN;
    Value fontWeightVal =
            (Value)atts.getAttribute(CSS2Properties.FontWeight);
    // Bold applies for the Bold and Bolder keywords or a numeric weight of 500 or more; a missing
    // weight stays plain.
    if (fontWeightVal != null &&
            (fontWeightVal == CSS2Properties.FontWeightValues.Bold ||
                    fontWeightVal == CSS2Properties.FontWeightValues.Bolder ||
                    fontWeightVal.getValueAsInt() >= 500)) {
      fontStyle |= Font.BOLD;
    }
    //attribute font-style = val[italic]
    Value fontStyleValue =
            (Value)atts.getAttribute(CSS2Properties.FontStyle);
    // Italic and oblique both map to the italic style, since the font style bits have only one
    // slant.
    if (fontStyleValue == CSS2Properties.FontStyleValues.Italic || fontStyleValue == CSS2Properties.FontStyleValues.Oblique) {
      fontStyle |= Font.ITALIC;
    }
    // attribute font-size
    int fontSize;
    Value fontSizeVal =
            (Value)atts.getAttribute(CSS2Properties.FontSize);
    // Without a font-size attribute the CSS property's default value supplies the size.
    if (fontSizeVal != null) {
      fontSize = fontSizeVal.getValueAsInt();
    } else {
      fontSize = CSS2Properties.FontSize.getDefaultValue().getValueAsInt();
    }


    Value fontFamily =
            (Value)atts.getAttribute(CSS2Properties.FontFamily);
    // A family is replaced with the default when it is missing or none of its names is installed,
    // so getFamilyName below normally finds a name.
    if (fontFamily == null || !isFamilyAvailable(fontFamily)) {
      fontFamily = defaultFontFamily;
    }

    // Null is returned, after a message on the error stream, only when the default family value
    // itself is null.
    if (fontFamily != null) {
      return FontUtils.createFont(getFamilyName(fontFamily), fontStyle, fontSize);
    } else {
      System.err.println("we have a problem with font family here");
    }
    return null;
  }


  /**
   * Returns the font family name as specified in the CSS spec 'font-family'
   *
   * @param family the 'font-family' value
   * @return Font Family as specified in the stylesheet or null if the font family was not
   *         found
   */
  public String getFamilyName(Value family) {
    // The family value may be a Vector of Value or String entries, a single String, or a single
    // Value; for a list, the first installed name in stylesheet order wins, checked against the
    // locale from Encodings2.
    Object theValue = family.getValue();
    Locale location = Encodings2.getLocale();
    if (theValue instanceof Vector) {
      Vector values = (Vector)theValue;
      for (int i = 0; i < values.size(); i++) {
        String aFont;
        Object object = null;
        if (values.elementAt(i) instanceof Value) {
          aFont = ((Value)values.elementAt(i)).getValueAsString();
        } else {
          aFont = (String)values.elementAt(i);
        }
        if (FontUtils.isInstalled(aFont, location)) {
          return aFont;
        }
      }
    } else if (theValue instanceof String) {
      if (FontUtils.isInstalled((String)theValue, location)) {
        return (String)theValue;
      }
    } else if (theValue instanceof Value) {
      if (FontUtils.isInstalled(((Value)theValue).getValueAsString(), location)) {
        return ((Value)theValue).getValueAsString();
      }
    }
    return null;
  }


  /**
   * Returns true if a particular font is available.
   *
   * @param family the 'font-family' value
   * @return true if the font family found in the family desc is available
   */
  public boolean isFamilyAvailable(Value family) {
    // Uses the same lookup as getFamilyName, so whenever this returns true, getFamilyName returns
    // a non-null name for the same value and locale.
    Locale location = Encodings2.getLocale();
    Object theValue = family.getValue();
    if (theValue instanceof Vector) {
      Vector values = (Vector)theValue;
      for (int i = 0; i < values.size(); i++) {
        String aFont;
        Object object = null;
        if (values.elementAt(i) instanceof Value) {
          aFont = ((Value)values.elementAt(i)).getValueAsString();
        } else {
          aFont = (String)values.elementAt(i);
        }
        if (FontUtils.isInstalled(aFont, location)) {
          return true;
        }
      }
    } else if (theValue instanceof String) {
      return FontUtils.isInstalled((String)theValue, location);
    } else if (theValue instanceof Value) {
      return FontUtils.isInstalled(((Value)theValue).getValueAsString(), location);
    }
    return false;
  }


  /**
   * Paints the list marker of the given view within the given bounds.
   *
   * @param g         the graphics context
   * @param bounds    the area into which the view is rendered
   * @param view      the view whose marker is rendered
   * @param viewIndex the index passed on to the marker painter
   */
  public void paintView(Graphics g, Rectangle bounds, XmlBoxView view, int viewIndex) {
    // Works on a copy so the caller's bounds are left unchanged.
    Rectangle alloc = new Rectangle(bounds);
    View v = view;
    // Descends through first children of nested paragraph views to find the allocation of the
    // first line, so the marker lines up with the first line of text.
    while (v instanceof XMLParagraphView && v.getViewCount() > 0) {
      alloc = (Rectangle)v.getChildAllocation(0, alloc);
      v = v.getView(0);
    }

    // The view itself supplies the CSS attributes for the marker font.
    g.setFont(createFont(view));

    // A null child allocation leaves the marker unpainted, though the font has already been set.
    if (alloc != null) {
      listMarkerPainter.paintMarker(g, alloc.x, alloc.y, alloc.width, alloc.height, view, viewIndex);
    }
  }


  /**
   * Chooses a drawing routine by comparing the style with the CSS border-style constants by
   * identity; any other value, including null and Double, draws nothing. Callers pass orientation
   * 0 for left, 1 for right, 2 for bottom and 3 for top.
   */
  public void paintBorderStyle(Object style, Graphics g, Color color, Rectangle rect, int orientation) {
    if (style == CSS2Properties.BorderStyleValues.Solid) {
      GuiUtils.fillRectangle(g, color, rect);
    } else if (style == CSS2Properties.BorderStyleValues.Dashed) {
      GuiUtils.fillStripes(g, color, rect, orientation);
    } else if (style == CSS2Properties.BorderStyleValues.Groove) {
      GuiUtils.drawBevelBorder(g, color, rect, orientation, false);
    } else if (style == CSS2Properties.BorderStyleValues.Ridge) {
      GuiUtils.drawBevelBorder(g, color, rect, orientation, true);
    } else if (style == CSS2Properties.BorderStyleValues.Dotted) {
      GuiUtils.fillDots(g, color, rect, orientation);
    } else if (style == CSS2Properties.BorderStyleValues.Inset) {
      GuiUtils.drawRaisedBevel(g, color, rect, orientation);
    } else if (style == CSS2Properties.BorderStyleValues.Outset) {
      GuiUtils.drawSunkenBevel(g, color, rect, orientation);
    }
  }


  public void paintRightBorder(Graphics g, Rectangle allocation, FoldingView view) {
    // The right border strip sits inside the right margin and spans the height between the top and
    // bottom margins.
    Rectangle rect = new Rectangle(allocation.x + allocation.width - view.rightBorder - view.rightMargin,
            allocation.y + view.topMargin,
            view.rightBorder,
            allocation.height - view.bottomMargin - view.topMargin);
    // Nothing is drawn when the strip lies wholly outside the clip.
    if (!GuiUtils.isRectVisible(g, rect.x, rect.y, rect.width, rect.height)) {
      return;
    }

    Color color = (Color)view.getCSSAttribute(CSS2Properties.BorderRightColor);
    g.setColor(color);
    Object style = view.getCSSAttribute(CSS2Properties.BorderRightStyle);
    // A double border is two one-pixel lines: the outer one on the strip's right edge and the
    // inner one at its left edge, shortened by the top and bottom border widths so it meets the
    // inner edges of those sides.
    if (style == CSS2Properties.BorderStyleValues.Double) {
      g.drawLine(rect.x + rect.width, rect.y, rect.x + rect.width, rect.y + rect.height);
      rect.y += view.topBorder;
      rect.height -= view.topBorder + view.bottomBorder;
      g.drawLine(rect.x, rect.y, rect.x, rect.y + rect.height);
    } else {
      paintBorderStyle(style, g, color, rect, 1);
    }
  }


  /**
   * Same scheme as the right border, with the strip inside the left margin.
   */
  public void paintLeftBorder(Graphics g, Rectangle allocation, FoldingView view) {
    Rectangle rect = new Rectangle(allocation.x + view.leftMargin,
            allocation.y + view.topMargin,
            view.leftBorder,
            allocation.height - view.topMargin - view.bottomMargin);

    if (!GuiUtils.isRectVisible(g, rect.x, rect.y, rect.width, rect.height)) {
      return;
    }

    Color color = (Color)view.getCSSAttribute(CSS2Properties.BorderLeftColor);
    g.setColor(color);
    Object style = view.getCSSAttribute(CSS2Properties.BorderLeftStyle);
    // The outer line is at the strip's left edge and the inner one one border width to the right,
    // shortened at both ends by the top and bottom borders.
    if (style == CSS2Properties.BorderStyleValues.Double) {
      g.drawLine(rect.x, rect.y, rect.x, rect.y + rect.height);
      rect.x += view.leftBorder;
      rect.y += view.topBorder;
      rect.height -= view.topBorder + view.bottomBorder;
      g.drawLine(rect.x, rect.y, rect.x, rect.y + rect.height);
    } else {
      paintBorderStyle(style, g, color, rect, 0);
    }
  }


  /**
   * The top strip spans the width between the left and right margins and is topBorder tall.
   */
  public void paintTopBorder(Graphics g, Rectangle allocation, FoldingView view) {
    Rectangle rect = new Rectangle(allocation.x + view.leftMargin,
            allocation.y + view.topMargin,
            allocation.width - view.leftMargin - view.rightMargin,
            view.topBorder);

    if (!GuiUtils.isRectVisible(g, rect.x, rect.y, rect.width, rect.height)) {
      return;
    }

    Color color = (Color)view.getCSSAttribute(CSS2Properties.BorderTopColor);
    g.setColor(color);
    Object style = view.getCSSAttribute(CSS2Properties.BorderTopStyle);
    // The outer line runs along the strip's top and the inner one one border width lower,
    // shortened by the left and right border widths.
    if (style == CSS2Properties.BorderStyleValues.Double) {
      g.drawLine(rect.x, rect.y, rect.x + rect.width, rect.y);
      rect.x += view.leftBorder;
      rect.y += view.topBorder;
      rect.width -= view.leftBorder + view.rightBorder;
      g.drawLine(rect.x, rect.y, rect.x + rect.width, rect.y);
    } else {
      paintBorderStyle(style, g, color, rect, 3);
    }
  }


  /**
   * The bottom strip sits just above the bottom margin and is bottomBorder tall.
   */
  public void paintBottomBorder(Graphics g, Rectangle allocation, FoldingView view) {
    Rectangle rect = new Rectangle(allocation.x + view.leftMargin,
            allocation.y + allocation.height - view.bottomMargin - view.bottomBorder,
            allocation.width - view.leftMargin - view.rightMargin,
            view.bottomBorder);

    if (!GuiUtils.isRectVisible(g, rect.x, rect.y, rect.width, rect.height)) {
      return;
    }

    Color color = (Color)view.getCSSAttribute(CSS2Properties.BorderBottomColor);
    g.setColor(color);
    Object style = view.getCSSAttribute(CSS2Properties.BorderBottomStyle);
    // The outer line runs along the strip's lower edge and the inner one along its top, shortened
    // by the left and right border widths.
    if (style == CSS2Properties.BorderStyleValues.Double) {
      g.drawLine(rect.x, rect.y + rect.height, rect.x + rect.width, rect.y + rect.height);
      rect.x += view.leftBorder;
      rect.width -= view.leftBorder + view.rightBorder;
      g.drawLine(rect.x, rect.y, rect.x + rect.width, rect.y);
    } else {
      paintBorderStyle(style, g, color, rect, 2);
    }
  }


  /**
   * The two wrappers differ only in the after flag passed to createPseudoViews.
   */
  public View[] createBeforeViews(XmlElement element) {
    return createPseudoViews(element, false);
  }


  public View[] createAfterViews(XmlElement element) {
    return createPseudoViews(element, true);
  }


  /**
   * @return a list of View objects that represent the ::before/::after pseudo-elements.
   */
  public View[] createPseudoViews(XmlElement element, boolean after) {
    if (parent != null) {
      View[] views = parent.getViewsFor(element, after);
      if (views != null) {
        return views;
      }
    }
    // The Content attribute is read at position 4 for ::after and 2 for ::before.
    Value value = (Value)element.getAttributeAt(CSS2Properties.Content,
            after ? 4 : 2);
    if (value != null) {
      Vector v = value.getValueAsVector();
      if (v != null) {
        Vector views = new Vector(v.size());
        StringBuffer text = new StringBuffer();
        // Strings and function results collect in one buffer, while icons and counters first flush
        // it, so views keep content order. Example: "a", a counter, "b" gives a text view, a
        // counter view and a text view.
        for (int i = 0; i < v.size(); i++) {
          Object item = v.elementAt(i);
          // Quoted strings from content arrive as plain Java Strings, not as Value objects.
          if (item instanceof String) {
            // The text that is 'string' inside a Content value is stored in a Java
            // String and not in a Value.
            text.append(item.toString());
          } else if (item instanceof ImageIcon) {
            flushText(element, text, after, views);
            views.addElement(new PseudoIconView(element, after, (ImageIcon)item));
          } else if (item instanceof CSSFunction) {
            // Functions are evaluated by the document's style sheet against this element; a null
            // result adds nothing.
            String functionResult = element.getDocument2().getStyleSheet().evaluate((CSSFunction)item, element);
            if (functionResult != null) {
              text.append(functionResult);
            }
          } else if (item instanceof Counter) {
            Counter counter = (Counter)item;
            flushText(element, text, after, views);
            views.addElement(new PseudoElementView(element, after, element.getCssCounter(counter)));
          }
          // A Value item holds either an icon or text.
          else if (item instanceof Value) {
            // A Value entry becomes an icon view when it yields an icon and otherwise adds its
            // string form to the text buffer.
            ImageIcon icon = ((Value)item).getValueAsIcon();
            if (icon != null) {
              flushText(element, text, after, views);
              views.addElement(new PseudoIconView(element, after, icon));
            } else {
              text.append(((Value)item).getValueAsString());
            }
          } else {
            // Other item kinds are reported on the error stream and skipped.
            System.err.println("WARNING!! content element " + item + " unsupported: skipping.");
          }
        }
        // The final flush turns any trailing text into a view.
        flushText(element, text, after, views);
        View[] result = new View[views.size()];
        views.copyInto(result);
        return result;
      }
    }
    // No finder result and no Content list yields the shared zero-length array.
    return emptyViews;
  }


  /**
   * Empty buffers add no view, so consecutive text items merge into one text view; the buffer is
   * cleared for reuse.
   */
  protected void flushText(Element element, StringBuffer text, boolean after, Vector views) {
    if (text.length() > 0) {
      addTextView(element, after, text.substring(0, text.length()), views);
      text.setLength(0);
    }
  }


  /**
   * Hook that subclasses can override to create another view type for pseudo-element text.
   */
  protected void addTextView(Element element, boolean after, String text, Vector views) {
    views.addElement(new PseudoView(element, after, text));
  }


  public float getFontHeight(Font font) {
    return FontUtils.getItalicAngle(font);
  }


  /**
   * Shared by all instances; the marker painter is used by paintView.
   */
  static final View[] emptyViews = new View[0];
  static ListMarkerPainter listMarkerPainter = new ListMarkerPainter();
}
