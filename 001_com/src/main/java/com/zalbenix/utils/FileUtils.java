/*
 * Static helpers for local files, path strings and file URLs. The static initializer reads the
 * platform line and file separators once, with Unix defaults when the properties are missing. move
 * tries renameTo first and otherwise uses copyFile or copyDirectory, then clears the source with
 * deleteRecursive, which removes files, and deleteDirectories, which removes the emptied
 * directories. The conversions between File, path strings, URL and Xerces URI share toSlashPath,
 * drive-letter handling and the UrlEncoder/UrlDecoder wrappers, and getApplicationBaseDir finds
 * the base directory from the resource URL of a probe class.
 */
package com.zalbenix.utils;

import com.zalbenix.net.UrlDecoder;
import com.zalbenix.net.UrlEncoder;
import com.zalbenix.net.UrlUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.xerces.util.URI;
import org.apache.xerces.util.URI.MalformedURIException;
import org.xml.sax.InputSource;

/**
 * Collects useful functions that deals with files.
 *
 */
public class FileUtils {
    /**
     * Platform-specific line separator.
     */
    static String lineSeparator;

    /**
     * platform-specific file separator, e.g. "/" (Unix) or "\" (Windows)
     */
    public static String fileSeparator;

    /**
     * Never null, because the static initializer falls back to "\n" when the property is missing.
     */
    public static String getLineSeparator() {
        return lineSeparator;
    }

    /**
     * Returns the file name from an URI, i.e. the part after the last '/'.
     *
     * @return a <code>String</code> which is the file name
     */
    public static String getFileName(String filePath) {
        filePath = UrlUtils.normalizeUri(filePath);

        // Only '/' counts as a separator here; if the normalized string is "dir/sub/a.xml" the
        // result is "a.xml", and a string without '/' comes back whole.
        int sepIdx = filePath.lastIndexOf("/");

        if (sepIdx != -1) {
            return filePath.substring(sepIdx + 1);
        }

        return filePath;
    }

    /**
     * Code 1 gives CRLF, 2 gives LF and 3 gives CR, while 0 and any code outside 0 to 3 give the
     * platform separator.
     */
    public static String lineSeparatorForCode(int code) {
        switch (code) {
            case 0: // native
                return lineSeparator;
            case 1: // Windows
                return "\r\n";
            case 2: // Unix
                return "\n";
            case 3: // Macintosh
                return "\r";
        }
        return lineSeparator;
    }

    static {
        // Runs once when the class loads, so both separators are set before any method uses them.
        lineSeparator = System.getProperty("line.separator");

        if (lineSeparator == null) {
            lineSeparator = "\n";
        }

        fileSeparator = System.getProperty("file.separator");

        if (fileSeparator == null) {
            fileSeparator = "/";
        }
    }

    /**
     * Returns null, as File.list and File.listFiles do, when f is not a directory or cannot be
     * read.
     */
    public static File[] listChildren(File f) {
        File[] result;

        if (JdkVersion.atLeastJdk12()) {
            result = f.listFiles();

            return result;
        } else {
            String[] children = f.list();

            if (children == null) {
                return null;
            }

            int size = children.length;
            result = new File[size];

            for (int i = 0; i < size; i++) {
                // Children are built from f.getPath(), so they are relative when f is relative,
                // just as listFiles returns them.
                result[i] = new File(f.getPath(), children[i]);
            }
        }

        return result;
    }

    /**
     * Deletes the direct children of a directory and then the directory itself.
     */
    public static void deleteTree(File root) {
        // Return values of delete are ignored, so a child directory that still has contents stays,
        // and then the root stays as well.
        if (root == null) {
            return;
        }

        String[] children = root.list();

        if (children != null) {
            for (int i = 0; i < children.length; i++) {
                new File(root, children[i]).delete();
            }
        }

        root.delete();
    }

    public static File createTempFile(File logDir, String pref)
            throws IOException {
        String dir = null;

        // pref is appended after the digits, so a null pref gives names such as "43456789.tmp".
        if (pref == null) {
            pref = ".tmp";
        }

        // dir stays null when logDir is null or names nothing that exists, and new File(null,
        // name) then resolves against the working directory.
        if (logDir != null) {
            if (logDir.isFile()) {
                dir = logDir.getParent();
            } else if (logDir.isDirectory()) {
                dir = logDir.getPath();
            }
        }

        Random rand = new Random();
        File tmpFile = null;

        // Create a temp file (unique name)
        do {
            // Clearing the sign bit keeps the value non-negative; % 90000000 gives 0 to 89999999
            // and adding 10000000 gives 8 digits, so 123456789 becomes 33456789 and then 43456789.
            int rnd = rand.nextInt() & 0x7fffffff;

            //Ensure a file name of 8 digits by adding ten millions
            rnd = (rnd % 90000000) + 10000000;
            tmpFile = new File(dir, Integer.toString(rnd) + pref);
        } while (tmpFile.exists());

        //Actually create the file.
        new FileOutputStream(tmpFile).close();
        // On return the file exists on disk and is empty.
        return tmpFile;
    }

    /**
     * Only wraps the name as the system id of a SAX InputSource; no file is opened here.
     */
    public static InputSource toInputSource(String fileName)
            throws Error {
        return new InputSource(fileName);
    }

    public static File getParentDirectory(String sourceFileName) {
        File parentSource = new File(sourceFileName);
        // Making the path absolute first means a bare name such as "a.xml" still has a parent, the
        // working directory.
        File parentSourceAbsolute = new File(parentSource.getAbsolutePath());
        return new File(parentSourceAbsolute.getParent());
    }

    public static File getParentFile(File file) {
        String parentName = file.getParent();

        // A name with no directory part, such as "a.txt", has no parent and gives null.
        if (parentName == null) {
            return null;
        }

        return new File(parentName);
    }


    public static File getUserDirectoryFile() {
        return new File(getUserDirectory());
    }


    public static String getUserDirectory() {
        String userDir = System.getProperty("user.dir");

        // Falls back to "." when user.dir is missing or empty, so the result is never null or
        // empty.
        if ((userDir == null) || (userDir.length() == 0)) {
            userDir = ".";
        }

        return userDir;
    }


    /**
     * Removes every file in the tree but leaves the directories themselves, which is why move
     * follows it with deleteDirectories; a failed delete is printed as a stack trace and the walk
     * continues.
     */
    public static void deleteRecursive(File parentDir) throws IOException {
        if (parentDir.isFile()) {
            if (!parentDir.delete()) {
                new IOException(
                        "Can not delete file: " + parentDir.getName())
                        .printStackTrace();
            }
        }

        String[] children = parentDir.list();

        // list returns null for a plain file, including one just deleted above, so that case ends
        // here.
        if (children == null) return;
        for (int i = 0; i < children.length; i++) {
            File child = new File(parentDir, children[i]);
            if (child.isDirectory()) {
                deleteRecursive(child);
            } else {
                if (!child.delete()) {
                    new IOException(
                            "Can not delete file: " + child.getName())
                            .printStackTrace();
                }
            }
        }
    }


    public static void move(
            File fromEntry,
            File toEntry)
            throws IOException {
        // renameTo is tried first because it needs no copying when it succeeds; the copy paths
        // below run only when it returns false.
        if (fromEntry.renameTo(toEntry)) {
            return;
        }

        if (fromEntry.isFile()) {
            try {
                copyFile(fromEntry, toEntry);
                // The result of this delete is ignored; the cleanup calls after the branch run for
                // files too.
                fromEntry.delete(); // Delete source
            } catch (IOException e) {
                throw e;
            }
        } else {
            try {
                copyDirectory(fromEntry, toEntry);
            } catch (IOException e) {
                // Removes the files already copied into toEntry, though not the directories
                // created for them, before the original exception is passed on.
                deleteRecursive(toEntry);
                throw e;
            }
        }

        // Files go first, then the emptied directories are removed bottom up by deleteDirectories.
        deleteRecursive(fromEntry);
        deleteDirectories(fromEntry);
    }

    /**
     * Recursion goes depth first, so children are removed before their parent; File.delete only
     * removes empty directories, so any file left behind keeps its directory and all its
     * ancestors.
     */
    private static void deleteDirectories(File dir) {
        File[] children = listChildren(dir);
        if (children != null) {
            for (int i = 0; i < children.length; i++) {
                if (children[i].isDirectory()) {
                    deleteDirectories(children[i]);
                }
            }
        }
        dir.delete();
    }

    /**
     * Copies files and directories from a local directory to another local directory.
     */
    public static void copyDirectory(File srcDir, File destDir)
            throws IOException {
        if (!srcDir.exists()) {
            throw new IOException(
                    "Can't find source path: " + srcDir);
        }

        // mkdirs also creates missing parents; an existing destination is merged into, and
        // same-named files in it are overwritten by copyFile.
        if (!destDir.exists()) {
            if (!destDir.mkdirs()) {
                throw new IOException(
                        "Failed creating destination dir: " + destDir);
            }
        }

        // list returns null when srcDir is a plain file, so then only destDir is created and
        // nothing is copied.
        String[] children = srcDir.list();

        if (children == null) {
            return;
        }

        for (int i = 0; i < children.length; i++) {
            File src = new File(srcDir, children[i]);
            File dest = new File(destDir, children[i]);

            if (src.isDirectory()) {
                // Creating the directory here also happens in the recursive call's own existence
                // check; failure to create it stops the whole copy with an exception.
                if (!dest.exists()) {
                    if (!dest.mkdirs()) {
                        throw new IOException(
                                "Failed creating dir: " + dest);
                    }
                }

                copyDirectory(src, dest);
            } else {
                copyFile(src, dest);
            }
        }
    }

    /**
     * Copies a file to a local destination.
     */
    public static void copyFile(File srcFile, File destFile)
            throws IOException {
        try {
            // The destination is opened, which creates or truncates it, before the source; if the
            // source cannot be opened an empty destination is left.
            FileOutputStream os = new FileOutputStream(destFile);
            try {
                FileInputStream is = new FileInputStream(srcFile);
                try {
                    byte[] buffer = new byte[8192];
                    int avail;

                    // read returns -1 at end of stream and may fill only part of the 8192-byte
                    // buffer, so only avail bytes are written.
                    while ((avail = is.read(buffer)) != -1) {
                        os.write(buffer, 0, avail);
                    }
                } finally {
                    is.close();
                }
            } finally {
                // The nested finally blocks close the input before the output, and each closes
                // even if copying throws.
                os.close();
            }
        } catch (IOException e) {
            throw e;
        }
    }

    public static void copyStream(InputStream is, OutputStream os)
            throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int avail;

            while ((avail = is.read(buffer)) != -1) {
                os.write(buffer, 0, avail);
            }

            // Both streams are closed only after a complete copy; if read or write throws, they
            // stay open for the caller.
            is.close();
            os.close();
        } catch (IOException e) {
            throw e;
        }
    }


    /** Returns the per-user settings directory of an application, creating it if needed. */
    public static String getSettingsDirectory(String application) {
        try {
            String dirName;
            // A missing os.name property raises an exception here, which the outer catch turns
            // into an empty result.
            String osName = System.getProperty("os.name").toLowerCase();

            // Unix-like systems get a hidden ".application" directory, Mac OS X a capitalized name
            // under Library/Application Support, and all others a capitalized name directly under
            // the home directory.
            if ((osName.indexOf("linux") != -1)
                    || (osName.indexOf("solaris") != -1)
                    || (osName.indexOf("aix") != -1)
                    || (osName.indexOf("unix") != -1)
                    || (osName.indexOf("bsd") != -1)
                    || (osName.indexOf("irix") != -1)) {
                dirName = "." + application;
            } else if (osName.indexOf("mac os x") != -1) {
                dirName = "Library/Application Support/" + capitalize(application);
            } else {
                dirName = capitalize(application);
            }

            String userHome = System.getProperty("user.home");

            // A user.home of "?" is taken as unknown, and "" is returned instead of a path.
            if (userHome.equals("?")) {
                return "";
            }

            String fileSep = System.getProperty("file.separator");
            // The result ends with a separator; for application "editor" on Linux with home
            // "/home/u" it is "/home/u/.editor/".
            String userSettingsDir = userHome + fileSep + dirName
                    + fileSep;
            File userSettings = new File(userSettingsDir);

            if (!userSettings.exists()) {
                boolean newDir = true;

                // If Mac, check if the old directory exists.
                if (osName.indexOf("mac os x") != -1) {
                    // The older Mac location is the capitalized name directly in the home
                    // directory, for example "~/Editor/".
                    File oldSettings = new File(userHome + fileSep + capitalize(application) + fileSep);

                    if (oldSettings.exists() && oldSettings.isDirectory()) {
                        System.err.print("Copying old settings to new directory: ");
                        try {
                            copyDirectory(oldSettings, userSettings);
                            System.err.println("Success");

                            // Remove the license file.
                            try {
                                // The ".license" entry is removed only from the new copy, so the
                                // old directory keeps it.
                                deleteRecursive(new File(userSettings, ".license"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // copyDirectory has already created the directory, so the mkdirs below
                            // is skipped; if the copy failed, newDir stays true and an empty
                            // directory is created instead.
                            newDir =
                                    false;
                        } catch (Exception e) {
                            System.err.println("Failure: " + e);
                            e.printStackTrace();
                        }
                    }
                }

                if (newDir) {
                    userSettings.mkdirs();
                }
            }

            return userSettingsDir;
        } catch (Exception e) {
            System.err.println("Exception in getSystemIniDir(): ini files will be saved in the current directory.");
            e.printStackTrace();
        }

        // An empty string is returned after any exception; the printed message says files then go
        // to the current directory.
        return "";
    }


    private static String capitalize(String s) {
        if (s == null) {
            return "";
        }

        if (s.length() == 1) {
            return s.toUpperCase();
        }

        // Only the first character changes, so "editor" becomes "Editor".
        return s.substring(0, 1).toUpperCase() + s.substring(1, s.length());
    }


    /**
     * Unix-like systems get no practical limit, Windows 255 characters, and any other system or a
     * failure 31.
     */
    public static int getMaxNameLength() {
        try {
            String osName = System.getProperty("os.name").toLowerCase();

            if ((osName.indexOf("linux") != -1)
                    || (osName.indexOf("solaris") != -1)
                    || (osName.indexOf("aix") != -1)
                    || (osName.indexOf("unix") != -1)
                    || (osName.indexOf("bsd") != -1)
                    || (osName.indexOf("irix") != -1)) {
                return Integer.MAX_VALUE;
            } else if (osName.indexOf("windows") != -1) {
                return 255;
            } else {
                return 31;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 31;
    }


    public static String getBaseDirWithoutSuffix(String pkgDir) {
        String res = getApplicationBaseDir();
        if (res == null) {
            return null;
        } else if (pkgDir == null) {
            return res;
        } else if (res.endsWith(pkgDir)) {
            // Only the pkgDir text is cut, so any separator before it stays: "/opt/app/lib" with
            // pkgDir "lib" gives "/opt/app/".
            return res.substring(0, res.length() - pkgDir.length());
        } else {
            return res;
        }
    }


    /**
     * Asks for the .class resource of the probe class and works back from its URL: the entry path,
     * a jar file name, a trailing "class" directory and a trailing slash are removed in turn, then
     * the rest becomes a file path; null means the resource was not found or the parsing failed.
     */
    public static String getApplicationBaseDir() {
        String pkgDir = "class";

        // Load the probe class to find out where it is
        Class probeClass = Encodings2.getProbeClass();

        String probeClassName = probeClass.getName();
        if (probeClassName == null) {
            probeClassName = FileUtils.class.getName();
        }

        // A class named com.x.Probe gives the resource name "/com/x/Probe.class".
        String probeClassPath = "/" + probeClassName.replace('.', '/') + ".class";
        URL url = FileUtils.class.getResource(probeClassPath);
        // Only the first character of file.separator is used, to convert between native separators
        // and '/'.
        char fileSep = System.getProperty("file.separator").charAt(0);

        if (url != null) {
            String pathToClassDir = url.toString();
            String basePath = null;
            try {
                String[] classPathEntries = getClassPathEntries();
                // Deal with "systemresource:" URLs, which refer to a class path entry by index.
                if (pathToClassDir.startsWith("systemresource:/ZIP")) {
                    final String SYSRES_ZIP = "systemresource:/ZIP";
                    int idx = pathToClassDir.indexOf("/",
                            SYSRES_ZIP.length());
                    int jx = Integer.parseInt(
                            pathToClassDir.substring(SYSRES_ZIP.length(),
                                    idx));
                    String openedClassPath = classPathEntries[jx];
                    basePath = openedClassPath;
                    // Native separators become '/' so the '/'-based suffix checks below work on
                    // every platform.
                    if (fileSep != '/') // for Microsoft Windows
                    {
                        basePath = basePath.replace(fileSep, '/');
                    }
                    if (basePath.endsWith("/")) {
                        basePath = basePath.substring(0, basePath.length() - 1);
                    }
                } else if (pathToClassDir.startsWith("systemresource:/FILE")) {
                    // Handled like the ZIP case with the longer prefix; the digits after "FILE"
                    // pick the class path entry.
                    final String SYSRES_FILE = "systemresource:/FILE";
                    int idx = pathToClassDir.indexOf("/",
                            SYSRES_FILE.length());
                    int jx = Integer.parseInt(
                            pathToClassDir.substring(SYSRES_FILE.length(),
                                    idx));
                    String openedClassPath = classPathEntries[jx];
                    basePath = openedClassPath;
                    if (fileSep != '/') // for Microsoft Windows
                    {
                        basePath = basePath.replace(fileSep, '/');
                    }
                    if (basePath.endsWith("/")) {
                        basePath = basePath.substring(0, basePath.length() - 1);
                    }
                } else {
                    // For "jar:file:/opt/app/lib/app.jar!/com/x/Probe.class", fileIdx is 4 and the
                    // end moves back one for the '!', giving "file:/opt/app/lib/app.jar"; a
                    // directory URL such as "file:/opt/app/class/com/x/Probe.class" gives
                    // "file:/opt/app/class".
                    int fileIdx = pathToClassDir.indexOf("file:");
                    int MarkEndIdx = pathToClassDir.indexOf(probeClassPath);
                    if (pathToClassDir.startsWith("jar:")) {
                        // -1 for the '!' before the entry path in the URL
                        MarkEndIdx--;
                    }
                    if (!probeClassPath.startsWith("/")) {
                        // -1 for the missing '/' in the probeClassPath
                        MarkEndIdx--;
                    }
                    basePath = pathToClassDir.substring(fileIdx, MarkEndIdx);
                }
                // Remove jar file name
                if (basePath.endsWith(".jar")) {
                    // Cutting at the last '/' turns "file:/opt/app/lib/app.jar" into
                    // "file:/opt/app/lib".
                    int lx = basePath.lastIndexOf("/");
                    if (lx != -1) {
                        basePath = basePath.substring(0, lx);
                    } else {
                        basePath = "";
                    }
                }
                // pkgDir is the local "class", so "file:/opt/app/class" becomes "file:/opt/app/",
                // and the slash is removed next.
                if ((pkgDir != null && pkgDir.length() > 0) && (basePath.endsWith(pkgDir))) {
                    basePath = basePath.substring(0, basePath.length() - pkgDir.length());
                }

                if (basePath.endsWith("/")) {
                    basePath = basePath.substring(0, basePath.length() - 1);
                }
            } catch (Exception e) {
                System.err.println("Exception in getBaseDirForApplication " + e);
                return null;
            }

            String result;
            try {
                // A "file:" string parses, and getFile returns its path without decoding escapes;
                // a plain class path entry has no known protocol and goes to the catch branch,
                // where it becomes an absolute native path.
                URL tmpURL = new URL(basePath);
                result = tmpURL.getFile();
            } catch (MalformedURLException e) {
                if (fileSep != '/') {
                    basePath = basePath.replace('/', fileSep);
                }
                result = (new File(basePath)).getAbsolutePath();
            }
            return result;
        } else {
            return null;
        }
    }


    public static String[] getClassPathEntries() {
        String path = System.getProperty("java.class.path");
        String delim = System.getProperty("path.separator");

        // StringTokenizer skips empty entries between adjacent delimiters, and the array keeps
        // class path order, so the indexes used for systemresource URLs line up with it.
        StringTokenizer tok = new StringTokenizer(path, delim);
        String[] path_values = new String[tok.countTokens()];
        int i = 0;
        while (tok.hasMoreTokens()) {
            path_values[i++] = tok.nextToken();
        }
        return path_values;
    }


    /** Cuts a string of the form <TT> element(~element)* </TT>
     * into a vector of tokens, where <TT>~</TT> is the delimiter.
     */
    public static Vector splitPathList(String aPath) {
        return splitByDelimiter(aPath, System.getProperty("path.separator"));
    }


    /** Cuts a string of the form <TT> element(~element)* </TT>
     * into a vector of tokens, where <TT>~</TT> is the delimiter.
     */
    public static Vector splitByDelimiter(String aPath, String aDelimiter) {
        // Empty items are kept, unlike with StringTokenizer: "a::b" split on ":" gives "a", "" and
        // "b", "" gives one empty item, and null gives an empty vector.
        Vector res = new Vector();
        String rest = aPath;
        while (rest != null) {
            int idx = rest.indexOf(aDelimiter);
            String item = null;
            if (idx >= 0) {
                item = rest.substring(0, idx);
                // The cut skips one character after idx, which suits a single-character delimiter
                // such as path.separator.
                rest = rest.substring(idx + 1);
            } else {
                item = rest;
                rest = null;
            }
            res.addElement(item);
        }
        return res;
    }


    /** Creates a single string of the form <TT> element(~element)* </TT>
     * from a vector of tokens, where <TT>~</TT> is the delimiter.
     * Cf. splitPathList()
     */
    public static String joinPath(Vector aVector) {
        return joinPathWith(aVector, System.getProperty("path.separator"));
    }


    /** Creates a single string of the form <TT> element(~element)* </TT>
     * from a vector of tokens, where <TT>~</TT> is the delimiter.
     * Cf. splitByDelimiter()
     */
    public static String joinPathWith(Vector aVector, String aDelimiter) {
        String res = "";
        for (int i = 0; i < aVector.size(); i++) {
            String delim = "";
            // A delimiter follows an element only if it is not last and is non-empty, so "a", ""
            // and "b" join to "a:b" rather than "a::b".
            if (i < aVector.size() - 1 &&
                    aVector.elementAt(i) != null &&
                    ((String) aVector.elementAt(i)).length() > 0) {
                delim = aDelimiter;
            }
            res += (String) aVector.elementAt(i) + delim;
        }
        return res;
    }


    /**
     * Leaves exactly one separator at the joint: "a/" and "/b" give "a/b", as do "a" and "b"; if
     * either side is null the other is returned.
     */
    public static String joinPaths(String aPath1, String aPath2) {
        String ds = System.getProperty("file.separator");
        if (aPath1 == null) {
            return aPath2;
        }
        if (aPath2 == null) {
            return aPath1;
        }
        boolean p1EndsWithSep = aPath1.endsWith(ds);
        boolean p2StartsWithSep = aPath2.startsWith(ds);
        if (p1EndsWithSep && p2StartsWithSep) {
            return aPath1 + aPath2.substring(1);
        }
        if (!p1EndsWithSep && !p2StartsWithSep) {
            return aPath1 + ds + aPath2;
        }
        return aPath1 + aPath2;
    }


    public static File findRootForClass(String aClassName,
                                        File aFile) {
        // Given a class name and its .class file, returns the class path root; com.x.Probe in
        // "/opt/app/classes/com/x/Probe.class" gives "/opt/app/classes/", and null means the path
        // does not end with the class name.
        if (aFile.exists() &&
                aClassName != null) {
            String absPath = aFile.getAbsolutePath();
            String relPath = aClassName.replace('.', File.separatorChar);
            if (absPath.toLowerCase().endsWith(".class")) {
                // The suffix is copied from the path itself, so a ".CLASS" ending still matches
                // the case-sensitive endsWith below.
                relPath += absPath.substring(
                        absPath.length() - ".class".length());
            }
            if (absPath.endsWith(relPath)) {
                File candidate = new File(absPath.substring(0,
                        absPath.lastIndexOf(relPath)));
                if (candidate.exists() && candidate.isDirectory()) {
                    return candidate;
                }
            }
        }
        return null;
    }


    /**
     * Uses the platform's File rules, so "C:\a" counts as absolute on Windows but not on Unix.
     */
    public static boolean isAbsolutePath(String aPath) {
        File f = new File(aPath);
        return f.isAbsolute();
    }

    public static String urlToPath(String url) {
        String path = url;
        // A string that is not a valid URI is escaped and parsed again; null gives "".
        if (url != null) {
            try {
                path = uriToFilePath(new URI(url));
            } catch (MalformedURIException e) {
                try {
                    path = uriToFilePath(new URI(escapeUrl(url)));
                } catch (MalformedURIException e2) {
                    if (url.startsWith("file://localhost/")) {
                        path = url.substring(url.indexOf("file://localhost/"));
                    } else if (url.startsWith("file:///")) {
                        path = url.substring(url.indexOf("file:///"));
                    }
                }
            }
        } else {
            path = "";
        }
        return path;
    }

    public static String urlToFilePath(URL url) {
        // Percent escapes are decoded before drive-letter and separator handling.
        return fixDrivePath(unescapeUrl(url.getFile()));
    }

    public static String uriToFilePath(URI u) {
        return fixDrivePath(unescapeUrl(u.getPath()));
    }

    private static String fixDrivePath(String path) {
        // "/C|/dir" becomes "C:/dir" and "/C:/dir" becomes "C:/dir"; on '/' systems a leading "/"
        // is then added if missing, and on Windows slashes turn into backslashes, giving "C:\dir".
        if (path.length() >= 4 && path.startsWith("/") && path.substring(2).startsWith("|/")) {
            path = path.substring(1, 2) + ":" + path.substring(3);
        } else if (path.length() >= 4 && path.startsWith("/") && path.substring(2).startsWith(":/")) {
            path = path.substring(1);
        }
        if (File.separatorChar == '/' && !path.startsWith("/")) {
            path = "/" + path;
        }
        if (File.separatorChar != '/') {
            path = path.replace('/', File.separatorChar);
        }
        return path;
    }

    public static URL toUrl(File file) throws MalformedURLException {
        return new URL("file", "localhost", escapeUrl(toSlashPath(file.getAbsolutePath(), file.isDirectory())));
    }

    public static URI toUri(File file) throws MalformedURIException {
        return new URI("file", "localhost", escapeUrl(toSlashPath(file.getAbsolutePath(), file.isDirectory())), null, null);
    }

    /**
     * On Windows "C:\a\b" as a directory becomes "/C:/a/b/"; the leading '/' makes the path
     * absolute in URL form.
     */
    public static String toSlashPath(String path, boolean isDirectory) {
        if (File.separatorChar != '/') {
            path = path.replace(File.separatorChar, '/');
        }
        if (!path.startsWith("/")) {
            path = "/" + path;
        }
        if (!path.endsWith("/") && isDirectory) {
            path = path + "/";
        }
        return path;
    }

    public static URL toUrl(String uriOrPath) throws MalformedURLException {
        // Strings that UrlUtils accepts as URLs are parsed directly, retrying once after escaping;
        // anything else is treated as a file path, and a relative one is resolved against
        // user.dir.
        if (UrlUtils.isValidUrl(uriOrPath)) {
            try {
                return new URL(uriOrPath);
            } catch (MalformedURLException e) {
                return new URL(escapeUrl(uriOrPath));
            }
        } else {
            if (!new File(uriOrPath).isAbsolute()) {
                uriOrPath = getUserDirectory() + "/" + uriOrPath;
            }
            return new URL("file", "localhost", escapeUrl(toSlashPath(uriOrPath, false)));
        }
    }

    public static URI toUri(String uriOrPath) throws MalformedURIException {
        // Follows the same steps as the URL variant but produces a Xerces URI.
        if (UrlUtils.isValidUri(uriOrPath)) {
            try {
                return new URI(uriOrPath);
            } catch (MalformedURIException e) {
                return new URI(escapeUrl(uriOrPath));
            }
        } else {
            if (!new File(uriOrPath).isAbsolute()) {
                uriOrPath = getUserDirectory() + "/" + uriOrPath;
            }
            return new URI("file", "localhost", escapeUrl(toSlashPath(uriOrPath, false)), null, null);
        }
    }

    private static String escapeUrl(String partOfUrl) {
        return UrlEncoder.encode(partOfUrl);
    }

    private static String unescapeUrl(String partOfUrl) {
        return UrlDecoder.decode(partOfUrl);
    }

    /**
     * Uses the same 8-digit random names as createTempFile, created inside the directory named by
     * prefix, or the working directory when prefix is null; mkdir creates no missing parents and
     * its result is not checked.
     */
    public static File createTempDirectory(String prefix) {
        Random rand = new Random();
        File tmpFile = null;
        do {
            int rnd = rand.nextInt() & 0x7fffffff;

            //Ensure a file name of 8 digits by adding ten millions
            rnd = (rnd % 90000000) + 10000000;
            tmpFile = new File(prefix, Integer.toString(rnd));
        } while (tmpFile.exists());

        //Actually create the directory.
        tmpFile.mkdir();
        return tmpFile;
    }
}
