package com.zalbenix.ui;

/**
 * Listener interface for state change notification.
 */
public interface StateListener {

  /**
   * State change notification method.
   * @param state True if component is active, false otherwise.
   */
  void setActive(boolean state);
  
}
