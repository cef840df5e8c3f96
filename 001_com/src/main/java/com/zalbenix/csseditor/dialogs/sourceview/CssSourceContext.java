package com.zalbenix.csseditor.dialogs.sourceview;

import com.zalbenix.csseditor.utils.EditorSettings;
import com.zalbenix.share.utils.PropertiesSource;
import com.zalbenix.sourceview.SourceStyles;

/** Source styles for CSS. The line number display can be set through
 *  the editor settings.
 **/
public class CssSourceContext extends SourceStyles {
    public CssSourceContext() {
        // Styles are keyed by CssTokenType ids; the sentinel has id -1.
        super(CssTokenType.getSentinel());
        PropertiesSource properties=EditorSettings.getInstance();
        // Without this setting the inherited showLineNumbers value stays as it is.
        if (properties.getProperty("sourcecontext.show.linenumber.only.once")!=null)
            showLineNumbers=properties.getPropertyAsBoolean("sourcecontext.show.linenumber.only.once");
    }
}
