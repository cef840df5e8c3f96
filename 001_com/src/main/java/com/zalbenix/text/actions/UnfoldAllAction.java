/*
 * Action named "unfoldallaction" that logs to standard error and fires an UNFOLD_ALL event through
 * FoldingActionBase.
 */
package com.zalbenix.text.actions;

import com.zalbenix.text.event.FoldEvent.FoldingOption;

import java.awt.event.ActionEvent;

/**
 * Unfold all elements
 */
public final class UnfoldAllAction extends FoldingActionBase
{
  public UnfoldAllAction()
  {
    super("unfoldallaction");
  }

  public void actionPerformed(ActionEvent e)
  {
    System.err.println("unfold all");
    try
    {

      // Exceptions are only logged, without a stack trace.
      fireFolding(FoldingOption.UNFOLD_ALL, e);
    }
    catch (Exception ex)
    {
      System.err.println("Exception in FoldAllAction " + ex);
    }
  }
}
