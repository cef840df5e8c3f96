/*
 * Presents a gap-buffer character segment as an AttributedCharacterIterator, so Graphics2D can
 * draw and measure it directly. Its text is one run that carries at most a font attribute. A
 * caller sets the font with applyFont before drawing and passes null afterwards. drawRun narrows
 * the segment's window to the requested range for a single drawString call. measureRun measures
 * ranges before, after or across the gap, and fontReference holds a Reference that callers set and
 * read through FontReferenceIterator.
 */
package com.zalbenix.text.views;

import com.zalbenix.utils.CharArraySegment;
import com.zalbenix.utils.Encodings2;
import com.zalbenix.utils.JdkVersion;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.font.TextAttribute;
import java.lang.ref.Reference;
import java.text.AttributedCharacterIterator;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/*
 * A gap buffer segment that presents its text as a single attributed run carrying only a font attribute,
 * and that can hold a reference to a cached GlyphVector.
 */
public class GapSegment extends CharArraySegment implements FontReferenceIterator {
  static final Set addFontKey(Set set) {
    set.add(TextAttribute.FONT);
    return set;
  }
  /**
   * Null restores the shared empty default map. Otherwise a private one-entry map is created on
   * first use, so the font is never written into the static map that every segment starts with.
   */
  public void applyFont(Font f) {
    if (f == null) {
      fontAttributes = defaultFontAttributes;
      return;
    }
    if (fontAttributes == defaultFontAttributes) fontAttributes = new HashMap(1);
    fontAttributes.put(TextAttribute.FONT, f);
  }
  public Set getAllAttributeKeys() { return synchronizedFonts; }
  public Object getAttribute(AttributedCharacterIterator.Attribute attribute) {
    return fontAttributes.get(attribute);
  }
  public Map getAttributes() {
    return fontAttributes;
  }
  /**
   * Every run query treats the whole segment as one run, because a single attribute map covers all
   * of its characters.
   */
  public int getRunLimit() {
    return getEndIndex();
  }
  public int getRunLimit(AttributedCharacterIterator.Attribute attribute) {
    return getEndIndex();
  }
  public int getRunLimit(Set set) {
    return getEndIndex();
  }
  public int getRunStart() {
    return getBeginIndex();
  }
  public int getRunStart(AttributedCharacterIterator.Attribute attribute) {
    return getBeginIndex();
  }
  public int getRunStart(Set set) {
    return getBeginIndex();
  }
  private static Map defaultFontAttributes = new HashMap();
  private Map fontAttributes = defaultFontAttributes;

  /*
   * Draws the requested range through Graphics2D, using this segment as attributed text.
   */
  public void drawRun(Graphics g, int start, int trav, float x, int y) {
    if (array == null) return;
    if (g instanceof Graphics2D) {
      float x0 = x;
      // offset and count are narrowed, relative to the current offset, so drawString walks only
      // the requested range. They are restored afterwards. Drawing goes through this segment as
      // attributed text, so the font set by applyFont applies.
      final int oldOffset = offset, oldCount = count;
      offset += start;
      count = trav;
      ((Graphics2D) g).drawString(this, x0, y);
      offset = oldOffset;
      count = oldCount;
    } else
      super.drawRun(g, start, trav, x, y);
  }

  /**
   * Evaluated once when the class loads. It is true only when Encodings2 asks for simple metrics
   * and the JDK is not at least 1.4; measureRun then uses the inherited measurement.
   */
  static boolean simpleMetrics = Encodings2.useSimpleMetrics() && !JdkVersion.atLeastJdk14();
  Reference fontReference;

  public float measureRun(Graphics g, FontMetrics fm, int start, int trav) {
    if (simpleMetrics) return super.measureRun(g, fm, start, trav);
    if (array != null) {
      final int base = offset + start;
      if (base + trav <= gapStart) {
        // work before gap
        return (float) fm.getStringBounds(array, base, base + trav, g).getWidth();
      } else if (base >= gapStart) {
        // work after gap
        return (float) fm.getStringBounds(array, base + gapLength, base + gapLength + trav, g).getWidth();
      } else {
        // the range spans the gap
        char chars[] = new char[trav];
        // A range that crosses the gap is joined into one temporary array: col1 chars up to
        // gapStart, then col2 chars from gapEnd. For example, gapStart 10, base 8 and trav 5 copy
        // 2 chars before the gap and 3 after it.
        final int col1 = gapStart - base;
        final int col2 = trav - col1;
        System.arraycopy(array, base, chars, 0, col1);
        System.arraycopy(array, gapEnd, chars, col1, col2);
        return (float) fm.getStringBounds(chars, 0, chars.length, g).getWidth();
      }

    }
    // A segment with no backing array measures as zero width.
    return 0;
  }

  public Reference getFontReference() {
    return fontReference;
  }

  public void setFontReference(Reference fontReference) {
    this.fontReference = fontReference;
  }
}
