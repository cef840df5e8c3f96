package com.zalbenix.windows;

import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.util.Iterator;

/**
 * Associates a file extension, on Windows, with the editor that is running: .xml files then open
 * in the XML editor and .css files in the CSS editor, started with this JVM's options and class
 * path. The editors' Associate Files actions load this class by name and call it only when
 * os.name starts with "Windows". It writes the user's own file classes with the system's reg
 * command, which needs no administrator rights.
 */
public class WindowsAssociationFile {

    /**
     * Points extension (".xml" or ".css") at the file type "zalbenix" + extension, whose open
     * command starts the editor on the file. Throws IOException when reg cannot be run or fails.
     */
    public void reflectMorphonAssociation(String extension) throws IOException, InterruptedException {
        String fileType = "zalbenix" + extension;
        String mainClass = extension.equals(".xml") ? "com.zalbenix.xmleditor.XMLEditor"
                : "com.zalbenix.csseditor.CSSEditor";
        StringBuffer command = new StringBuffer("\"" + System.getProperty("java.home") + "\\bin\\javaw.exe\"");
        for (Iterator i = ManagementFactory.getRuntimeMXBean().getInputArguments().iterator(); i.hasNext();) {
            command.append(" \"").append(i.next()).append('"');
        }
        // the class path is made absolute, so that the editor starts from any folder
        String[] entries = System.getProperty("java.class.path").split(File.pathSeparator);
        command.append(" -cp \"");
        for (int i = 0; i < entries.length; i++) {
            command.append(i > 0 ? File.pathSeparator : "").append(new File(entries[i]).getAbsolutePath());
        }
        command.append("\" ").append(mainClass).append(" \"%1\"");

        // the default values of the extension's key and of its file type's open command
        String[][] keys = {{"HKCU\\Software\\Classes\\" + extension, fileType},
                {"HKCU\\Software\\Classes\\" + fileType + "\\shell\\open\\command", command.toString()}};
        for (int i = 0; i < keys.length; i++) {
            // Windows splits an argument at its quotes unless they are escaped
            Process reg = new ProcessBuilder(new String[] {"reg", "add", keys[i][0], "/ve", "/d",
                    keys[i][1].replace("\"", "\\\""), "/f"}).inheritIO().start();
            if (reg.waitFor() != 0) {
                throw new IOException("reg add " + keys[i][0] + " failed");
            }
        }
    }
}
