/*
 * Runs external commands built from a template string: substitute fills in placeholders,
 * splitCommand turns the result into an argument array (with a shell prefix when asked), and
 * createProcess starts it through Runtime.exec, reflectively when a working directory is given.
 * execute adds a full run: it starts the process, discards its output and error streams on
 * background threads and waits for the exit code. buildFileMacros supplies placeholder and value
 * arrays for a file in the shape substitute expects. In createProcess, substitution happens before
 * splitting, so inserted values take part in tokenizing.
 */
package com.zalbenix.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Vector;

public class CommandExecutor {
    /**
     * Returns -1 when no process was started, that is when the substituted command is empty or the
     * reflective exec lookup or call failed; otherwise returns the child's exit code.
     */
    public static int execute(String command, String[] variables, String[] values) throws IOException {
        Process p = createProcess(command, variables, values);
        if(p == null) return -1;
        // Both streams are read concurrently so the child cannot stall on a full pipe buffer while
        // this thread waits in waitFor.
        drain(p.getInputStream());
        drain(p.getErrorStream());

        try {
            return p.waitFor();
        } catch(InterruptedException e) {
            throw new IOException("InterruptedException while executing command [" + command + "] : \n"
                                  + e.getMessage());
        }
    }

    /**
     * Reads and discards bytes until end of stream or an I/O error, then closes the stream; as a
     * daemon thread it does not keep the JVM running.
     */
    private static void drain(final InputStream in) {
        Thread t = new Thread() {
            public void run() {
                byte[] buf = new byte[4096];
                try {
                    while(in.read(buf) != -1) { }
                } catch(IOException e) {
                } finally {
                    try { in.close(); } catch(IOException e) { }
                }
            }
        };
        t.setDaemon(true);
        t.start();
    }

    public static Process createProcess(String theCommand, String[] variables, String[] values) throws IOException {
        return createProcess(theCommand, variables, values, null);

    }

    public static Process createProcess(String theCommand, String[] variables, String[] values,
                                        File startupDirectory) throws IOException {
        return createProcess(theCommand, variables, values, startupDirectory, false);
    }

    public static Process createProcess(String theCommand, String[] variables, String[] values,
                                        File startupDirectory, boolean useShell) throws IOException {

        System.err.println("createProcess raw command = " + theCommand);
        // Placeholders are replaced before splitting, so a value containing a space becomes
        // separate arguments unless the template quotes it: a value of a b gives chunks a and b.
        theCommand = substitute(theCommand, variables, values);
        System.err.println("final command = " + theCommand);
        if(theCommand == null || theCommand.length() == 0) return null;

        String[] commandArray = splitCommand(theCommand, useShell);
        System.err.println("Command chunks:");
        for(int i = 0; i < commandArray.length; i++) {
            System.err.println("  [" + i + "]=" + commandArray[i]);
        }

        Process p = null;
        // When the JDK check fails, startupDirectory is ignored and the child starts in the
        // current directory.
        if(startupDirectory != null && JdkVersion.atLeastJdk13()) {
            // A non-null empty envp gives the child no environment variables, while the exec calls
            // below pass none and so inherit this process's environment.
            String envp[] = new String[0];

            // exec(String[], String[], File) is looked up reflectively
            Class rtClass = Runtime.getRuntime().getClass();
            Method m = null;
            try {
                // If the lookup fails, the method returns null.
                m = rtClass.getMethod("exec",
                                      String[].class,
                                      String[].class,
                                      File.class);
            } catch(Exception nsme) {
                System.err.println("Exception while getting method " + nsme);
            }
            // A failed lookup and a failed invocation both return null, which execute reports as
            // -1.
            if(m == null) {
                System.err.println("Necessary exec() method not found");
                return null;
            }
            try {
                p = (Process) m.invoke(Runtime.getRuntime(), commandArray, envp, startupDirectory);
            } catch(Exception ite) {
                System.err.println("Exception while invoking method " + ite);
                System.err.println("dumping commandArray");
                for(int i = 0; i < commandArray.length; i++) {
                    System.err.println("  commandArray[" + i + "]=" + commandArray[i]);
                }
                System.err.println("env = " + envp);
                System.err.println("dir = " + startupDirectory);
                return null;
            }

        } else if(commandArray.length == 1) {
            // A single chunk is passed as a one-element array, so it is not split again.
            p = Runtime.getRuntime().exec(commandArray);

        } else {
            p = Runtime.getRuntime().exec(commandArray);
        }
        return p;
    }

    /*
    OS types are:
           0: Windows with a '9' in its name (Win9x)
           1: other Windows
           2: Mac OS
           3: any other OS name
           4: unknown OS name
    */
    public static int getOsType() {
        // Mac OS is tested first, and 4 results only when the property is missing; Windows 98
        // gives 0 and Windows 2000 gives 1.
        String osname = System.getProperty("os.name");
        if(osname == null) return 4;
        if(osname.startsWith("Mac OS")) return 2;
        if(osname.startsWith("Windows")) {
            if(osname.indexOf("9") != -1) return 0;
            else return 1;
        } else
            return 3;
    }

    /**
     * With useShell, types 0 and 1 get a command.com or cmd.exe /c prefix before tokenizing, type
     * 3 returns the whole command as one -c argument to /bin/sh, and types 2 and 4 are tokenized
     * with no prefix.
     */
    public static String[] splitCommand(String command, boolean useShell) {
        Vector commandArray = new Vector();

        if(useShell) {
            switch(getOsType()) {
            case 0:
                commandArray.addElement("command.com");
                commandArray.addElement("/c");
                break;
            case 1:
                commandArray.addElement("cmd.exe");
                commandArray.addElement("/c");
                break;
            case 3:
                return new String[] { "/bin/sh", "-c", command };
            }
        }
        int state = 0;
        final int inWord = 0,
                      inEscape = 1,
                      inString = 2;

        char terminator = 0;
        final char ESCAPE = '\\',
                   SINGLE_QUOTE = '\'',
                   DOUBLE_QUOTE = '\"';
        final char SPACE = ' ';
        StringBuffer tempBuf = new StringBuffer();

        for(int i = 0; i < command.length(); i++) {
            char c = command.charAt(i);
            // A backslash is kept in the chunk and the next character is added literally, even a
            // space or quote: a\ b stays one chunk a\ b.
            if(state == inEscape) {
                tempBuf.append(c);
                state = inWord;
            } else if(state == inString && c != terminator) {
                tempBuf.append(c);
            } else if(state == inString && c == terminator) {
                // The closing quote ends the chunk even when it is empty, so '' yields an empty
                // argument, and text right after the quote starts a new chunk: 'ab'cd gives ab and
                // cd.
                commandArray.addElement(tempBuf.toString());
                tempBuf.setLength(0);
                state = inWord;
            } else if(c == ESCAPE && state != inEscape) {
                state = inEscape;
                tempBuf.append(c);
            } else if(c == SPACE) {
                if(tempBuf.length() > 0) commandArray.addElement(tempBuf.toString());
                tempBuf.setLength(0);
            } else if(tempBuf.length() == 0 && (c == SINGLE_QUOTE || c == DOUBLE_QUOTE)) {
                terminator = c;
                state = inString;
            } else {
                tempBuf.append(c);
            }
        }
        // An unclosed quote still emits its text without the quote: 'ab gives ab.
        if(tempBuf.length() > 0) commandArray.addElement(tempBuf.toString());

        String[] retval = new String[commandArray.size()];
        for(int i = 0; i < retval.length; i++) {
            retval[i] = (String) commandArray.elementAt(i);
        }
        return retval;
    }

    /**
     * Variables are applied in array order, and every occurrence is replaced by rescanning from
     * the start, so later variables also match text inserted by earlier values. values needs at
     * least as many entries as variables, and a null value inserts the text null.
     */
    public static String substitute(String theCommand, String[] variables, String[] values) {
        for(int i = 0; i < variables.length; i++) {
            int index = -1;
            while((index = theCommand.indexOf(variables[i])) != -1) {
                String before = theCommand.substring(0, index);
                String after = theCommand.substring(index + variables[i].length());
                theCommand = before + values[i] + after;
            }
        }
        return theCommand;
    }

    /**
     * Row 0 holds placeholders and row 1 their values, so macros[0] and macros[1] fit substitute.
     * For /home/u/a.tar.gz this gives FileName a.tar.gz, FileBase a.tar, PathName the full path
     * and PathBase /home/u; for a directory, PathBase is the full path itself.
     */
    public static String[][] buildFileMacros(File theFile) {
        String[][] macros = new String[2][4];
        macros[0][0] = "{FileName}";
        macros[1][0] = theFile.getName();
        macros[0][1] = "{FileBase}";
        String filename = theFile.getName();
        if(filename.lastIndexOf(".") > -1) {
            filename = filename.substring(0, filename.lastIndexOf("."));
        }
        macros[1][1] = filename;
        macros[0][2] = "{PathName}";
        macros[1][2] = theFile.getAbsolutePath();
        macros[0][3] = "{PathBase}";
        String absolutePath = theFile.getAbsolutePath();
        if(!theFile.isDirectory() && absolutePath.lastIndexOf(File.separator) > -1) {
            absolutePath = absolutePath.substring(0, absolutePath.lastIndexOf(File.separator));
        }
        macros[1][3] = absolutePath;
        return macros;
    }

}
