package com.zalbenix.text.actions;

import com.zalbenix.text.AbstractXMLEditorPane;
import com.zalbenix.text.XmlElement;

/**
 *  Select from caret to start of current line
 */
public class DownNavigationAction extends ExtendSelectionAction
{
  public DownNavigationAction(String actionName)
  {
    super(actionName);
  }

  public DownNavigationAction(String actionName, boolean extend)
  {
    super(actionName);
    this.extend = extend;
  }

  /**
   * Calculates the next xmlelement which is in the new selection
   */
  public XmlElement findNextElement(XmlElement element)
  {
    //iterate from current position to select the next element in line

    XmlElement dest;											//the element
    // When no suitable sibling follows, extend decides the result: true returns null, false falls
    // back to findNonFoldedSibling.
    XmlElement prnt = ( (XmlElement) element.getParentElement());
    dest = element;

    while (true)
    {
      // Siblings on line 2 are skipped, and the first sibling on any other line ends the search.
      dest = dest.getNextSibling();

      if (dest == null)
      {
        // After the last sibling, the parent's next sibling is tried.
        if (prnt != null)
        {
          dest = prnt.getNextSibling();
        }
        if (dest == null)
        {
          if (extend)
          {
            return null;											//No more sibling
          }
          else
          {
            dest = findNonFoldedSibling(element);
          }
        }
        break;
      }
      else
      {
        if (dest.getLineNumber() != 2)
        {
          break;
        }
      }
    }
    return dest;
  }

  /**
   * Applies the selection in selectionBounds to the editor
   */
  protected void selectElement(AbstractXMLEditorPane editor,
                               XmlElement first,
                               XmlElement selectionBounds,
                               EXTEND_MODE extendMode)
  {
    // Reverse shrinks from first. Forward and continue both extend to selectionBounds going
    // forward, and any other mode goes to the base class.
    if (extendMode == EXTEND_MODE.REVERSE)
    {
      // reverse mode: shrink the selection
      shrinkSelection(editor, first, EXTEND_MODE.FORWARD);
    }
    else if (extendMode == EXTEND_MODE.FORWARD ||
             extendMode == EXTEND_MODE.CONTINUE)
    {
      extendSelection(editor, selectionBounds, EXTEND_MODE.FORWARD);
    }
    else
    {
      super.selectElement(editor, first, selectionBounds, extendMode);
    }
  }

} // end class DownNavigationAction
