package com.zalbenix.xml.catalog;

import java.io.IOException;
import java.net.MalformedURLException;

import org.xml.sax.InputSource;

/**
 * Resolves an entity through the catalogs of one CatalogManager: the system id mapping first, then
 * the public id. Null when neither is mapped.
 */
public class CatalogEntityResolver {

    CatalogManager manager;

    public CatalogEntityResolver(CatalogManager manager) {
        this.manager = manager;
    }

    public InputSource resolveEntity(String publicId, String systemId)
        throws MalformedURLException, IOException {
        String mapping = systemId != null ? manager.resolveSystem(systemId) : null;
        if (mapping == null && publicId != null) {
            mapping = manager.resolvePublic(publicId, systemId);
        }
        if (mapping == null) {
            return null;
        }
        InputSource source = new InputSource(mapping);
        source.setPublicId(publicId);
        return source;
    }
}
