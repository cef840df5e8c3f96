/*
 * Abstract panel that adds "list" and "refresh" buttons for plugin directories to a ResourcePanel
 * and sends their clicks to the abstract listPlugins and refreshPlugins methods, which subclasses
 * implement. localizePlugins fills the border title, the add/edit/delete button texts and the
 * dialog strings from resource keys, and it runs again on every locale change. The size overrides
 * report the superclass minimum as the preferred size and a zero size as the minimum.
 */
package com.zalbenix.dialogs.panels;

import com.zalbenix.share.utils.ResourcesSource;
import com.zalbenix.ui.ResourcePanel;
import com.zalbenix.utils.LocaleEvent;

import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.JButton;

/**
 * Panel providing Plugin-specific GUI functionality.
 *
 */
public abstract class PluginDirsPanel extends ResourcePanel {

    //
    //  Private Members
    //
    private ResourcesSource resources;

    protected JButton listButton;
    protected JButton refreshButton;

    public PluginDirsPanel(ResourcesSource resources) {
        this.resources = resources;
        localizeLabels();

        // add the plugin specific buttons
        listButton = new JButton("list");
        refreshButton = new JButton("refresh");
        addButtons(new JButton[]{ listButton, refreshButton });

        // localize them
        localizePlugins();
    }

    public abstract void listPlugins();
    public abstract void refreshPlugins();

    /**
     * Dispatches by comparing the event source with the two button references; any other source
     * goes to the superclass handler.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == listButton) {
            listPlugins();
        } else if (e.getSource() == refreshButton) {
            refreshPlugins();
        } else {
            super.actionPerformed(e);
        }
    }

    /**
     * Notifies that the locale setting has changed.
     */
    public void localeChanged(LocaleEvent e) {
        // Re-reads every string, including the list and refresh labels.
        localizePlugins();
    }

    /**
     * Localizes the Plugins dirs Panel strings.
     */
    protected void localizePlugins() {

        border.setTitle(resources.getResourceAsString("preferences.plugindirsborderlabel"));

        // Add plugin dir.
        addButton.setText(resources.getResourceAsString("preferences.addplugindirsbutton"));
        addQuestion = resources.getResourceAsString("preferences.addplugindirsquestion");
        addTitle =  resources.getResourceAsString("preferences.addplugindirstitle");

        // Delete button, edit dialog.
        deleteButton.setText(resources.getResourceAsString("preferences.delplugindirsbutton"));
        editQuestion = resources.getResourceAsString("preferences.editplugindirsquestion");
        editTitle = resources.getResourceAsString("preferences.editplugindirstitle");

        // Edit button, delete dialog.
        editButton.setText(resources.getResourceAsString("preferences.editplugindirsbutton"));
        deleteQuestion = resources.getResourceAsString("preferences.delplugindirsquestion");
        deleteTitle = resources.getResourceAsString("preferences.delplugindirstitle");

        // Generic.
        okText = resources.getResourceAsString("global.ok");
        cancelText = resources.getResourceAsString("global.cancel");

        listButton.setText(resources.getResourceAsString("preferences.plugins.listbutton.label"));
        refreshButton.setText(resources.getResourceAsString("preferences.plugins.refreshbutton.label"));


    }


    /**
     * A single shared 0x0 Dimension, returned by getMinimumSize.
     */
    final static Dimension zeroSize = new Dimension();

    /**
     *  Uses the superclass's minimum size as the preferred size.
     */
    public Dimension getPreferredSize() {
        // Calls super.getMinimumSize rather than this class's override, so the preferred size is
        // the superclass's real minimum, not zero.
        return super.getMinimumSize();
    }

    /**
     * A zero minimum lets an enclosing layout shrink this panel completely.
     */
    public Dimension getMinimumSize() {
        return zeroSize;
    }


}
