/*
 * Stand-in: part of the additions to Xerces 2.4 that no registry serves. Opens to the editor the
 * members of XMLSchemaLoader, SchemaGrammar and XMLSchemaValidator that Xerces 2.4 keeps
 * package-private.
 */
package org.apache.xerces.impl.xs;

import java.io.IOException;
import java.util.Hashtable;

import org.apache.xerces.impl.XMLErrorReporter;
import org.apache.xerces.impl.xs.models.CMBuilder;
import org.apache.xerces.xni.parser.XMLInputSource;

public class SchemaLoaderAccess {

    /** A loader that puts its grammars into bucket and builds content models with builder. */
    public static XMLSchemaLoader newLoader(XMLErrorReporter reporter, XSGrammarBucket bucket,
                                            SubstitutionGroupHandler groups, CMBuilder builder) {
        return new XMLSchemaLoader(reporter, bucket, groups, builder);
    }

    public static SchemaGrammar loadSchema(XMLSchemaLoader loader, XSDDescription description,
                                           XMLInputSource source, Hashtable locationPairs) throws IOException {
        return loader.loadSchema(description, source, locationPairs);
    }

    public static XSElementDecl[] getSubstitutionGroups(SchemaGrammar grammar) {
        return grammar.getSubstitutionGroups();
    }

    /** The locations of one entry of a location-pair table (an XMLSchemaLoader.LocationArray). */
    public static String[] getLocationArray(Object locations) {
        return ((XMLSchemaLoader.LocationArray) locations).getLocationArray();
    }

    /** Adds location to the entry of key in a location-pair table, making the entry if needed. */
    public static void addLocation(Hashtable locationPairs, String key, String location) {
        XMLSchemaLoader.LocationArray locations = (XMLSchemaLoader.LocationArray) locationPairs.get(key);
        if (locations == null) {
            locations = new XMLSchemaLoader.LocationArray();
            locationPairs.put(key, locations);
        }
        locations.addLocation(location);
    }

    /** The grammars a validator has loaded so far (it gives them to the grammar pool only at the end). */
    public static SchemaGrammar[] getGrammars(XMLSchemaValidator validator) {
        return validator.fGrammarBucket.getGrammars();
    }
}
