package com.zalbenix.xmleditor;

import com.zalbenix.xmleditor.plugin.XMLEditorPlugIn;

import java.util.Vector;

import javax.swing.JMenuItem;

/**
 * A plug-in the editor finds in the test's plug-in folder: it tells of its installation and adds
 * one item to the Plug-ins menu.
 */
public class RecordingPlugIn extends XMLEditorPlugIn {

    public void install(com.zalbenix.xmleditor.plugin.XMLEditor editor) {
        super.install(editor);
        System.setProperty("recordingplugin.installed", String.valueOf(editor != null));
    }

    public Vector getMenuItems() {
        Vector items = new Vector();
        items.addElement(new JMenuItem("Recording plug-in"));
        return items;
    }
}
