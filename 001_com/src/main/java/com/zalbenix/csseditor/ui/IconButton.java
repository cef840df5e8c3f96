/*
 * Provides a plain push button held at a square 25 by 25 pixels, meant for an icon. The button
 * does not toggle itself, so any checked state lives only in the flag that callers set.
 */
package com.zalbenix.csseditor.ui;

import java.awt.Dimension;

import javax.swing.Icon;
import javax.swing.JButton;

public class IconButton extends JButton implements Checkable {

    /**
     * Public flag with no link to the button's painting; only callers change it.
     */
    public boolean checked = false; 

    public boolean isChecked () { return checked; }

    public void setChecked (boolean checked) { this.checked = checked; }

    public IconButton() {
        super();
    }

    public IconButton(Icon icon) {
        super(icon);
    }

    public IconButton(String text) {
        super(text);
    }

    public IconButton(String text, Icon icon) {
        super(text, icon);
    }

    /**
     * Returned by all three size methods, so the button stays 25 by 25 in any layout.
     */
    private static final Dimension fixedSize = new Dimension(25, 25);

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
