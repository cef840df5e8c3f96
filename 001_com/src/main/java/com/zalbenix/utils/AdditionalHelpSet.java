package com.zalbenix.utils;

/**
 * The help set that a document's style sheet names (additional-helpset-location, -name and
 * -mapfile), loaded by HelpSetLoader.
 */
public class AdditionalHelpSet extends HelpSetLoader {

    public AdditionalHelpSet(String location, String helpSetName, String mapFile) {
        super(location, helpSetName, mapFile);
    }
}
