package com.zalbenix.share.url;

import com.zalbenix.share.event.CancelException;
import com.zalbenix.share.utils.ResourcesSource;
import com.zalbenix.ui.ExtensionFileFilter;

import javax.swing.filechooser.FileFilter;

/**
 * Both dialogs report a user cancel by throwing CancelException.
 */
public abstract class DialogFactory {

    /**
     @param request is the initial value for the GUI file browser.
    */
    public abstract FileInfo showOpenDiag(
        String title,
        String request,
        ResourcesSource resources)
        throws CancelException;

    /**
     @param request is the initial value for the GUI file browser.
     */
    public abstract FileInfo showSaveDiag(
        String title,
        String request,
        ResourcesSource resources)
        throws CancelException;

    /**
     * Registers a file info type, linking a category to its file filters.
     */
    public abstract void registerFileInfoType(
        String category,
        String labelKey,
        String tipKey,
        FileFilter[] filters,
        String iconKey,
        ClassLoader loader,
        ResourcesSource resources);

    /**
     * Callers can build filters for registerFileInfoType without referring to ExtensionFileFilter;
     * description is the label shown for the filter.
     */
    public static FileFilter createFileFilter(
        String description,
        String[] extensions) {
        return new ExtensionFileFilter(description, extensions);
    }
}
