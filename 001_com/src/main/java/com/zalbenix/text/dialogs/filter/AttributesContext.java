/*
 * A filter rule for attributes, limited to one element name; a null name lets Filter's lookup
 * apply it to every element.
 */
package com.zalbenix.text.dialogs.filter;

public class AttributesContext extends AbstractContext {
  String elementName;
  
  public String getElementName() {
    return elementName;
  }
  
  public void setElementName(String s) {
    elementName = s;
  }

  public String toString() {
    return "AttributesContext " + elementName + ", " + action;
  }
}
