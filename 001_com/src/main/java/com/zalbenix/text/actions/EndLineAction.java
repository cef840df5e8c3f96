package com.zalbenix.text.actions;

import com.zalbenix.ui.GuiUtils;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;

import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

/**
 *  Moves the caret to the end of the current line
 */
public final class EndLineAction extends EditorAction
{
  private boolean extendSelection;

  public EndLineAction(String type, boolean extendSelection)
  {
    super(type);
    this.extendSelection = extendSelection;
  }

  /**
   * Called when the caret should be moved to the end of the line
   *
   * @param  e                The action event
   */
  public void actionPerformed(ActionEvent e)
  {
    JTextComponent target = getTextComponent(e);
    if (target != null)
    {
      try
      {
        int offset = findLineEnd(target, target.getCaretPosition());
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
        bl.printStackTrace();
        GuiUtils.beep2();
      }
    }
  }

  /**
   * Walks forward while each position has the same view y as pos, and returns the last one, so a
   * wrapped row ends at its wrap point. For example, a visual row over offsets 0 to 9 with 10 on
   * the next row returns 9.
   */
  final static int findLineEnd(JTextComponent target, int pos)
    throws BadLocationException
  {
    Rectangle rect = target.modelToView(pos);
    // The last offset a line can end at: one before the end of the root element, which is the
    // document length in a source pane and, in the editing pane, the line end of the last text
    // section, since the view shows no position after it.
    int cnt = target.getDocument().getDefaultRootElement().getEndOffset() - 1;
    int last = pos;
    int row = rect.y;
    while (rect != null && row == rect.y)
    {
      last = pos;
      ++pos;
      if (pos <= cnt)
      {
        rect = target.modelToView(pos);
      }
      else
      {
        rect = null;
      }
    }
    return last;
  }

}
