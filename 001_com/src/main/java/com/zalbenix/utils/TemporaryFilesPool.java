package com.zalbenix.utils;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

/**
 * Pool for creating temporary files and cleaning them up together.
 * Callers create files through createTempFile() or createNamedTempFile(),
 * and when those files are no longer needed, somebody is supposed to call
 * cleanUp() in order to release all temporary files of the pool, together
 * with the directory if the pool created it.
 */

public class TemporaryFilesPool {
    /**
     * Holds canonical path strings, not File objects, so releaseFile and cleanUp match and rebuild
     * files by path.
     */
    protected Vector tempFiles = new Vector();
    protected String dirName;
    protected java.io.File dir;
    /**
     * True only when this pool's own mkdirs call made the directory; cleanUp removes the directory
     * only in that case.
     */
    protected boolean created = false;
    /**
     * Set as soon as any strategy in createDir picks a path, so createDir runs at most once per
     * pool.
     */
    protected boolean dirReady = false;
    protected boolean debug = false;

    public TemporaryFilesPool(String dirName) {
        if (debug) System.err.println("new TemporaryFilesPool: "+dirName);
        // The literal string "null" is treated like a null name, so both give the default
        // "tmp-xml".
        if (dirName == null || "null".equals(dirName)) {
            dirName = "tmp-xml";
        }
        this.dirName = dirName;
    }

    /**
     * Tries four places in order: an absolute dirName as given, a subdirectory of java.io.tmpdir,
     * dirName under user.dir, and dirName relative to the current directory. Each try returns once
     * a path is chosen, and an exception moves on to the next try.
     */
    protected void createDir() {
        if (debug) System.err.println("TemporaryFilesPool.createDir()");

        // an absolute dir name is used as it is
        try {
            if (dirName != null) {
                if (FileUtils.isAbsolutePath(dirName)) {
                    if (debug) System.err.println("  absolute");
                    dir = new File(dirName);
                    if (dir.exists()) {
                        if (debug) System.err.println("  already exists");
                        dirReady = true; return;
                    }
                    if (dir.mkdirs()) {
                        if (debug) System.err.println("  directory made");
                        if (debug) System.err.println("TemporaryFilesPool created: "+dir.getCanonicalPath());
                        created = true;
                    }
                    // The directory counts as ready once a path is chosen; if mkdirs did not make
                    // it, created stays false.
                    dirReady = true; return;
                }
            }
        }
        catch (Exception ex) {
            System.err.println("Harmless exception in TemporaryFilesPool: "+ex);
        }

        // otherwise try in the default tmp dir if found
        try {
            String tmpDirPartial = System.getProperty("java.io.tmpdir");
            // An empty or "null" tmpdir property falls back to the current directory.
            if (tmpDirPartial == null || "".equals(tmpDirPartial) || "null".equals(tmpDirPartial)) {
                if (debug) System.err.println("no default tmp dir: .");
                tmpDirPartial = ".";
            }
            if (debug) System.err.println("  trying the platform dir: "+tmpDirPartial);

            // the subdir is based on the dir name and the user name
            if (dirName == null || "null".equals(dirName) || dirName.length() == 0) {
                dirName = "tmp-xml";
            }
            String userName = System.getProperty("user.name");
            // With dirName "tmp-xml", the user name is appended after a dash, giving "tmp-xml-"
            // followed by the user name.
            String defaultDirName = dirName+"-"+userName;
            // in case the directory name is too long, use a random suffix instead
            if (defaultDirName == null || defaultDirName.length() > FileUtils.getMaxNameLength()) {
                // Suffix is 0 to 999 with no separator, so "tmp-xml" becomes e.g. "tmp-xml417".
                defaultDirName = dirName + (int)(1000*Math.random());
            }

            dir = new File(tmpDirPartial+System.getProperty("file.separator")+defaultDirName);
            if (debug) System.err.println("  going for: "+dir);
            if (dir.exists()) {
                if (debug) System.err.println("  already exists");
                dirReady = true; return;
            }
            if (dir.mkdirs()) {
                if (debug) System.err.println("  created: "+dir.getCanonicalPath());
                created = true;
            }
            dirReady = true; return;
        }
        catch (Exception ex) {
            System.err.println("Harmless exception in TemporaryFilesPool: "+ex);
        }

        // if that failed, try under the user's working directory
        try {
            dir = new File(System.getProperty("user.dir")+System.getProperty("file.separator")+dirName);
            if (debug) System.err.println("  trying in home dir: "+dir);
            if (dir.exists()) {
                if (debug) System.err.println("  already exists");
                dirReady = true; return;
            }
            if (dir.mkdirs()) {
                if (debug) System.err.println("  created: "+dir.getCanonicalPath());
                created = true;
            }
            dirReady = true; return;
        }
        catch (Exception ex) {
            System.err.println("Harmless exception in TemporaryFilesPool: "+ex);
        }

        // finally try the dir name as it is, relative to the current dir
        try {
            dir = new File(dirName);
            if (debug) System.err.println("  trying in current dir: "+dir);
            if (dir.exists()) {
                if (debug) System.err.println("  already exists");
                dirReady = true; return;
            }
            if (dir.mkdirs()) {
                if (debug) System.err.println("  created: "+dir.getCanonicalPath());
                created = true;
            }
            dirReady = true; return;
        }
        catch (Exception ex) {
            System.err.println("Harmless exception in TemporaryFilesPool: "+ex);
        }
    }

    /**
     * Creates a temporary file with a default name.
     */
    public File createTempFile() throws IOException {
        return createNamedTempFile(null);
    }

    /**
     * Creates a temporary file using the given prefix.
     */
    public File createNamedTempFile(String prefix) throws IOException {
        // The directory is only chosen when the first file is requested.
        if (dirReady == false) createDir();

        File tempFile = FileUtils.createTempFile(dir, prefix);

        if (debug) System.err.println("TemporaryFilesPool creating temporary file: "+tempFile.getCanonicalPath());

        if (tempFile != null) {
            try {
                // The canonical form is stored so releaseFile can find the entry from any
                // equivalent File.
                tempFiles.addElement(tempFile.getCanonicalPath());
            }
            catch (Exception ex) {
                System.err.println("Exception while creating temporary file: "+ex);
            }
        }
        return tempFile;
    }

    /**
     * Removes a specific temporary file from the pool and deletes it.
     */
    public void releaseFile(File tempFile) {
        try {
            // Files not recorded in this pool are neither removed nor deleted.
            if (tempFiles.removeElement(tempFile.getCanonicalPath())) tempFile.delete();
        }
        catch (Exception ex) {
            System.err.println("Exception while cleaning up temorary file: "+ex);
        }
    }

    /**
     * Releases all temporary files in this pool.
     */
    public void cleanUp() {
        for (int i=0; i<tempFiles.size(); i++) {
            String tempName = (String)tempFiles.elementAt(i);
            File tempFile = new File(tempName);
            // Files already gone are skipped; the list is emptied afterwards either way.
            if (tempFile != null && tempFile.exists()) {
                if (debug) System.err.println("TemporaryFilesPool going to delete: "+tempFile.getAbsolutePath());
                tempFile.delete();
            }
        }
        tempFiles.removeAllElements();

        // don't delete other people's stuff!
        if (created) {
            if (debug) System.err.println("TemporaryFilesPool going to delete: "+dir.getAbsolutePath());
            dir.delete();
        }
    }
}
