package com.zalbenix.xmleditor.model.actions;

import com.zalbenix.text.XmlElement;
import com.zalbenix.xmleditor.model.TextEditorComponent;

/**
 * Like CommentAction, for the current element instead of the selection.
 */
public class CommentElementAction extends CommentAction
{

  CommentElementAction ()
  {
    super ("commentElementAction");
  }


  protected XmlElement[] getElements (TextEditorComponent c)
  {
    return c.getCurrentElement() == null ? new XmlElement[0] : new XmlElement[] {c.getCurrentElement()};
  }

}
