/*
 * Opens an InvalidLocationsDialog over the main frame, titled from the resource key
 * invalidloc.diag.title and filled with the current document's edit history vector.
 */
package com.zalbenix.xmleditor.actions;

import com.zalbenix.xmleditor.XMLEditor;
import com.zalbenix.xmleditor.dialogs.InvalidLocationsDialog;
import com.zalbenix.xmleditor.utils.ResourceManager;

import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.AbstractAction;

/**
 * Action for invocation of invalid locations window. 
 */
public class ShowInvalidLocationsAction extends AbstractAction
{
    public ShowInvalidLocationsAction()
    {
        super("showinvalidlocations");
    }
    
    public void actionPerformed(ActionEvent e)
    {
        // The current document is used without a null check, so this action must only be enabled
        // while one exists; setActionsForState keeps it off in state 4, in state 5 and in the
        // states built on 5.
        Vector v = XMLEditor.getInstance().getCurrentDocument().getEditHistory();
        new InvalidLocationsDialog(XMLEditor.getInstance().getFrame(), "invalidloc.diag.title", ResourceManager.getInstance(), v).show();
    }
}
