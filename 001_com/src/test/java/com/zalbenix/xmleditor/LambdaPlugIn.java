package com.zalbenix.xmleditor;

import com.zalbenix.xmleditor.plugin.XMLEditorPlugIn;

import java.util.Vector;

import javax.swing.JMenuItem;

/**
 * A plug-in in the test's plug-in folder whose class file holds a lambda, as javac writes for
 * Java 8 and later: its constant pool has method handle, method type and invokedynamic entries.
 */
public class LambdaPlugIn extends XMLEditorPlugIn {

    public Vector getMenuItems() {
        Vector items = new Vector();
        JMenuItem item = new JMenuItem("Lambda plug-in");
        item.addActionListener(e -> item.setSelected(true));
        items.addElement(item);
        return items;
    }
}
