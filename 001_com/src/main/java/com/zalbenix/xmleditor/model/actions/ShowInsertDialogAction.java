/*
 * Shows the inline element menu for the editable element at the start of the caret selection in a
 * structured pane. The menu is positioned at the on-screen coordinates of that offset.
 */
package com.zalbenix.xmleditor.model.actions;

import com.zalbenix.text.EditorDocument;
import com.zalbenix.text.EditableElement;
import com.zalbenix.xmleditor.model.TextEditorComponent;
import com.zalbenix.xmleditor.model.XMLEditorPane;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;

import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;

public class ShowInsertDialogAction extends EditorAction
{
  

  public ShowInsertDialogAction()
  {
    super ("show-insert-dialog");
  }


  /**
   * Lets subclasses register under their own action name.
   */
  protected ShowInsertDialogAction(String name)
  {
    super(name);
  }


  public void actionPerformed (ActionEvent e)
  {

    TextEditorComponent target = getCurrentEditor();
    EditorDocument xmlDocument = (target == null) ? null : target.getXmlDocument();

    // Works only on a structured XMLEditorPane that has a document; other editing panes are ignored.
    if (target == null || xmlDocument == null ||
        (!(target instanceof XMLEditorPane))) {

      return;
    }

    XMLEditorPane comp = (XMLEditorPane) target;

    // Place the dialog under the view select gesture.
    Caret caret = comp.getCaret();
    // Dot and mark may be in either order; dot 30 and mark 18 give offset 18 and length 12.
    int offset = Math.min(caret.getDot(), caret.getMark());
    int length = Math.abs(caret.getDot() - caret.getMark());

    Rectangle coords = null;

    try {
      // An offset that cannot be mapped to the screen ends the action without showing anything.
      coords = comp.modelToView(offset);
    }
    catch (BadLocationException ble) {
      return;
    }

    // The element is taken at the selection's start only; the end is not checked here.
    EditableElement ed = xmlDocument.getElementAt(offset);

    if (ed != null) {
      getDialogDirector2().showInlineElementMenu(ed, offset, length, coords.x, coords.y);
    }

  } // actionPerformed


} // class ShowInsertDialogAction
