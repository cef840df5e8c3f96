/*
 * A text-field setting. createComponent builds the field once, attaches help and registers a
 * TextSettingDocumentListener that copies the user's typing into the model. updateFromModel loads
 * the model's value into the field.
 */
package com.zalbenix.configuration;

import javax.swing.JComponent;
import javax.swing.JTextField;

/**  
 * A configuration item edited through a text field
 */
public abstract class TextSettingItem extends ConfigurationField {
    JTextField textField;
    
    TextSettingItem(String label, String property, ConfigurationModel model, ConfigurationMaps maps) {
        super(label, property, model, maps);
    }
    
    JComponent createComponent() {
        if (textField == null) {
            createTextField();
            attachHelp(textField);
            textField.getDocument().addDocumentListener(new TextSettingDocumentListener(this));
        }
        return textField;
    }
    
    abstract void createTextField();

    void updateFromModel() {
        if (getProperty() != null) {
            Object val = getModel().getValue(getProperty());
            // A null model value leaves the text as it is. updateFromModel needs createComponent
            // to have run first, since textField is made there.
            if (val != null) {
                setEnabled(false); // avoid feedback loopback
                textField.setText(val.toString());
                setEnabled(true);
            }
        }
    }
}
