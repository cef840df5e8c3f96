package com.zalbenix.xmleditor.utils;

import com.zalbenix.utils.MenuBuilder;

import java.net.URL;
import java.util.Hashtable;
import java.util.Locale;
import java.util.MissingResourceException;

import javax.swing.JMenuItem;

/**
 * Provides the menu structure and the missing methods of the MenuBuilder.
 */
public class DebugResources extends MenuBuilder {


    /**
     * Constructor which takes the actions and menu items.
     *
     * @param actions a non-null Hashtable
     * @param menuItems a non-null Hashtable
     * @param actionStrokes a non-null Hashtable
     */
    public DebugResources(Hashtable actions,
                      Hashtable menuItems,
                      Hashtable actionStrokes) {
        // Uses the default locale and delegates to the four-argument constructor.
        this(Locale.getDefault(), actions, menuItems, actionStrokes);
    }

    /**
     * Constructor which takes the actions and menu items.
     *
     * @param actions a non-null Hashtable
     * @param menuItems a non-null Hashtable
     * @param forceLocale the locale to use for the menu building
     */
    public DebugResources(Locale forceLocale,
                      Hashtable actions,
                      Hashtable menuItems) {
        // Builds without action strokes.
        super(forceLocale, actions, menuItems);
    }

    /**
     * Constructor which takes the actions, menu items, masks and strokes.
     *
     * @param actions a non-null Hashtable
     * @param menuItems a non-null Hashtable
     * @param actionStrokes a non-null Hashtable
     * @param forceLocale the locale to use for the menu building
     */
    public DebugResources(Locale forceLocale,
                      Hashtable actions,
                      Hashtable menuItems,
                      Hashtable actionStrokes) {
        super(forceLocale, actions, menuItems, actionStrokes);
    }


    /**
     * Overrides the MenuBuilder method so that we read from our ResourceManager.
     *
     * @param key
     * @return a String, or null if the resource is missing
     */
    protected String getString(String key) {
        // A missing key yields null instead of a MissingResourceException. The lookup uses the
        // locale the builder was created with.
        String value;

        try {
            value = ResourceManager.getResourceString(locale, key);
        } catch (MissingResourceException mre) {
            value = null;
        }

        return value;
    }

    /**
     * Derives the URL from the resource name.
     *
     * @return the URL or null if the value for the name cannot be found
     */
    protected URL getResourceUrl(String name) {
        // The resource value is a path resolved through this class's getResource. The result is
        // null when the key is missing or no resource exists at that path.
        String value = getString(name);

        if (value != null) {
            return this.getClass().getResource(value);
        }

        return null;
    }

    /**
     * Builds the menu described under the "debug" key.
     */
    public JMenuItem createDebugMenu() {
        return createMenu("debug");
    }

}
