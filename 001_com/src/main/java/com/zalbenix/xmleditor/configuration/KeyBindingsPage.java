/*
 * Configuration page that wraps a KeyBindingPanel over the editor's settings. The first getPanel
 * call creates the panel and loads its table, and freePanel drops it. While no panel exists,
 * isDirty is false and commit and reset do nothing.
 */
package com.zalbenix.xmleditor.configuration;

import com.zalbenix.configuration.ConfigurationContext;
import com.zalbenix.configuration.ConfigurationPage;
import com.zalbenix.xmleditor.dialogs.panels.KeyBindingPanel;
import com.zalbenix.xmleditor.utils.ResourceManager;
import com.zalbenix.xmleditor.utils.XmlEditorSettings;

import javax.swing.JPanel;

/**
 * ConfigurationPage for key bindings.
 */
public class KeyBindingsPage
    extends ConfigurationPage
{

    public KeyBindingsPage(String panelName,
                           ConfigurationContext confcontext)
    {
        super(panelName, confcontext);
    }

    protected void buildPanel()
    {
        panel = new KeyBindingPanel(ResourceManager.getInstance(),
                                    XmlEditorSettings.getInstance());
    }

    public JPanel getPanel()
    {
        if(panel == null){
            // Construction and loadTable are paired here, so getPanel returns a panel only after
            // its table is loaded.
            buildPanel();
            ((KeyBindingPanel)panel).loadTable();
        }
        return panel;
    }

    public void freePanel()
    {
        panel = null;
    }

    public boolean isDirty()
    {
        if(panel == null)
            return false;
        return ((KeyBindingPanel)panel).isModified();
    }

    public void commit()
    {
        // With no panel nothing has been edited, so there are no bindings to save.
        if(panel == null)
            return;
        ((KeyBindingPanel)panel).saveBindings();
    }

    public void reset()
    {
        if(panel == null)
            return;
        ((KeyBindingPanel)panel).reset();
    }
}
