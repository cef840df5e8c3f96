/*
 * Base page that builds a NetworkSettingsPanel lazily on the first getPanel and loads its
 * settings. isDirty, commit and reset forward to the panel and do nothing while it is absent, so
 * after freePanel the next getPanel rebuilds and reloads it.
 */
package com.zalbenix.configuration;

import com.zalbenix.dialogs.panels.NetworkSettingsPanel;

import javax.swing.JPanel;

public abstract class NetworkPreferencesPage extends ConfigurationPage
{
  protected NetworkSettingsPanel panel;

  public NetworkPreferencesPage(String name, ConfigurationContext settings)
  {
    super(name, settings);
  }

  /**
   * Must assign panel, since getPanel calls loadSettings on it right afterwards.
   */
  protected abstract void buildPanel();

  public JPanel getPanel()
  {
    if(panel == null)
    {
      buildPanel();
      panel.loadSettings();
    }
    return panel;
  }

  public void freePanel()
  {
    this.panel = null;
  }

  public boolean isDirty()
  {
    if(panel == null) return false;

    return panel.isChanged();
  }

  public void commit()
  {
    if(panel == null) return;

    panel.saveSettings();
  }

  public void reset()
  {
    if(panel == null) return;

    panel.loadSettings();
  }
}
