/*
 * Network preferences page for the editor. It reuses the shared network page and only supplies the
 * panel, a NetworkSettingsPanel built from the editor's resource manager and settings.
 */
package com.zalbenix.xmleditor.configuration;

import com.zalbenix.configuration.ConfigurationContext;
import com.zalbenix.configuration.NetworkPreferencesPage;
import com.zalbenix.dialogs.panels.NetworkSettingsPanel;
import com.zalbenix.xmleditor.utils.ResourceManager;
import com.zalbenix.xmleditor.utils.XmlEditorSettings;

public class XMLEditorNetworkPreferencesPage
    extends NetworkPreferencesPage
{

    public XMLEditorNetworkPreferencesPage(String panelName,
                                ConfigurationContext confcontext)
    {
        super(panelName, confcontext);
    }

    protected void buildPanel()
    {
        // The panel is assigned to the inherited panel field; the shared page supplies every other
        // method.
        panel = new NetworkSettingsPanel(ResourceManager.getInstance(),
                                          XmlEditorSettings.getInstance());
    }
}
