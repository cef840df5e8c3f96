/*
 * Supplies a text field whose preferred size is what JTextField reports as its minimum and whose
 * minimum is a zero-size Dimension, so a layout may shrink it fully.
 */
package com.zalbenix.configuration;

import java.awt.Dimension;

import javax.swing.JTextField;

/**  
 * A text setting whose field reports an empty minimum size
 */
public class CustomTextSettingItem extends TextSettingItem {
    
    CustomTextSettingItem(String label, String property, ConfigurationModel model, ConfigurationMaps maps) {
        super(label, property, model, maps);
    }
    
    void createTextField() {
        textField = new LocalTextField();
    }

    static final Dimension emptySize = new Dimension();
    
    class LocalTextField extends JTextField {
        public Dimension getPreferredSize() {
            return super.getMinimumSize();
        }
        
        public Dimension getMinimumSize() {
            return emptySize;
        }
    }
}
