/*
 * Shows information about the current document by building a DocumentInfoDialog and filling it
 * from the current document and its settings; without a current document nothing happens.
 */
package com.zalbenix.xmleditor.actions;

import com.zalbenix.text.EditorDocument;
import com.zalbenix.text.EditorSettings;
import com.zalbenix.xmleditor.XMLEditor;
import com.zalbenix.xmleditor.dialogs.DocumentInfoDialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 *  Info dialog about the document
 */
public class DocumentInfoAction extends AbstractAction
{		   
    public DocumentInfoAction()
    {
        super("documentinfo");
        // Starts enabled; ActionRegistry.setActionsForState later switches it off or on under the
        // name "documentinfo".
        setEnabled(true);
    }

    public void actionPerformed( ActionEvent evt)
    {
        XMLEditor applicationFrame = XMLEditor.getInstance();
 		EditorDocument document  = XMLEditor.getCurrentDocument();        
        if( document != null )
        {
			EditorSettings documentProperties = XMLEditor.getCurrentDocumentData();
            DocumentInfoDialog documentInfoDialog = new DocumentInfoDialog(applicationFrame, true);    		
            documentInfoDialog.populateFields(documentProperties, document);           		
        }
    }

}
