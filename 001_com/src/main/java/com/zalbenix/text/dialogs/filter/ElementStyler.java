/*
 * Decides how an edit action's element is displayed under the filter that the context source
 * supplies. forElement walks the element rules that Filter selects for the source's element name
 * and position. It returns one of three shared ElementInfo instances: default, hidden or colored.
 * With no filter or no action name, it returns the default.
 */
package com.zalbenix.text.dialogs.filter;

import com.zalbenix.text.EditAction;

import java.awt.Color;
import java.util.Enumeration;

public class ElementStyler {
  static class DefaultElementInfo implements ElementInfo {
    public boolean isHidden() { return false; }
    public boolean isColored() { return false; }
    public Color getColor() { return Color.black; }
  }
  static DefaultElementInfo DEFAULT_INFO = new DefaultElementInfo();

  static class ColoredElementInfo implements ElementInfo {
    Color color;
    public boolean isHidden() { return false; }
    public boolean isColored() { return true; }
    public Color getColor() { return color == null ? Color.black : color; }
  }
  static ColoredElementInfo COLORED_INFO = new ColoredElementInfo();

  static class HiddenElementInfo implements ElementInfo {
    public boolean isHidden() { return true; }
    public boolean isColored() { return false; }
    public Color getColor() { return Color.black; }
  }
  static HiddenElementInfo HIDDEN_INFO = new HiddenElementInfo();

  
  public static ElementInfo forElement(EditAction action, FilterContextSource fcs) {
    if (fcs.getFilter2() == null)
      return DEFAULT_INFO;
    if (action.getName() == null)
      return DEFAULT_INFO;
    Enumeration contexts = fcs.getFilter2().getElementsContexts(fcs.getElementName(), fcs.getPosition());
    while (contexts.hasMoreElements()) {
      // The first matching rule whose action is HIDES or COLORS decides the result; a matching
      // rule with an UNSPECIFIED action is passed over and the search goes on.
      ElementsContext context = (ElementsContext)contexts.nextElement();
      if (!context.matches(action.getName()))
        continue;
      if (context.getAction() == AbstractContext.Action.HIDES)
        return HIDDEN_INFO;
      else if (context.getAction() == AbstractContext.Action.COLORS) {
        // The color is written into the single shared COLORED_INFO before it is returned; getColor
        // reports a null color as black.
        COLORED_INFO.color = context.getColor();
        return COLORED_INFO;
      }
    }
    return DEFAULT_INFO;
  }
}
