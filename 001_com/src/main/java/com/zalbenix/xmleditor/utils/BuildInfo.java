/*
 * Exposes the fixed build number as text and as a bracketed suffix, e.g. " [764]".
 */
package com.zalbenix.xmleditor.utils;

public class BuildInfo {

  public static final int BUILD_NUMBER = 764;

  public static String getBuildNumber() {
    return Integer.toString(BUILD_NUMBER);
  }

  public static String getBuildSuffix() {
    return new StringBuffer()
      .append(" [").append(getBuildNumber()).append("]")
      .toString();
  }

}
