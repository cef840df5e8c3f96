package com.zalbenix.xmleditor.actions;

import com.zalbenix.xmleditor.XMLEditor;
import com.zalbenix.xmleditor.model.SaveManager;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ViewLocalCopiesAction extends AbstractAction{
    
    public ViewLocalCopiesAction(){
        super("viewlocalcopies");
        // This is just the action definition so we always return that this action is enabled.
        setEnabled(true);
    }
    
    /**
     * Asks SaveManager to recover local copies of documents, passing it the editor instance.
     */
    public void actionPerformed(ActionEvent e)
    {
        SaveManager.recoverLocalCopies(XMLEditor.getInstance());
    }
}
