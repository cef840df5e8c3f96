/*
 * Builds and opens the modal configuration dialog. showConfiguration loads the UI description from
 * "/UIProperties.ini" and has ConfigurationBuilder create pages into a new registry. An
 * EditorConfiguration passes the builder the settings, resources, locale, frame and history
 * manager. Plug-in configurations are then attached and the registry is handed to the dialog. Each
 * call builds a new registry and a new dialog.
 */
package com.zalbenix.xmleditor.configuration;

import com.zalbenix.configuration.ConfigurationBuilder;
import com.zalbenix.configuration.PageRegistry;
import com.zalbenix.xmleditor.XMLEditor;
import com.zalbenix.xmleditor.utils.ResourceManager;
import com.zalbenix.xmleditor.utils.XmlEditorSettings;

import java.util.Properties;

/**
 * Builds the configuration pages and shows the configuration dialog.
 */
public class ConfigurationLauncher extends PageRegistry
{

    public static void showConfiguration(String panelName)
    {
        ConfigurationLauncher registry = new ConfigurationLauncher();
        Properties uiProperties =
           ConfigurationBuilder.loadProperties("/UIProperties.ini");
        XmlEditorSettings properties = XmlEditorSettings.getInstance();
        XMLEditor editor = XMLEditor.getInstance();
        ConfigurationBuilder.createPages(registry,
                              new EditorConfiguration(uiProperties,
                                                      properties,
                                                      ResourceManager.getInstance(),
                                                      XMLEditor.getPreferredLocale(),
                                                      editor.getFrame(),
                                                      editor.getHistoryManager()));
        // Plug-in configurations are attached to the registry's plugins page only after
        // createPages has run on the registry.
        editor.getPlugInManager().makePluginConfs(registry.getPluginsPage());
        ConfigurationDialog dialog =
           new ConfigurationDialog(editor.getFrame(),
                                   "Configuration", true,
                                   ResourceManager.getInstance(),
                                   editor.getHelpBroker());
        dialog.setConfiguration(registry);
        // A null panel name leaves the dialog on its default page; any other name selects that
        // page before the dialog is shown.
        if (panelName != null) {
            dialog.selectPage(panelName);
        }
        // The dialog is created modal, so this call blocks until the user closes it.
        dialog.setVisible(true);
    }
}
