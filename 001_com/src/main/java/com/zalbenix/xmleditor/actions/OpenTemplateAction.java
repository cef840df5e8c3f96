/*
 * Opens a document as a template. A chooser dialog picks the template files, and the wait cursor
 * is shown only while it is open. The first two returned entries go to loadDocumentAsTemplate with
 * false as the third argument. Cancelling restores the cursor without loading anything.
 */
package com.zalbenix.xmleditor.actions;

import com.zalbenix.chooser.ChooserDialogs;
import com.zalbenix.chooser.HistoryInfo;
import com.zalbenix.share.event.CancelException;
import com.zalbenix.xmleditor.XMLEditor;
import com.zalbenix.xmleditor.utils.ResourceManager;
import com.zalbenix.xmleditor.utils.XmlEditorSettings;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class OpenTemplateAction extends AbstractAction
{
    public OpenTemplateAction()
    {
        super("opentemplate");
    }

    public void actionPerformed(ActionEvent e)
    {
        XmlEditorSettings mini = XmlEditorSettings.getInstance();
        XMLEditor xmled = XMLEditor.getInstance();

        xmled.setWaitCursor();

        try
        {
            ResourceManager resourceManager = ResourceManager.getInstance();

            HistoryInfo[] infos = ChooserDialogs.chooseNewOpenTemplates( xmled.getFrame(),
                                                                         resourceManager,
                                                                         mini);
            // The cursor is restored before loading, so the wait cursor does not cover the load
            // itself.
            xmled.restoreCursor();

            // A null result loads nothing; otherwise the array must hold at least two entries.
            if(infos != null) xmled.loadDocumentAsTemplate(infos[0], infos[1], false);
        }
        catch(CancelException exc)
        {
            xmled.restoreCursor();
        }
    }
}
