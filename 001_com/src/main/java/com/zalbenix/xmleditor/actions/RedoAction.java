/*
 * Redoes the last undone edit on the editor's UndoManager. It then refreshes both itself and the
 * registered UndoAction so their enabled state and labels match what the manager can do next,
 * before notifying the editor and updating the title.
 */
package com.zalbenix.xmleditor.actions;

import com.zalbenix.xmleditor.XMLEditor;
import com.zalbenix.xmleditor.utils.ResourceManager;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.UndoManager;

/**
 * Action for Redo operation.
 */
public class RedoAction extends AbstractAction
{	       
	public RedoAction() 
    { 
        // "Redo" is the registry key UndoAction looks up and casts to RedoAction. The action
        // starts disabled until updateRedoState finds something to redo.
        super("Redo"); 
        setEnabled(false);
    }
	
    public void actionPerformed(ActionEvent e) 
    { 
		XMLEditor doc = XMLEditor.getInstance();  		               
	    try 
	    {
            doc.getUndoManager().redo();
	    }
	    catch (CannotRedoException ex) 
	    {
	        // A failed redo is only printed; the state refresh below still runs.
	        System.out.println( "Unable to redo: " + ex );
		    ex.printStackTrace();
	    }		
		updateRedoState(doc);
        UndoAction undo = (UndoAction)ActionRegistry.getAction( "Undo" );
        undo.updateUndoState( doc );
        doc.performedREDO();
        doc.updateTitleForModified();
	} 
    
    public void updateRedoState( XMLEditor doc )
    {
        String defaultText = ResourceManager.getResourceString("xmleditor.redoaction.label");
        UndoManager undo = doc.getUndoManager();
        if( undo != null && undo.canRedo() ) 
        {
            setEnabled(true);
            String redoPresentationName = undo.getRedoPresentationName();
            // Long names are cut to 30 characters plus "...", so a 45-character name shows as 33
            // characters. Label and Tooltip are separate keys from Action.NAME, so the registry
            // key stays "Redo".
            if( redoPresentationName.length() > 30 ) 
            {
                redoPresentationName = redoPresentationName.substring( 0, 30 ) + "...";
            }
            putValue("Label", redoPresentationName );
			putValue("Tooltip", redoPresentationName );
        } 
        else 
        {
            setEnabled(false);
            putValue("Label", defaultText);
			putValue("Tooltip", defaultText);
        }
    }
}
