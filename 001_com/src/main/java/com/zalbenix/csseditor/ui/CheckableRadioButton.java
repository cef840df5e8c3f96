/*
 * Provides a radio button held at 120 by 25 pixels for every size query, with a checked flag that
 * is kept apart from Swing's selected state. JRadioButton supplies the other methods Checkable
 * requires.
 */
package com.zalbenix.csseditor.ui;

import java.awt.Dimension;

import javax.swing.Icon;
import javax.swing.JRadioButton;

public class CheckableRadioButton 
               extends JRadioButton
               implements Checkable {

    /**
     * Public and independent of isSelected; writing it, directly or through setChecked, does not
     * repaint or change the button group.
     */
    public boolean checked = false; 

    public boolean isChecked () { return checked; }

    public void setChecked (boolean checked) { this.checked = checked; }

    public CheckableRadioButton() {
        super();
    }

    public CheckableRadioButton(Icon icon) {
        super(icon);
    }

    public CheckableRadioButton(String text) {
        super(text);
    }

    public CheckableRadioButton(String text, Icon icon) {
        super(text, icon);
    }

    /**
     * Returned for preferred, minimum and maximum size, so layouts always give the button exactly
     * 120 by 25; every instance shares the same object.
     */
    private static final Dimension fixedSize = new Dimension(120, 25);

    public Dimension getPreferredSize(){
        return fixedSize;
    }
    
    public Dimension getMinimumSize(){
        return fixedSize;
    }
    
    public Dimension getMaximumSize(){
        return fixedSize;
    }
}
