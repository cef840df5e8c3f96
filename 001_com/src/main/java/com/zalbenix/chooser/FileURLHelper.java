package com.zalbenix.chooser;

import com.zalbenix.net.UrlUtils;
import com.zalbenix.share.url.FileInfo;
import com.zalbenix.share.url.PaneErrorHandler;
import com.zalbenix.share.url.URLPane;
import com.zalbenix.share.utils.PropertiesSource;
import com.zalbenix.share.utils.ResourcesSource;
import com.zalbenix.utils.Encodings2;
import com.zalbenix.utils.FileUtils;

import java.io.File;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

/**
 * File-system helper: browses, saves and checks system IDs as local files, using JFileChooser
 * dialogs.
 */
public class FileURLHelper extends AbstractUrlHelper {
  String name = getResource(NAME_STRING);

  /**
   * Shared by every instance and starts at the working directory. It holds the last chosen file,
   * not its folder; JFileChooser uses the parent of a non-directory, and resolveFile resolves
   * relative paths against it.
   */
  static File lastDirectory = new File(System.getProperty("user.dir"));

  protected static final String BROWSE_STRING = "filehelper.browse";
  protected static final String NAME_STRING = "filehelper.name";
  protected static final String FILE_IS_A_DIRECTORY = "filehelper.file.is.a.directory";
  protected static final String FILE_CANNOT_BE_READ = "filehelper.file.cannot.be.read";
  protected static final String FILE_CANNOT_LOAD = "filehelper.file.cannot.load";
  protected static final String FILE_CANNOT_SAVE_WITHOUT_NAME = "filehelper.file.cannot.save.without.name";
  protected static final String PATH_DOES_NOT_EXIST = "filehelper.path.does.not.exist";
  protected static final String DIRECTORY_IS_NOT_WRITABLE = "filehelper.directory.not.writable";
  protected static final String FILE_CANNOT_SAVE = "filehelper.cannot.save";
  protected static final String FILE_IS_DOES_NOT_EXIST = "filehelper.file.does.not.exist";
  protected static final String FILE_DOES_EXIST = "filehelper.file.already.exist";
  private static boolean debug = false;

  public FileURLHelper(String instanceName, ResourcesSource resources, PropertiesSource props) {
    super(instanceName, resources, props);
  }

  public String getName() {
    return name;
  }

  /**
   * Returns true only when an existing, non-directory file is approved. Its URL then replaces the
   * pane's IDs, with public ID, username and password null. Any exception is rethrown as an
   * IOException carrying only the message.
   */
  public boolean browseAction(URLPane pane) throws IOException {
    try {
      JFileChooser chooser = new JFileChooser();
      String systemID = pane.getSystemID();
      String category = pane.getCategory();

      // Filters come from the pane's category, and the first one becomes the active filter.
      FileFilter[] filters = FileTypeRegistry.getInstance().getFileFilters(category);

      for (int i = 0; i < filters.length; i++) {
        chooser.addChoosableFileFilter(filters[i]);
      }

      if (filters.length > 0) {
        chooser.setFileFilter(filters[0]);
      }

      String filename = FileUtils.urlToPath(systemID);

      // Open on the pane's current file when it has one, otherwise on the last chosen location.
      if ((filename != null) && (filename.length() > 0)) {
        File f = new File(filename);

        chooser.setCurrentDirectory(f);
        chooser.setSelectedFile(f);
      } else {
        chooser.setCurrentDirectory(lastDirectory);
      }

      if (chooser.showOpenDialog(pane.getComponent()) == JFileChooser.APPROVE_OPTION) {
        File f = chooser.getSelectedFile();

        if (f == null) {
          return false;
        }

        // Approving a directory or a name that does not exist gives false and leaves lastDirectory
        // unchanged.
        if (f.exists() && !f.isDirectory()) {
          lastDirectory = f;
          pane.setIDs(null, FileUtils.toUrl(f).toExternalForm(), null, null, getMethod());
          return true;
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
      throw new IOException(e.getMessage());
    }

    return false;
  }

  //This gets called to save a file.
  public boolean saveAction(URLPane pane) throws IOException {
    try {
      // In embedded mode with the open dialog preferred, saving reuses browseAction, so only
      // existing files can be picked.
      if (Encodings2.isEmbedded() && Encodings2.isOpenDialogPreferred()) {
        return browseAction(pane);
      } else {
        JFileChooser chooser = new JFileChooser();
        String filename = FileUtils.urlToPath(pane.getSystemID());

        if ((filename != null) && (filename.length() > 0)) {
          File f = new File(filename);

          chooser.setCurrentDirectory(f);
          chooser.setSelectedFile(f);
        } else {
          chooser.setCurrentDirectory(lastDirectory);
        }

        if (chooser.showSaveDialog(pane.getComponent()) == JFileChooser.APPROVE_OPTION) {
          File f = chooser.getSelectedFile();

          if (f == null) {
            return false;
          }

          // Unlike browseAction there is no existence check, so a new name is accepted here;
          // isValidForSave judges it later.
          lastDirectory = f;
          pane.setIDs(null, FileUtils.toUrl(f).toExternalForm(), null, null, getMethod());
          return true;
        }
      }
    } catch (Exception e) {
      throw new IOException(e.getMessage());
    }

    return false;
  }

  public String getButtonString() {
    return getResource(BROWSE_STRING);
  }



  /**
   *   This takes a systemID, and works out what file we are referring to.
   * If the systemID is a url, then convert back to a file and create it.
   * If the systemID is an absolute path, then the FileInfo gets the normalized
   * form of it as its system id.
   * Otherwise the path is resolved against the last used file, and the FileInfo
   * gets the URI of the resolved file as its system id.
   *
   * @param fi     The FileInfo object for this, so we can set the systemID
   * @param systemID This is the systemID as a string.
   * @return File which is the resolved file.
   * @exception Exception Thrown if something breaks.
   */
  private File resolveFile(FileInfo fi, String systemID) throws Exception {
    File f = null;

    // A URI leaves fi's system ID as it is; the other two branches rewrite it.
    if (UrlUtils.isValidUri(systemID)) {
      //This is a url, so convert it back to a file.
      String filename = FileUtils.urlToPath(systemID);

      f = new File(filename);
    } else if (FileUtils.isAbsolutePath(systemID)) {
      fi.setSystemID(UrlUtils.normalizeUri(systemID));
      f = new File(systemID);
    } else {
      // Here, we have a relative path - so first work out the name of the file, then set the systemid.
      f = new File(lastDirectory, systemID);
      fi.setSystemID(FileUtils.toUri(f).toString());
    }

    return f;
  }

  /** Returns null if OK, else an error handler saying why not. */
  public PaneErrorHandler isValidForLoad(FileInfo fi) {
    // A problem reported by the superclass's isValidForSave check is returned before any file is
    // looked at.
    PaneErrorHandler reportedBelow = super.isValidForSave(fi);

    if (reportedBelow != null) {
      return reportedBelow;
    } else {
      String systemID = fi.getSystemID();

      try {
        // resolveFile may rewrite fi's system ID, so the systemID read above keeps the text as it
        // was for the failure message.
        File f = resolveFile(fi, fi.getSystemID());

        if (debug) {
          System.err.println("Checking File " + f);
        }

        // The directory test comes first, so a directory is never reported as missing or
        // unreadable.
        if (f.isDirectory()) {
          return error(getResource(FILE_IS_A_DIRECTORY), fi.getCategory());
        } else if (!f.exists()) {
          return error(getResource(FILE_IS_DOES_NOT_EXIST), fi.getCategory());
        } else if (!f.canRead()) {
          return error(getResource(FILE_CANNOT_BE_READ), fi.getCategory());
        } else {
          return null;
        }
      } catch (Exception e) {
        e.printStackTrace();
        // Unlike the checks above, this error carries no category.
        return error(getResource(FILE_CANNOT_LOAD) + systemID);
      }
    }
  }

  public PaneErrorHandler isValidForSave(FileInfo fi) {
    //Here we ensure the parent directory exists, is writable - and if the specified
    //file exists, we warn.
    PaneErrorHandler reportedBelow = super.isValidForSave(fi);

    if (reportedBelow != null) {
      return reportedBelow;
    } else {
      String systemID = fi.getSystemID();

      try {
        File f = resolveFile(fi, systemID);

        if (debug) {
          System.err.println("Checking File " + f);
        }

        if (f.isDirectory()) {
          if (debug) {
            System.err.println(getResource(FILE_IS_A_DIRECTORY));
          }

          return error(getResource(FILE_IS_A_DIRECTORY), fi.getCategory());
        } else if (f.exists()) {
          // An existing file gives a warning, not an error.
          return warning(getResource(FILE_DOES_EXIST), fi.getCategory());
        } else {
          File parent = FileUtils.getParentFile(f);

          // No parent directory means there is no name to save under.
          if (parent == null) {
            if (debug) {
              System.err.println(getResource(FILE_CANNOT_SAVE_WITHOUT_NAME));
            }

            return error(getResource(FILE_CANNOT_SAVE_WITHOUT_NAME), fi.getCategory());
          } else if (!parent.exists()) {
            if (debug) {
              System.err.println(getResource(PATH_DOES_NOT_EXIST));
            }

            return error(getResource(PATH_DOES_NOT_EXIST), fi.getCategory());
          } else if (!parent.canWrite()) {
            if (debug) {
              System.err.println(getResource(DIRECTORY_IS_NOT_WRITABLE));
            }

            return error(getResource(DIRECTORY_IS_NOT_WRITABLE), fi.getCategory());
          } else {
            return null;
          }
        }
      } catch (Exception e) {
        e.printStackTrace();

        if (debug) {
          System.err.println(getResource(FILE_CANNOT_SAVE) + systemID);
        }

        return error(getResource(FILE_CANNOT_SAVE) + systemID);
      }
    }
  }
}
