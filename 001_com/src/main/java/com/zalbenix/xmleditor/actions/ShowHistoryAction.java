/*
 * Toggles the history dialog: it disposes the dialog if visible, and otherwise asks the dialog
 * director to show it. The constructor ties the action to the history dialog's class name in the
 * dialog state director.
 */
package com.zalbenix.xmleditor.actions;

import com.zalbenix.xmleditor.XMLEditor;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JDialog;

class ShowHistoryAction extends AbstractAction {
    ShowHistoryAction() {
        super("showhistoryaction");
        
        // Add this action to the dialog state director
        XMLEditor.getInstance().getDialogStateDirector().registerAction("com.zalbenix.xmleditor.dialogs.HistoryDialog", this);
    }
    
    public void actionPerformed(ActionEvent e)
    {
        XMLEditor xmled = XMLEditor.getInstance();
        JDialog dialog = xmled.getDialogDirector().getHistoryDialog();
        
        // Visibility is checked on the dialog returned by the director, so the dialog must already
        // exist.
        if (dialog.isVisible()) {
            dialog.dispose();
        } else {
            xmled.getDialogDirector().showHistoryDialog();
        }
    }
}
