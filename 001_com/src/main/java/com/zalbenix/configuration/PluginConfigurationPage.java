/*
 * Wraps a plugin-supplied PluginConfigurationPanel as a configuration page. The constructor
 * creates the panel named by the page's PluginClassName and calls initSettings. isDirty, commit
 * and reset forward to isDirty, applySettings and initSettings on it.
 */
package com.zalbenix.configuration;

import com.zalbenix.share.utils.PluginConfigurationPanel;

public class PluginConfigurationPage extends ConfigurationPage
{
  public PluginConfigurationPage(String pageName, ConfigurationContext settings)
  {
    super(pageName, settings);

    try
    {
      String className = settings.getProperty(pageName + "." + ConfigurationBuilder.CONFIG_PLUGINCLASSNAME);

      // A missing class name or a failed creation throws IllegalArgumentException; the catch
      // prints the stack trace and rethrows, so construction fails.
      if(className == null) throw new IllegalArgumentException("No config page for PluginConfigurationPage");

      // The plugin class is loaded through the context's second class loader and must have a
      // (ResourcesSource, PropertiesSource) constructor.
      PluginConfigurationPanel pluginPanel = (PluginConfigurationPanel) com.zalbenix.utils.Encodings2.createObjectWithLoader(className, settings.getClassLoader2(), new Class[] { com.zalbenix.share.utils.ResourcesSource.class, com.zalbenix.share.utils.PropertiesSource.class }, new Object[] { settings.getResources(), settings.getPropertiesSource() });
      if(pluginPanel == null) throw new IllegalArgumentException("PluginConfigurationPage could not create " + className);

      pluginPanel.initSettings();
      this.panel = pluginPanel;
    } catch (RuntimeException exc)
    {
      exc.printStackTrace();
      throw exc;
    }
  }
  
  /**
   * The panel already exists from the constructor, so building only attaches help.
   */
  protected void buildPanel()
  {
    attachHelp(panel);
  }

  public boolean isDirty()
  {
    if(panel == null) return false;
    // Any Throwable from the plugin is printed and answered with false instead of propagating.
    try
    {
      return ((PluginConfigurationPanel) panel).isDirty();
    }
    catch(Throwable e)
    {
      System.err.println("Error in PluginConfigurationPanel.isDirty: " + e);
      e.printStackTrace();
    }
    return false;
  }

  public void commit()
  {
    if(panel == null) return;
    // Errors from applySettings are printed and swallowed, so commit still returns normally.
    try
    {
      ((PluginConfigurationPanel) panel).applySettings();
    }
    catch(Throwable e)
    {
      System.err.println("Error in PluginConfigurationPanel.commit: " + e);
      e.printStackTrace();
    }
  }

  public void reset()
  {
    if(panel == null) return;
    // Resetting re-runs initSettings, the same call the constructor used to load the panel.
    try
    {
      ((PluginConfigurationPanel) panel).initSettings();
    }
    catch(Throwable e)
    {
      System.err.println("Error in PluginConfigurationPanel.reset: " + e);
      e.printStackTrace();
    }
  }
}
