/*
 * Event holding an x and y position that is read back through getters; its source is a new Object
 * rather than the sender.
 */
package com.zalbenix.xmleditor.event;

import java.util.EventObject;

/**
 * PositionEvent carries an x and y position.
 */
public class PositionEvent extends EventObject {

  private int x;
  private int y;
  
  public PositionEvent(int x, int y) {
    super(new Object());
    this.x = x;
    this.y = y;
  }
  
  public int getYPosition() {
    return y;
  }

  public int getXPosition() {
    return x;
  }


}
