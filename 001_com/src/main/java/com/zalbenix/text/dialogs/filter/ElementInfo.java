/*
 * Tells how one element is displayed: whether it is hidden, whether it is colored, and its color.
 */
package com.zalbenix.text.dialogs.filter;

import java.awt.Color;

public interface ElementInfo {
  public boolean isHidden();
  public boolean isColored();
  public Color getColor();
}
