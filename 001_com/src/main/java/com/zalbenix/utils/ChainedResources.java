package com.zalbenix.utils;

import com.zalbenix.share.utils.PropertiesSource;
import com.zalbenix.share.utils.ResourcesSource;

import java.util.Locale;

/**
 * Reads a key in primary, and if it is not found there (null or the key
 * itself is returned), reads it in fallback.
 * <p>
 * Notice the getProperties method returns the properties source
 * given in the constructor.
 */

public class ChainedResources implements ResourcesSource {
    ResourcesSource primary;
    ResourcesSource fallback;
    PropertiesSource properties;
    public ChainedResources(ResourcesSource primary,ResourcesSource fallback,
        PropertiesSource properties) {
        this.primary=primary;
        this.fallback=fallback;
        this.properties=properties;
    }

    public String getResourceAsString(Locale locale,String key) {
        String s = null;
        if (primary!=null) {
            s = primary.getResourceAsString(locale,key);
            // A result equal to the key itself counts as a miss, the same as null.
            if (s!=null && !s.equals(key)) {
                return s;
            }
        }

        // The fallback's answer is returned as is, even null; fallback must not be null.
        return fallback.getResourceAsString(locale,key);
    }

    public String getResourceAsString(String key) {
        String s = null;
        if (primary!=null) {
            s = primary.getResourceAsString(key);
            if (s!=null && !s.equals(key)) {
                return s;
            }
        }

        return fallback.getResourceAsString(key);
    }

    /**
     * These properties are never consulted by the lookups above.
     */
    public PropertiesSource getProperties() {
        return properties;
    }
}
