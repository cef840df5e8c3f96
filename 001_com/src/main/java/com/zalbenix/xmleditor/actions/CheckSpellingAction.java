/*
 * Opens a new spell checking dialog over the editor's main frame when an editor pane is current,
 * and does nothing otherwise.
 */
package com.zalbenix.xmleditor.actions;

import com.zalbenix.xmleditor.XMLEditor;
import com.zalbenix.xmleditor.spellingchecker.SpellCheckerDialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Action for checking spelling
 */
public class CheckSpellingAction extends AbstractAction 
{
	CheckSpellingAction()
	{
		// The name "checkspelling" is the registry key that setActionsForState uses to enable and
		// disable this action.
		super("checkspelling");
	}

	public void actionPerformed(ActionEvent evt)
	{
        XMLEditor host = XMLEditor.getInstance();
        if ( host.getCurrentEditorPane() ==null)
        {
            return ;
        }
        SpellCheckerDialog spellCheckerDialog =    new  SpellCheckerDialog(XMLEditor.getInstance().getFrame());
        spellCheckerDialog.setVisible(true);
	}
}
