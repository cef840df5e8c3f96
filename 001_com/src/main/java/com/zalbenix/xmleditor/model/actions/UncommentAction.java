package com.zalbenix.xmleditor.model.actions;

import com.zalbenix.text.XmlEditorModel;
import com.zalbenix.text.XmlElement;
import com.zalbenix.text.LabelledOffset;
import com.zalbenix.xml.XMLLibraryFactory;
import com.zalbenix.xmleditor.model.TextEditorComponent;

import java.awt.event.ActionEvent;

import org.w3c.dom.DocumentFragment;

public class UncommentAction extends EditorAction
{
  
  UncommentAction ()
  {
    super ("uncommentAction");
  }

  UncommentAction (String name)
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
    if (c == null || c.getXmlDocument() == null) return;
      
    XmlElement[] elements = getElements(c);
    // Only a single selected element of type 7 qualifies; its label is parsed as an XML fragment.
    if (elements.length == 1 && elements[0].getLineNumber() == 7) {
      LabelledOffset comment = (LabelledOffset) elements[0];
      String content = comment.getLabel2();
      DocumentFragment fragment = XMLLibraryFactory.parseFragment(content, true);
      // Content that does not parse leaves the document as it is.
      if (fragment == null) return;

      XmlEditorModel parent = (XmlEditorModel)comment.getLastChild();
      int index = comment.getDepthLevel();
      // The comment is replaced by its content only if the fragment could go in at its place under
      // its parent.
      if (c.getXmlDocument().canInsertFragment(parent, index, fragment)) {
	c.getXmlDocument().setEditPolicy(comment);
      }
    }
  }

}
