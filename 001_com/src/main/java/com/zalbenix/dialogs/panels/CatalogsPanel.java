package com.zalbenix.dialogs.panels;

import com.zalbenix.share.utils.ResourcesSource;
import com.zalbenix.ui.ResourcePanel;
import com.zalbenix.utils.LocaleEvent;

/**
 * Panel providing Catalog-specific GUI functionality.
 */
public class CatalogsPanel extends ResourcePanel {

    //
    //  Private Members
    //
    private ResourcesSource resources;

    /**
     * Constructs a new CatalogsPanel.
     *
     *
     * @param resources The ResourcesSource.
     */
    public CatalogsPanel(ResourcesSource resources) {
        // Must be set before localizeCatalogs runs, since every label lookup reads it.
        this.resources = resources;
        localizeCatalogs();
    }

    /**
     * Notifies that the locale setting has changed.
     *
     *
     * @param e The LocaleEvent.
     */
    public void localeChanged(LocaleEvent e) {
        // Re-reads every string, so a locale switch replaces all button texts, dialog questions
        // and titles together.
        localizeCatalogs();
    }

    /**
     * Localizes the Catalogs strings.
     */
    protected void localizeCatalogs() {
        // Initialize the Catalogs.
        border.setTitle(resources.getResourceAsString("preferences.catalogsborderlabel"));

        // Add catalog.
        addButton.setText(resources.getResourceAsString("preferences.addcatalogsbutton"));
        // The question and title strings are only stored in fields; this method hands them to no
        // component.
        addQuestion = resources.getResourceAsString("preferences.addcatalogsquestion");
        addTitle =  resources.getResourceAsString("preferences.addcatalogstitle");

        // Delete button, edit dialog.
        deleteButton.setText(resources.getResourceAsString("preferences.delcatalogsbutton"));
        editQuestion = resources.getResourceAsString("preferences.editcatalogsquestion");
        editTitle = resources.getResourceAsString("preferences.editcatalogstitle");

        // Edit button, delete dialog.
        editButton.setText(resources.getResourceAsString("preferences.editcatalogsbutton"));
        deleteQuestion = resources.getResourceAsString("preferences.delcatalogsquestion");
        deleteTitle = resources.getResourceAsString("preferences.delcatalogstitle");

        // Generic.
        okText = resources.getResourceAsString("global.ok");
        cancelText = resources.getResourceAsString("global.cancel");
    }
}
