/*
 * Presents a content item's characters as an AttributedCharacterIterator that forms a single run
 * whose only attribute is an optional font, so Graphics2D can draw and measure the text in that
 * font. applyFont fills a per-instance map, and every run-boundary query reports the full iterator
 * range. drawRun and measureRun call refresh before touching the character array. A font Reference
 * is stored alongside.
 */
package com.zalbenix.text.views;

import com.zalbenix.css.ContentItem;
import com.zalbenix.text.SourceCharacterIterator;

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

public class AttributedRun extends SourceCharacterIterator
  implements FontReferenceIterator
{
  /**
   * Shared empty map used while no font is set; applyFont swaps in a private map before any put,
   * so this class never writes to it.
   */
  private static Map defaultAttributes = new HashMap();

  private Map attributes;

  Reference reference;
  
  public AttributedRun(ContentItem item) 
  {
    super(item); 
    attributes = new HashMap();
  } 

  public void applyFont(Font f) 
  {
    if (f == null)
    {
      attributes = defaultAttributes;
      return;
    }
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

  /**
   * Every run query returns the whole range, so a walk over attribute runs sees exactly one run.
   */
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
    refresh();
    if (array == null) return;
    if (g instanceof Graphics2D) 
    {
      float xpos = x;
      float ypos = (float) y;
      // Offset and count are narrowed so the iterator spans only the requested sub-run; for
      // example, offset 10, runStart 2 and runLength 3 cover indices 12 to 14. Both values are
      // restored after drawing.
      int oldOffset = offset;
      int oldCount = count;

      offset += runStart;
      count = runLength;
      
      ((Graphics2D)g).drawString(this, xpos, ypos);
      
      offset = oldOffset;
      count = oldCount;
    }
    else super.drawRun(g, runStart, runLength, x, y);
  }

  public float measureRun(Graphics g, FontMetrics fm, int runStart, int runLength)
  {
    refresh();
    // After refresh, a null array means there is no text, reported as zero width.
    if (array == null) return 0f;
    // The bounds use absolute indices, from offset plus runStart up to that plus runLength.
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
