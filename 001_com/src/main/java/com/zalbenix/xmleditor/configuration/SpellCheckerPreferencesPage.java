/*
 * Configuration page that wraps a LexiconsPanel over the editor's settings. The first getPanel
 * call creates the panel and loads the main lexicons into it. Without a panel the page is clean,
 * and commit and reset do nothing. reset reloads the main lexicons into the panel that already
 * exists.
 */
package com.zalbenix.xmleditor.configuration;

import com.zalbenix.configuration.ConfigurationContext;
import com.zalbenix.configuration.ConfigurationPage;
import com.zalbenix.xmleditor.dialogs.panels.LexiconsPanel;
import com.zalbenix.xmleditor.utils.ResourceManager;
import com.zalbenix.xmleditor.utils.XmlEditorSettings;

import javax.swing.JPanel;

/**
 * ConfigurationPage for spell checker.
 */
public class SpellCheckerPreferencesPage
    extends ConfigurationPage
{

    public SpellCheckerPreferencesPage(String panelName,
                                ConfigurationContext confcontext)
    {
        super(panelName, confcontext);
    }

    protected void buildPanel()
    {
        lexiconsPanel = new LexiconsPanel(ResourceManager.getInstance(),
                                          XmlEditorSettings.getInstance());
    }

    public JPanel getPanel()
    {
        if(lexiconsPanel == null){
            buildPanel();
            lexiconsPanel.loadMainLexicons();
        }
        return lexiconsPanel;
    }

    public void freePanel()
    {
        lexiconsPanel = null;
    }

    public boolean isDirty()
    {
        if(lexiconsPanel == null)
            return false;
        // The page is dirty only when the panel reports a main lexicon that is not yet in its
        // list; no other kind of edit is checked here.
        return lexiconsPanel.hasUnlistedMainLexicon();
    }

    public void commit()
    {
        if(lexiconsPanel == null)
            return;
        // Saving goes through the panel, which holds the settings object it was built with.
        lexiconsPanel.saveLexicons();
    }

    public void reset()
    {
        if(lexiconsPanel == null)
            return;
        lexiconsPanel.loadMainLexicons();
    }

 LexiconsPanel lexiconsPanel;
}
