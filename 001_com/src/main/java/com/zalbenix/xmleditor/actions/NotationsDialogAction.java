/*
 * Action named "notationsdialog" that keeps no state, ignores its event and asks the editor's
 * dialog director to show the notations dialog.
 */
package com.zalbenix.xmleditor.actions;

import com.zalbenix.xmleditor.XMLEditor;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Shows the notations dialog for the current document.
 */
class NotationsDialogAction extends AbstractAction {
    NotationsDialogAction() {
        super("notationsdialog");
    }

    public void actionPerformed(ActionEvent e) {
        XMLEditor.getInstance().getDialogDirector().showNotationsDialog();
    }
}
