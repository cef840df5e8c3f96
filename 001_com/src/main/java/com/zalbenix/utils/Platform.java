package com.zalbenix.utils;

/**
 * Workarounds that depend on the platform the editor runs on.
 */
public class Platform {

    /** Mac OS X does not redraw an emptied menu inside a popup; it must be replaced. */
    public static boolean needsMenuRebuild() {
        return Encodings2.isMacOSX();
    }
}
