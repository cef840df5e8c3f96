package com.zalbenix.xmleditor.event;

/**
 * Listener for PositionEvents.
 */
public interface PositionListener {

  /**
   * Called with the new x and y positions carried by the event.
   */
  public void positionChanged(PositionEvent e);
}
