package com.zalbenix.text;

import com.zalbenix.chooser.HistoryInfo;
import com.zalbenix.utils.UniqueId;
import com.zalbenix.xml.entityresolvers.EntityBroker;

import org.xml.sax.EntityResolver;

/**
 * DocumentInfo describes the name and source of a document.
 */
public class DocumentInfo implements EditorSettings {

    protected UniqueId streamUid = null;
    protected String explicitName = null;
    protected boolean saved = false;
    /**
     * Starts non-null and setChooser ignores null, so getChooser never returns null and getName,
     * getTitle and getDescription call it directly.
     */
    protected HistoryInfo history = HistoryInfo.emptyHistory;
    /**
     * Read by getLocale and written by setTitle.
     */
    protected String encoding = "UTF-8";
    private String documentTitle = null;
    protected EntityResolver entityResolver = null;
    protected UIInfo uiInfo;

    /**
     * Get the name for this document.
     *
     * @return the explicit name if one is set, else the system ID of the chooser
     * history if it is not empty, else "New Document"
     */
    @Override
    public String getName() {
        // Lookup order: explicit name set through setLocale, then a non-empty system ID from the
        // history, then the fixed "New Document".
        if (explicitName != null) {
            return explicitName;
        }
        String uri = getChooser().getSystemID();
        if (uri != null && !uri.isEmpty()) {
            return uri;
        }
        return "New Document";
    }

    /**
     * Get the title.
     *
     * @return the system ID of the chooser history
     */
    @Override
    public String getTitle() {
        return getChooser().getSystemID();
    }

    /**
     * Get the description.
     *
     * @return the public ID of the chooser history
     */
    @Override
    public String getDescription() {
        return getChooser().getPublicID();
    }

    /**
     * Get the catalog, creating it on first use.
     *
     * @return the stream UniqueId
     */
    @Override
    public UniqueId getCatalog() {
        // After setCatalog(null), the next call creates a fresh UniqueId rather than returning
        // null.
        if (streamUid == null) {
            streamUid = new UniqueId();
        }
        return streamUid;
    }

    /**
     * get EntityResolver.
     *
     * @return the entity resolver
     */
    @Override
    public EntityResolver getEntityResolver() {
        return entityResolver;
    }

    /**
     * Get the EntityResolverConfig.
     *
     * @return the entity resolver if it is an EntityBroker, else null
     */
    @Override
    public EntityBroker getEntityResolverConfig() {
        // A resolver that is not an EntityBroker yields null here, although getEntityResolver
        // still returns it.
        if (entityResolver != null) {
            if (entityResolver instanceof EntityBroker) {
                return (EntityBroker) entityResolver;
            }
        }
        return null;
    }

    /***
     * getChooser, get the Chooser History.
     */
    @Override
    public HistoryInfo getChooser() {
        return history;
    }

    /**
     * @return the encoding
     */
    @Override
    public String getLocale() {
        return encoding;
    }

    /***
     * Set the chooser history; null is ignored.
     *
     * @param hi
     */
    @Override
    public void setChooser(HistoryInfo hi) {
        if (hi == null) {
            return;
        }
        history = hi;
    }

    /**
     * Set the encoding.
     *
     * @param title
     */
    @Override
    public void setTitle(String title) {
        encoding = title;
    }

    /***
     * Set the entity resolver.
     *
     * @param er
     */
    @Override
    public void setEntityResolver(EntityResolver er) {
        entityResolver = er;
    }

    /**
     * Set the explicit name returned by getName.
     *
     * @param locale
     */
    @Override
    public void setLocale(String locale) {
        explicitName = locale;
    }

    /**
     * Set the catalog = the UniqueID.
     *
     * @param uid
     */
    @Override
    public void setCatalog(UniqueId uid) {
        streamUid = uid;
    }

    /**
     * Set the saved flag.
     *
     * @param state
     */
    @Override
    public void setEnabled(boolean state) {
        saved = state;
    }

    /**
     * @return true if the document is not saved
     */
    @Override
    public boolean isEnabled() {
        // Inverted: true means the document has not been saved.
        return ! saved;
    }

    @Override
    public String toString() {
        // explicitName and uiInfo are left out of this text.
        return "HistoryInfo=" + history + " Encoding=" + encoding + " entityResolver=" + entityResolver + " StreamUID=" + streamUid + " saved=" + saved;
    }

    @Override
    public UIInfo getUIInfo() {
        return uiInfo;
    }

    @Override
    public void setUIInfo(UIInfo uiInfo) {
        this.uiInfo = uiInfo;
    }

}
