/*
 * Configuration page for plug-in directories. buildPanel makes an anonymous PluginDirsPanel whose
 * callbacks open the plug-in list dialog and write the joined directory list to "plugindirs". They
 * also re-register plug-ins from that list, and they refuse a refresh while a document is open.
 * getPanel builds the panel on first use and fills it from the "plugindirs" setting. isDirty,
 * commit and reset also handle the joined list, in addition to what the superclass does.
 */
package com.zalbenix.xmleditor.configuration;

import com.zalbenix.configuration.ConfigurationContext;
import com.zalbenix.configuration.ConfigurationPage;
import com.zalbenix.dialogs.panels.PluginDirsPanel;
import com.zalbenix.utils.FileUtils;
import com.zalbenix.xmleditor.XMLEditor;
import com.zalbenix.xmleditor.dialogs.PluginListDialog;
import com.zalbenix.xmleditor.utils.ResourceManager;
import com.zalbenix.xmleditor.utils.XmlEditorSettings;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * ConfigurationPage for plugins.
 */
public class PluginsConfigurationPage extends ConfigurationPage
{

    public PluginsConfigurationPage(String panelName, ConfigurationContext confcontext)
    {
        super(panelName, confcontext);
    }

    public boolean fill()
    {
        return true;
    }

    protected void buildPanel()
    {

        pluginDirsPanel = new PluginDirsPanel(ResourceManager.getInstance()){
                public void listPlugins()
                {
                    // Once show returns, the plug-in manager's enabled-state string is read back
                    // and stored under "plugins.disabled".
                    PluginListDialog pluginlistdialog =
                        new PluginListDialog(XMLEditor.getInstance().getFrame(), true);
                    pluginlistdialog.refreshListData();
                    pluginlistdialog.show();
                    XmlEditorSettings.getInstance().setProperty("plugins.disabled", XMLEditor.getInstance().getPlugInManager().getPluginEnabledPropertyString());
                }

                public void refreshPlugins()
                {
                    // The rescan uses the list in the panel, not the stored one: the entries are
                    // joined into one path string, stored as "plugindirs" and passed to the
                    // plug-in manager together with the current "plugins.disabled" value.
                    String plugindirs = FileUtils.joinPath(PluginsConfigurationPage.this.pluginDirsPanel.getListData());
                    XmlEditorSettings.getInstance().setProperty("plugindirs", plugindirs);
                    XMLEditor.getInstance().getPlugInManager().registerPluginsFromPluginsDirs(plugindirs, XmlEditorSettings.getInstance().getPropertyAsString("plugins.disabled"));
                }

                public void actionPerformed(ActionEvent event)
                {
                    // Plugins can only be refreshed while no document is open
                    if(event.getSource() == refreshButton){
                        XMLEditor.getInstance();
                        if(XMLEditor.getCurrentDocument() == null){
                            super.actionPerformed(event);
                        }else{
                            // With a document open, a message is shown instead and no refresh
                            // takes place.
                            JOptionPane.showMessageDialog(XMLEditor.getInstance(),
                                                          ResourceManager.getInstance().getResourceAsString("preferences.plugins.locked.message"));
                        }
                    }else{
                        super.actionPerformed(event);
                    }
                }
        };

    }

    public JPanel getPanel()
    {
        if(pluginDirsPanel == null){
            buildPanel();
            // Loading follows construction, so the panel starts from the stored directory list.
            loadPluginDirs();
        }
        return pluginDirsPanel;
    }

    public void freePanel()
    {
        pluginDirsPanel = null;
    }

    private void loadPluginDirs()
    {
        // The stored value is a single path-list string; splitPathList turns it into list entries,
        // the counterpart of the joinPath calls used when storing.
        pluginDirsPanel.setListData(FileUtils.splitPathList(XmlEditorSettings.getInstance().getPropertyAsString("plugindirs")));
    }

    public void reset()
    {
        if(pluginDirsPanel == null)
            return;
        // Reloading the list drops directory edits in the panel before the superclass reset runs.
        loadPluginDirs();
        super.reset();
    }

    public boolean isDirty()
    {
        if(pluginDirsPanel == null)
            return super.isDirty();
        String plugindirs = FileUtils.joinPath(pluginDirsPanel.getListData());
        // The panel's list is joined and compared as one string with the stored value, so
        // reordering the same directories also counts as a change.
        if(!plugindirs.equals(preferences.getPropertyValue("plugindirs")))
            return true;
        return super.isDirty();
    }

    public void commit()
    {
        if(pluginDirsPanel == null){
            super.commit();
            return;
        }else{
            // The directory list is written to preferences before the superclass commit runs.
            preferences.setProperty("plugindirs", FileUtils.joinPath(pluginDirsPanel.getListData()));
            super.commit();
            return;
        }
    }

 /**
  * Null until getPanel builds the panel and again after freePanel; reset, isDirty and commit check
  * it before they touch the panel.
  */
 PluginDirsPanel pluginDirsPanel;
}
