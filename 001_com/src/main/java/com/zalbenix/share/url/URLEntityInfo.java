package com.zalbenix.share.url;

/**
    Information about a resolved entity.
 */
public interface URLEntityInfo {
    /**
     * Passed back to resolvers in getOutputSource, backupEntity and entityClosed.
     */
    public String getResolvedID();
}
