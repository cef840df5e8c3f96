/*
 * Configuration page listing plugin directories. getPanel builds the panel lazily and loads the
 * "plugindirs" setting into it; freePanel drops it, so the next getPanel builds and loads afresh.
 * The panel's refreshPlugins writes the list back to that same setting, and listPlugins opens a
 * plugin list dialog.
 */
package com.zalbenix.csseditor.configuration;

import com.zalbenix.configuration.ConfigurationContext;
import com.zalbenix.configuration.ConfigurationPage;
import com.zalbenix.csseditor.CSSEditor;
import com.zalbenix.csseditor.dialogs.PluginListDialog;
import com.zalbenix.csseditor.utils.CssEditorResources;
import com.zalbenix.csseditor.utils.EditorSettings;
import com.zalbenix.dialogs.panels.PluginDirsPanel;
import com.zalbenix.utils.FileUtils;

import javax.swing.JPanel;

public class PluginsConfigurationPage extends ConfigurationPage {
  PluginDirsPanel pluginDirsPanel;
  
  public PluginsConfigurationPage(String name, ConfigurationContext context) {
    super(name, context);
  }
  
  /**
   * Reports success without doing anything.
   */
  public boolean fill() {
    return true;
  }

  protected void buildPanel() {
    pluginDirsPanel = new PluginDirsPanel(CssEditorResources.getInstance())
    {
      public void listPlugins()
      {
        PluginListDialog pld = new PluginListDialog(CSSEditor.getInstance(), true);
        pld.refreshListData();
        pld.show();
      }
      
      public void refreshPlugins()
      {
        // The directory list is joined into one path string here and split back by
        // FileUtils.splitPathList in loadSettings, so both sides share one "plugindirs" format.
        String plugindirs = FileUtils.joinPath(pluginDirsPanel.getListData());
        EditorSettings.instance().setProperty("plugindirs", plugindirs);
      }
    };
    
  }
  
  public JPanel getPanel() {
    if (pluginDirsPanel == null) {
      buildPanel();
      loadSettings();
    }
    return pluginDirsPanel;
  }

  public void freePanel() {
    pluginDirsPanel = null;
  }
  
  private void loadSettings()
  {
    // init directories list
    System.err.println("initSettings " + EditorSettings.instance().getPropertyAsString("plugindirs"));
    String pluginDirs = EditorSettings.instance().getPropertyAsString("plugindirs");
    
    pluginDirsPanel.setListData(FileUtils.splitPathList(pluginDirs));
    
  }        
}
