package com.zalbenix.text.event;

import com.zalbenix.share.event.XtendedMultipleEvent;

import java.util.EventListener;

/**
 *
 * Listener interface to listen to multiple events. ( @see MultipleEvent )
 *
 */

public interface MultipleEventListener extends EventListener {
  /**
   * Receives the extended multiple event whenever one is fired.
   */
  public void multipleChanged(XtendedMultipleEvent e);
}
