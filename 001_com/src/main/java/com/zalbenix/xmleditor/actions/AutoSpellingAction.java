/*
 * Menu toggle for automatic spell checking. Each toggle disables the manual "checkspelling" action
 * while automatic checking is on, and writes the new state back to the "spellchecker.enabled"
 * setting.
 */
package com.zalbenix.xmleditor.actions;

import com.zalbenix.xmleditor.utils.XmlEditorSettings;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JMenuItem;

public class AutoSpellingAction extends AbstractAction
{
    AutoSpellingAction()
    {
        super("autospelling");
       
       // "dialog_active" holds the stored setting as a Boolean, so the menu item starts in the
       // matching state.
       putValue("dialog_active", 
                XmlEditorSettings.getInstance().getPropertyAsBoolean("spellchecker.enabled")?Boolean.TRUE:Boolean.FALSE);
    }
    
    public void actionPerformed(ActionEvent a)
    {
        // The cast requires the event to come from a JMenuItem.
        JMenuItem source = (JMenuItem) a.getSource();
        
        boolean selected = source.isSelected();
        
        ActionRegistry.getAction("checkspelling").setEnabled(!selected);
        
        // We must always store it into xmleditor.ini whatever we do
        XmlEditorSettings xmleditorini =XmlEditorSettings.getInstance();
        xmleditorini.setProperty("spellchecker.enabled", selected?Boolean.TRUE:Boolean.FALSE);
    }
}
