package com.zalbenix.text.actions;

import com.zalbenix.text.XmlElement;

/**
 * Extends the selection to the next element
 *
 */
public class RightNavigationAction extends ExtendSelectionAction
{
  public RightNavigationAction(String actionName)
  {
    super(actionName);
  }

  /**
   * Calculates the next xmlelement which is in the new selection
   */
  public XmlElement findNextElement(XmlElement element)
  {
    // Moves into the element, as Left moves out of it: its first child that is not text.
    XmlElement child = element.getFirstNonEntityChild();
    while (child != null && child.getLineNumber() == 2)
      child = child.getNextSibling();
    return child;
  }

} // end class RightNavigationAction
