package com.zalbenix.xmleditor.plaf.Default;

import com.zalbenix.text.XmlTextComponentUI;
import com.zalbenix.ui.KeymapWrapper;
import com.zalbenix.xmleditor.model.actions.EditorKitActions;
import com.zalbenix.xmleditor.model.XMLEditorPane;

import java.util.Vector;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.KeyStroke;
import javax.swing.plaf.ComponentUI;
import javax.swing.text.EditorKit;
import javax.swing.text.JTextComponent;
import javax.swing.text.Keymap;

/**
 * UI delegate for XML editor panes. Every instance hands out the same class-wide keymap, so key
 * bindings are shared by all panes.
 */
public class XMLEditorPaneUI extends XmlTextComponentUI {
    /**
     * Set once, during class initialisation. It stays null if that initialisation fails, because
     * the failure is caught below.
     */
    protected static KeymapWrapper sharedKeymap2;
	// builds the shared keymap on top of the base class keymap
	static {
		try {
    		// The base class keymap is the parent, so keys not bound here fall back to its
    		// bindings.
    		Keymap newKeymap = JTextComponent.addKeymap(XMLEditorPane.DEFAULT_KEYMAP, XmlTextComponentUI.sharedKeymap);
		    sharedKeymap2 = new KeymapWrapper(XMLEditorPane.DEFAULT_KEYMAP, newKeymap);
			
			Action[] actions = XMLEditorPaneUI.getActions();
			// Binding names are looked up among the shared XML editor kit's actions passed in
			// here.
			sharedKeymap2.loadBindings(DefaultKeyBindings.bindings, actions);
			sharedKeymap2.addActions(EditorKitActions.getActions());
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
	
    public static ComponentUI createUI(JComponent c) {
		return new XMLEditorPaneUI();
    }
    
	/** Returns our keymap
	 * to wrap our own keymap
	 */
	public static KeymapWrapper getKeymap() {
		return XMLEditorPaneUI.sharedKeymap2;
	}
	
	/**
	 * Fetches the set of commands that can be used on a text component that are supplied by this plugin.
	 */
	public static Action[] getActions() {		
    	return XMLEditorPane.sharedXMLEditorKit.getActions();
	} //getActions
	
    protected Keymap createKeymap() {
		// The same instance is returned for every pane, so a change to it affects all panes.
		return XMLEditorPaneUI.sharedKeymap2;
    }

    public EditorKit getEditorKit(JTextComponent c) {
		// use the pane's own editor kit, else the shared XML editor kit
		if (c instanceof JEditorPane) return ((JEditorPane)c).getEditorKit();
        return XMLEditorPane.sharedXMLEditorKit;
    }
	
	/**
	 * Fetches the key strokes bound to the given action, both from the base class
	 * and from our own keymap.
	 */
	public static KeyStroke[][] getOriginalBindings(Action action) {
		// Base class strokes come first, then those from this keymap. Duplicates are not removed
		// here.
		KeyStroke[][] keys = XmlTextComponentUI.getOriginalBindings(action); // get the keys of our base class
		
		// strokes from two sources are collected in a vector
		Vector list = new Vector();
		
		// collect from super class
		for (int i=0;i < keys.length;i++)
			list.addElement(keys[i]);
		
		// collect from own keymap
		XmlTextComponentUI.collectStrokes(XMLEditorPaneUI.sharedKeymap2, DefaultKeyBindings.bindings, action, list);
		
		// put the vector in the array
		keys = new KeyStroke[list.size()][];
		// copyInto needs every collected element to be a KeyStroke[], otherwise it throws
		// ArrayStoreException.
		list.copyInto(keys);
	    return keys;
    }
	
}
