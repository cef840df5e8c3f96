/*
 * Shows or hides the tree to match the selected state of the menu item that fired the event; the
 * event source must be a JMenuItem.
 */
package com.zalbenix.xmleditor.actions;

import com.zalbenix.xmleditor.XMLEditor;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JMenuItem;

public class ToggleTreeAction extends AbstractAction {
	public ToggleTreeAction() {
		super("toggletree");
		setEnabled(true);
	}

	public void actionPerformed(ActionEvent e) {
		JMenuItem menu = (JMenuItem) e.getSource();
		XMLEditor xmlEditor = XMLEditor.getInstance();
		xmlEditor.setTreeVisible(menu.isSelected());
	}
}
