package com.zalbenix.csseditor.ui;

/**
 * A checkable (toggle state) component with text or/and icon. 
 */
public interface Checkable {
    /**
     * Checked is a flag of its own, apart from the Swing selected state; each implementation keeps
     * it in a separate field.
     */
    public boolean isChecked();
    public void setChecked(boolean checked);
    public void setSelected(boolean selected);
    public String getActionCommand();
    public boolean isSelected();
}
