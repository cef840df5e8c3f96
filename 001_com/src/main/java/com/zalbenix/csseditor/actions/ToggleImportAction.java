/*
 * Shows or hides the import rule dialog on each action, recording its visibility in the static
 * CSSEditor.displayImport flag. The dialog is created lazily by whichever of actionPerformed or
 * getImportDialog runs first, and both share that one instance, so the dialog returned by
 * getImportDialog is the one toggled here.
 */
package com.zalbenix.csseditor.actions;

import com.zalbenix.csseditor.CSSEditor;
import com.zalbenix.csseditor.dialogs.ImportRuleDialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ToggleImportAction extends AbstractAction {

    public ToggleImportAction(CSSEditor editor) {
        super("toggleimportaction");
        this.editor = editor;
    }

    public void actionPerformed(ActionEvent e) {

        if (importDialog == null) {
            importDialog = new ImportRuleDialog(editor);
        }

        if (importDialog.isVisible()) {
            importDialog.setVisible(false);
            CSSEditor.displayImport = false;
        } else {
            importDialog.setVisible(true);
            CSSEditor.displayImport = true;
        }
    }

    public ImportRuleDialog getImportDialog() {
        if (importDialog == null) {
            importDialog = new ImportRuleDialog(editor);
        }
        return importDialog;
    }

    private CSSEditor editor;

    public ImportRuleDialog importDialog;
}
