/*
 * Shows a document preferences dialog for the document in the current editing pane, passing it
 * that document's layout engine. The document is marked modified when the dialog reports a change.
 */
package com.zalbenix.xmleditor.actions;

import com.zalbenix.xmleditor.XMLEditor;
import com.zalbenix.xmleditor.dialogs.DocumentPreferencesDialog;
import com.zalbenix.xmleditor.model.TextEditorComponent;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class DocumentPreferencesAction extends AbstractAction {
	DocumentPreferencesDialog documentPreferencesDialog;

	DocumentPreferencesAction() {
		super("opendocumentpreferences");
	}

	public void actionPerformed(ActionEvent e) {
		TextEditorComponent xee = XMLEditor.getInstance()
				.getCurrentEditingPane();
		if (xee.getXmlDocument() != null) {
			// The dialog is built once and reused; the locale and look-and-feel listeners are
			// registered only at creation, so they are not added twice.
			if (documentPreferencesDialog == null) {
				documentPreferencesDialog = new DocumentPreferencesDialog(
						XMLEditor.getInstance(), true);
				XMLEditor.getInstance().addLocaleChangeListener(
					documentPreferencesDialog);
				XMLEditor.getInstance().addLAFActionListener(
					documentPreferencesDialog);
			}

			documentPreferencesDialog.setDocumentProperties(xee
					.getXmlDocument().getLayoutEngine());
			documentPreferencesDialog.show();
			// Read right after show returns, so the flag reflects the session just shown.
			if (documentPreferencesDialog.isChanged())
				XMLEditor.getInstance().setCurrentDocumentModified();
		}
	}
}
