/*
 * Receives the action events that PropertyStore fires, for example when it saves.
 */
package com.zalbenix.utils;

public interface PropertiesListener {

    public void propertiesAction(IndexedEvent event);
	
}
