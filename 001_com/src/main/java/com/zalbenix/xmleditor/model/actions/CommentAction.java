/*
 * Removes the elements selected in the context of the current editor by asking its document to
 * delete them.
 */
package com.zalbenix.xmleditor.model.actions;

import com.zalbenix.text.XmlElement;
import com.zalbenix.xmleditor.model.TextEditorComponent;

import java.awt.event.ActionEvent;

public class CommentAction extends EditorAction
{
  
  CommentAction ()
  {
    super ("commentAction");
  }

  CommentAction (String name)
  {
    super (name);
  }

  /**
   * The elements acted on: those selected in the context.
   */
  protected XmlElement[] getElements (TextEditorComponent c)
  {
    return c.getSelectedElementsOfContext();
  }
  
  
  public void actionPerformed (ActionEvent e)
  {
    TextEditorComponent c = getCurrentEditor();
    // Nothing happens without an editor or without a document behind it.
    if (c == null || c.getXmlDocument() == null)
      return;

    // Goes through the overridable getElements, so a subclass can change which elements are
    // deleted without touching this method.
    XmlElement elements[] = getElements(c);
    c.getXmlDocument().deleteElements(elements);
  }


}
