/*
 * Provides a combo box whose preferred, minimum and maximum sizes are all 60 by 25 pixels, so
 * layouts keep it narrow. Each constructor passes its items or model unchanged to JComboBox.
 */
package com.zalbenix.csseditor.ui;

import java.awt.Dimension;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

public class NarrowComboBox extends JComboBox {
    /**
     * A single Dimension object shared by all instances and returned by every size method.
     */
    private static final Dimension fixedSize = new Dimension(60, 25);

    public Dimension getPreferredSize(){
        return fixedSize;
    }
    
    public Dimension getMinimumSize(){
        return fixedSize;
    }
    
    public Dimension getMaximumSize(){
        return fixedSize;
    }
 
    public NarrowComboBox(){
        super();
    }
    
    public NarrowComboBox(Object[] items){
        super(items);
    }
    
    public NarrowComboBox(ComboBoxModel aModel){
        super(aModel);
    }
    
    public NarrowComboBox(Vector items){
        super(items);
    }

}
