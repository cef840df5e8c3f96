package com.zalbenix.net;

import com.zalbenix.chooser.FileURLHelper;
import com.zalbenix.share.url.URLEntityResolver;
import com.zalbenix.share.url.URLHelper;
import com.zalbenix.share.utils.PropertiesSource;
import com.zalbenix.share.utils.ResourcesSource;

import javax.swing.ImageIcon;

/**
 * FilePlugin
 * URL Plugin for the file.
 */

public class FilePlugin extends ProtocolPlugin {
  /**
   * Static, so one icon and one flag are shared by every instance. The flag is set even when
   * loading fails, so loading is tried once and null is returned from then on.
   */
  protected static ImageIcon	icon = null;
  protected static boolean	iconLoaded = false;

  public FilePlugin() {
    super();
  }

  /**
   * @return  Url icon
   */
  public ImageIcon getIcon() {
    if (!iconLoaded) {
      try {
        // An absolute resource path, resolved from the classpath root whatever getClass() returns.
        icon = new ImageIcon(getClass().getResource(getIconResourceString()));
      } catch (Exception e) {
        System.err.println("unable to locate icon with resource string " + getIconResourceString());
      }
      iconLoaded = true;
    }
    return icon;
  }

  /**
   * @return  resource string of the url icon
   */
  public String getIconResourceString() {
    return "/images/open.gif";
  }

  /**
   * @return  url method
   */
  public String getMethod() {
    // PluginRegistry.getFileResolver looks this key up.
    return "File";
  }

  /**
   * Return the URLEntityResolver for this file plugin.
   */
  public URLEntityResolver getEntityResolver() {
    return new com.zalbenix.xml.entityresolvers.FileResolver(getMethod());
  }

  /**
   * Return a FileURLHelper 
   */
  public URLHelper getHelper(ResourcesSource resources, PropertiesSource properties) {
    return new FileURLHelper(getMethod(), resources, properties);
  }

}
