/*
 * Opens the configuration dialog through ConfigurationLauncher.showConfiguration, passing null,
 * when the "editprefs" action fires.
 */
package com.zalbenix.xmleditor.actions;

import com.zalbenix.xmleditor.configuration.ConfigurationLauncher;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class EditPrefsAction extends AbstractAction {

    public EditPrefsAction() {
        super("editprefs");
    }

    public void actionPerformed(ActionEvent e)
    {
        ConfigurationLauncher.showConfiguration(null);
    }
}
