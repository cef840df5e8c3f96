/*
 * Opens the preferences dialog with pages built fresh on each call. The page layout comes from the
 * class-path file CSSEditor_UIProperties.ini. The pages are bound through a ConfigurationContext
 * to the shared settings, resources, preferred locale, frame and history manager.
 */
package com.zalbenix.csseditor.actions;

import com.zalbenix.configuration.ConfigurationBuilder;
import com.zalbenix.configuration.ConfigurationContext;
import com.zalbenix.configuration.PageRegistry;
import com.zalbenix.csseditor.CSSEditor;
import com.zalbenix.csseditor.configuration.CSSEditorPreferencesDialog;
import com.zalbenix.csseditor.utils.CssEditorResources;
import com.zalbenix.csseditor.utils.EditorSettings;
import com.zalbenix.share.utils.ResourcesSource;

import java.awt.event.ActionEvent;
import java.util.Properties;

import javax.swing.AbstractAction;

public class EditPreferencesAction extends AbstractAction
{
    private CSSEditor editor;

    public EditPreferencesAction(CSSEditor editor)
    {
       super("editprefs");
       this.editor = editor;
    }

    public void actionPerformed(ActionEvent ae)
    {

     // A new registry per call means no page state survives from an earlier opening.
     PageRegistry configuration = new PageRegistry();
     Properties configProperties = ConfigurationBuilder.loadProperties("/CSSEditor_UIProperties.ini");
     EditorSettings properties = EditorSettings.getInstance();
     ResourcesSource resources = CssEditorResources.getInstance();
     ConfigurationContext context = new ConfigurationContext(configProperties, properties, resources, CSSEditor.getPreferredLocale(), editor.getFrame(), editor.getHistoryManager());
     ConfigurationBuilder.createPages(configuration, context);
     // Help is loaded first because the dialog is constructed with the editor's help broker.
     editor.loadHelp();
     CSSEditorPreferencesDialog dial = new CSSEditorPreferencesDialog(editor, "Configuration", true, CssEditorResources.getInstance(),
         editor.getHelpBroker());
     // The registry filled by createPages is handed over before show.
     dial.setConfiguration(configuration);
     dial.show();
    }
}
