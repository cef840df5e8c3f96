/*
 * Opens the user dictionary dialog for the spelling checker of the document in the current editor
 * pane.
 */
package com.zalbenix.xmleditor.actions;

import com.zalbenix.xmleditor.XMLEditor;
import com.zalbenix.xmleditor.model.EditorDocument2;
import com.zalbenix.xmleditor.model.XMLEditorPane;
import com.zalbenix.xmleditor.spellingchecker.UserDictionaryDialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ManageDictionaryAction extends AbstractAction {
	ManageDictionaryAction() {
		super("managedico");
	}

	public void actionPerformed(ActionEvent e) {
		XMLEditor xmlEditor = XMLEditor.getInstance();
		XMLEditorPane xee = XMLEditor.getCurrentEditorPane();
		// Needs both an editor pane and a loaded document, otherwise nothing happens; the document
		// is assumed to be an EditorDocument2.
		if (xee != null && xee.getXmlDocument() != null) {
			EditorDocument2 doc = (EditorDocument2) xee.getXmlDocument();
			
			// A new dialog is created on every call.
			UserDictionaryDialog dialog = new UserDictionaryDialog(xmlEditor.getFrame(),
					doc.getSpellingChecker().getUserDictionary());
			dialog.setVisible(true);
		}
	}
}
