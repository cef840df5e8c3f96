/*
 * Action named "foldaction" that has FoldingActionBase fire a FOLD event for the triggering
 * ActionEvent.
 */
package com.zalbenix.text.actions;

import com.zalbenix.text.event.FoldEvent.FoldingOption;

import java.awt.event.ActionEvent;

/**
 * Fold selection
 */
public final class FoldAction extends FoldingActionBase
{
  public FoldAction()
  {
    super("foldaction");
  }

  public void setEnabled(boolean newValue)
  {
    super.setEnabled(newValue);
  }

  public void actionPerformed(ActionEvent e)
  {
    try
    {
      // Exceptions are printed with a stack trace and are not passed on to the caller.
      fireFolding(FoldingOption.FOLD, e);
    }
    catch (Exception ex)
    {
      System.err.println("Exception in FoldAction " + ex);
      ex.printStackTrace();
    }
  }

}
