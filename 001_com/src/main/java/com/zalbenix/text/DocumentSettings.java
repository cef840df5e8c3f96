/*
 * Holds one document's formatting settings on top of a PropertiesSource of editor-wide defaults. A
 * LocalPropertiesContainer stores the values: it reads key/value lines from a stream, writes
 * key="value" lines, and falls back to the default under the mapped ini key while the settings are
 * not set. Loading or resetting replaces the container and then runs processProperties. That
 * method fills every known key from the loaded value or its default and removes any unknown key.
 * The processing flag keeps these internal writes from marking the settings as modified.
 */
package com.zalbenix.text;

import com.zalbenix.share.utils.PropertiesSource;
import com.zalbenix.utils.AbstractProperties;
import com.zalbenix.utils.FileUtils;
import com.zalbenix.utils.PropertyStore;
import com.zalbenix.xml.XMLUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Writer;
import java.util.Enumeration;

/**
 * The settings of a single document. As long as no settings have been loaded
 * for the document, the values are taken from the defaults given by a
 * PropertiesSource (the xmleditor.ini keys).
 */

public class DocumentSettings extends AbstractProperties {

    /**
     * Never replaced after construction; processProperties reads its fallback values from it, and
     * the inner container does the same through getDefaults.
     */
    private PropertiesSource defaults; // xmleditor.ini
    /**
     * Tells callers whether a save is needed. It is cleared by a successful save and by the
     * constructor, and set by any write through setProperty2 made outside processing.
     */
    boolean modified = false;
    /**
     * While true, writes through setProperty2 do not raise modified, so filling in values during
     * load and processing does not count as a user change.
     */
    boolean processing = false;
    /**
     * Decides where the container reads from: its own entries when true, the defaults under the
     * ini key when false.
     */
    boolean set = false;
    /**
     * Charset used to decode the stream in load.
     */
    String encoding = "UTF-8";

    static public final String MORPHON_DOCUMENT_SETTINGS = "morphon-document-settings";

    static public final String MORPHON_SETTINGS_PREFIX = "morphon.document.settings";
    static public final String DOCUMENT_ENDOFLINE_TYPE = "morphon.document.settings.endofline.type";
    static public final String DOCUMENT_XML_WHITESPACES_TYPE = "morphon.document.settings.whitespaces.type";
    static public final String DOCUMENT_XML_WHITESPACES_AMOUNT = "morphon.document.settings.whitespaces.amount";
    static public final String DOCUMENT_XML_MAXLINELENGTH = "morphon.document.settings.maxlinelength";
    static public final String DOCUMENT_XML_PRINT_FIXED_ATTRIBUTES = "morphon.document.settings.print.fixed.attributes";
    static public final String DOCUMENT_XML_PRINT_ATTRIBUTES_SORTED = "morphon.document.settings.print.attributes.sorted";
    static public final String DOCUMENT_XML_PRINT_DEFAULTVALUES_ATTRIBUTES = "morphon.document.settings.print.defaultvalues.attributes";
    static public final String DOCUMENT_STYLESHEETPI_AUTO_UPDATE = "morphon.document.settings.stylesheetpi.autoupdate";
    static public final String DOCUMENT_RELATIVE_SYSTEMIDS = "morphon.document.settings.relative.systemids";
    static public final String DOCUMENT_XML_PRINT_EMPTY_TAGS = "morphon.document.settings.print.empty.tags";

    class LocalPropertiesContainer extends PropertyStore {

        public LocalPropertiesContainer(Object owner) {
            super(owner);
        }

        /**
         * Example: when nothing has been loaded, asking for DOCUMENT_XML_MAXLINELENGTH returns
         * defaults.getProperty("xmleditor.ini.xml.maxlinelength").
         */
        public Object getRawProperty(Object key2) {
            Object result = null;
            if (DocumentSettings.this.isSet()) {
                result = super.getRawProperty(key2);
            } else {
                String iniKey = DocumentSettings.toIniKey(key2.toString());
                result = getDefaults(DocumentSettings.this).getProperty(iniKey);
            }
            return result;
        }

        /**
         * Once a property has been modified we set the modified flag...
         */
        public void setProperty2(Object key, Object value) {
            super.setProperty2(key, value);
            if (!processing) {
                modified = true;
            }
        }

        /**
         * Loads properties from an input-stream, one key/value pair per line.
         */
        public void load(InputStream in) {
            try {
                // Marks the following writes as internal so that parsed lines don't flag the
                // settings as modified.
                processing = true;

                String line;
                BufferedReader rin;
                // Decodes with the outer object's encoding, which is UTF-8 unless getEncoding is
                // overridden.
                rin = new BufferedReader(new InputStreamReader(in, DocumentSettings.this.getEncoding()));

                for (;;) {
                    String name;
                    String value2;
                    line = rin.readLine();
                    if (line == null) {
                        break;
                    }
                    // Empty lines are skipped; there is no special handling for comment
                    // characters.
                    if (line.length() > 0) {
                        // Find start of key
                        int len = line.length();
                        int keyStart;
                        for (keyStart = 0; keyStart < len; keyStart++) {
                            if (" \t\r\n\f".indexOf(line.charAt(keyStart)) == -1) {
                                break;
                            }
                        }

                        // Locate end of key
                        int separatorIndex;
                        for (separatorIndex = keyStart; separatorIndex < len; separatorIndex++) {
                            char currentChar = line.charAt(separatorIndex);
                            // A backslash makes the next character part of the key, so an escaped
                            // '=' or space does not end it; the backslash itself stays in the key.
                            if (currentChar == '\\' && separatorIndex + 1 < len) {
                                separatorIndex++;
                            } else if ("=: \t\r\n\f".indexOf(currentChar) != -1) {
                                break;
                            }
                        }

                        // Locate start of value
                        int valueIndex;
                        for (valueIndex = separatorIndex; valueIndex < len; valueIndex++) {
                            if (" \t\r\n\f".indexOf(line.charAt(valueIndex)) == -1) {
                                break;
                            }
                        }

                        // At most one '=' is consumed after the whitespace that follows the key; a
                        // ':' separator is not consumed here and stays at the start of the value.
                        if (valueIndex < len) {
                            if ("=".indexOf(line.charAt(valueIndex)) != -1) {
                                valueIndex++;
                            }
                        }
                        while (valueIndex < len) {
                            if (" \t\r\n\f".indexOf(line.charAt(valueIndex)) == -1) {
                                break;
                            }
                            valueIndex++;
                        }
                        // Worked example: for the line `  indent = "4"`, keyStart is 2 and
                        // separatorIndex is 8, and valueIndex moves past the space and '=' to 11.
                        // That gives the name "indent" and the raw value "\"4\"", which
                        // stripQuotes turns into "4".
                        name = line.substring(keyStart, separatorIndex);
                        // A line holding only a key gets the empty string as its value.
                        value2 = (separatorIndex < len) ? line.substring(valueIndex, len) : "";
                        // Note: We want to preserve inner quotes,
                        // so just strip leading/trailing ones.
                        super.setProperty2(name, stripQuotes(value2));
                    }
                }
            } catch (Exception E) {
                System.err.println("Exception in loadProperties " + E);
                processing = false;
            }
        }

        /**
         * Removes at most one quote from each end, then trims. The array is one char longer than
         * the copied range; the unused '\0' at the end is below space, so trim removes it.
         * Example: "\"abc\"" gives first 1, last 4 and the result "abc". A lone "\"" gives last 0
         * and the result "". Null and empty input are returned unchanged.
         */
        String stripQuotes(String in) {
            if (in == null || in.length() == 0) {
                return in;
            }
            StringBuffer sb = new StringBuffer(in);
            int first = 0;
            int last = sb.length();
            if (sb.charAt(last - 1) == '"') {
                last--;
            }
            if (last > 0 && sb.charAt(0) == '"') {
                first++;
            }
            char c[] = new char[last - first + 1];
            sb.getChars(first, last, c, 0);
            return new String(c).trim();
        }

        /**
         * Saves properties to a writer. The properties will have
         * key="value"
         */
        public void store(Writer out) {
            try {
                // The line separator comes from the document's own end-of-line setting, so saved
                // settings follow the document's line endings.
                String newLine = FileUtils.lineSeparatorForCode(getInt(DOCUMENT_ENDOFLINE_TYPE));
                Enumeration keys = propertyNames();
                while (keys.hasMoreElements()) {
                    String key = (String) keys.nextElement();
                    String value = getString(key);
                    // Escapes '<', '&' and '"' as character references, so a value can't end the
                    // quoted attribute-style value early; load strips only the outer quotes and
                    // does not turn references back.
                    String sValue = XMLUtils.escapeCharRefs(value, "<&\"", "");
                    out.write("  " + key + "=" + "\"" + sValue + "\"");
                    out.write(newLine);
                }
            } catch (Exception E) {
                System.err.println("Exception in saveProperties " + E);
                // On a write failure, modified is set again so that the settings still count as
                // unsaved.
                modified = true;
            }
        }
    };

    /**
     * Constructor, which needs a PropertiesSource holding the defaults for the
     * settings.
     */
    protected DocumentSettings(PropertiesSource defaults) {
        // resetToDefaults installs the container and fills every known key from the defaults.
        super(false);
        this.defaults = defaults;
        resetToDefaults();
        // resetToDefaults leaves modified true, so it has to be cleared after that call.
        modified = false; // We pretend nothing has happened yet...
    }

    /**
     * Is this object changed?
     */
    public boolean isModified() {
        return modified;
    }

    /**
     * Is this object set? Set to true when loadProperties is called, and to
     * false when resetToDefaults is called.
     */
    public boolean isSet() {
        return set;
    }

    /**
     * Changes only the source the container reads from; the stored values are not reprocessed.
     */
    public void setSet(boolean s) {
        set = s;
    }

    /**
     * Loads properties from an input-stream.
     */
    public void loadProperties(InputStream in) {
        // A fresh container drops anything held before, so keys missing from the stream fall back
        // to defaults in processProperties rather than keeping older values.
        properties = new LocalPropertiesContainer(this);
        properties.load(in);
        // Set must be true before processProperties runs so that the container reads the loaded
        // entries instead of the defaults.
        set = true;
        processProperties();
    }

    /**
     * Reset these document settings back to what is in xmleditor.ini
     */
    public void resetToDefaults() {
        // The new empty container has no entries, so each key in processProperties takes the value
        // from defaults.
        properties = new LocalPropertiesContainer(this);
        processProperties();
        // This is cleared only after processing, so from then on reads go to the defaults through
        // the ini-key mapping.
        set = false;
        modified = true; // To cause the next save to write out all values
    }

    /**
     * Saves properties to an output-stream.
     */
    public void saveProperties(OutputStream out, String encoding) {
        try {
            // If the save throws IOException, the method returns early and modified keeps its
            // previous value.
            properties.save(out, encoding);
        } catch (IOException e) {
            System.err.println("Exception in saveProperties " + e);
            return;
        }
        modified = false;
    }

    /**
     * Saves properties to a writer, as key="value" pairs.
     */
    public void saveProperties(Writer out) {
        // Cleared before storing because store sets it back to true when writing fails; the
        // reverse order would hide that failure.
        modified = false;
        ((LocalPropertiesContainer) properties).store(out);
    }

    /**
     * Helper to get File/Encoding
     */
    protected String getEncoding() {
        return encoding;
    }

    /**
     * For each known key, uses the container's value if there is one, otherwise the default under
     * the matching ini key. It then removes every other key. It runs with processing set, and
     * processing is cleared only at the end.
     */
    protected void processProperties() {
        processing = true;
        String key = DOCUMENT_ENDOFLINE_TYPE;
        String value = properties.getString(key);
        if (value != null) {
            setProperty(key, value);
        } else {
            setProperty(key, defaults.getProperty("endoflinetype"));
        }

        key = DOCUMENT_XML_WHITESPACES_TYPE;
        value = properties.getString(key);
        if (value != null) {
            setProperty(key, value);
        } else {
            setProperty(key, defaults.getProperty("xmleditor.ini.xml.whitespaces.type"));
        }

        key = DOCUMENT_XML_WHITESPACES_AMOUNT;
        value = properties.getString(key);
        if (value != null) {
            setProperty(key, value);
        } else {
            setProperty(key, defaults.getProperty("xmleditor.ini.xml.whitespaces.amount"));
        }

        key = DOCUMENT_XML_MAXLINELENGTH;
        value = properties.getString(key);
        if (value != null) {
            setProperty(key, value);
        } else {
            setProperty(key, defaults.getProperty("xmleditor.ini.xml.maxlinelength"));
        }

        key = DOCUMENT_STYLESHEETPI_AUTO_UPDATE;
        value = properties.getString(key);
        if (value != null) {
            // Any stored value other than "true" (in any case) becomes false, including typos and
            // "yes".
            if (value.toLowerCase().equals("true")) {
                setBooleanProperty(key, true);
            } else {
                setBooleanProperty(key, false);
            }
        } else {
            setBooleanProperty(key, defaults.getPropertyAsBoolean("xmleditor.ini.stylesheetpi.autoupdate"));
        }

        key = DOCUMENT_RELATIVE_SYSTEMIDS;
        value = properties.getString(key);
        initInt(key, value, defaults.getPropertyAsInt("xmleditor.ini.relative.systemids"));

        Boolean defaultValue;
        // The default is turned into a Boolean object because getRawPropertyOr returns it when the
        // container has no raw value for the key.
        if (defaults.getPropertyAsBoolean("xmleditor.ini.xml.print.fixed.attributes")) {
            defaultValue = Boolean.TRUE;
        } else {
            defaultValue = Boolean.FALSE;
        }
        setProperty(DOCUMENT_XML_PRINT_FIXED_ATTRIBUTES, properties.getRawPropertyOr(DOCUMENT_XML_PRINT_FIXED_ATTRIBUTES, defaultValue));

        if (defaults.getPropertyAsBoolean("xmleditor.ini.xml.print.defaultvalues.attributes")) {
            defaultValue = Boolean.TRUE;
        } else {
            defaultValue = Boolean.FALSE;
        }
        setProperty(DOCUMENT_XML_PRINT_DEFAULTVALUES_ATTRIBUTES, properties.getRawPropertyOr(DOCUMENT_XML_PRINT_DEFAULTVALUES_ATTRIBUTES, defaultValue));

        if (defaults.getPropertyAsBoolean("xmleditor.ini.xml.print.empty.tags")) {
            defaultValue = Boolean.TRUE;
        } else {
            defaultValue = Boolean.FALSE;
        }
        setProperty(DOCUMENT_XML_PRINT_EMPTY_TAGS, properties.getRawPropertyOr(DOCUMENT_XML_PRINT_EMPTY_TAGS, defaultValue));

        defaultValue = Boolean.valueOf(defaults.getPropertyAsBoolean("xmleditor.ini.xml.print.attributes.sorted"));
        setProperty(DOCUMENT_XML_PRINT_ATTRIBUTES_SORTED, properties.getRawPropertyOr(DOCUMENT_XML_PRINT_ATTRIBUTES_SORTED, defaultValue));

        // drop every property that is not a known document setting
        Enumeration iter = properties.propertyNames();
        while (iter.hasMoreElements()) {
            String el = (String) iter.nextElement();

            if (DOCUMENT_ENDOFLINE_TYPE.equals(el)) {
                continue;
            }
            if (DOCUMENT_XML_WHITESPACES_TYPE.equals(el)) {
                continue;
            }
            if (DOCUMENT_XML_WHITESPACES_AMOUNT.equals(el)) {
                continue;
            }
            if (DOCUMENT_XML_MAXLINELENGTH.equals(el)) {
                continue;
            }
            if (DOCUMENT_XML_PRINT_FIXED_ATTRIBUTES.equals(el)) {
                continue;
            }
            if (DOCUMENT_XML_PRINT_ATTRIBUTES_SORTED.equals(el)) {
                continue;
            }
            if (DOCUMENT_XML_PRINT_DEFAULTVALUES_ATTRIBUTES.equals(el)) {
                continue;
            }
            if (DOCUMENT_STYLESHEETPI_AUTO_UPDATE.equals(el)) {
                continue;
            }
            if (DOCUMENT_XML_PRINT_EMPTY_TAGS.equals(el)) {
                continue;
            }
            if (DOCUMENT_RELATIVE_SYSTEMIDS.equals(el)) {
                continue;
            }
            properties.removeProperty(el);
        }
        processing = false;
    }

    /**
     * Maps a document setting key to its key in the defaults source. The end-of-line key maps to
     * "endoflinetype", which has no xmleditor.ini prefix. Any other key, known or not, is returned
     * unchanged, so its default lookup uses the document key itself.
     */
    static String toIniKey(String docKey) {
        if (DOCUMENT_ENDOFLINE_TYPE.equals(docKey)) {
            return "endoflinetype";
        }
        if (DOCUMENT_XML_WHITESPACES_TYPE.equals(docKey)) {
            return "xmleditor.ini.xml.whitespaces.type";
        }
        if (DOCUMENT_XML_WHITESPACES_AMOUNT.equals(docKey)) {
            return "xmleditor.ini.xml.whitespaces.amount";
        }
        if (DOCUMENT_XML_MAXLINELENGTH.equals(docKey)) {
            return "xmleditor.ini.xml.maxlinelength";
        }
        if (DOCUMENT_XML_PRINT_FIXED_ATTRIBUTES.equals(docKey)) {
            return "xmleditor.ini.xml.print.fixed.attributes";
        }
        if (DOCUMENT_XML_PRINT_ATTRIBUTES_SORTED.equals(docKey)) {
            return "xmleditor.ini.xml.print.attributes.sorted";
        }
        if (DOCUMENT_XML_PRINT_DEFAULTVALUES_ATTRIBUTES.equals(docKey)) {
            return "xmleditor.ini.xml.print.defaultvalues.attributes";
        }
        if (DOCUMENT_STYLESHEETPI_AUTO_UPDATE.equals(docKey)) {
            return "xmleditor.ini.stylesheetpi.autoupdate";
        }
        if (DOCUMENT_RELATIVE_SYSTEMIDS.equals(docKey)) {
            return "xmleditor.ini.relative.systemids";
        }
        if (DOCUMENT_XML_PRINT_EMPTY_TAGS.equals(docKey)) {
            return "xmleditor.ini.xml.print.empty.tags";
        }
        return docKey;
    }

    /**
     * Static accessor through which the inner container reaches the outer object's private
     * defaults.
     */
    static PropertiesSource getDefaults(DocumentSettings ds) {
        return ds.defaults;
    }
}
