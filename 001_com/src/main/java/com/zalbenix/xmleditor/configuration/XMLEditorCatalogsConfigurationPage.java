/*
 * Catalogs configuration page for the editor. Its only change to the shared catalogs page is that
 * the list panel is a CatalogsPanel built with the editor's resource manager.
 */
package com.zalbenix.xmleditor.configuration;

import com.zalbenix.configuration.CatalogsConfigurationPage;
import com.zalbenix.configuration.ConfigurationContext;
import com.zalbenix.dialogs.panels.CatalogsPanel;
import com.zalbenix.xmleditor.utils.ResourceManager;

/**
 * ConfigurationPage for catalogs.
 */
public class XMLEditorCatalogsConfigurationPage
    extends CatalogsConfigurationPage
{

    public XMLEditorCatalogsConfigurationPage(String panelName, ConfigurationContext confcontext)
    {
        super(panelName, confcontext);
    }

    protected void buildPanel()
    {
        // This fills the inherited listPanel field instead of returning a panel.
        listPanel = new CatalogsPanel(ResourceManager.getInstance());
    }
}
