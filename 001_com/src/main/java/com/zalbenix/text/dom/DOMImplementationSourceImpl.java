package com.zalbenix.text.dom;

import java.util.StringTokenizer;

import org.w3c.dom.DOMImplementation;
import org.w3c.dom.DOMImplementationList;
import org.w3c.dom.DOMImplementationSource;

public class DOMImplementationSourceImpl implements DOMImplementationSource {
  
  protected DOMImplementation createDefaultImplementation() {
    return DOMImplementationImpl2.getInstance();
  }

  /**
   * Method getDOMImplementation returns the default implementation if it supports every feature
   * in the given string. A feature may be followed by a version number.
   * 
   * If any of the features isn't supported, null is returned.
   * 
   * @param features a string of features to be supported
   * @return a DOMImplementation, or null
   */
  public DOMImplementation getDOMImplementation(String features) {
    StringTokenizer tokenizer = new StringTokenizer(features);
    String feature1 = null;
    DOMImplementation implementation = createDefaultImplementation();
    // The loop also runs when the tokenizer is empty but a feature name is held over from the last
    // round. For example, "Core 2.0 XML" checks Core with version "2.0", then XML with an empty
    // version.
    while(tokenizer.hasMoreTokens() || feature1 != null) {
      String feature;
      if(feature1 != null) {
        feature = feature1;
        feature1 = null;
      } else {
        feature = tokenizer.nextToken();
      }
      String version = "";
      if(tokenizer.hasMoreTokens()) {
        String feature2 = tokenizer.nextToken();
        if(isNumber(feature2)) {
          version = feature2;
        } else {
          // A non-numeric token is the next feature name rather than a version, so it is kept for
          // the next round.
          feature1 = feature2;
        }
      }
      if(!implementation.hasFeature(feature, version)) {
        return null;
      }
    }
    return implementation;
  }

  public DOMImplementationList getDOMImplementationList(String features) {
    final DOMImplementation implementation = getDOMImplementation(features);
    return new DOMImplementationList() {
      public DOMImplementation item(int index) {
        return index == 0 ? implementation : null;
      }

      public int getLength() {
        return implementation != null ? 1 : 0;
      }
    };
  }

  private boolean isNumber(String string) {
    try {
      // Any string Float.valueOf accepts counts as a version.
      Float.valueOf(string);
      return true;
    } catch (NumberFormatException e) {
      return false;
    }
  }
}
