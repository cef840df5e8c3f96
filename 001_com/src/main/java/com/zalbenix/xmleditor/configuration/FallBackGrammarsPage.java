/*
 * Configuration page that wraps a FallbackGrammarsPanel built from the editor's resources and
 * settings. The first getPanel call creates and populates the panel, and freePanel drops it.
 * Before that first call, or after freePanel, isDirty reports false and commit and reset do
 * nothing.
 */
package com.zalbenix.xmleditor.configuration;

import com.zalbenix.configuration.ConfigurationContext;
import com.zalbenix.configuration.ConfigurationPage;
import com.zalbenix.xmleditor.dialogs.panels.FallbackGrammarsPanel;
import com.zalbenix.xmleditor.utils.ResourceManager;
import com.zalbenix.xmleditor.utils.XmlEditorSettings;

import javax.swing.JPanel;

/**
 * ConfigurationPage for fall back grammars.
 */
 public class FallBackGrammarsPage
    extends ConfigurationPage
{

    public FallBackGrammarsPage(String panelName,
                                ConfigurationContext confcontext)
    {
        super(panelName, confcontext);
    }

    protected void buildPanel()
    {
        panel = new FallbackGrammarsPanel(ResourceManager.getInstance(),
                                          XmlEditorSettings.getInstance());
    }

    public JPanel getPanel()
    {
        if(panel == null){
            // buildPanel only constructs the panel, so populate must follow before the panel is
            // returned.
            buildPanel();
            ((FallbackGrammarsPanel)panel).populate();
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
        // The dirty state is read from the panel itself, so once freePanel clears it, edits not
        // yet applied are no longer reported or committed.
        return ((FallbackGrammarsPanel)panel).isModified();
    }

    public void commit()
    {
        if(panel == null)
            return;
        ((FallbackGrammarsPanel)panel).applySettings();
    }

    public void reset()
    {
        if(panel == null)
            return;
        ((FallbackGrammarsPanel)panel).resetSettings();
    }
}
