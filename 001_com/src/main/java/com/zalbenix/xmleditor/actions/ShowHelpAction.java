/*
 * Loads the help system and shows the help viewer; it stops early when loading leaves the editor
 * without a help broker.
 */
package com.zalbenix.xmleditor.actions;

import com.zalbenix.xmleditor.XMLEditor;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ShowHelpAction extends AbstractAction
{

    ShowHelpAction()
    {
        super("showhelp");
    }

    public void actionPerformed(ActionEvent actionevent)
    {
        XMLEditor xmleditor = XMLEditor.getInstance();
        xmleditor.loadHelp();
        // loadHelp may still leave the broker null, and then the action ends quietly.
        if(xmleditor.getHelpBroker() == null)
            return;
        if(!xmleditor.getHelpBroker().isDisplayed())
            xmleditor.getHelpBroker().setDisplayed(true);
    }
}
