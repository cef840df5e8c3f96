/*
 * Saves the selected document and picks the route by the type of its settings object. Plug-in
 * documents and plug-in load requests are sent SHOULDSAVE so their plug-in does the saving;
 * anything else is saved by SaveManager under the selected document id. In every branch the
 * editor's file name and window title are then refreshed from the selected document.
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

public class SaveAction extends AbstractAction {
    SaveAction() {
        super("save");
    }

    SaveAction(String name) {
        super(name);
    }

    /**
     * Saves the current document. Plug-in documents are handed to their plug-in with code 3
     * instead of going through SaveManager.
     */
    public void save() throws Exception {
        XMLEditor editor = XMLEditor.getInstance();
        EditorSettings documentdata = XMLEditor.getCurrentDocumentData();
        // PlugInDocumentData is tested before PlugInLoadRequest, and the SaveManager path runs
        // only when neither matches.
        if (documentdata instanceof PlugInDocumentData) {
            PlugInDocument plugindocument =
                    ((PlugInDocumentData) documentdata).getPlugInDocument();
            plugindocument.getPlugIn().notify(plugindocument, XMLEditorPlugIn.SHOULDSAVE);
        } else if (documentdata instanceof PlugInLoadRequest) {
            XMLEditorPlugIn xmleditorplugin =
                    ((PlugInLoadRequest) documentdata).getPlugIn();
            // Only the plug-in is known here, so the notice goes through the plug-in manager and
            // carries no document.
            XMLEditor.getInstance().getPlugInManager().notifyPlugin(xmleditorplugin, XMLEditorPlugIn.SHOULDSAVE);
        } else {
            SaveManager.saveDocument(DocumentContexts.getSelectedId());
        }
        // This runs after all three branches, so the title follows the selected document's name
        // even when a plug-in did the save.
        XMLEditor.setCurrentDocumentFileName(DocumentContexts.getSelectedDocumentName());
        editor.updateTitle();
    }

    public void actionPerformed(ActionEvent actionevent) {
        try {
            save();
        } catch (Exception e) {
            e.printStackTrace();
            System.err.println("Exception in SaveAction.actionPerformed " +
                                       e);
        }
    }
}
