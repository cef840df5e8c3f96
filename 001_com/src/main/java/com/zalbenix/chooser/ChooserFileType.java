/*
 * Value holder for one kind of chooser file: a category code, resource keys for label, description
 * and icon, the file filters offered, and optionally a class loader and resource source for the
 * icon and texts. The static instances define the built-in categories "0" to "5", whose codes
 * match the default actions ChooserDialogs gives its panes and the strings browseTypedFileInfo
 * looks up in FileTypeRegistry. HistoryTreeRenderer resolves the keys through getResourcesSource
 * when it is non-null and through its own resources otherwise.
 */
package com.zalbenix.chooser;

import com.zalbenix.share.url.FileInfoType;
import com.zalbenix.share.utils.ResourcesSource;
import com.zalbenix.ui.ExtensionFileFilter;

import javax.swing.filechooser.FileFilter;

/**
 *  Describes a file type by:
 *  <ul>
 *  <li> a category
 *  <li> a label key
 *  <li> a description key
 *  <li> zero or more file filters
 *  <li> an icon key
 *  </ul>
 */
public class ChooserFileType implements FileInfoType {
    String    category;
    String    labelKey;
    String    descriptionKey;
    /**
     * May be an empty array, as for UNDEFINED_TYPE; getFileFilters hands out this array itself, so
     * callers share it.
     */
    FileFilter[] fileFilters;
    String    iconKey;
    /**
     * When null, getIconClassLoader falls back to the loader of the runtime class.
     */
    ClassLoader iconClassLoader;
    /**
     * When null, callers resolve the keys with their own resources.
     */
    ResourcesSource resourcesSource;

    ChooserFileType( String category, String labelKey, 
                     String descriptionKey, FileFilter[] filters, String iconKey ) {
        // Both optional values are left null, so every built-in type uses the fallbacks.
        this( category, labelKey, descriptionKey, filters, iconKey, null, null );
    }

    ChooserFileType( String category, String labelKey, 
                     String descriptionKey, FileFilter[] filters, String iconKey,
                     ClassLoader iconClassLoader, ResourcesSource resourcesSource ) {
        this.category = category;
        this.labelKey = labelKey;
        this.descriptionKey = descriptionKey;
        this.fileFilters = filters;
        this.iconKey = iconKey;
        this.iconClassLoader = iconClassLoader;
        this.resourcesSource = resourcesSource;
    }

    /*  Implements the FileInfoType */
    public String getCategory() {
        return category;
    }

    public String getLabelKey() {
        return labelKey;
    }

    public String getDescriptionKey() {
        return descriptionKey;
    }

    public FileFilter[] getFileFilters() {
        return fileFilters;    
    }

    public String getIconKey() {
        return iconKey;    
    }

    public ClassLoader getIconClassLoader() {
        // The built-in types, created without a loader, always take the fallback branch below.
        if (this.iconClassLoader != null)
            return this.iconClassLoader; 
        return getClass().getClassLoader(); 
    }

    public ResourcesSource getResourcesSource() {
        return this.resourcesSource;
    }

    /**
     *  General types
     */
    public static ChooserFileType GRAMMAR_TYPE = new ChooserFileType( "1", 
                                                                      "history.info.dtd", "history.info.dtd.description", 
                                                                      new FileFilter[] { new ExtensionFileFilter("DTD & Schema", new String[] { "dtd", "xsd" }),
                                                                                         new ExtensionFileFilter("DTD", new String[] { "dtd" } ),
                                                                                         new ExtensionFileFilter("Schema", new String[] { "xsd" } ) }, 
                                                                      "history.info.dtd.icon" );

    /**
     * Category "2" is the default action ChooserDialogs gives XML panes (code 1).
     */
    public static ChooserFileType XML_TYPE = new ChooserFileType( "2", 
                                                           "history.info.xml", "history.info.xml.description",
                                                           new FileFilter[] { new ExtensionFileFilter("XML", new String[] { "xml" } ) },
                                                           "history.info.xml.icon" );

    public static ChooserFileType CSS_TYPE = new ChooserFileType( "3", 
                                                           "history.info.css", "history.info.css.description",
                                                           new FileFilter[] { new ExtensionFileFilter("CSS", new String[] { "css" } ) },
                                                           "history.info.css.icon" );

    public static ChooserFileType XSL_TYPE = new ChooserFileType( "4", 
                                                           "history.info.xsl", "history.info.xsl.description",
                                                           new FileFilter[] { new ExtensionFileFilter("XSL", new String[] { "xsl", "xslt" } ) },
                                                           "history.info.xsl.icon" );

    /**
     * Category "5" is the one browseTypedFileInfo answers with a PreviewChooser; three filters,
     * one per format, with jpg and jpeg sharing one.
     */
    public static ChooserFileType IMAGE_TYPE = new ChooserFileType( "5", 
                                                             "history.info.img", "history.info.img.description",
                                                             new FileFilter[] { new ExtensionFileFilter("GIF", new String[] { "gif" } ),
                                                                                new ExtensionFileFilter("JPG", new String[] { "jpg","jpeg" }),
                                                                                new ExtensionFileFilter("PNG", new String[] { "png" } ) },
                                                             "history.info.img.icon" );

    /**
     * The filter array is empty rather than null.
     */
    public static ChooserFileType UNDEFINED_TYPE = new ChooserFileType( "0", 
                                                           "history.info.undef", "history.info.undef.description",
                                                           new FileFilter[] { },
                                                           "history.info.undef.icon" );

}
