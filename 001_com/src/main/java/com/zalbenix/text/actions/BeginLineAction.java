package com.zalbenix.text.actions;

import com.zalbenix.ui.GuiUtils;

import java.awt.event.ActionEvent;

import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.Utilities;

/**
 *  Moves the caret to the start of the current row
 */
public final class BeginLineAction extends EditorAction
{
  private boolean extendSelection;

  public BeginLineAction(String type, boolean extendSelection)
  {
    super(type);
    this.extendSelection = extendSelection;
  }

  /**
   * Called when the caret should be moved to the start of the row
   *
   * @param  e                The action event
   */
  public void actionPerformed(ActionEvent e)
  {
    JTextComponent target = getTextComponent(e);
    if (target == null)
    {
      return;
    }
    try
    {
      int offset = javax.swing.text.Utilities.getRowStart(target,
        target.getCaretPosition());
      // With extendSelection the mark stays and the selection grows to the row start. Otherwise
      // the caret simply moves.
      if (extendSelection)
      {
        target.moveCaretPosition(offset);
      }
      else
      {
        target.setCaretPosition(offset);
      }
      // Clearing the magic position makes the next vertical move start from the new column.
      target.getCaret().setMagicCaretPosition(null);
    }
    catch (BadLocationException bl)
    {
      // An invalid caret position only beeps.
      GuiUtils.beep2();
    }
  }
}
