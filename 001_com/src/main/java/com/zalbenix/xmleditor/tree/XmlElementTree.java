/*
 * Adds click handling and one extra key binding to an XMLTree: a mouse listener is built with the
 * field initializers and attached in the constructor, and Ctrl+F1 is bound when the superclass
 * registers its tool tip.
 */
package com.zalbenix.xmleditor.tree;

import com.zalbenix.share.utils.PropertiesSource;
import com.zalbenix.share.utils.ResourcesSource;
import com.zalbenix.text.tree.XMLTree;
import com.zalbenix.ui.ClickAdapter;
import com.zalbenix.xmleditor.actions.ActionRegistry;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.tree.TreeNode;

public class XmlElementTree extends XMLTree {

    /**
     * Built before the constructor body runs, so it already exists when the constructor adds it.
     * It keeps this tree so it can resolve click locations.
     */
    ClickAdapter mouseListener = new XmlElementTreeMouseListener(this);

    public XmlElementTree(TreeNode treenode, PropertiesSource properties, ResourcesSource resources) {
        super(treenode, properties, resources);

        addMouseListener(mouseListener);
    }

    /**
     * The tree's own bindings of the action, one single-stroke combination each.
     */
    public static KeyStroke[][] getOriginalBindings(Action action) {
        // Each stroke becomes its own one-element combination: strokes {a, b} give {{a}, {b}}, and
        // no strokes give an empty outer array.
        KeyStroke[] strokes = getKeyStrokes(action);
        KeyStroke[][] combos = new KeyStroke[strokes.length][];
        for (int i = 0; i < strokes.length; i++) {
            combos[i] = new KeyStroke[] { strokes[i] };
        }
        return combos;
    }

    protected void registerToolTip() {
        super.registerToolTip();

        // Ctrl+F1 runs the registry's "informelemaction" only while the tree has focus, after the
        // superclass has done its own registration.
        KeyStroke toolTipKey = KeyStroke.getKeyStroke(KeyEvent.VK_F1, InputEvent.CTRL_MASK);
        registerKeyboardAction(
                ActionRegistry.getAction("informelemaction"),
                toolTipKey,
                JComponent.WHEN_FOCUSED);
    }

}
