/*
 * Declares a single method for objects that report a label string.
 */
package com.zalbenix.ui;

public interface Labeled {
  public String getLabel();
}
