/*
 * Builds the source-view style set from a dummy XML token, then lets the editor settings decide
 * whether line numbers are shown.
 */
package com.zalbenix.xmleditor.sourceview;

import com.zalbenix.share.utils.PropertiesSource;
import com.zalbenix.sourceview.SourceStyles;
import com.zalbenix.sourceview.xml.XmlToken;
import com.zalbenix.xmleditor.utils.XmlEditorSettings;

public class SourceContext extends SourceStyles {

  public SourceContext() {
    super(XmlToken.getDummyToken());
    PropertiesSource settings = XmlEditorSettings.getInstance();
    // The inherited default is replaced only when the key is present, so a missing setting keeps
    // the superclass value.
    if(settings.getProperty("sourcecontext.show.linenumber.only.once") != null)
      showLineNumbers = settings.getPropertyAsBoolean("sourcecontext.show.linenumber.only.once") ;
  }
}
