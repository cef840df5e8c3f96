package com.zalbenix.utils;

import java.util.EventObject;
import java.util.Locale;

/**
 * An event that encapsulates an <code>java.util.Locale</code> object.
 */
public class LocaleEvent extends EventObject {
    /**
     * Set only by the constructor; the class has no setter.
     */
    private Locale locale;

    /**
     * Creates a new <code>LocaleEvent</code>, setting the locale which
     * is what characterizes the event.
     */
    public LocaleEvent(Object source, Locale locale) {
        super(source);
        this.locale = locale;
    }

    /**
     * Returns the locale of this event.
     */
    public Locale getLocale() {
        return locale;
    }
}
