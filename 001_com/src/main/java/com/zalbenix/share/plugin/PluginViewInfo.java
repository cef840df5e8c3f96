package com.zalbenix.share.plugin;

/** This class returns some information about the implementing PluginView class */

public abstract class PluginViewInfo {

    /** Returns true if this view can be customized (attributes changed) */
    public abstract boolean supportsCustomization();

    /** Returns the customize panel belonging to this viewer that lets the user change the attribute values */
    public abstract PluginViewCustomizePanel getCustomizePanel();

    /** Returns the names of properties that this plugin view supports. */
    public abstract String[] getPropertiesNames();

    /** Returns a short "about this view type" message */
    public abstract String getAboutString();

    /** Returns some information about how the viewer should be used */
    public abstract String getUsage();
}
