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
    // Moves to the nearest non-folded sibling, with no line-based filtering.
    return findNonFoldedSibling(element);
  }

} // end class RightNavigationAction
