package com.zalbenix.text.views;

import com.zalbenix.text.event.FoldEvent;

import java.awt.Shape;

/**
 * Receives each fold event together with the allocation of the affected view.
 */
public interface FoldingListener
{
  /**
   * Gets called on a folding update.
   * @param fe the folding event
   * @param alloc the allocation of the view
   */
  public void foldingUpdate(FoldEvent fe, Shape alloc);

}
