/*
 * Shows the publish dialog for the current document. The dialog is built on first use and reused
 * afterwards, and nothing happens when no document is open.
 */
package com.zalbenix.xmleditor.actions;

import com.zalbenix.xmleditor.XMLEditor;
import com.zalbenix.xmleditor.dialogs.PublishDialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class PublishAction extends AbstractAction{
    /**
     * Created lazily on the first run with an open document and kept for the action's lifetime.
     */
    protected PublishDialog pdiag;
    
    PublishAction(){
        super("publish");
    }
    
    public void actionPerformed(ActionEvent e){
        XMLEditor xmled = XMLEditor.getInstance();
                
        if (XMLEditor.getCurrentDocument() !=null) {
            // lazy initialisation
            if (pdiag == null) {
                pdiag = new PublishDialog(xmled,
                                          xmled.getFrame(),
                                          true);
                
                
                // Registered once, at creation, so the reused dialog follows later locale changes.
                XMLEditor.addLocaleChangeListener(pdiag);
            }
            
            pdiag.show();
        }
    }
}
