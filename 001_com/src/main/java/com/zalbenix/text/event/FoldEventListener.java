package com.zalbenix.text.event;

import java.util.EventListener;

/**
 *
 * Listener interface to listen to folding events. @see FoldEvent
 *
 */


public interface FoldEventListener extends EventListener {
  /**
   * Called with the event naming the elements whose folding state changes.
   */
  public void foldChanged(FoldEvent e);
}
