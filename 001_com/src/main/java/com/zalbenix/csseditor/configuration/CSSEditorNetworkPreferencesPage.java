/*
 * Network preferences page for the CSS editor: buildPanel sets the inherited panel to a
 * NetworkSettingsPanel given the editor's resources instance and its shared EditorSettings
 * instance.
 */
package com.zalbenix.csseditor.configuration;

import com.zalbenix.configuration.ConfigurationContext;
import com.zalbenix.configuration.NetworkPreferencesPage;
import com.zalbenix.csseditor.utils.CssEditorResources;
import com.zalbenix.csseditor.utils.EditorSettings;
import com.zalbenix.dialogs.panels.NetworkSettingsPanel;

public class CSSEditorNetworkPreferencesPage  extends NetworkPreferencesPage {
  
  public CSSEditorNetworkPreferencesPage(String name, ConfigurationContext context) {
    super(name, context);
  }
  
  protected void buildPanel() {
    panel =  new NetworkSettingsPanel(CssEditorResources.getInstance(), 
                                   EditorSettings.instance());
  }
  
}
