/*
 * Initializes CatalogManager once from a test catalog and checks that resolveEntity2 maps a listed
 * public ID and a listed system ID to local test files, keeping the public ID, and returns null
 * for IDs the catalog does not list.
 */
package com.zalbenix.xml.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.zalbenix.utils.AbstractProperties;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;
import org.xml.sax.InputSource;

public class CatalogManagerTest {

    /**
     * The file URI of a test resource, in the same form as resolved system IDs.
     */
    static String local(String name) throws Exception {
        return new File(CatalogManagerTest.class.getResource("/com/zalbenix/xml/" + name).toURI()).toURI().toString();
    }

    @BeforeClass
    public static void loadCatalog() throws Exception {
        AbstractProperties settings = new AbstractProperties() {};
        // The catalog setting takes a file path, so the URI is turned back into one.
        settings.setProperty("xml.catalog.files", new File(new java.net.URI(local("catalog.xml"))).getPath());
        CatalogManager.initialize(settings);
    }

    @Test
    public void publicIdMapsToLocalFile() throws Exception {
        InputSource source = CatalogManager.getInstance().resolveEntity2("-//Test//DTD Memo//EN", "http://nowhere.example/memo.dtd");
        assertEquals(local("memo.dtd"), source.getSystemId());
        assertEquals("-//Test//DTD Memo//EN", source.getPublicId());
    }

    @Test
    public void systemIdMapsAndUnknownIdsDoNot() throws Exception {
        assertEquals(local("memo.xsd"), CatalogManager.getInstance().resolveEntity2(null, "http://example.org/memo.xsd").getSystemId());
        assertNull(CatalogManager.getInstance().resolveEntity2("-//Other//EN", "http://nowhere.example/other.dtd"));
    }
}
