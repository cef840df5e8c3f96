package com.zalbenix.csseditor.ui;

import org.w3c.dom.css.CSSMediaRule;

/**
 * Wrapper for a css media rule, so the tree can show the rule by its media name
 * and still give back the original rule.
 */
public class MediaRule {
    private CSSMediaRule mediaRule = null;
    private String name;

    public  MediaRule(CSSMediaRule rule, String str) {
        this.name = str;
        this.mediaRule = rule;
    }

    public  String getName() {
        return name;
    }

    public  String getDisplayName() {
        return "media "+name;
    }

    public  CSSMediaRule getMediaRule(){
        return mediaRule;
    }

}
