/*
 * Catalogs configuration page whose buildPanel fills the inherited listPanel with a CatalogsPanel
 * that takes its text from the CSS editor's shared resources instance.
 */
package com.zalbenix.csseditor.configuration;

import com.zalbenix.configuration.CatalogsConfigurationPage;
import com.zalbenix.configuration.ConfigurationContext;
import com.zalbenix.csseditor.utils.CssEditorResources;
import com.zalbenix.dialogs.panels.CatalogsPanel;

public class CSSEditorCatalogsConfigurationPage extends CatalogsConfigurationPage {

  public CSSEditorCatalogsConfigurationPage(String name, ConfigurationContext context) {
    super(name, context);
  }

  protected void buildPanel() {
    listPanel = 
       new CatalogsPanel(CssEditorResources.getInstance());
  }
}
