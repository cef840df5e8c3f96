package com.zalbenix.share.url;

/**
    a plugin to tell the system how to use/display a particular method

*/

public interface URLPlugin {
    /**
    the method this plugin supports.
     */
    public String getMethod();

    /**
     * Each plugin provides the display name, icon, resolver and helper for the one method returned
     * by getMethod.
     */
    public String getPresentationName(String url, String url_method);

    public javax.swing.ImageIcon getIcon();

    public URLEntityResolver getEntityResolver();

    public URLHelper getHelper();
}
