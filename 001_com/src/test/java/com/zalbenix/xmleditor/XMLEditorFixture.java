package com.zalbenix.xmleditor;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.SwingUtilities;

/**
 * Starts the XML editor once per test JVM, in a frame as main does: the user's home is a fresh
 * folder, the settings file (-ini) names a plug-in folder holding RecordingPlugIn and LambdaPlugIn
 * and turns the splash off, and the frame records the exit code instead of ending the JVM. Only
 * the question about lost changes is asked; nothing is written to the settings or the history.
 */
public final class XMLEditorFixture {
    static XMLEditorFrame frame;
    static final int[] exitCode = {-1};

    public static synchronized XMLEditor start() throws Exception {
        if (frame == null) {
            File dir = Files.createTempDirectory("xmleditor").toFile();
            System.setProperty("user.home", dir.getPath());
            File plugins = new File(dir, "plugins");
            for (Class plugIn : new Class[] {RecordingPlugIn.class, LambdaPlugIn.class}) {
                String name = plugIn.getSimpleName() + ".class";
                File pluginClass = new File(plugins, "com/zalbenix/xmleditor/" + name);
                pluginClass.getParentFile().mkdirs();
                Files.copy(new File(plugIn.getResource(name).toURI()).toPath(), pluginClass.toPath());
            }
            File ini = new File(dir, "XMLEditor.ini");
            FileWriter w = new FileWriter(ini);
            w.write("plugindirs=" + plugins.getPath() + "\nxmleditor.ini.showsplashscreen=false\n");
            w.close();
            final XMLEditorFrame host = new XMLEditorFrame(new String[] {"-ini", ini.getPath()}) {
                public void exit(int code) {
                    exitCode[0] = code;
                }

                public boolean supports(String feature) {
                    return "FEATURE_INTERACTIVE_LOST_CHANGES".equals(feature);
                }
            };
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    XMLEditor.bigInit(host);
                }
            });
            frame = host;
        }
        return XMLEditor.getInstance();
    }

    /** The first component of the type (and button text) in the container, menus included. */
    public static Component find(Container in, Class type, String text) {
        Component[] children = in instanceof JMenu ? ((JMenu) in).getMenuComponents() : in.getComponents();
        for (int i = 0; i < children.length; i++) {
            if (type.isInstance(children[i]) && (text == null || text.equals(((AbstractButton) children[i]).getText())))
                return children[i];
            if (children[i] instanceof Container) {
                Component c = find((Container) children[i], type, text);
                if (c != null)
                    return c;
            }
        }
        return null;
    }
}
