/*
 * Describes one kind of file the editor handles: a category code, resource keys for its label,
 * description and icon, the file chooser filters, and the class loader and resources source used
 * to look up those keys and the icon.
 */
package com.zalbenix.share.url;

import com.zalbenix.share.utils.ResourcesSource;

public interface FileInfoType
{
    public final static String NOCATEGORY            = "-1";
    public final static String UNDEFINED_CATEGORY    = "0";
    public final static String GRAMMAR_CATEGORY      = "1";
    public final static String XML_CATEGORY          = "2";
    public final static String CSS_CATEGORY          = "3";
    public final static String XSL_CATEGORY          = "4";
    public final static String IMAGE_CATEGORY        = "5";

    public abstract String getCategory();

    public abstract String getLabelKey();

    public abstract String getDescriptionKey();

    public abstract javax.swing.filechooser.FileFilter[] getFileFilters();

    public abstract String getIconKey();

    public abstract ClassLoader getIconClassLoader();

    public abstract ResourcesSource getResourcesSource();
}
