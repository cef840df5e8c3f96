package com.zalbenix.ui;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/** A file filter that filters on file extensions.
 */
public class ExtensionFileFilter extends FileFilter
{
  String description = null;
  String[] extensions = null;

  /** @param extensions0 a list of extensions. If null, no file is accepted
      and the description is null.
   */
  public ExtensionFileFilter(String description0, String[] extensions0)
  {
    if(extensions0 != null)
    {
      // Copied so later changes to the caller's array do not alter the filter.
      extensions = new String[extensions0.length];
      for(int i = 0; i < extensions0.length; i++)
      {
        extensions[i] = extensions0[i];
      }
      // E.g. "Images" with png and gif gives "Images [ png, gif]".
      description = description0 + " ";
      if(extensions0 != null)
      {
        description += "[";
        for(int i = 0; i < extensions.length; i++)
        {
          description += " " + extensions[i];
          if(i < extensions0.length-1) description += ",";
        }
        description += "]";
      }
    }
    else
      extensions = null; // a null extension list accepts no files
  }
  public boolean accept(File f)
  {
    if(f == null || extensions == null) return false;

    // Directories are always accepted so the chooser can still navigate.
    if (f.isDirectory())
    {
      return true;
    }
    for(int i = 0; i < extensions.length; i++)
    {
      // Only the file name is lowercased, so extensions must be given in lower case to match.
      boolean match = f.getName().toLowerCase().endsWith("." + extensions[i]);
      if(match && !f.isDirectory())
        return true;
    }
    return false;
  }

  public String getDescription()
  {
    return description;
  }

  public void setDescription(String description)
  {
    this.description = description;
  }

  /** Accepts the files with this extension too. */
  public void addExtension(String extension)
  {
    String[] old = extensions == null ? new String[0] : extensions;
    extensions = new String[old.length + 1];
    System.arraycopy(old, 0, extensions, 0, old.length);
    extensions[old.length] = extension;
  }
}
