/*
 * Runs once at class load. It parses the java.version property into major, minor and patch, sets
 * level by probing for classes, and prints the results and several runtime properties to standard
 * error. The static methods compare only level, so the parsed numbers never affect their answers.
 */
package com.zalbenix.utils;

public class JdkVersion {
    // 1 = before 1.2, otherwise the detected minor version of 1.x
    private static short level = 1;
    private static short major = -1;
    private static short minor = -1;
    private static short patch = -1;
    static {
        try {
            String version = System.getProperty("java.version");
            int begin = 0;
            int count = 0;

            // Each non-digit ends a numeric part, up to three; for example, 1.8.0_292 gives 1, 8
            // and 0 and stops at the underscore. Two adjacent non-digits make an empty part whose
            // parse throws, and the catch leaves the remaining parts at -1.
            for (int i = 0; i < version.length(); i++) {
                if (!Character.isDigit(version.charAt(i))) {
                    short part = Short.parseShort(version.substring(begin, i));

                    switch (count) {
                    case 0:
                        major = part;
                        break;
                    case 1:
                        minor = part;
                        break;
                    case 2:
                        patch = part;
                        break;
                    }

                    begin = i + 1;

                    count++;

                    if (count > 2)
                        break;
                }
            }
            // Picks up a trailing number with no separator after it, such as the 2 in 11.0.2, or
            // the whole of 17, which never reaches the switch above.
            if (count <= 2 && begin < version.length()) {
                short part = Short.parseShort(version.substring(begin));
                switch (count) {
                case 0:
                    major = part;
                    break;
                case 1:
                    minor = part;
                    break;
                case 2:
                    patch = part;
                    break;
                }
            }
        } catch (Throwable t) {
        }
        // detect the level by classes that first appeared in that release
        try {
            // The probes run from newest to oldest, and later ones run only while level is still
            // 1, so the first class found decides. Any runtime that has java.util.regex.Pattern
            // reports 4.
            if (Class.forName("java.util.regex.Pattern") != null)
                level = 4;
        } catch (Throwable t) {
        }
        if (level == 1) {
            try {
                if (Class.forName("org.omg.CORBA_2_3.ORB") != null)
                    level = 3;
            } catch (Throwable t) {
            }
        }
        if (level == 1) {
            try {
                if (Class.forName("java.awt.print.Printable") != null)
                    level = 2;
            } catch (Throwable t) {
            }
        }

        System.err.println("JDK version used: 1." + level +
                           " (M.m.u: " + major + "." + minor + "." + patch +
                           ")");
        System.err.println(" Java: " + System.getProperty("java.version") +
                           " from " + System.getProperty("java.vendor"));
        System.err.println(" JVM: " + System.getProperty("java.vm.version") +
                           " from " + System.getProperty("java.vm.vendor"));
        System.err.println(" Runtime: " +
                           System.getProperty("java.runtime.version"));
    }

    public static boolean isPre12() {
        return level == 1;
    }

    public static boolean isJdk12() {
        return level == 2;
    }

    public static boolean isJdk13() {
        return level == 3;
    }

    public static boolean isJdk14() {
        return level == 4;
    }

    public static boolean atLeastJdk12() {
        return level >= 2;
    }

    public static boolean atLeastJdk13() {
        return level >= 3;
    }

    public static boolean atLeastJdk14() {
        return level >= 4;
    }
}
