/*
 * Provides a combo box fixed at 110 by 25 pixels for preferred, minimum and maximum size, wider
 * than NarrowComboBox. The constructors forward items or a model to JComboBox unchanged.
 */
package com.zalbenix.csseditor.ui;

import java.awt.Dimension;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

public class ValueComboBox extends JComboBox {
    /**
     * Shared by all instances and returned by all three size methods.
     */
    private static final Dimension fixedSize = new Dimension(110, 25);

    public Dimension getPreferredSize(){
        return fixedSize;
    }
    
    public Dimension getMinimumSize(){
        return fixedSize;
    }
    
    public Dimension getMaximumSize(){
        return fixedSize;
    }
 
    public ValueComboBox(){
        super();
    }
    
    public ValueComboBox(Object[] items){
        super(items);
    }
    
    public ValueComboBox(ComboBoxModel aModel){
        super(aModel);
    }
    
    public ValueComboBox(Vector items){
        super(items);
    }
}
