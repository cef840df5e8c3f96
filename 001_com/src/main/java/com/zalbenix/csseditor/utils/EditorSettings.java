/*
 * Holds the CSS editor's saved preferences in one shared object built on AbstractProperties.
 * getInstance creates it lazily, and the constructor applies defaultProperties. loadProperties
 * reads the INI file from the settings directory; when that file is missing, it moves an older
 * copy from the user's home directory. saveProperties writes the file back. processProperties
 * turns each known key's stored string into a typed value or a fixed default, copies the network
 * timeout and proxy settings into the JVM system properties, and finally passes the object to
 * CatalogManager.
 */
package com.zalbenix.csseditor.utils;

import com.zalbenix.dialogs.panels.NetworkSettingsPanel;
import com.zalbenix.utils.AbstractProperties;
import com.zalbenix.utils.FileUtils;
import com.zalbenix.xml.catalog.CatalogManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

/**
 * Each key constant's value is also the name written to the INI file, so changing a value means
 * settings already saved under the old name are no longer read.
 */
public class EditorSettings extends AbstractProperties {

  /**
   * Created on the first getInstance call and returned by every later call. The constructor is
   * protected, so the package and subclasses can still build separate instances.
   */
  private static EditorSettings sharedInstance;

  public static final String CSSEDITOR_MAIN_WIDTH = "csseditor.main.width";
  public static final String CSSEDITOR_MAIN_HEIGHT = "csseditor.main.height";
  public static final String CSSEDITOR_MAIN_X = "csseditor.main.x";
  public static final String CSSEDITOR_MAIN_Y = "csseditor.main.y";
  public static final String CSSEDITOR_IMPORT_WIDTH = "csseditor.import.width";
  public static final String CSSEDITOR_IMPORT_HEIGHT = "csseditor.import.height";
  public static final String CSSEDITOR_IMPORT_X = "csseditor.import.x";
  public static final String CSSEDITOR_IMPORT_Y = "csseditor.import.y";
  public static final String CSSEDITOR_DISPLAY_IMPORT = "csseditor.display.import";
  public static final String CSSEDITOR_DIRECTORY_WIDTH = "csseditor.directory.width";
  public static final String CSSEDITOR_DIRECTORY_HEIGHT = "csseditor.directory.height";
  public static final String CSSEDITOR_DIRECTORY_X = "csseditor.directory.x";
  public static final String CSSEDITOR_DIRECTORY_Y = "csseditor.directory.y";
  public static final String CSSEDITOR_DISPLAY_DIRECTORY = "csseditor.display.directory";
  public static final String CSSEDITOR_DIRECTORY_RECURSION = "csseditor.directory.recursion";
  public static final String CSSEDITOR_DIRECTORY_PATH = "csseditor.directory.path";
  public static final String CSSEDITOR_NAMESPACE_WIDTH = "csseditor.namespace.width";
  public static final String CSSEDITOR_NAMESPACE_HEIGHT = "csseditor.namespace.height";
  public static final String CSSEDITOR_NAMESPACE_X = "csseditor.namespace.x";
  public static final String CSSEDITOR_NAMESPACE_Y = "csseditor.namespace.y";
  public static final String CSSEDITOR_DISPLAY_NAMESPACE = "csseditor.display.namespace";
  public static final String CSSEDITOR_PREVIEW_WIDTH = "csseditor.preview.width";
  public static final String CSSEDITOR_PREVIEW_HEIGHT = "csseditor.preview.height";
  public static final String CSSEDITOR_PREVIEW_X = "csseditor.preview.x";
  public static final String CSSEDITOR_PREVIEW_Y = "csseditor.preview.y";
  public static final String CSSEDITOR_DISPLAY_PREVIEW = "csseditor.display.preview";
  public static final String REMEMBER_POSITION = "csseditor.ini.remember.position";
  public static final String CSSEDITOR_VSPLIT = "csseditor.vsplit";
  public static final String CSSEDITOR_HSPLIT = "csseditor.hsplit";
  public static final String CSSEDITOR_LANGUAGE = "csseditor.language";
  public static final String CSSEDITOR_COUNTRY = "csseditor.country";
  public static final String CSSEDITOR_LAF = "csseditor.laf";
  public static final String CSSEDITOR_MODE = "csseditor.mode";
  public static final String CSS_SHOW_PARSER_WARNING = "CSS_SHOW_PARSER_WARNING";
  public static final String DOBACKUP = "dobackup";
  public static final String EXTBACKUP = "extbackup";
  public static final String PLUGINDIRS = "plugindirs";
  public static final String CSSEDITOR_DISPLAY_ASSOC = "csseditor.display.assoc";
  public static final String ENDOFLINETYPE = "endoflinetype";
  public static final String PREFERENCES_COLOR_SELECTION = "PREFERENCES_COLOR_SELECTION";
  public static final String PREFERENCES_COLOR_SELECTION_TEXT = "PREFERENCES_COLOR_SELECTION_TEXT";
  public static final String PREFERENCES_COLOR_NO_SELECTION_TEXT = "PREFERENCES_COLOR_NO_SELECTION_TEXT";
  public static final String PREFERENCES_COLOR_PANEL_CONTAINER = "PREFERENCES_COLOR_PANEL_CONTAINER";
  public static final String PREFERENCES_COLOR_PANEL_NOPROP = "PREFERENCES_COLOR_PANEL_NOPROP";
  public static final String PREFERENCES_COLOR_PANEL_PROP = "PREFERENCES_COLOR_PANEL_PROP";
  public static final String PREFERENCES_COLOR_NOT_SUPPORTED = "PREFERENCES_COLOR_NOT_SUPPORTED";
  public static final String CSSEDITOR_INI_BROWSER = "csseditor.ini.browser";
  public static final String CSSEDITOR_INI_EXTERNALBROWSER = "csseditor.ini.externalbrowser";
  public static final String CSSEDITOR_INI_COMMANDBROWSER = "csseditor.ini.commandbrowser";
  public static final String CSSEDITOR_INI_COMMANDBROWSER_COMMAND = "csseditor.ini.commandbrowser.command";

  /**
   * Alias for getInstance; both return the same shared object.
   */
  public static EditorSettings instance() {
    return getInstance();
  }

  /**
   * Lazy creation: nothing is built until the first caller asks, and from then on the same object
   * is returned.
   */
  public static EditorSettings getInstance() {
    if (sharedInstance == null) {
      sharedInstance = new EditorSettings();
    }
    return sharedInstance;
  }

  /**
   * Applies defaults at construction, so the object holds values even if loadProperties is never
   * called or finds no file.
   */
  protected EditorSettings() {
    super();
    defaultProperties();
  }

  /**
   * Tries the settings-directory file first. Only a FileNotFoundException triggers the migration
   * path; any other IOException falls straight back to defaults.
   */
  public void loadProperties() {
    String iniFile = EditorSettings.getPropertiesFile();
    try {
      // FileNotFoundException is a subclass of IOException, so its catch block must come before
      // the general one below.
      loadProperties(iniFile);
    } catch (FileNotFoundException e) {
      // fall back to the INI file in the user's home directory and move it
      iniFile = EditorSettings.getOldPropertiesFile();
      // Despite its name, newIni points at the old home-directory file that is about to be
      // migrated.
      File newIni = new File(iniFile);
      if (newIni.exists() && newIni.canRead()) {
        System.err.println("INI File: " + iniFile);
        // Load failures here are only logged. The save below still runs, so whatever was read
        // before the error is written to the new location.
        try (FileInputStream fis = new FileInputStream(newIni)) {
          loadProperties(fis);
        } catch (IOException ex) {
          System.err.println("Exception while loading properties " + ex);
        }
        // Writes the values just loaded to the new path. The old file is deleted only after
        // saveProperties returns without throwing; if the save throws, the delete is skipped and
        // the old file stays in place.
        try {
          saveProperties(EditorSettings.getPropertiesFile(), "CSSEditor properties");
          newIni.delete();
          System.err.println("INI File moved to: " + EditorSettings.getPropertiesFile());
        } catch (Exception ignore) {
          System.err.println("Exception while saving settings: " + ignore.getMessage());
        }
      } else {
        // Neither the new nor the old file exists or is readable, so the defaults set here are
        // what the editor runs with.
        defaultProperties();
        System.err.println("INI File not found, using defaults.");
      }
    } catch (IOException ex) {
      defaultProperties();
      System.err.println("INI File not found, using defaults.");
    }
  }

  /**
   * Appends the file name directly to the string from FileUtils.getSettingsDirectory and adds no
   * separator itself. If that lookup throws, the stack trace is printed and an empty string is
   * returned.
   */
  public static String getPropertiesFile() {
    try {
      String file_separator = FileUtils.getSettingsDirectory("morphon");
      return file_separator + "CSSEditor.ini";
    } catch (Exception ex) {
      System.err.println("Exception in getPropertiesFile(): ini files will be saved in the current directory.");
      ex.printStackTrace();
      return "";
    }
  }

  /**
   * Builds user.home, the platform separator and the file name. For example, a home of /home/u on
   * a system whose separator is a slash gives /home/u/CSSEditor.ini.
   */
  public static String getOldPropertiesFile() {
    try {
      String file_separator = System.getProperty("file.separator");
      String file_directory = System.getProperty("user.home") + file_separator;
      return file_directory + "CSSEditor.ini";
    } catch (Exception ex) {
      System.err.println("Exception in getOldPropertiesFile(): ini files will be saved in the current directory.");
      ex.printStackTrace();
      return "";
    }
  }

  /**
   * Always writes to the settings-directory path, never to the old home-directory location. An
   * IOException is only printed, so callers get no signal that the save failed.
   */
  public void saveProperties() {
    String iniFile = EditorSettings.getPropertiesFile();
    String comment = "CSSEditor properties";
    try {
      saveProperties(iniFile, comment);
    } catch (IOException e) {
      System.err.println("Could not save INI File: " + e);
    }
  }

  /**
   * Each block reads a key's raw string, chooses a stored or default value, and writes it back as
   * a typed object through setProperty. A stored size or position that is not a valid integer
   * makes Integer.parseInt throw NumberFormatException. Nothing here catches it, so processing
   * stops and later keys are not handled.
   */
  protected void processProperties() {
    String key;
    String value;
    int intValue;

    key = CSSEDITOR_MAIN_HEIGHT;
    value = properties.getString(key);
    // Default main window size is 640 by 480 when no value is stored.
    intValue = (value != null ? Integer.parseInt(value) : 480);
    setProperty(key, new Integer(intValue));
    key = CSSEDITOR_MAIN_WIDTH;
    value = properties.getString(key);
    intValue = (value != null ? Integer.parseInt(value) : 640);
    setProperty(key, new Integer(intValue));
    key = CSSEDITOR_IMPORT_HEIGHT;
    value = properties.getString(key);
    intValue = (value != null ? Integer.parseInt(value) : 200);
    setProperty(key, new Integer(intValue));
    key = CSSEDITOR_DISPLAY_IMPORT;
    value = properties.getString(key);
    // new Boolean(value) is true only for "true" in any letter case. For example, "TRUE" gives
    // true, while "yes" or "1" gives false.
    boolean b = (value != null ? new Boolean(value).booleanValue() : false);
    setProperty(key, new Boolean(b));
    key = CSSEDITOR_IMPORT_WIDTH;
    value = properties.getString(key);
    intValue = (value != null ? Integer.parseInt(value) : 340);
    setProperty(key, new Integer(intValue));
    key = CSSEDITOR_DIRECTORY_HEIGHT;
    value = properties.getString(key);
    intValue = (value != null ? Integer.parseInt(value) : 400);
    setProperty(key, new Integer(intValue));
    key = CSSEDITOR_DISPLAY_DIRECTORY;
    value = properties.getString(key);
    b = (value != null ? new Boolean(value).booleanValue() : false);
    setProperty(key, new Boolean(b));
    key = CSSEDITOR_DIRECTORY_PATH;
    value = properties.getString(key);
    // Falls back to the JVM working directory at the moment this runs, so the default depends on
    // where the editor was started.
    String strValue = System.getProperty("user.dir");
    if (value != null) {
      strValue = value;
    }
    setProperty(key, strValue);
    key = CSSEDITOR_DIRECTORY_RECURSION;
    value = properties.getString(key);
    // Unlike the display flags, recursion defaults to true when the key is absent.
    b = (value != null ? new Boolean(value).booleanValue() : true);
    setProperty(key, new Boolean(b));
    key = CSSEDITOR_DIRECTORY_WIDTH;
    value = properties.getString(key);
    intValue = (value != null ? Integer.parseInt(value) : 340);
    setProperty(key, new Integer(intValue));
    key = CSSEDITOR_NAMESPACE_HEIGHT;
    value = properties.getString(key);
    intValue = (value != null ? Integer.parseInt(value) : 200);
    setProperty(key, new Integer(intValue));
    key = CSSEDITOR_DISPLAY_NAMESPACE;
    value = properties.getString(key);
    b = (value != null ? new Boolean(value).booleanValue() : false);
    setProperty(key, new Boolean(b));
    key = CSSEDITOR_NAMESPACE_WIDTH;
    value = properties.getString(key);
    intValue = (value != null ? Integer.parseInt(value) : 340);
    setProperty(key, new Integer(intValue));
    key = CSSEDITOR_PREVIEW_HEIGHT;
    value = properties.getString(key);
    intValue = (value != null ? Integer.parseInt(value) : 200);
    setProperty(key, new Integer(intValue));
    key = CSSEDITOR_DISPLAY_PREVIEW;
    value = properties.getString(key);
    b = (value != null ? new Boolean(value).booleanValue() : false);
    setProperty(key, new Boolean(b));
    key = CSSEDITOR_PREVIEW_WIDTH;
    value = properties.getString(key);
    intValue = (value != null ? Integer.parseInt(value) : 400);
    setProperty(key, new Integer(intValue));
    key = CSSEDITOR_VSPLIT;
    value = properties.getString(key);
    intValue = (value != null ? Integer.parseInt(value) : 145);
    setProperty(key, new Integer(intValue));
    key = CSSEDITOR_HSPLIT;
    value = properties.getString(key);
    intValue = (value != null ? Integer.parseInt(value) : 200);
    setProperty(key, new Integer(intValue));
    key = CSSEDITOR_MODE;
    value = properties.getString(key);
    // Mode is kept as a plain string; only a missing value is replaced, and any stored text is
    // accepted unchecked.
    if (value == null) {
      value = "CSS2";
    }
    setProperty(key, value);
    key = CSSEDITOR_MAIN_X;
    value = properties.getString(key);
    // Every window position, X and Y alike, defaults to -1 when nothing is stored.
    intValue = (value != null ? Integer.parseInt(value) : -1);
    setProperty(key, new Integer(intValue));
    key = CSSEDITOR_MAIN_Y;
    value = properties.getString(key);
    intValue = (value != null ? Integer.parseInt(value) : -1);
    setProperty(key, new Integer(intValue));
    key = CSSEDITOR_IMPORT_X;
    value = properties.getString(key);
    intValue = (value != null ? Integer.parseInt(value) : -1);
    setProperty(key, new Integer(intValue));
    key = CSSEDITOR_IMPORT_Y;
    value = properties.getString(key);
    intValue = (value != null ? Integer.parseInt(value) : -1);
    setProperty(key, new Integer(intValue));
    key = CSSEDITOR_DIRECTORY_X;
    value = properties.getString(key);
    intValue = (value != null ? Integer.parseInt(value) : -1);
    setProperty(key, new Integer(intValue));
    key = CSSEDITOR_DIRECTORY_Y;
    value = properties.getString(key);
    intValue = (value != null ? Integer.parseInt(value) : -1);
    setProperty(key, new Integer(intValue));
    key = CSSEDITOR_NAMESPACE_X;
    value = properties.getString(key);
    intValue = (value != null ? Integer.parseInt(value) : -1);
    setProperty(key, new Integer(intValue));
    key = CSSEDITOR_NAMESPACE_Y;
    value = properties.getString(key);
    intValue = (value != null ? Integer.parseInt(value) : -1);
    setProperty(key, new Integer(intValue));
    key = CSSEDITOR_PREVIEW_X;
    value = properties.getString(key);
    intValue = (value != null ? Integer.parseInt(value) : -1);
    setProperty(key, new Integer(intValue));
    key = CSSEDITOR_PREVIEW_Y;
    value = properties.getString(key);
    intValue = (value != null ? Integer.parseInt(value) : -1);
    setProperty(key, new Integer(intValue));
    key = CSSEDITOR_DISPLAY_ASSOC;
    value = properties.getString(key);
    b = (value != null ? new Boolean(value).booleanValue() : true);
    setProperty(key, new Boolean(b));
    key = CSS_SHOW_PARSER_WARNING;
    value = properties.getString(key);
    b = (value != null ? new Boolean(value).booleanValue() : true);
    setProperty(key, new Boolean(b));
    key = ENDOFLINETYPE;
    // Read through getInteger rather than parsed here; a null result is replaced with 0.
    Integer in = properties.getInteger(key);
    if (in == null) {
      in = new Integer(0);
    }
    setProperty(key, in);

    // These two flags are handed to initBoolean with FALSE, not parsed inline like the flags
    // above.
    initBoolean(REMEMBER_POSITION, FALSE);
    initBoolean(DOBACKUP, FALSE);

    key = EXTBACKUP;
    value = properties.getString(key);
    // Trimming makes whitespace-only values count as empty. For example, a stored "  " becomes
    // ".bak", while ".old" is kept as is.
    if (value == null || value.trim().equals("")) {
      value = ".bak";
    }
    setProperty(key, value);

    key = PREFERENCES_COLOR_SELECTION;
    value = properties.getString(key);
    // A stored "-1" is treated the same as a missing value and replaced by the fixed default.
    // Colours stay strings here and are not parsed.
    if (value == null || value.equals("-1")) {
      value = "-3355393";
    }
    setProperty(key, value);
    key = PREFERENCES_COLOR_SELECTION_TEXT;
    value = properties.getString(key);
    if (value == null || value.equals("-1")) {
      value = "-16777216";
    }
    setProperty(key, value);
    key = PREFERENCES_COLOR_NO_SELECTION_TEXT;
    value = properties.getString(key);
    if (value == null || value.equals("-1")) {
      value = "-16777216";
    }
    setProperty(key, value);
    key = PREFERENCES_COLOR_PANEL_CONTAINER;
    value = properties.getString(key);
    if (value == null || value.equals("-1")) {
      value = "-16738666";
    }
    setProperty(key, value);
    key = PREFERENCES_COLOR_PANEL_NOPROP;
    value = properties.getString(key);
    if (value == null || value.equals("-1")) {
      value = "-16777216";
    }
    setProperty(key, value);
    key = PREFERENCES_COLOR_PANEL_PROP;
    value = properties.getString(key);
    if (value == null || value.equals("-1")) {
      value = "-16741176";
    }
    setProperty(key, value);
    key = PREFERENCES_COLOR_NOT_SUPPORTED;
    value = properties.getString(key);
    if (value == null || value.equals("-1")) {
      value = "-256";
    }
    setProperty(key, value);

    // The two socket timeouts are read through getPropertyAsString, default to "0", and are
    // written both into the JVM system properties and back into this object, so code that only
    // reads System.getProperty sees the same values.
    Properties prop = System.getProperties();
    key = "com.zalbenix.net.http.SoTimeout";
    value = getPropertyAsString(key);
    if (value == null) {
      value = "0";
    }
    prop.put(key, value);
    setProperty(key, value);
    key = "com.zalbenix.net.ftp.SoTimeout";
    value = getPropertyAsString(key);
    if (value == null) {
      value = "0";
    }
    prop.put(key, value);
    setProperty(key, value);

    // This check is case-sensitive, unlike new Boolean above. A stored "TRUE" gives false, and
    // only an exact "true" gives true; an absent key gives true.
    key = "entitybroker.ftp.passive";
    value = getPropertyAsString(key);
    if (value != null) {
      b = "true".equals(value);
      setBooleanProperty(key, b);
    } else {
      setBooleanProperty(key, true);
    }

    // Proxy host and port are pushed into the system properties only when the proxy flag reads
    // true. When it is false, any previously set system proxy properties are left untouched here.
    initBoolean(NetworkSettingsPanel.proxySetProperty, FALSE);
    if (getPropertyAsBoolean(NetworkSettingsPanel.proxySetProperty)) {
      String proxySet = Boolean.TRUE.toString();
      System.getProperties().put(NetworkSettingsPanel.proxySetProperty, proxySet);

      key = NetworkSettingsPanel.proxyHostProperty;
      value = properties.getString(key);
      if (value != null) {
        properties.setProperty2(key, value);
        System.getProperties().put(key, value);
      }
      key = NetworkSettingsPanel.proxyPortProperty;
      value = properties.getString(key);
      if (value != null) {
        setProperty(key, value);
        System.getProperties().put(key, value);
      }
    }
    // Only the two known constant values are kept. Any other stored text, such as "firefox", and a
    // missing key both end up as CSSEDITOR_INI_EXTERNALBROWSER.
    key = CSSEDITOR_INI_BROWSER;
    value = properties.getString(key);
    if (value != null) {
      if (value.equals(CSSEDITOR_INI_EXTERNALBROWSER)) {
        setProperty(key, CSSEDITOR_INI_EXTERNALBROWSER);
      } else if (value.equals(CSSEDITOR_INI_COMMANDBROWSER)) {
        setProperty(key, CSSEDITOR_INI_COMMANDBROWSER);
      } else { // any other value is not valid and will be replaced with the
        // default
        // external webbrowser
        setProperty(key, CSSEDITOR_INI_EXTERNALBROWSER);
      }
    } else {
      // This property has not been set, we assume you want to use the
      // external browser.
      setProperty(key, CSSEDITOR_INI_EXTERNALBROWSER);
    }

    // Overwritten with FALSE on every run, whatever the INI file contained.
    key = "xml.catalog.override";
    properties.setProperty2(key, FALSE);

    // The catalog file list is written back only when present; nothing is set when the key is
    // absent.
    key = "xml.catalog.files";
    value = properties.getString(key);
    if (value != null) {
      properties.setProperty2(key, value);
    }

    // Runs last, so CatalogManager receives this object after the override flag has been forced
    // and the catalog file list copied.
    CatalogManager.initialize(this);
  }
}
