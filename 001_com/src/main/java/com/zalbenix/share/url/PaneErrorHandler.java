/*
 * Result of URLHelper's load and save validity checks, carrying error and warning messages.
 */
package com.zalbenix.share.url;

public interface PaneErrorHandler {
    public boolean isErrorMessage();

    public boolean isWarningMessage();

    public String getErrorMessage();

    public String getWarningMessage();

    public void setErrorMessage(String msg);

    public void setWarningMessage(String msg);

    public boolean show();

    public void reset();
}
