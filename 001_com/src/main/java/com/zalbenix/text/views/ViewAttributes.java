/*
 * Gives a view's line height and attribute lookup by key.
 */
package com.zalbenix.text.views;

public interface ViewAttributes
{
  public float getLineHeight();

  public Object getAttribute(Object key);

}
