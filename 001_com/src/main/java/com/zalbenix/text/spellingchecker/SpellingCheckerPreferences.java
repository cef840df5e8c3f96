package com.zalbenix.text.spellingchecker;

import com.zalbenix.utils.AbstractProperties;

/**
 * The spell checker's part of the editor settings.
 */
public class SpellingCheckerPreferences {

    /**
     * Fills in the spell checker settings that the properties do not hold yet.
     */
    public static void init(AbstractProperties properties) {
        SpellingSupport.initDefaults(properties);
    }
}
