/*
 * A radio button that writes a fixed selected value to its property when chosen and may hold
 * further settings beneath it. buildPanel wraps the button in a TitledPanel whose content, a
 * ContentPanel returned by getPanel, receives the child rows through the inherited GridBag layout,
 * constraints and row counter. updateFromModel selects the button when the model's value equals
 * selectedValue, then calls the group's own updateFromModel.
 */
package com.zalbenix.configuration;

import com.zalbenix.ui.ContentPanel;
import com.zalbenix.ui.TitledPanel;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**  
 * A configuration item that corresponds to a radio button
 * 
 * When no selected value is given, the selected value is "true".
 */
public class RadioSetting extends ConfigurationGroup {
    JRadioButton radioButton = new JRadioButton();
    String selectedValue = "true";
    JPanel rowsPanel;
    String buttonText;
    
    RadioSetting(String label, String property, String selectedValue, ButtonGroup buttonGroup,
        ConfigurationModel model, ConfigurationMaps maps) {
        super(null, property, model, maps);
        buttonText = label;
        // The group makes selecting this button deselect the others, so only one of them reports
        // its value at a time.
        if (buttonGroup != null) 
            buttonGroup.add(radioButton); 
        if (selectedValue != null) 
            this.selectedValue = selectedValue;
    }
    
    JComponent createComponent() {
        if (panel == null) {
            buildPanel();
        }
        return panel;
    }
    
    Object getValue() {
        // Gives null while unselected; e.g. a button with selected value "xml" yields "xml" only
        // while checked.
        return radioButton.isSelected() ? selectedValue : null;
    }
    
    void updateFromModel() {
        boolean value = false;
        if (getProperty() != null) {
            Object modelVal = getModel().getValue(getProperty());
            // Example: when the model holds "xml", the button built with "xml" is selected and
            // each other button in the group is cleared.
            value = selectedValue.equals(modelVal);
        }
        // The item is disabled around setSelected so the action listener's isEnabled check skips
        // writing back to the model.
        setEnabled(false);
        radioButton.setSelected(value);
        setEnabled(true);
        super.updateFromModel();
    }
    
    void buildPanel() {
        radioButton.setText(buttonText);
        radioButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Object value = getValue();
                if (isEnabled()) {
                    getModel().setValue(getProperty(), value);
                }
            };
        });
        TitledPanel panel = new TitledPanel(radioButton);
        radioButton.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                // Enables or disables the titled panel as the button is selected or deselected.
                RadioSetting.this.panel.setEnabled(e.getStateChange() == ItemEvent.SELECTED);
            }
        });
        
        panel.setPropagateEnabled(true);     
        this.panel = panel; 
        
        ContentPanel prop = new ContentPanel();
        panel.setEnabledListener(prop);
        panel.getContent().setLayout(new BorderLayout());
        panel.getContent().add(prop, BorderLayout.CENTER);
        this.rowsPanel = prop;
        layout = new GridBagLayout();
        // getPanel returns rowsPanel here, so the child rows are laid out inside the titled
        // panel's content.
        getPanel().setLayout(layout);
   
        gridConstraints = new GridBagConstraints();
        gridConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridConstraints.anchor = GridBagConstraints.NORTHWEST;    
        gridConstraints.insets = new Insets(5, 5, 5, 5);
        rowCount = 0;    
    }
    
    JPanel getPanel() {
        return rowsPanel;
    }
}
