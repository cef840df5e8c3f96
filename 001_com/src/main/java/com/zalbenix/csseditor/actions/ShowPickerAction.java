/*
 * Swing action that toggles a character-map dialog built on first use and kept for later calls: a
 * visible dialog is disposed and a hidden one is shown.
 */
package com.zalbenix.csseditor.actions;

import com.zalbenix.csseditor.CSSEditor;
import com.zalbenix.csseditor.utils.CssEditorResources;
import com.zalbenix.csseditor.utils.EditorSettings;
import com.zalbenix.dialogs.CharacterMapDialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JMenuItem;

public class ShowPickerAction extends AbstractAction {

    CSSEditor editor;
    CharacterMapDialog pickerDialog;

    public ShowPickerAction(CSSEditor editor) {
        super("showpicker");
        this.editor = editor;
    }

    public void actionPerformed(ActionEvent e){
        if(pickerDialog == null){
            // The subclass makes handleClick do nothing. Its dispose also unticks the editor's
            // "showpicker" menu item, so the menu stays in step with the dialog however it is
            // closed.
            pickerDialog = new CharacterMapDialog(editor.getFrame(), false, CssEditorResources.getInstance(), EditorSettings.getInstance()) {
                public void handleClick(String symbolPathAndInfo){}
                public void dispose(){
                    super.dispose();
                    JMenuItem jMenuItem = (JMenuItem)editor.menuItems.get("showpicker");
                    if(jMenuItem.isSelected()) jMenuItem.setSelected(false);
                }
            };
        }
        if(pickerDialog.isVisible()){
            pickerDialog.dispose();
        } else pickerDialog.show();
    }
}
