/*
 * Holds what the constructor is given and runs the check that both saving and loading share: a
 * file info whose system ID is null or blank yields an error handler, any other gives null. Error
 * and warning texts are prefixed with the description of the file category, looked up in the
 * resources.
 */
package com.zalbenix.chooser;

import com.zalbenix.share.url.FileInfo;
import com.zalbenix.share.url.PaneErrorHandler;
import com.zalbenix.share.url.URLHelper;
import com.zalbenix.share.utils.PropertiesSource;
import com.zalbenix.share.utils.ResourcesSource;
import com.zalbenix.ui.ErrorMessageHandler;

/**
 * Base of the URL helpers: keeps the method, resources and preferences, and checks that a
 * system ID is given.
 */
public abstract class AbstractUrlHelper implements URLHelper {
    /**
     * Resource key of the message shown when the system ID is missing, not the message itself.
     */
    protected static final String NO_SYSTEM_ID = "urlhelper.no.systemid";

    protected String method;
    protected ResourcesSource resources;
    protected PropertiesSource properties;

    public AbstractUrlHelper(String method, ResourcesSource resources, PropertiesSource properties) {
        this.method = method;
        this.resources = resources;
        this.properties = properties;
    }

    public String getMethod() {
        return method;
    }

    public boolean isEnabled() {
        return true;
    }

    protected String getResource(String key) {
        return resources.getResourceAsString(key);
    }

    /** The description of a file category, e.g. "CSS style sheet" for "3". */
    protected String getNiceTypeString(String category) {
        // Maps the category to a description key through the file type registry, then looks that
        // key up in the resources.
        return getResource(FileTypeRegistry.getInstance().getDescriptionKeyFor(category));
    }

    protected PaneErrorHandler error(String message) {
        ErrorMessageHandler handler = new ErrorMessageHandler(resources);
        handler.setErrorMessage(message);
        return handler;
    }

    protected PaneErrorHandler error(String message, String category) {
        // Prefixes the message with the category's description and a colon, then builds the
        // handler as the one-argument form does.
        return error(getNiceTypeString(category) + ": " + message);
    }

    protected PaneErrorHandler warning(String message, String category) {
        ErrorMessageHandler handler = new ErrorMessageHandler(resources);
        handler.setWarningMessage(getNiceTypeString(category) + ": " + message);
        return handler;
    }

    /** Returns null if a system ID is given, else an error. */
    public PaneErrorHandler isValidForSave(FileInfo fi) {
        return checkSystemID(fi);
    }

    public PaneErrorHandler isValidForLoad(FileInfo fi) {
        return checkSystemID(fi);
    }

    private PaneErrorHandler checkSystemID(FileInfo fi) {
        String systemID = fi.getSystemID();
        // trim makes an ID of only spaces count as missing too.
        if (systemID == null || systemID.trim().length() == 0) {
            return error(getResource(NO_SYSTEM_ID), fi.getCategory());
        }
        return null;
    }
}
