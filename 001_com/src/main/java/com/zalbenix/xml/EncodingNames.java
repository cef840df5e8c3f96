package com.zalbenix.xml;

import java.nio.charset.Charset;

import org.apache.xerces.util.EncodingMap;

/**
 * Maps the encoding names of XML and CSS declarations (IANA names) to Java encoding names.
 */
public class EncodingNames {

  /** Null when no Java encoding is known for the name. */
  public static String toJavaEncoding(String ianaName) {
    if (ianaName == null) {
      return null;
    }
    String javaName = EncodingMap.getIANA2JavaMapping(ianaName.toUpperCase());
    try {
      if (javaName == null && Charset.isSupported(ianaName)) {
        javaName = ianaName;
      }
    } catch (IllegalArgumentException e) {
      // not a legal charset name
    }
    return javaName;
  }

  public static String javaEncodingOf(String ianaName) {
    return toJavaEncoding(ianaName);
  }
}
