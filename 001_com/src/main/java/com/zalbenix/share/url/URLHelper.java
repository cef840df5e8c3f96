package com.zalbenix.share.url;

import java.io.IOException;

/**
    A GUI helper for file/URI specific operations of one method.
 */

public interface URLHelper {
    /**
    The method this helper supports for browsing and saving.
     */
    public String getMethod();

    public boolean isEnabled();

    public String getName();

    public boolean browseAction(
        URLPane pane)
        throws IOException;

    public boolean saveAction(URLPane pane)
        throws IOException;

    public String getButtonString();

    /**
     * Both checks return a PaneErrorHandler holding any error or warning, which the caller can
     * show with show().
     */
    public PaneErrorHandler isValidForSave(FileInfo pane);

    public PaneErrorHandler isValidForLoad(FileInfo pane);
}
