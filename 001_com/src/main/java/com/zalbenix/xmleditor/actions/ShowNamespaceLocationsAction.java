/*
 * Reuses InvalidLocationsDialog with the title key namespaceloc.diag.title to list the current
 * document's warnings over the main frame.
 */
package com.zalbenix.xmleditor.actions;

import com.zalbenix.xmleditor.XMLEditor;
import com.zalbenix.xmleditor.dialogs.InvalidLocationsDialog;
import com.zalbenix.xmleditor.utils.ResourceManager;

import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.AbstractAction;

/**
 * Action for invocation of namespace locations window.
 */
public class ShowNamespaceLocationsAction extends AbstractAction
{
    public ShowNamespaceLocationsAction()
    {
        super("shownamespacelocations");
    }
    
    public void actionPerformed(ActionEvent e)
    {
        // getCurrentDocument() is dereferenced directly, so a null current document would throw.
        // setActionsForState keeps this action off in state 4, in state 5 and in the states built
        // on 5.
        Vector v = XMLEditor.getInstance().getCurrentDocument().getWarnings();
        new InvalidLocationsDialog(XMLEditor.getInstance().getFrame(), "namespaceloc.diag.title", ResourceManager.getInstance(), v).show();
    }
}
