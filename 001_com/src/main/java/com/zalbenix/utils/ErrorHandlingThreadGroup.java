/*
 * Reports exceptions that escape a thread's run method: uncaughtException hands each one to
 * reportException, which logs it to standard error and queues a dialog on the Swing event thread
 * through invokeLater, then the default ThreadGroup handling still runs. Only threads created in
 * the group returned by getInstance get this behaviour, and getInstance replaces that single
 * shared group once it has been destroyed. The out-of-memory dialog is built when the class loads,
 * so showing it later needs no new window setup while memory is exhausted.
 */
package com.zalbenix.utils;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Thread group that reports uncaught exceptions in a dialog.
 * <p>
 * ThreadDeath is ignored, and an OutOfMemoryError shows a dedicated
 * dialog that was created in advance.
 */

public class ErrorHandlingThreadGroup extends ThreadGroup {
    private static char[] reserve;
    private static ErrorHandlingThreadGroup instance;

    static {
        // Runs when the class loads, before any error occurs; setOptions replaces the YES_NO
        // buttons with a single OK.
        JOptionPane pane = new JOptionPane(
"You just went out of memory, the current docuent \n"+
"will be automatically closed to allow for the saving of \n"+
"the rest of your work. It is very probable Morphon will stop \n"+
"functioning until you restart it, your remaining documents may \n"+
"or may not be saveable or recoverable if automatic backup copies \n"+
"were enabled. Your preferences and bookmarks may be lost. \n"+
"Please restart and either add RAM to your computer, or allow Java \n"+
"to use more memory than what it uses now.",
            JOptionPane.ERROR_MESSAGE,
            JOptionPane.YES_NO_OPTION);
        pane.setOptions(new String[] {"OK"});
        oomDialog = pane.createDialog(null,
            "(very probably) Fatal Error (bummer...)");
    }

    /**
     * Declared without an initializer, so the dialog set by the earlier static block is kept;
     * static initializers run in textual order, and adding "= null" here would clear it.
     */
    private static JDialog oomDialog;
    static JDialog getOomDialog() {
        return oomDialog;
    }

    private static Runnable oomRunner = new Runnable() {
        public void run() {
            System.err.println("oom runner run");
            getOomDialog().show();
            System.err.println("oom runner run done");
        }
    };

    private ErrorHandlingThreadGroup(String name) {
        super(name);
    }

    /**
     * Synchronized so that concurrent first calls cannot create two groups; a destroyed group
     * cannot accept new threads, hence the replacement.
     */
    public static synchronized ThreadGroup getInstance() {
        // make a new one only if there is none yet or it was destroyed
        System.err.println("getThreadGrouper() "+instance+", "+(instance!=null?instance.isDestroyed():true));
        if (instance == null || instance.isDestroyed()) {
            instance = new ErrorHandlingThreadGroup("Morphon Mother Of All Threads");
        }
        return instance;
    }

    public void uncaughtException(Thread thread, Throwable throwable) {
        reportException(thread,throwable);
        // The superclass handling runs after the dialog is queued, so the default reporting is
        // kept.
        super.uncaughtException(thread,throwable);
    }

    static String getErrorMessage(Throwable throwable) {
        return describeError(throwable);
    }

    private static String describeError(Throwable throwable) {
        if(throwable instanceof NoClassDefFoundError && throwable.getMessage().indexOf("AWTKeyStroke") != -1
        && JdkVersion.atLeastJdk14() == false) {
            return "Your application was compiled for JDK >= 1.4 and you're using an older version";
        }
        return throwable.toString();
    }

    public static void reportException(Thread thread, final Throwable throwable) {
        // ThreadDeath is what Thread.stop throws to end a thread on purpose, so it is not
        // reported.
        if (!(throwable instanceof ThreadDeath)) {
            System.err.println("Thread "+thread+" went KABOOM:");

            reserve = null;

            System.gc();

            // An OutOfMemoryError shows the shared dialog built in advance, while other throwables
            // get a new message dialog whose text comes from describeError.
            if (throwable instanceof OutOfMemoryError) {
                SwingUtilities.invokeLater(oomRunner);
            } else {
                SwingUtilities.invokeLater(new Runnable() {
                    private final Throwable error = throwable;
                    public void run() {
                        System.err.println("oom runner run");
                        JOptionPane.showMessageDialog(null,
                            "Got an uncaught exception: \n"+
                                getErrorMessage(error) +
                                    "\n"+
                            "Your application may or may not run properly from now on.",
                            "Bummer!",
                            JOptionPane.ERROR_MESSAGE);
                        System.err.println("oom runner run done");
                    }
                });
            }
            throwable.printStackTrace();
            System.err.println("ThreadGrouper got past stack");
        }
    }
} // ErrorHandlingThreadGroup
