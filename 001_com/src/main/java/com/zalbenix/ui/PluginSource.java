package com.zalbenix.ui;

import java.io.File;

/**
 * The file a plugin was loaded from, with the plugin's short name.
 */
public class PluginSource extends NamedFile {

  public PluginSource(File file, String shortName) {
    super(file, shortName);
  }
}
