package com.zalbenix.share.url;

import java.awt.Component;

/**
A pane to indicate URL status and to allow to instruct the other players.
*/

public interface URLPane {
    public String getSystemID();

    public String getPublicID();

    public String getCategory();

    public Component getComponent();

    /**
     * Sets all IDs and both methods in one call; method and gurl_method are separate arguments.
     */
    public void setIDs(
        String systemID,
        String publicID,
        String category,
        String method,
        String gurl_method);
}
