/*
 * Handles the Delete key. It removes the selection; with no selection it detaches the selected
 * elements while the editor is editing, and otherwise removes the character at the caret. Text is
 * removed from the XML document when there is one and from the plain document otherwise.
 * tryToInvoke records whether nothing was deleted, and a true value at the end gives a beep.
 */
package com.zalbenix.text.actions;

import com.zalbenix.share.utils.ResourcesSource;
import com.zalbenix.text.EditorContext;
import com.zalbenix.text.EditorDocument;
import com.zalbenix.text.XmlElement;
import com.zalbenix.ui.GuiUtils;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

public final class DeleteNextCharOrSelectionAction extends EditorAction
{
  public DeleteNextCharOrSelectionAction(String name)
  {
    super(name);
  }

  /**
   * The operation to perform when this action is triggered.
   *
   * @param  e The action event
   */
  public void actionPerformed(ActionEvent e)
  {
    EditorContext target = getTextEditor(e);
    if (target == null)
    {
      return;
    }

    EditorDocument xmldoc = target.getXmlDocument();
    Document doc = xmldoc;
    if (xmldoc == null)
    {
      doc = target.getDocument();
      if (doc == null)
      {
        return;
      }
    }
    // Stays true unless a branch below deletes something, and the final beep depends on it.
    boolean tryToInvoke = true;
    try
    {
      int start = target.getSelectionStart();
      int end = target.getSelectionEnd();
      if (end != start)
      {
        if (xmldoc != null)
        {
          xmldoc.remove(start, end - start);
        }
        else
        {
          doc.remove(start, end - start);
        }
        tryToInvoke = false;

      }
      else
      {
        // With no selection, an editor in editing mode acts on the selected elements instead of on
        // characters.
        if (target.getEditor() != null &&
            target.getEditor().isEditing())
        {
          XmlElement[] delete
            = target.getEditor().getSelectedElements();

          tryToInvoke = false;

          // Elements that can't simply be detached need the user's consent. Yes lets the detach go
          // on; No sets tryToInvoke to true, so nothing is detached and the beep sounds.
          if (! xmldoc.canDetachElements (delete))
          {
            ResourcesSource res = target.getResources();
            if (JOptionPane.showConfirmDialog(
              null,
              res.getResourceAsString(
                  "xmleditorkit.deleteelements.question"),
              res.getResourceAsString("xmleditorkit.deleteelements.title"),
              JOptionPane.YES_NO_OPTION)
                == JOptionPane.YES_OPTION)
            {
              tryToInvoke = false;
            }
            else
            {
              tryToInvoke = true;
            }
          }
          if (! tryToInvoke)
          {
            // The tree-text setting chooses how the neighbouring elements are looked up around the
            // detach.
            boolean treemode = target.getSettings().getPropertyAsBoolean(
              "xmleditor.ini.treetext");
            target.getEditor().refreshView();

            XmlElement prev = delete[0].getPreviousSibling();
            if (prev != null && treemode == false)
            {
              // Outside tree mode, this walks back over previous siblings whose line number is 2.
              // It stops at an element that has no previous element in the document.
              while (prev != null && prev.getPreviousInDocument() != null && prev.getLineNumber() == 2)
              {
                prev = prev.getPreviousSibling();
              }
            }

            XmlElement next = null;
            xmldoc.detachElements(delete);
            if (treemode == false)
            {
              if (prev != null && prev.getLineNumber() != 2)
              {
              }
              else
              {
                next = delete[0].getLastChild();
                while (next != null && next.getLineNumber() == 2)
                {
                  next = next.getLastChild();
                }
              }
            }
            else
            {
              if (prev != null)
              {
              }
              else
              {
                next = delete[0].getLastChild();
              }
            }
          }
        }
        else
        {
          // The last offset is never removed here. With a length of 10, only offsets 0 to 8 pass;
          // offset 9 leaves tryToInvoke true and beeps.
          if (start < doc.getLength() - 1)
          {
            if (xmldoc != null)
            {
              // A range that is not editable is left in place, and only the beep follows.
              if (!xmldoc.isRangeEditable(start, 1))
              {
                tryToInvoke = true;
              }
              else
              {
                xmldoc.remove(start, 1);
                tryToInvoke = false;
              }
            }
            else
            {
              doc.remove(start, 1);
              tryToInvoke = false;
            }

          }

        }
      }
    }
    catch (BadLocationException bl)
    {
      // A bad location is logged and counted as a failed deletion, so it beeps.
      com.zalbenix.utils.debug.DebugLog.logMessage(
        "Exception in DeleteNextCharOrSelectionAction: " + bl);
      tryToInvoke = true;
    }
    if (tryToInvoke)
    {
      GuiUtils.beep2();
    }
  }
}
