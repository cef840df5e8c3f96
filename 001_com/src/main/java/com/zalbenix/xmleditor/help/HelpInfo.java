package com.zalbenix.xmleditor.help;

/**
 * Filled by HelpTextFactory, which sets tips only for cases 1, 2 and 3.
 */
public class HelpInfo {

    /** Title */
    public String title;

    /** Tips */
    public String[] tips;
    
    /** Follow-up text */
    public String followUp;
}
