/*
 * Filters directory entries by a case-insensitive name suffix, and expands a file name of the form
 * *suffix into the matching files of its parent directory, returning any other name as a
 * one-element array.
 */
package com.zalbenix.utils;

import java.io.File;
import java.io.FilenameFilter;

public class ExtensionFilter implements FilenameFilter {
  private String[] extensions;

  public ExtensionFilter(String ext) {this(new String[] {ext});}

  public ExtensionFilter(String[] exts) {
    extensions = new String[exts.length];
    for (int i = 0; i < exts.length; i++)
      extensions[i] = exts[i].toLowerCase();
  }

  /**
   * Matching is a plain suffix test, so txt also accepts mytxt; pass .txt to require the dot.
   */
  public boolean accept(File dir, String name) {
    name = name.toLowerCase();
    for (int i=0; i < extensions.length; i++)
      if (name.endsWith(extensions[i]))
        return true;

    return false;
  }

  /**
   * Expands a file name starting with '*'.  If file is not wild card, then it is
   * returned in an array
   */
    public static File[] expandWildcard(File onFile) {
        if(onFile == null) return null;
        File fromDir;
        String pathString = onFile.getParent();
        fromDir = pathString != null ? new File(pathString) : new File("");

        String filename = onFile.getName();
        // Only a leading star counts; * alone gives an empty suffix that accepts every entry.
        if(filename.length() > 0 && filename.charAt(0) == '*') {
            String filter = filename.substring(1, filename.length());
            ExtensionFilter extensionFilter = new ExtensionFilter(filter);

            String[] files = fromDir.list(extensionFilter);
            // list returns null when the directory cannot be read, and so does this method.
            if(files == null) return null;

            File[] fileArray = new File[files.length];
            for(int i = 0; i < files.length; i++) {
                fileArray[i] = new File(fromDir.getPath() + java.io.File.separator + files[i]);
            }
            return fileArray;
        } else {
            File[] array = new File[1];
            array[0] = onFile;
            return array;
        }
    }

}
