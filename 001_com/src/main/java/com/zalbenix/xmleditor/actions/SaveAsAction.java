/*
 * Runs save-as and commit for the selected document, then refreshes the editor's file name and
 * title.
 */
package com.zalbenix.xmleditor.actions;

import com.zalbenix.share.event.CancelException;
import com.zalbenix.xmleditor.XMLEditor;
import com.zalbenix.xmleditor.model.DocumentContexts;
import com.zalbenix.xmleditor.model.SaveManager;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class SaveAsAction extends AbstractAction {

	public SaveAsAction() {
		super("saveas");
	}

	public void actionPerformed(ActionEvent e) {
		saveDocumentAs();
	}

	public void saveDocumentAs() {
		XMLEditor xmlEditor = XMLEditor.getInstance();
		try {
			SaveManager.saveAsAndCommit(DocumentContexts.getSelectedId());
		} catch (CancelException e) {
			//assume that it is canceled and do nothing 
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached after success, cancel or failure alike, so the title is refreshed from whatever
		// name the selected document now has.
		XMLEditor.setCurrentDocumentFileName(DocumentContexts
				.getSelectedDocumentName());
		xmlEditor.updateTitle();
	}
}
