/*
 * Opens the search and replace dialog through the editor's dialog director; the action carries no
 * state of its own.
 */
package com.zalbenix.xmleditor.actions;

import com.zalbenix.xmleditor.XMLEditor;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class SearchAndReplaceAction extends AbstractAction {
	SearchAndReplaceAction() {
		super("searchandreplace");
	}

	public void actionPerformed(ActionEvent e) {
		XMLEditor xmlEditor = XMLEditor.getInstance();
		xmlEditor.getDialogDirector().showSearchAndReplaceDialog();
	}
}
