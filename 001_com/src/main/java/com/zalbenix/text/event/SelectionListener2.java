package com.zalbenix.text.event;

/**
 * Interface to listen to selection changes ( @see SelectionEvent2 ).
 */

public interface SelectionListener2 {

  /**
   * Called once per change, with the added and removed elements.
   */
  public void selectionChanged(SelectionEvent2 eventobject);

}
