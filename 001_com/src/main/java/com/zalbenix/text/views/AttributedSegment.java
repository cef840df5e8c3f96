/*
 * Wraps a slice of a char array as an AttributedCharacterIterator that forms one run whose only
 * attribute is an optional font, so Graphics2D can draw and measure the slice in that font. It
 * starts on a shared empty attribute map and uses the array as given, with no refresh before
 * drawing or measuring.
 */
package com.zalbenix.text.views;

import com.zalbenix.utils.TextSegment;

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

public class AttributedSegment extends TextSegment
  implements FontReferenceIterator
{
  private static Map defaultAttributes = new HashMap();

  /**
   * Starts on the shared empty map, so getAttribute returns null for every key until applyFont
   * receives a non-null font.
   */
  private Map attributes = defaultAttributes;

  Reference reference;
  
  public AttributedSegment(char[] array, int offset, int length)
  {
    super(array, offset, length);
  }

  public void applyFont(Font f) 
  {
    if (f == null)
    {
      attributes = defaultAttributes;
      return;
    }
    // A private one-entry map replaces the shared one before the put, so the shared map stays
    // empty for all other segments.
    if (attributes == defaultAttributes) attributes = new HashMap(1);
    attributes.put(TextAttribute.FONT, f);
  }
  
  public Set getAllAttributeKeys()
  {
    return synchronizedFonts;
  }

  public Object getAttribute(AttributedCharacterIterator.Attribute key)
  {
    return attributes.get(key);
  }

  public Map getAttributes()
  {
    return attributes;
  }

  public int getRunLimit()
  {
    return getEndIndex();
  }

  public int getRunLimit(AttributedCharacterIterator.Attribute key)
  {
    return getEndIndex();
  }

  public int getRunLimit(Set key)
  {
    return getEndIndex();
  }

  public int getRunStart()
  {
    return getBeginIndex();
  }

  public int getRunStart(AttributedCharacterIterator.Attribute key)
  {
    return getBeginIndex();
  }

  public int getRunStart(Set key)
  {
    return getBeginIndex();
  }

  public void drawRun(Graphics g, int runStart, int runLength, float x, int y)
  {
    if (array == null) return;
    if (g instanceof Graphics2D) 
    {
      float xpos = x;
      float ypos = (float) y;
      // Saved so the full window can be restored once drawString has rendered only the sub-run;
      // offset 4, runStart 1 and runLength 2 draw indices 5 and 6.
      int runOffset = offset;
      int runCount = count;

      offset += runStart;
      count = runLength;
      
      ((Graphics2D)g).drawString(this, xpos, ypos);
      
      offset = runOffset;
      count = runCount;
    }
    else super.drawRun(g, runStart, runLength, x, y);
  }

  public float measureRun(Graphics g, FontMetrics fm, int runStart, int runLength)
  {
    // With no array there is nothing to measure, so the width is zero.
    if (array == null) return 0f;
    return (float) fm.getStringBounds
      (this, offset + runStart, offset + runStart + runLength, g).getWidth();
  }

  public Reference getFontReference() 
  {
    return reference; 
  }

  public void setFontReference(Reference r) 
  { 
    reference = r;
  }


}
