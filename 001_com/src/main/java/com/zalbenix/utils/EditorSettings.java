/*
 * Keeps the editor settings as one shared instance, created lazily on the first getInstance call,
 * which reads the properties file once. processProperties passes the settings to the spelling
 * checker preferences.
 */
package com.zalbenix.utils;

import com.zalbenix.text.spellingchecker.SpellingCheckerPreferences;

import java.io.File;
import java.io.FileInputStream;

public class EditorSettings extends AbstractProperties {

    private static EditorSettings instance = null;
    private static String propertiesFile = null;

    /**
     * This only has an effect before the first getInstance call, because the constructor reads the
     * path only once.
     */
    public static void setPropertiesFile(String fileName) {propertiesFile = fileName;}

    public static EditorSettings getInstance() {
        if (instance == null) instance = new EditorSettings();
        return instance;
    }

    private EditorSettings() {
        super();
        if (propertiesFile == null) {
            propertiesFile = FileUtils.getSettingsDirectory("morphon") + "XMLEditor.ini";
        }
        try { 
            File f = new File(propertiesFile);
            // A missing path or a directory fails this check, so the constructor prints a notice
            // and loads nothing.
            if (f.exists() && f.isFile() && f.canRead()) {
                try (FileInputStream in = new FileInputStream(f)) {
                    loadProperties(in);
                }
            } else {
                System.err.println("File "+propertiesFile+" does not exist or cannot be read: using defaults.");
            }
        } catch (Exception ex) {ex.printStackTrace();}
    }

    protected void processProperties() {
        // Init the spelling checker preferences
        SpellingCheckerPreferences.init(this);
    }

}
