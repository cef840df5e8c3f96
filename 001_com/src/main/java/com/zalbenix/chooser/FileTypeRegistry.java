/*
 * Keeps one shared map from category id to ChooserFileType, so choosers can look up label keys,
 * description keys and file filters by category. getInstance builds the registry lazily on its
 * first call and seeds it with the predefined types before returning it. register then adds
 * entries or replaces existing ones. Every lookup goes through findType, and each accessor
 * supplies its own fallback when a category is unknown.
 */
package com.zalbenix.chooser;

import com.zalbenix.share.utils.ResourcesSource;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.filechooser.FileFilter;

public class FileTypeRegistry  {

    private Hashtable entries = new Hashtable();
    private static FileTypeRegistry instance;

    public static FileTypeRegistry getInstance() {
        // Seeding happens only on the call that creates the instance, so the defaults are in place
        // before any caller sees the registry.
        if (instance == null) {
            instance = new FileTypeRegistry();
            instance.registerDefaultTypes();
        }
        return instance;
    }


    /**
     * Register a new file type under the given category
     * @param category category id
     * @param labelKey  key to labels in resources
     */
    public void register(String category, String labelKey, String descKey,
                         FileFilter[] filters, String iconKey,
                         ClassLoader classloader, ResourcesSource resources) {
        // Hashtable.put replaces any entry already stored under the same category, including a
        // default one, and a null category throws a NullPointerException.
        entries.put(category,
                    new ChooserFileType(category,
                                        labelKey, descKey, filters, iconKey,
                                        classloader, resources));
    }

    /**
     * Hashtable enumeration order is unspecified, so callers that build UI from this get the
     * categories in no fixed order.
     */
    public Enumeration getEntries() {
        return entries.elements();
    }

    public String getLabelKeyFor(String category) {
        ChooserFileType ent = findType(category);
        if (ent == null) return null;
        return ent.getLabelKey();
    }

    public String getDescriptionKeyFor(String category) {
        ChooserFileType ent = findType(category);
        // Unlike getLabelKeyFor, an unknown category yields fixed text rather than null.
        if (ent == null) return "unknown type";
        return ent.getDescriptionKey();
    }

    public ChooserFileType findType(String category) {
        return (ChooserFileType)entries.get(category);
    }

    public FileFilter[] getFileFilters(String category) {
        ChooserFileType ent = findType(category);
        // An empty array rather than null lets callers loop over the result without a check.
        if (ent == null) return new FileFilter[0];
        return ent.getFileFilters();
    }


    /**
     * Each default is stored under its own getCategory value, so a later register call with the
     * same category overrides it.
     */
    protected void registerDefaultTypes() {
        //register grammar type
        ChooserFileType ent = ChooserFileType.GRAMMAR_TYPE;
        entries.put(ent.getCategory(), ent);
        //register XML type
        ent = ChooserFileType.XML_TYPE;
        entries.put(ent.getCategory(), ent);
        //register CSS type
        ent = ChooserFileType.CSS_TYPE;
        entries.put(ent.getCategory(), ent);
        //register XSL type
        ent = ChooserFileType.XSL_TYPE;
        entries.put(ent.getCategory(), ent);
        //register image type
        ent = ChooserFileType.IMAGE_TYPE;
        entries.put(ent.getCategory(), ent);
        //register undefined type
        ent = ChooserFileType.UNDEFINED_TYPE;
        entries.put(ent.getCategory(), ent);
    }
}
