/*
 * Preferences dialog whose commit also writes the editor settings to storage.
 */
package com.zalbenix.xmleditor.configuration;

import com.zalbenix.configuration.PreferencesDialog;
import com.zalbenix.share.utils.ResourcesSource;
import com.zalbenix.xmleditor.utils.XmlEditorSettings;

import java.awt.Frame;

import javax.help.HelpBroker;

/**
 * Preferences dialog that saves the editor settings on commit.
 */
public class ConfigurationDialog extends PreferencesDialog
{

    public ConfigurationDialog(Frame frame, String panelName, boolean modal,
                               ResourcesSource source, HelpBroker helpBroker)
    {
        super(frame, panelName, modal, source, helpBroker);
    }

    protected void commit()
    {
        // The parent commit runs first, so any settings it changes are included when
        // saveProperties writes them.
        super.commit();
        XmlEditorSettings.getInstance().saveProperties();
    }
}
