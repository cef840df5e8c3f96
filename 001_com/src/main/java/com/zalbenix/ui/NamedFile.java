package com.zalbenix.ui;

import java.io.File;

/**
 * A file with the name under which it is listed, such as a plugin and its key. Two are equal when
 * both the file and the name are.
 */
public class NamedFile {

  protected File file;
  protected String name;

  public NamedFile(File file, String name) {
    this.file = file;
    this.name = name;
  }

  public File getFile() {
    return file;
  }

  public String getName() {
    return name;
  }

  public boolean equals(Object o) {
    if (!(o instanceof NamedFile))
      return false;
    NamedFile other = (NamedFile) o;
    return (file == null ? other.file == null : file.equals(other.file))
      && (name == null ? other.name == null : name.equals(other.name));
  }

  public int hashCode() {
    return (file == null ? 0 : file.hashCode()) ^ (name == null ? 0 : name.hashCode());
  }

  public String toString() {
    return name;
  }
}
