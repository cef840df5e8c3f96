/*
 * Undoes the last edit on the editor's UndoManager, then brings itself and the registered
 * RedoAction up to date and notifies the editor and the window title.
 */
package com.zalbenix.xmleditor.actions;

import com.zalbenix.xmleditor.XMLEditor;
import com.zalbenix.xmleditor.utils.ResourceManager;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;

/**
 * Action for Undo operation.
 */
public class UndoAction extends AbstractAction
{
    public UndoAction() 
    { 
        // Registered under "Undo", the key RedoAction uses to find and cast it. The action stays
        // disabled until updateUndoState sees an undoable edit.
        super("Undo");
        setEnabled(false);
    }

    public void actionPerformed(ActionEvent e)
    {
        XMLEditor doc = XMLEditor.getInstance();        
        try 
        {
            doc.getUndoManager().undo();
	    }
	    catch (CannotUndoException ex) 
	    {
	        // A CannotUndoException is printed and swallowed so the refresh steps below still run.
	        System.out.println( "Unable to undo: " + ex );
		    ex.printStackTrace();
	    }
        updateUndoState( doc );
        RedoAction redo = (RedoAction)ActionRegistry.getAction( "Redo" );
        redo.updateRedoState( doc );
        doc.performedUNDO();
        doc.updateTitleForModified();
    }

    public void updateUndoState( XMLEditor doc )
    {
        String defaultText = ResourceManager.getResourceString("xmleditor.undoaction.label");
        UndoManager undo = doc.getUndoManager();
        // A missing manager or nothing to undo disables the action and restores the label from the
        // resource key xmleditor.undoaction.label.
        if( undo != null && undo.canUndo() ) 
        {
            setEnabled(true);
            String undoPresentationName = undo.getUndoPresentationName();
            // Names over 30 characters keep their first 30 plus "...", so a 40-character name
            // becomes 33 characters.
            if( undoPresentationName.length() > 30 ) 
            {
                undoPresentationName = undoPresentationName.substring( 0, 30 ) + "...";
            }
            putValue("Label", undoPresentationName);
            putValue("Tooltip", undoPresentationName);
        } 
        else 
        {
            setEnabled(false);
            putValue("Label", defaultText);
            putValue("Tooltip", defaultText);
        }
    }
}
