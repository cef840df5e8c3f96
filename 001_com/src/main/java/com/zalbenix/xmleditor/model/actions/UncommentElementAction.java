package com.zalbenix.xmleditor.model.actions;

import com.zalbenix.text.XmlElement;
import com.zalbenix.xmleditor.model.TextEditorComponent;

/**
 * Like UncommentAction, for the current element instead of the selection.
 */
public class UncommentElementAction extends UncommentAction
{

  UncommentElementAction ()
  {
    super ("uncommentElementAction");
  }


  protected XmlElement[] getElements (TextEditorComponent c)
  {
    return c.getCurrentElement() == null ? new XmlElement[0] : new XmlElement[] {c.getCurrentElement()};
  }

}
