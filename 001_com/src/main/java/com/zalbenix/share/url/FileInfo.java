package com.zalbenix.share.url;

/**
 Interface for storing information read from or to be written to a URI.
 Since there are multiple ways to describe a URI as well as a multitude
 of associated information, we need the means to transport this in a type
 named fashion.
*/
public interface FileInfo {

	/* URI MINIMAL INFORMATION || REQUIRED INFO IN URI CATEGORY */

    public void setSystemID(String uri);

    public String getSystemID();

    public void setPublicID(String uri);

    public String getPublicID();

    /**
        Whether a local copy is wanted for processing.
    */
    public void setWorkOnLocalCopy(boolean want_local);

    public boolean wantsLocalCopy();

    /* WORKING CATEGORY INFO || SAVE CATEGORY */

    /**
        The ID under which this URL is to be saved with the current method,
        kept separate from the system ID.
    */
    public void setSaveID(String uri);

    /**
     * Saving uses this ID with getMethod, so a document can be written somewhere other than the
     * system ID it was read from.
     */
    public String getSaveID();

    public void setMethod(String method);

    public String getMethod();

    /**
     * Category is a string; FileInfoType defines the category constants used with getCategory.
     */
    public void setCategory(String category);

    public String getCategory();

    /* GUI INFO */

    /**
        This is what we want to present to the user.
    */
    public void setPresentationString(String fancy);

    /**
     * Display text for the user, separate from the IDs used for reading and saving.
     */
    public String getPresentationString();
}
