/*
 * Toggles the XPath dialog: disposes it when visible, otherwise asks the dialog director to show
 * it.
 */
package com.zalbenix.xmleditor.actions;

import com.zalbenix.xmleditor.XMLEditor;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JDialog;

/**
 * XPath Action
 */
public class XPathDialogAction extends AbstractAction
{        
    public XPathDialogAction()
    {
        super("xpathdialog");
        // ActionRegistry creates this action in its static initializer. Loading ActionRegistry
        // therefore calls XMLEditor.getInstance() and registers this action with the dialog state
        // director under the XPathDialog class name.
        XMLEditor.getInstance().getDialogStateDirector().register("com.zalbenix.xmleditor.dialogs.XPathDialog", this);
    }
    
    public void actionPerformed(ActionEvent evt)
    {   
        XMLEditor doc = XMLEditor.getInstance();     
        JDialog xpathDialog = doc.getDialogDirector().getXPathDialog();
        if (xpathDialog.isVisible())
        {            
            xpathDialog.dispose();
        }
        else
        {
            doc.getDialogDirector().showXPathDialog();                  
        }               
    }
}
