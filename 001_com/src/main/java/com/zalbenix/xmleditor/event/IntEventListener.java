/*
 * Callback interface notified with a TypedIntEvent through typedEventOccurred.
 */
package com.zalbenix.xmleditor.event;

public interface IntEventListener {

  public void typedEventOccurred(TypedIntEvent e);
}
