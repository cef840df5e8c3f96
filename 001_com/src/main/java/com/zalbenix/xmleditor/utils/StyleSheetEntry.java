package com.zalbenix.xmleditor.utils;

/**
 * Specifies the XML processing instruction for an XML document stylesheet.
 *
 */
public class StyleSheetEntry {

    // The title and href for the style sheet
    String title;
    String href;

    /**
     * Either value may be null. StyleSheetMenu labels an entry by its href's file name when the
     * title is null.
     */
    public StyleSheetEntry(String title_, String href_) {
        title = title_;
        href = href_;
    }

    public String getHref() {
        return href;
    }

    public String getTitle() {
        return title;
    }

}
