/*
 * Callback interface through which a LocaleEvent is delivered to localeChanged.
 */
package com.zalbenix.utils;

public interface LocaleListener {
	public void localeChanged(LocaleEvent event);
}
