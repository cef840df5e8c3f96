/*
 * Opens the namespaces dialog for an element of the current editing pane. It starts from the node
 * DialogManager reports as selected, climbs to an XmlEditorModel, and hands that model to the
 * dialog, framed by the editor's main frame.
 */
package com.zalbenix.xmleditor.actions;

import com.zalbenix.text.XmlEditorModel;
import com.zalbenix.text.XmlElement;
import com.zalbenix.xmleditor.XMLEditor;
import com.zalbenix.xmleditor.dialogs.DialogManager;
import com.zalbenix.xmleditor.dialogs.NamespacesDialog;
import com.zalbenix.xmleditor.model.TextEditorComponent;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Opens the namespaces dialog for the selected element, or for the element around the caret.
 */
public class EditNamespacesAction extends AbstractAction
{
    public EditNamespacesAction()
    {
        super("editnamespaces");
    }

    public void actionPerformed(ActionEvent e)
    {
        TextEditorComponent pane = XMLEditor.getInstance().getCurrentEditingPane();
        if (pane == null)
            return;
        XmlElement element = DialogManager.getSelectedNode(pane);
        // Walks up from the selected node itself to its nearest XmlEditorModel ancestor; no
        // selection, or no such ancestor up to the root, yields null and ends the action without a
        // dialog.
        while (element != null && !(element instanceof XmlEditorModel))
            element = element.getParentNode();
        if (element == null)
            return;
        NamespacesDialog dialog = new NamespacesDialog(XMLEditor.getInstance().getFrame(), true);
        dialog.setTagElement((XmlEditorModel) element);
        dialog.show();
    }
}
