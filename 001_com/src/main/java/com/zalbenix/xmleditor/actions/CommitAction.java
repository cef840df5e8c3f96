/*
 * Commits the current document by dispatching on the kind of editor data that is active. Plug-in
 * documents and plug-in load requests get a SHOULDCOMMIT notification, and any other data goes
 * through SaveManager for the selected document id.
 */
package com.zalbenix.xmleditor.actions;

import com.zalbenix.text.EditorSettings;
import com.zalbenix.xmleditor.XMLEditor;
import com.zalbenix.xmleditor.model.DocumentContexts;
import com.zalbenix.xmleditor.model.PlugInDocumentData;
import com.zalbenix.xmleditor.model.PlugInLoadRequest;
import com.zalbenix.xmleditor.model.SaveManager;
import com.zalbenix.xmleditor.plugin.PlugInDocument;
import com.zalbenix.xmleditor.plugin.XMLEditorPlugIn;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class CommitAction extends AbstractAction {

	CommitAction() {
		super("commit");
	}

	CommitAction(String id) {
		super(id);
	}

	public void commit() throws Exception {
		final XMLEditor xmlEditor = XMLEditor.getInstance();
		EditorSettings docData = xmlEditor.getCurrentDocumentData();
		if (docData instanceof PlugInDocumentData) {
			PlugInDocumentData data = (PlugInDocumentData) docData;
			PlugInDocument plugInDoc = data.getPlugInDocument();
			plugInDoc.getPlugIn().notify(plugInDoc, XMLEditorPlugIn.SHOULDCOMMIT);
		} else if (docData instanceof PlugInLoadRequest) {
			PlugInLoadRequest request = (PlugInLoadRequest) docData;
			XMLEditorPlugIn plugIn = request.getPlugIn();
			// Only the plug-in is taken from the request, so the plug-in manager delivers the
			// notice rather than the plug-in itself.
			xmlEditor.getPlugInManager().notifyPlugin(plugIn,
				XMLEditorPlugIn.SHOULDCOMMIT);
		} else {
			SaveManager.saveAndCommit(DocumentContexts.getSelectedId());
		}
	}

	/**
	 * Any exception from commit is caught and dropped here; code that must react to a failed
	 * commit should call commit directly, which lets the exception propagate.
	 */
	public void actionPerformed(ActionEvent e) {
		try {
			commit();
		} catch (Exception exc) {
			//let it go
		}
	}
}
