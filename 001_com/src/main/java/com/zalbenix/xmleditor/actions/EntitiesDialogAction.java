/*
 * Action named "entitiesdialog" that keeps no state, ignores its event and asks the editor's
 * dialog director to show the entities dialog.
 */
package com.zalbenix.xmleditor.actions;

import com.zalbenix.xmleditor.XMLEditor;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Shows the entities dialog for the current document.
 */
class EntitiesDialogAction extends AbstractAction {
    EntitiesDialogAction() {
        super("entitiesdialog");
    }

    public void actionPerformed(ActionEvent e) {
        XMLEditor.getInstance().getDialogDirector().showEntitiesDialog();
    }
}
