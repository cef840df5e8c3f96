package com.zalbenix.utils;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.text.CharacterIterator;

/**
 * Classes implementing this interface are used to pass formated text 
 * to text editors
 */

public interface TextRunIterator extends CharacterIterator
{
  /**
   * Get the total length of this iterator's text.
   */
  int getGlyphCount();

  /**
   * Return the char at a given ofssset in this iterator's text.
   */
  char charAtIndex( int offset );
  
  /**
   * Render this iterator's text using the given arguments. The drawn text
   * starts at <code>getBeginIndex()</code> and ends at <code>getEndIndex()</code>
   */
  void drawRun( Graphics g, int x, int y, float advance, int direction );

  /**
   * Calculate the position of the glyphs as they would be rendered by <code>drawRun</code>.
   */
  float measureRun( Graphics g, FontMetrics m, int x, int direction );
}
