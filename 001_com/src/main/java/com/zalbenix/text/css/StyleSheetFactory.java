/*
 * Keeps one factory, created on the first getInstance call and reused afterwards, that builds
 * StyleResolver objects from either an entity resolver with a UniqueId or a HistoryInfo source;
 * building from a source can throw CSSParseException.
 */
package com.zalbenix.text.css;

import com.zalbenix.chooser.HistoryInfo;
import com.zalbenix.css.CSSParseException;
import com.zalbenix.utils.UniqueId;

import org.xml.sax.EntityResolver;

public class StyleSheetFactory {

    private static StyleSheetFactory instance;

    public static StyleSheetFactory getInstance() {
        if (instance == null) {
            instance = new StyleSheetFactory();
        }
        return instance;
    }

    public StyleResolver create(EntityResolver resolver, UniqueId id) {
        return new StyleResolver(resolver, id);
    }
    
    public StyleResolver createFromSource(HistoryInfo info, EntityResolver resolver) throws CSSParseException {
        return new StyleResolver(info, resolver);
    }
}
