/*
 * Page list that also remembers the page added under the key PLUGINS_PAGE; a later page with that
 * key replaces it.
 */
package com.zalbenix.configuration;

public class PageRegistry extends PageList
{
  ConfigurationPage pluginsPage;
  
  public void addPage(String key, ConfigurationPage page)
  {
    if("PLUGINS_PAGE".equals(key)) pluginsPage = page;
    super.addPage(key, page);
  }
  
  public ConfigurationPage getPluginsPage()
  {
    return pluginsPage;
  }
}
