/*
 * Provides a 50 by 25 pixel combo box that lists a sign choice when built with no arguments. The
 * other constructors pass their own items or model to JComboBox and ignore the sign list.
 */
package com.zalbenix.csseditor.ui;

import java.awt.Dimension;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

public class SignComboBox extends JComboBox {

    /**
     * The default items: an empty choice for no sign, then plus and minus.
     */
    private static final String[] signs = {"", "+", "-"};

    /**
     * Returned by every size method, so layouts keep the box at exactly 50 by 25.
     */
    private static final Dimension fixedSize = new Dimension(50, 25);

    public Dimension getPreferredSize(){
        return fixedSize;
    }
    
    public Dimension getMinimumSize(){
        return fixedSize;
    }
    
    public Dimension getMaximumSize(){
        return fixedSize;
    }

    public SignComboBox(){ 
        super(signs); 
    }
    
    public SignComboBox(Object[] items){
        super(items);
    }
    
    public SignComboBox(ComboBoxModel aModel){
        super(aModel);
    }
    
    public SignComboBox(Vector items){
        super(items);
    }
}
