/*
 * Applies EditorDocument.setElementBounds at the caret with a level. The level is either fixed at
 * construction or typed by the user in a dialog. splitAtLevel makes the same choice of target as
 * actionPerformed but only asks canSetBounds, which both validates a typed level and enables a
 * fixed-level action. Both pick the target by the editor's mode: when not editing, the editable
 * element and the caret position; when editing, the current element's parent and that element's
 * child index. getBaseName and getLabel describe, for a fixed level, the element that many parents
 * above the current one.
 */
package com.zalbenix.text.actions;

import com.zalbenix.share.utils.ResourcesSource;
import com.zalbenix.text.EditableElement;
import com.zalbenix.text.EditorContext;
import com.zalbenix.text.EditorDocument;
import com.zalbenix.text.XmlEditor;
import com.zalbenix.text.XmlElement;

import java.awt.event.ActionEvent;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

public class EditCommandAction
  extends EditorAction
{
  /**
   * -1 means no fixed level: each run asks the user, and isEnabledFor is true whenever a document
   * is present.
   */
  int level = -1;

  public EditCommandAction(int level)
  {
    super("splitaction"+level);
    this.level = level;
  }

  public EditCommandAction()
  {
    super("splitaction");
  }

  public void actionPerformed(ActionEvent e)
  {
    EditorContext target = getTextEditor(e);
    int splitLevel = this.level;

    if (target == null)
    {
      return;
    }

    EditorDocument doc = target.getXmlDocument();

    if (doc == null)
    {
      return;
    }

    XmlEditor editor = target.getEditor();

    // Prompts until a typed level parses, passes splitAtLevel and is above 0; cancelling the
    // dialog ends the action with nothing changed.
    if (splitLevel == -1)
    {
      do
      {
        ResourcesSource resources = doc.getResources();
        String result = (String) JOptionPane.showInputDialog(
          (JComponent) target,
          resources.getResourceAsString("action.split.ask.level"),
          resources.getResourceAsString("action.split.ask.level"),
          JOptionPane.QUESTION_MESSAGE,
          null, null,
          "1");
        if (result == null)
        {
          return;
        }
        try
        {
          splitLevel = Integer.parseInt(result);
        }
        catch (NumberFormatException ex)
        {
          // Resetting to -1 keeps the loop condition true, so the prompt is shown again after the
          // error.
          splitLevel = -1;
          JOptionPane.showMessageDialog(
            (JComponent) target,
            resources.getResourceAsString("action.split.invalid.input.label"),
            resources.getResourceAsString("action.split.invalid.input.title"),
            JOptionPane.ERROR_MESSAGE);
          continue;
        }
        // The typed value is checked before any change; a level rejected by canSetBounds shows an
        // error and is reset so the loop asks again.
        if (!splitAtLevel(target, doc, editor, splitLevel))
        {
          JOptionPane.showMessageDialog(
            (JComponent) target,
            resources.getResourceAsString("action.split.invalid.level.label"),
            resources.getResourceAsString("action.split.invalid.input.title"),
            JOptionPane.ERROR_MESSAGE);
          splitLevel = -1;
        }
      }
      while (splitLevel <= 0);

    }
    // Same target choice as splitAtLevel, so the level accepted there is the one applied here.
    if (!editor.isEditing())
    {
      EditableElement current = target.getEditableElement();
      if (current != null)
      {
        doc.setElementBounds(current, target.getCaretPosition(), splitLevel);
      }
    }
    else
    {
      XmlElement current = target.getCurrentElement();
      // A current element without a parent has nothing to pass as the bounds owner, so nothing is
      // done.
      if (current == null || (current.getParentElement() == null))
      {
        return;
      }
      doc.setElementBounds((XmlElement) current.getParentElement(),
                           current.getChildIndex(),
                           splitLevel);
    }
  }

  private boolean splitAtLevel(EditorContext target, final EditorDocument doc,
                               XmlEditor editor, int splitLevel)
  {
    if (!editor.isEditing())
    {
      EditableElement current = target.getEditableElement();
      if (current != null)
      {
        return doc.canSetBounds(current, target.getCaretPosition(), splitLevel);
      }
    }
    else
    {
      XmlElement current = target.getCurrentElement();
      if (current == null || (current.getParentElement() == null))
      {
        return false;
      }
      return doc.canSetBounds((XmlElement) current.getParentElement(),
                              current.getChildIndex(),
                              splitLevel);
    }
    // Also reached when not editing and there is no editable element.
    return false;
  }

  public boolean isEnabledFor(EditorContext editor)
  {
    if (editor == null)
    {
      return false;
    }

    EditorDocument doc = editor.getXmlDocument();

    if (doc == null)
    {
      return false;
    }

    if (level == -1)
    {
      return true;
    }

    // A fixed level is enabled only where canSetBounds accepts it for the current caret or
    // element.
    return this.splitAtLevel(editor, doc, editor.getEditor(), level);
  }

  public String getBaseName()
  {
    int splitLevel = level;
    if (splitLevel == -1)
    {
      return "";
    }
    EditorContext target = getCurrentTextEditor();
    if (target == null)
    {
      return "";
    }
    XmlEditor editor = target.getEditor();
    XmlElement current = null;
    if (editor.isEditing())
    {
      current = target.getCurrentElement();
    }
    else
    {
      current = target.getEditableElement();
    }
    // Walks up level parents: with level 2 and current element c, the result is c's grandparent;
    // if the chain ends first, current becomes null and the name is empty.
    while (current != null && splitLevel-- > 0)
    {
      current = (XmlElement) current.getParentElement();
    }

    return (current != null ? current.getTagName() : "");
  }

  public String getLabel()
  {
    if (level == -1)
    {
      return null;
    }
    EditorContext target = getCurrentTextEditor();
    if (target == null)
    {
      return null;
    }
    EditorDocument doc = target.getXmlDocument();
    if (doc == null)
    {
      return null;
    }
    ResourcesSource resources = doc.getResources();
    // Two lines: the action label followed by the level, then the base label followed by
    // getBaseName, so level 1 shows the parent's tag name.
    return
      resources.getResourceAsString("action.split.tooltip.action.label") +
      level + "\n" +
      resources.getResourceAsString("action.split.tooltip.base.label") +
      getBaseName();
  }

}
