/*
 * Serves XML entities from definitions added in memory with addEntity, matching a request's public
 * and system IDs exactly against each stored pair, with nulls matching only nulls. Resolution is
 * its only real work: install, deinstall, backup and close do nothing, the reason is empty and no
 * output source is offered.
 */
package com.zalbenix.share.url;

import com.zalbenix.share.utils.Interruptable;

import java.awt.Frame;
import java.io.StringBufferInputStream;
import java.util.Vector;

import org.xml.sax.InputSource;

/**
 * Resolves entities from definitions held in memory.
 */
public class StringURLEntityResolver implements URLEntityResolver {
    public static final String STRING_METHOD = "string-resolver";
    public static final boolean DEBUG        = true;

    /**
     * Holds Entity records in insertion order; duplicate ID pairs are accepted without a check.
     */
    Vector entities = new Vector();

    public String getMethod() {
        return STRING_METHOD;
    }

    public void addEntity(
        String uri,
        String publicid,
        String definition) {
        entities.addElement(new Entity(uri, publicid, definition));
    }

    public InputSource resolveEntity(String uri, String publicId) {
        System.err.println("resolveEntity [" + uri + "], [" + publicId + "]");
        Entity match = null;
        // Linear scan in insertion order; the first entry whose two IDs both match wins, so a pair
        // added twice resolves to the earlier definition.
        for (int i = 0; i < entities.size(); i++) {
            Entity current = (Entity) entities.elementAt(i);
            // Called in SAX order: the first argument is the public ID, the second the system ID.
            if (matches(uri, current.publicid) && matches(publicId, current.uri)) {
                match = current;
                break;
            }
        }
        if (match != null) {
            StringBufferInputStream sbs =
                new StringBufferInputStream(match.definition);
            if (DEBUG) {
                System.err.println("returning:\n" + match.definition);
            }
            return new InputSource(sbs);
        }
        // Null tells the SAX parser to open the system ID itself.
        return null;
    }

    /**
     * Null-safe equality: two nulls match, a null never matches a string, and otherwise
     * String.equals decides.
     */
    boolean matches(String one, String two) {
        if (one == null)
            return (two == null);
        return one.equals(two);
    }

    public String getReason() {
        return "";
    }

    public void install(Frame frame, Interruptable content) {
    }

    public void deinstall() {
    }

    public OutputSource getOutputSource(URLEntityInfo info) {
        return null;
    }

    public void backupEntity(URLEntityInfo info, String path) {
    }

    public void entityClosed(URLEntityInfo info) {
    }

    public static class Entity {
        String uri;
        String publicid;
        String definition;

        Entity(String uri, String publicid, String definition) {
            this.uri = uri;
            this.publicid = publicid;
            this.definition = definition;
        }
    }
}
