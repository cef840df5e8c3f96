/*
 * Configuration context for the editor's preference pages. It passes the UI properties, settings,
 * resources, locale, top frame and history manager to the shared context unchanged, and it
 * resolves action names through the editor's ActionRegistry.
 */
package com.zalbenix.xmleditor.configuration;

import com.zalbenix.chooser.HistoryManager;
import com.zalbenix.configuration.ConfigurationContext;
import com.zalbenix.share.utils.ResourcesSource;
import com.zalbenix.utils.AbstractProperties;
import com.zalbenix.xmleditor.actions.ActionRegistry;

import java.awt.Frame;
import java.util.Locale;
import java.util.Properties;

import javax.swing.Action;

public class EditorConfiguration
    extends ConfigurationContext
{

    public EditorConfiguration(Properties uiproperties,
                               AbstractProperties properties,
                               ResourcesSource rsrc,
                               Locale locale, Frame topframe,
                               HistoryManager historymanager)
    {
        super(uiproperties,
              properties,
              rsrc,
              locale,
              topframe,
              historymanager);
    }

    /**
     * Pages that ask for an action by name get it from the static ActionRegistry, so they share
     * the registry's Action instances rather than making their own.
     */
    public Action getAction(String actionname)
    {
        return ActionRegistry.getAction(actionname);
    }
}
