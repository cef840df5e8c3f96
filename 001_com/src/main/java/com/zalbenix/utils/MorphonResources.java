package com.zalbenix.utils;

import com.zalbenix.share.utils.PropertiesSource;
import com.zalbenix.share.utils.ResourcesSource;

import java.util.Hashtable;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * Provides localized strings for use from within GUI components
 * <p>
 * Properties should go into MorphonBase.properties, or any locale-specific
 * equivalent.
 * <p>
 * A single instance is used; loaded bundles are cached per locale, and
 * locales without a bundle are remembered so they are not looked up again.
 */

public class MorphonResources implements ResourcesSource {
    
    private static MorphonResources instance;
    private static Hashtable bundleCache = new Hashtable();
    /**
     * Locales whose lookup threw are remembered and never looked up again; loadBundle returns null
     * for them.
     */
    private static Vector missingLocales = new Vector();

    // used as fallback if the locale-specific bundle misses a key
    private ResourceBundle defaultBundle = loadBundle(Locale.ENGLISH);

    public static MorphonResources getInstance() {
        if (instance == null) {
            instance = new MorphonResources();
        }
        return instance;
    }

    private MorphonResources() {
    }

    /**
     * Load a bundle from the base name, for a given locale.
     */
    private static synchronized ResourceBundle loadBundle(Locale locale) {
        try {
            if (missingLocales.contains(locale)) {
                return null;
            }
            if (!bundleCache.containsKey(locale)) {
                ResourceBundle newBundle =
                    ResourceBundle.getBundle("MorphonBase", locale);
                bundleCache.put(locale, newBundle);
                return newBundle;
            } else {
                return (ResourceBundle)bundleCache.get(locale);
            }
        } catch (MissingResourceException mre) {
            System.err.println(
                "loading of default properties file MorphonBase for lang_country: "
                    + locale.getLanguage()
                    + "_"
                    + locale.getCountry()
                    + " not found");
            missingLocales.addElement(locale);
            return null;
        }
    }

    public String getResourceAsString(String key) { // ResourcesSource implementation...
        return getResourceAsString(Locale.getDefault(), key);
    }

    /**
     * Lookup order: the locale's bundle, then the English default bundle. A key missing from the
     * locale bundle is retried in the default. Returns null if no bundle has it.
     */
    public String getResourceAsString(Locale locale, String key) { // ResourcesSource implementation...
        String resource = null;

        ResourceBundle bundle = loadBundle(locale);

        // Null means the locale has no bundle, so the English default is used instead.
        if (bundle == null) {
            bundle = defaultBundle;
        }

        if (bundle == null) {
            System.err.println(
                "resources: "
                    + key
                    + " for locale "
                    + locale
                    + " not found, no resources avail.");
        } else {
            try {
                resource = bundle.getString(key);
            } catch (MissingResourceException mre) {
                if (defaultBundle == null) {
                    return resource;
                }
                try {
                    resource = defaultBundle.getString(key);
                } catch (MissingResourceException mre2) {
                }
            }
        }
        return resource;
    }

    /**
     * Properties come from the EditorSettings singleton, not from any bundle.
     */
    public PropertiesSource getProperties() {
        return EditorSettings.getInstance();
    }
} // MorphonResources
