/*
 * Supplies the current filter, element name and position that ElementStyler uses.
 */
package com.zalbenix.text.dialogs.filter;

public interface FilterContextSource {
  public Filter getFilter2();
  public ElementsContext.Position getPosition();
  public String getElementName();
}
