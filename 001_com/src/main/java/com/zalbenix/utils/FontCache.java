/*
 * Caches Font objects and their FontMetrics in one Vector sorted by name, size and style, searched
 * through Encodings2 with FontComparator. Both getters load the key into the shared lookupInfo and
 * search. On a miss they build the font and metrics, then insert the entry where it keeps the
 * order. Hit and miss counters are printed every 100 lookups when debugEnabled is set.
 */
package com.zalbenix.utils;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Toolkit;
import java.util.Vector;

public class FontCache
{

  static boolean debugEnabled = false;

  /**
   * Sorted FontInfo entries shared by both getters; an entry is added only after a failed search
   * for its key.
   */
  private static Vector cache = new Vector();

  static class FontInfo
  {
    String name;
    int style;
    int size;
    Font font;
    FontMetrics metrics;

    FontInfo()
    {
    }

    FontInfo(Font font2, FontMetrics metrics2)
    {
      font = font2;
      metrics = metrics2;
      loadFont(font2);
    }

    void loadFont(Font font2)
    {
      name = font2.getName();
      style = font2.getStyle();
      size = font2.getSize();
    }


    void setValues(String name2, int style2, int size2)
    {
      name = name2;
      style = style2;
      size = size2;
    }

  }

  /**
   * Single search key that each lookup overwrites, so no key object is allocated per call.
   */
  static FontInfo lookupInfo = new FontInfo();

  static FontComparator fontComparator = new FontComparator();

  static class FontComparator implements ObjectComparator
  {

    /**
     * Orders by name, then size, then style, the order the Vector is kept in for findIndex and
     * findInsertionIndex.
     */
    public int compare(Object object1, Object object2)
    {
      FontInfo font1 = (FontInfo) object1;
      FontInfo font2 = (FontInfo) object2;
      int nameCompare = font1.name.compareTo(font2.name);
      if (nameCompare == 0)
      {
        if (font1.size == font2.size)
        {
          if (font1.style == font2.style)
          {
            return 0;
          }
          return (font1.style > font2.style) ? 1 : -1;
        }
        return (font1.size > font2.size) ? 1 : -1;
      }
      return nameCompare;
    }
  }

  static int metricsHits = 0;
  static int metricsMisses = 0;
  static int fontHits = 0;
  static int fontMisses = 0;

  public static FontMetrics getFontMetrics3(Font font)
  {
    if (!font.equals(new Font(font.getName(), font.getStyle(), font.getSize())))
    {
      // Derived fonts (fractional size, transform or attributes) are not keyed by this cache.
      return Toolkit.getDefaultToolkit().getFontMetrics(font);
    }
    // Only plain fonts reach here, keyed by name, style and size.
    lookupInfo.loadFont(font);
    int index = Encodings2.findIndex(cache, lookupInfo, fontComparator);
    FontInfo info;
    if (index == -1)
    {
      FontMetrics metrics = Toolkit.getDefaultToolkit().getFontMetrics(font);
      info = new FontInfo(font, metrics);
      // Searches with the same key, so the new entry lands where the Vector stays sorted.
      int xindex = Encodings2.findInsertionIndex(cache, lookupInfo,
          fontComparator);
      cache.insertElementAt(info, xindex);
      metricsMisses++;
    }
    else
    {
      metricsHits++;
      info = (FontInfo) cache.elementAt(index);
    }
    if (debugEnabled)
    {
      // Prints on every hundredth lookup, e.g. at totals 100 and 200.
      if ((metricsHits + metricsMisses) % 100 == 0)
      {
        System.err.println("fontmetrics cache hits=" + metricsHits
            + ", nohits=" + metricsMisses);
      }
    }
    return info.metrics;
  }

  /**
   * Shares entries with getFontMetrics3, so a font cached by either method is a hit for the other.
   */
  public static Font getFont(String fontName, int style, int sizePoints)
  {
    lookupInfo.setValues(fontName, style, sizePoints);
    int index = Encodings2.findIndex(cache, lookupInfo, fontComparator);
    FontInfo info;
    if (index == -1)
    {
      Font font = new Font(fontName, style, sizePoints);
      FontMetrics metrics = Toolkit.getDefaultToolkit().getFontMetrics(font);
      info = new FontInfo(font, metrics);
      int xindex = Encodings2.findInsertionIndex(cache, lookupInfo,
          fontComparator);
      cache.insertElementAt(info, xindex);
      fontMisses++;
    }
    else
    {
      fontHits++;
      info = (FontInfo) cache.elementAt(index);
    }
    if (debugEnabled)
    {
      if ((fontHits + fontMisses) % 100 == 0)
      {
        System.err.println("font cache hits=" + fontHits + ", nohits=" + fontMisses);
      }
    }
    return info.font;
  }


}
