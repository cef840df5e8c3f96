/*
 * Provides a text field that box layouts can stretch to 5000 pixels wide but not taller than 25;
 * preferred and minimum sizes stay at the Swing defaults.
 */
package com.zalbenix.csseditor.ui;

import java.awt.Dimension;

import javax.swing.JTextField;

public class WideTextField extends JTextField {
    private static final Dimension fixedSize = new Dimension(5000, 25);

    public Dimension getMaximumSize(){
        return fixedSize;
    }    
}
