package com.zalbenix.xmleditor.model.actions;

import com.zalbenix.text.XmlElement;
import com.zalbenix.xmleditor.model.EditingPane;

import java.awt.event.ActionEvent;

public class CommentAction extends EditorAction
{
  
  CommentAction ()
  {
    super ("commentAction");
  }
  
  
  public void actionPerformed (ActionEvent e)
  {
    EditingPane c = getCurrentEditor();
    if (c == null || c.getXmlDocument() == null)
      return;

    // All selected elements of the context go to deleteElements in one call.
    XmlElement elements[] = c.getSelectedElementsOfContext();
    c.getXmlDocument().deleteElements(elements);
  }


}
