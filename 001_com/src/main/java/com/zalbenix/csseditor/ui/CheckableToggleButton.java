/*
 * Provides a toggle button held at 120 by 25 pixels for every size query, with a checked flag kept
 * apart from the toggle's own selected state. JToggleButton supplies the other methods Checkable
 * requires.
 */
package com.zalbenix.csseditor.ui;

import java.awt.Dimension;

import javax.swing.Icon;
import javax.swing.JToggleButton;

public class CheckableToggleButton 
               extends JToggleButton
               implements Checkable {

    /**
     * Public and independent of isSelected; a click toggles the selected state but leaves this
     * flag unchanged.
     */
    public boolean checked = false; 

    public boolean isChecked () { return checked; }

    public void setChecked (boolean checked) { this.checked = checked; }

    public CheckableToggleButton() {
        super();
    }

    public CheckableToggleButton(Icon icon) {
        super(icon);
    }

    public CheckableToggleButton(String text) {
        super(text);
    }

    public CheckableToggleButton(String text, Icon icon) {
        super(text, icon);
    }

    /**
     * Returned for preferred, minimum and maximum size, so layouts cannot resize the button; every
     * instance shares this object.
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
