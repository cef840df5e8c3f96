/*
 * Shows or hides the main toolbar according to the selection state of the menu item that fired the
 * event.
 */
package com.zalbenix.xmleditor.actions;

import com.zalbenix.xmleditor.XMLEditor;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JMenuItem;
import javax.swing.JToolBar;

class ToggleToolBarAction extends AbstractAction {
	public ToggleToolBarAction() {
		super("toggletoolbar");
	}

	public void actionPerformed(ActionEvent e) {
		// The event source must be a JMenuItem, or the cast fails.
		JMenuItem menu = (JMenuItem) e.getSource();
		XMLEditor xmlEditor = XMLEditor.getInstance();
		JToolBar toolbar = xmlEditor.getToolbar();
		if (menu.isSelected()) {
			// The orientation picks the second argument to addJToolBar: 1 for horizontal and 2
			// otherwise.
			if (toolbar.getOrientation() == JToolBar.HORIZONTAL)
				xmlEditor.addJToolBar(toolbar, 1);
			else
				xmlEditor.addJToolBar(toolbar, 2);
		} else {
			xmlEditor.removeJToolBar(toolbar);
		}
		xmlEditor.getPanel().revalidate();
	}
}
