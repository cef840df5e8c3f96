/*
 * Holds one catalog mapping as public id, system id and URI; any of the three may be null, since
 * collectEntries fills only two per record.
 */
package com.zalbenix.xml.catalog;

public class CatalogRecord {
    String publicId;
    String systemId;
    String uri;

    public CatalogRecord(String publicId, String systemId, String uri) {
        this.publicId = publicId;
        this.systemId = systemId;
        this.uri = uri;
    }

    public String getPublicId() {
        return publicId;
    }

    public String getSystemId() {
        return systemId;
    }

    public String getUri() {
        return uri;
    }
}
