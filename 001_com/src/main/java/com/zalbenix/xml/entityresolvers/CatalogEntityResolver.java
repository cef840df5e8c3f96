/*
 * Resolves entities through the shared CatalogManager instance, which install fetches and
 * deinstall drops. Reads go to the catalog's resolveEntity2 and are wrapped for the broker in a
 * DelegatingInputSource, while saving is always refused. findCatalogMapping tries a system mapping
 * first, then a public one, and keeps the result only if it parses as a URL.
 */
package com.zalbenix.xml.entityresolvers;

import com.zalbenix.share.url.OutputSource;
import com.zalbenix.share.url.URLEntityInfo;
import com.zalbenix.share.utils.Interruptable;
import com.zalbenix.share.utils.PropertiesSource;
import com.zalbenix.share.utils.ResourcesSource;
import com.zalbenix.xml.catalog.CatalogManager;

import java.awt.Frame;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import org.xml.sax.InputSource;

public class CatalogEntityResolver extends BaseEntityResolver {

    CatalogManager catalog;

    public CatalogEntityResolver(String method) {
	super(method);
    }

    public void install(PropertiesSource prop, Frame ff,
			ResourcesSource res, Interruptable inter) {
	catalog = CatalogManager.getInstance();
    }

    public void deinstall() {
	catalog = null;
    }

    public DelegatingInputSource resolveEntity(EntityBroker broker,
					       String publicID,
					       String systemID) {
	try {
	    InputSource is = resolveEntity(publicID, systemID);
	    // No catalog entry, or no catalog installed, gives null rather than an empty wrapper.
	    if (is == null) return null;
	    return new DelegatingInputSource(is);
	} catch (Exception e) {
	    e.printStackTrace();
	    return null;
	}
    }

    public InputSource resolveEntity(String publicID, String systemID)
	throws MalformedURLException, IOException {
	if (catalog == null) return null;
	return catalog.resolveEntity2(publicID, systemID);
    }

    public OutputSource getOutputSource(URLEntityInfo ui) {
	reason = "Catalogs do not save";
	return null;
    }

    /**
     * Needs install to have set catalog first. Lookup errors are swallowed, so a failed step just
     * leaves mapping null.
     */
    public String findCatalogMapping(String publicID, String systemID) {
	String mapping = null;
	try {
	    if (systemID != null) mapping = catalog.resolveSystem(systemID);
	} catch (MalformedURLException e) { // ignore
	} catch (IOException e) {  // ignore
	}
	try {
	    if (mapping == null && publicID != null) {
		mapping = catalog.resolvePublic(publicID, systemID);
	    }
	} catch (MalformedURLException e) {  // ignore
	} catch (IOException e) {  // ignore
	}
	if (mapping != null) {
	    try {
		// Used only as a check: a mapping with no protocol, such as a bare relative path, makes
		// the constructor throw, and the method returns null.
		new URL(mapping);
		return mapping;
	    } catch (Exception e) {
		return null;
	    }
	}
	return null;
    }

}
