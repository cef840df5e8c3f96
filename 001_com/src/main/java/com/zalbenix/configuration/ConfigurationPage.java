/*
 * Represents one page of the configuration dialog: it keeps its key, an optional label and help
 * id, and a ConfigurationModel that holds the values being edited. On the first getPanel call the
 * page asks ConfigurationBuilder for its fields, lays them out as a two-column GridBag form, loads
 * each one from the model and attaches the help id. commit applies the model's values; reset
 * reverts them and reloads every field. Both skip the model until the fields have been built.
 * Subclasses replace buildPanel, getPanel and the dirty, commit and reset methods to edit other
 * kinds of data.
 */
package com.zalbenix.configuration;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JPanel;

/**
 * ConfigurationPage 
 * 
 * A configuration page in the configuration dialog
 */

public class ConfigurationPage extends PageList {
    String key;
    String label;
    String helpId;
    ConfigurationModel model;
    Vector pendingEntries = new Vector();
    protected ConfigurationContext preferences;
    /**
     * Fields made by buildPanel; null until the panel is first built. freePanel keeps them, so
     * commit and reset still reach the model after the panel is dropped.
     */
    Vector items;
    protected JPanel panel;
	
    public ConfigurationPage(String key,
        ConfigurationContext prefs) {
        this.key = key;
        preferences = prefs;
    }
	
    public String getKey() { 
        return key; 
    }
    
    public String getLabel() {
        if (label != null)
            return label;
        return key; 
    }
    
    public void setLabel(String label) {
        this.label = label;
    }
    
    public void setHelpID(String helpID) {
        this.helpId = helpID;
    }
    
    public String getHelpID() {
        return helpId; 
    }
        
    /**
     * Should this panel be presented as filling out the entire page?
     */
    public boolean fill() {
        return false;
    }
    
    public boolean supportsCommitAndReset() {
        return false;
    }
    
    /**
     * Build the panel (gui)
     */
    protected void buildPanel() {
        panel = new JPanel();
        items = ConfigurationBuilder.createFields(getKey(), preferences, getModel());
        GridBagLayout layout = new GridBagLayout();
        panel.setLayout(layout);    
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.anchor = GridBagConstraints.NORTHWEST;    
        constraints.insets = new Insets(5, 5, 5, 5);
        // Each field takes its own grid row, numbered from 0 in the order createFields returned
        // them.
        int rowCount = 0;
        for (Enumeration e = items.elements(); e.hasMoreElements();) {
            ConfigurationField item = (ConfigurationField) e.nextElement();
            constraints.gridy = rowCount;
            // A labelled field puts its label in column 0 with no extra width and its editor in
            // column 1; an unlabelled field spans both columns.
            if (item.getLabelComponent() != null) {   
                constraints.gridwidth = 1;
                constraints.gridx = 0; 
                constraints.weightx = 0;
                layout.setConstraints(item.getLabelComponent(), constraints);
                panel.add(item.getLabelComponent());
                // Button fields keep their natural size at the right edge, while other editors
                // stretch and take all spare width through weightx 1.
                if (item instanceof ButtonField) {
                    constraints.anchor = GridBagConstraints.NORTHEAST;
                    constraints.fill = GridBagConstraints.NONE;
                } else {
                    constraints.anchor = GridBagConstraints.NORTHWEST;    
                    constraints.fill = GridBagConstraints.HORIZONTAL;
                    constraints.weightx = 1.0;
                }
                constraints.gridx = 1;  
                layout.setConstraints(item.createComponent(), constraints);
                panel.add(item.createComponent());
            } else {
                constraints.gridx = 0; 
                constraints.weightx = 1.0;
                constraints.gridwidth = 2;
                layout.setConstraints(item.createComponent(), constraints);
                panel.add(item.createComponent());
            }
            // Loads the current model value once the component exists, so the field shows that
            // value when the page first appears.
            item.updateFromModel();
            rowCount++;
        }
    }
	
    /**
     * Get the panel associated with the page.
     * 
     * Sets the helpId on the panel
     * 
     * @return The configuration panel
     */
    public JPanel getPanel() {
        if (panel == null) {
            buildPanel();
            attachHelp(panel);
        }
        return panel;
    }

    /**
     * Attach the help id to the panel.
     */
    protected void attachHelp(Component panel) {
        ConfigurationBuilder.applyHelpId(panel, helpId);        
    }
    
    public void freePanel() {
        panel = null;
    }    

    public void setModel(ConfigurationModel model) {
        this.model = model;
    }
    
    public ConfigurationModel getModel() {
        return model; 
    }
    
    /**
     * Is the page dirty ?
     */
    public boolean isDirty() {
        // Needs setModel to have been called; the page adds no state of its own to this check.
        return getModel().isDirty();
    }
    
    /**
     * commit the changes
     */
    public void commit() {
        super.commit();
        if (items == null)
            return;
        getModel().applyValues();
    }
    
    /**
     * reset the page
     */
    public void reset() {
        super.reset();
        if (items == null)
            return;
        getModel().revertValues();
        for (Enumeration e = items.elements(); e.hasMoreElements(); ) {
            ConfigurationField item = (ConfigurationField)e.nextElement();
            item.updateFromModel();
        }
    }
}
