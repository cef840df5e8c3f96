package com.zalbenix.utils;

/**
 * The file filter of com.zalbenix.ui, made with the extensions first and the description last,
 * or empty and filled with addExtension and setDescription.
 */
public class ExtensionFileFilter extends com.zalbenix.ui.ExtensionFileFilter
{
  public ExtensionFileFilter()
  {
    this(new String[0], null);
  }

  public ExtensionFileFilter(String extension, String description)
  {
    this(new String[] { extension }, description);
  }

  public ExtensionFileFilter(String[] extensions, String description)
  {
    super(description, extensions);
    setDescription(description);
  }
}
