package com.zalbenix.xmleditor.model.actions;

import com.zalbenix.text.XmlElement;
import com.zalbenix.text.EditorDocument;
import com.zalbenix.ui.GuiUtils;
import com.zalbenix.utils.debug.DebugLog;
import com.zalbenix.xmleditor.model.TextEditorComponent;

import java.awt.event.ActionEvent;

import javax.swing.text.BadLocationException;

/**
 *  Delete the previous character.
 *
 */


public final class DeletePrevCharAction extends EditorAction {

  public DeletePrevCharAction(String name) {
    super(name);
  }


  public DeletePrevCharAction() {
    super("delete-prev-char");
  }


  /**
   * Backspace: a selection is removed whole, otherwise one character before the caret; at offset 0
   * with no selection only the beep remains.
   */
  public void actionPerformed(ActionEvent e) {

    TextEditorComponent c = getCurrentEditor();
    EditorDocument xmlDocument = (c == null) ? null : c.getXmlDocument();

    if (c == null || xmlDocument == null) {
      return;
    }


      boolean beep = true;

      try {
        // Determine the current selection, if any
        int sel0 = c.getSelectionStart();
        int sel1 = c.getSelectionEnd();

        // A non-empty selection is removed as one span; e.g. start 5, end 9 removes 4 characters.
        if (sel0 != sel1) {
          xmlDocument.remove(sel0, sel1 - sel0);
          beep = false;
        }

        else if (sel0 > 0) {
          // Detect the case where cursor is at the start of an element
          // and backspace should delete the element, not any previous character.

          XmlElement current = (XmlElement) c.getEditableElement();

          // Without an editable element it returns quietly, with no beep. The element branch below
          // is taken only when the caret is at its start, it spans one offset, has child index 0
          // and has no first child.
          if (current == null) {
            return;
          }
          else if (current.getStartOffset() != sel0 || 
                   current.getStartOffset() != current.getEndOffset() - 1 ||
                   current.getChildIndex() != 0 ||
                   current.getFirstChild() != null
                  ) {
            // The normal case: just remove the previous character.
            xmlDocument.remove(sel0 - 1, 1);
            beep = false;
          }

          else {
            // We're inside an element whose content is empty.
            XmlElement existingElement = current.getLastChild();
            XmlElement[] existingElements = new XmlElement[]{existingElement};

            // Only a type 1 element the document allows detaching, or any type 7 element, is
            // detached, and the caret then moves back one position.
            if ((existingElement.getLineNumber() == 1 &&
                 xmlDocument.canDetachElements(existingElements)) ||
                (existingElement.getLineNumber() == 7)) {

              xmlDocument.detachElements(existingElements);

              c.setSelectionOffset(sel0 - 1);

            } // if can detach

            // This branch never beeps, even when nothing was detached.
            return;

          } // else

        }

      } // try

      catch (BadLocationException ble) {
        // A bad location is logged and answered with a beep instead of propagating.
        DebugLog.logMessage("Exception in DeletePrevCharAction : " + ble);
        beep = true;
      }

      if (beep) {
        GuiUtils.beep2();
      }

  } // actionPerformed

} // public class DeletePrevCharAction extends EditorAction
