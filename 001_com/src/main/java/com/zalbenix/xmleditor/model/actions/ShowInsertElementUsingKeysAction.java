/*
 * Opens the insert-element dialog for the first selected element. When nothing is selected, and
 * only in an XMLEditorPane, it uses the node at the caret position instead. Nothing happens
 * without a current editor or when no node is found at the caret.
 */
package com.zalbenix.xmleditor.model.actions;

import com.zalbenix.text.ElementContainer;
import com.zalbenix.text.XmlElement;
import com.zalbenix.xmleditor.dialogs.DialogManager;
import com.zalbenix.xmleditor.model.TextEditorComponent;
import com.zalbenix.xmleditor.model.XMLEditorPane;

import java.awt.event.ActionEvent;

/**
 *  Shows the insert element dialog for the selected element, or for the
 *  element at the caret when nothing is selected.
 *
 */
public final class ShowInsertElementUsingKeysAction extends EditorAction {
   public ShowInsertElementUsingKeysAction() {
      super("showinsertelementdialogusingkeys");
   }

   public void actionPerformed(ActionEvent e) {
      TextEditorComponent editor = getCurrentEditor();
      if (editor == null) {
         return;
      }
      XmlElement elems[] = editor.getEditor().getSelectedElements();
      if (elems == null || elems.length == 0) {


         if (!(editor instanceof XMLEditorPane)) {
            return;
         }
         XMLEditorPane ed = (XMLEditorPane) editor;
         // The caret's dot position is used directly as an index into the XML document to find the
         // enclosing node.
         int pos = ed.getCaret().getDot();
         ElementContainer node =
            ed.getXmlDocument().getNodeAtIndex(pos);
         if (node == null) {
            return;
         }
         elems = new XmlElement[] { node };
      }

      // Only the first element is used even when several are selected.
      XmlElement xml = elems[0];
      DialogManager dd = getDialogDirector2();
      dd.showInsertElementDialog(xml);
   }
}
