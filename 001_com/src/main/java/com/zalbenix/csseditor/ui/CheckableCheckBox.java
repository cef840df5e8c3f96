/*
 * Provides a check box held at 120 by 25 pixels for every size query, with a separate checked flag
 * kept apart from Swing's selected state. JCheckBox supplies the setSelected, isSelected and
 * getActionCommand methods that Checkable requires.
 */
package com.zalbenix.csseditor.ui;

import java.awt.Dimension;

import javax.swing.Icon;
import javax.swing.JCheckBox;

public class CheckableCheckBox 
               extends JCheckBox
               implements Checkable {

    /**
     * Public and independent of isSelected; setChecked only writes this field and has no effect on
     * the painted state.
     */
    public boolean checked = false; 

    public boolean isChecked () { return checked; }

    public void setChecked (boolean checked) { this.checked = checked; }

    public CheckableCheckBox() {
        super();
    }

    public CheckableCheckBox(Icon icon) {
        super(icon);
    }

    public CheckableCheckBox(String text) {
        super(text);
    }

    public CheckableCheckBox(String text, Icon icon) {
        super(text, icon);
    }

    /**
     * Returned from all three size methods, so layout managers can neither stretch nor shrink the
     * box; every instance shares this one Dimension object.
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
