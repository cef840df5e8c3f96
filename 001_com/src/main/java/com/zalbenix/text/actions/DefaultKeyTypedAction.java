/*
 * Inserts the text of a key event in place of the selection. When the component is not editable or
 * not enabled, it beeps and inserts nothing.
 */
package com.zalbenix.text.actions;

import com.zalbenix.ui.GuiUtils;

import java.awt.event.ActionEvent;

import javax.swing.text.DefaultEditorKit;
import javax.swing.text.JTextComponent;

public final class DefaultKeyTypedAction extends EditorAction
{
  public DefaultKeyTypedAction()
  {
    super(DefaultEditorKit.defaultKeyTypedAction);
  }

  /**
   *  The operation to perform when this action is triggered.
   *
   * @param  e                The action event
   */
  public void actionPerformed(ActionEvent e)
  {
    JTextComponent target = getTextComponent(e);
    if ((target != null) && (e != null))
    {
      if (!target.isEditable() || !target.isEnabled())
      {
        GuiUtils.beep2();
        return;
      }
      String content = e.getActionCommand();
      int mod = e.getModifiers();
      // Keys held with Alt, Ctrl or Meta insert nothing, so shortcuts don't type their letter. An
      // empty command inserts nothing either.
      if ((content != null) && (content.length() > 0) &&
        ((mod & ActionEvent.ALT_MASK)                      |
         (mod & ActionEvent.CTRL_MASK)                     |
         (mod & ActionEvent.META_MASK)
         ) == 0)
      {
        char c = content.charAt(0);
        // Only the first character is tested: anything below 0x20 and DEL (0x7F) is dropped, so a
        // typed tab (0x09) inserts nothing here.
        if ((c >= 0x20) && (c!= 0x7F))
        {
          target.replaceSelection(content);
        }
      }
    }
  }
}
