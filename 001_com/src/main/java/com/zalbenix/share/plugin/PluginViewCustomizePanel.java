package com.zalbenix.share.plugin;

import com.zalbenix.share.xml.XMLGrammar;

/** If you want to have your own customization panels, extend this class */

public abstract class PluginViewCustomizePanel extends javax.swing.JPanel {

    /** Called when the panel is about to be displayed. This method gets the right information from the element */
    public abstract void setElement(String name, javax.swing.text.AttributeSet attr, XMLGrammar grammar);
    
    /** Should return the changed attributes */
    public abstract javax.swing.text.AttributeSet getAttributes();
}
