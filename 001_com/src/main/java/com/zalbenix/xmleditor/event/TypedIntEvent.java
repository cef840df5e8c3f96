package com.zalbenix.xmleditor.event;

import java.util.EventObject;

/**
 * TypedIntEvent is a simple integer value event differentiated by a type.
 */
public class TypedIntEvent extends EventObject {

  /**
   * The private constructor makes NO_VALUE and VALUE the only instances, so types can be compared
   * with ==.
   */
  public static class EventType {
  	private EventType() {
  	}
  }

  public static final TypedIntEvent.EventType NO_VALUE = new EventType();

  public static final TypedIntEvent.EventType VALUE = new EventType();

  private int value;
  private TypedIntEvent.EventType type;

  public TypedIntEvent(int value, EventType type) {
    super(new Object());
    this.value = value;
    this.type = type;
  }

  /** Returns the value, or -1 if the event type is not VALUE. */
  public int getValue() {
    return (type == VALUE) ? value : -1;
  }

}
