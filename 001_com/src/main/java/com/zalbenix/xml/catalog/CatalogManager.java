/*
 * Keeps one process-wide catalog resolver and answers public, system and URI lookups through it.
 * initialize builds the resolver and loads it from the xml.catalog.files setting of a properties
 * object. It also registers the instance as a listener, so a later change to that setting reloads
 * the catalogs. MyResolver parses child catalogs as soon as pending ones are parsed, which lets
 * dumpEntries and getCatalogEntries walk the whole tree of resolvers recursively. Until initialize
 * has run, the lookups return null and getCatalogEntries returns an empty vector.
 */
package com.zalbenix.xml.catalog;

import com.zalbenix.utils.AbstractProperties;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.util.Enumeration;
import java.util.Vector;

import org.apache.xml.resolver.Catalog;
import org.apache.xml.resolver.CatalogEntry;
import org.apache.xml.resolver.Resolver;
import org.xml.sax.InputSource;

public class CatalogManager implements PropertyChangeListener {
    /**
     * Static, so one resolver, configuration and instance are shared by all callers; initialize
     * sets all three.
     */
    private static MyResolver resolver;
    private static AbstractProperties config;
    private static CatalogManager instance;

    /**
     * Exposes the protected entry and child-catalog vectors of the Apache Resolver so that the
     * tree can be walked from outside.
     */
    public static class MyResolver extends Resolver {
        public Enumeration getEntries() {
            return catalogEntries.elements();
        }

        public Enumeration getCatalogs() {
            return catalogs.elements();
        }

        /**
         * Logs the pending file lists, lets the superclass parse them, then converts any child
         * catalog still held as a file name into a parsed resolver; synchronized on the resolver
         * for the whole sequence.
         */
        protected synchronized void parsePendingCatalogs()
            throws MalformedURLException, IOException {
            System.err.println("parsePendingCatalogs: " + 
                               localCatalogFiles.size() + ", " + catalogFiles.size());
            Enumeration enumeration = catalogFiles.elements();
            while (enumeration.hasMoreElements()) {
                System.err.println("  " + enumeration.nextElement());
            }

            super.parsePendingCatalogs();

            // Runs after the superclass so that the recursive walks, which cast each child catalog
            // to a resolver, find parsed resolvers.
            resolveStringCatalogs();
        }

        /**
         * Replaces catalogs still held as file names by parsed resolvers.
         */
        protected void resolveStringCatalogs() {
            System.err.println("test()");
            // The vector mixes file names and resolvers; a failed cast to Resolver marks an entry
            // as a still-unparsed file name.
            for (int i=0; i<catalogs.size(); i++) {
                Resolver resolver=null;
                try {
                    resolver = (Resolver) catalogs.elementAt(i);
                    System.err.println("  " + resolver);
                } catch (ClassCastException e) {
                    String catalogFile = (String) catalogs.elementAt(i);
                    System.err.println("  " + catalogFile);
                    resolver = (Resolver) newCatalog();

                    try {
                        resolver.parseCatalog(catalogFile);
                    } catch (MalformedURLException e2) {
                        System.err.println("Malformed Catalog URL " +
                                           catalogFile);
                    } catch (FileNotFoundException e2) {
                        System.err.println("Failed to load catalog, file not found "
                                           + catalogFile);
                    } catch (IOException e2) {
                        System.err.println("Failed to load catalog, I/O error "
                                           + catalogFile);
                    }
                    // Parse errors are only logged; the new resolver replaces the name either way,
                    // so later passes never meet that entry as a string again.
                    catalogs.setElementAt(resolver, i);
                }
            }
        }
    }

    /**
     * Creates and sets up the CatalogManager.
     */
    public static void initialize(AbstractProperties properties) {
        // Only the first call acts; later calls keep the first properties object and resolver.
        if (instance == null) {
            instance = new CatalogManager();
            config = properties;
            config.addPropertyChangeListener(instance);

            resolver = new MyResolver();
            // Registers the catalog readers before any catalog file is loaded.
            resolver.setupReaders();

            // Must come last: reloadCatalogs reads the file list from config and returns early
            // without a resolver.
            instance.reloadCatalogs();
        }
    }


    /**
     * Resolves the entity through an entity resolver bound to this manager.
     */
    public InputSource resolveEntity2(final String publicId, final String systemId)
        throws MalformedURLException, IOException {
        if (resolver == null) {
            return null;
        } else {
            // A new entity resolver is made per call and bound to this manager.
            return new CatalogEntityResolver(this).resolveEntity(publicId, systemId);
        }
    }

    public String resolvePublic(String publicId, String systemId)
        throws MalformedURLException, IOException {

        if (resolver == null) {
            return null;
        }
        return resolver.resolvePublic(publicId, systemId);
    }

    public String resolveSystem(String systemId)
        throws MalformedURLException, IOException {

        if (resolver == null) {
            return null;
        }
        return resolver.resolveSystem(systemId);
    }

    public String resolveURI(String uri)
        throws MalformedURLException, IOException {

        if (resolver == null) {
            return null;
        }
        return resolver.resolveURI(uri);
    }

    public void dumpEntries(PrintStream stream) {
        System.err.println("dumpEntries " + resolver);
        if (resolver == null) {
            return;
        }
        dumpResolverEntries(stream, resolver);
    }

    public void dumpResolverEntries(final PrintStream stream,
                                    final MyResolver resolver)
    {
        // Prints a type label and the arguments for each entry, then recurses into each child
        // catalog, so entries appear depth-first with no marking of level.
        Enumeration e = resolver.getEntries();
        while (e.hasMoreElements()) {
            CatalogEntry ce = (CatalogEntry) e.nextElement();
            if (ce.getEntryType() == Catalog.PUBLIC) {
                stream.println( "PUBLIC Entry");
            } else if (ce.getEntryType() == Catalog.SYSTEM) {
                stream.println( "SYSTEM Entry");
            } else if (ce.getEntryType() == Catalog.DELEGATE_PUBLIC) {
                stream.println( "DELEGATE_PUBLIC Entry");
            } else if (ce.getEntryType() == Catalog.DELEGATE_SYSTEM) {
                stream.println( "DELEGATE_SYSTEM Entry");
            } else {
                stream.println( "UNKNOWN Entry " + ce);
            }

            try {
                // The argument count comes from the entry type; an exception while reading
                // arguments is printed to the stream and the walk goes on with the next entry.
                for (int i=0; i<CatalogEntry.getEntryArgCount(ce.getEntryType()); i++) {
                    stream.println("  arg[" + i + "]=" + ce.getEntryArg(i));
                }
            } catch (Exception e2) {
                stream.println(e2);
            }
        }
        Enumeration en=resolver.getCatalogs();
        while (en.hasMoreElements()) {
            // Child catalogs are cast to MyResolver for the recursive call.
            dumpResolverEntries(stream, (MyResolver)en.nextElement());
        }
    }

    public Vector getCatalogEntries() {
        Vector result = new Vector();
        if (resolver == null) {
            return result;
        }
        collectEntries(result, resolver);

        return result;
    }

    /**
     * Turns PUBLIC and SYSTEM entries into records, skips delegate and other types, then recurses
     * into child catalogs, so parent entries precede child entries. Example: a PUBLIC entry with
     * args (P, S) gives record (P, S, null), while a SYSTEM entry with args (S, U) gives (null, S,
     * U).
     */
    protected void collectEntries(Vector result, MyResolver resolver) {
        Enumeration e = resolver.getEntries();
        while (e.hasMoreElements()) {

            CatalogEntry ce = (CatalogEntry) e.nextElement();
            try {
                if (ce.getEntryType() == Catalog.PUBLIC) {
                    result.addElement(new CatalogRecord(
                                          ce.getEntryArg(0),
                                          ce.getEntryArg(1),
                                          null));
                } else if (ce.getEntryType() == Catalog.SYSTEM) {
                    result.addElement(new CatalogRecord(
                                          null,
                                          ce.getEntryArg(0),
                                          ce.getEntryArg(1)));
                } else if (ce.getEntryType() == Catalog.DELEGATE_PUBLIC) {
                } else if (ce.getEntryType() == Catalog.DELEGATE_SYSTEM) {
                }
            } catch (Exception e2) {
                // A failing entry is logged and skipped; the remaining entries are still
                // collected.
                System.err.println("Exception in getCatalogEntries " + e2);
            }
        }
        Enumeration en=resolver.getCatalogs();
        while (en.hasMoreElements()) {
            collectEntries(result, (MyResolver)en.nextElement());
        }
    }

    public static CatalogManager getInstance() {
        return instance;
    }

    public void propertyChange(PropertyChangeEvent event)
    {
        // Only changes to the catalog file list trigger a reload; other property changes are
        // ignored.
        if ("xml.catalog.files"
            .equals(event.getPropertyName())){

            reloadCatalogs();
        }
    }

    protected void reloadCatalogs() {
        if (resolver == null) {
            return;
        }
        try {
            String files= getCatalogFiles();
            // A null or empty setting leaves the catalogs already loaded in place.
            if (files != null && files.length() > 0) {
                // loadSystemCatalogs takes its file list from the xml.catalog.files system
                // property, so the configured value is copied there first; this sets the property
                // for the whole JVM.
                System.getProperties()
                    .setProperty("xml.catalog.files", files);
                resolver.loadSystemCatalogs();
            }
        } catch (Exception e) {
            // Load errors are printed, not thrown, so a bad setting cannot break initialize or the
            // listener call.
            System.err.println("Exception in reload of catalogs: " + e);
            e.printStackTrace();
        }

    }

    public String getCatalogFiles() {
        // Reads the live configuration on each call; config must have been set by initialize.
        return config.getPropertyAsString("xml.catalog.files");
    }
}
