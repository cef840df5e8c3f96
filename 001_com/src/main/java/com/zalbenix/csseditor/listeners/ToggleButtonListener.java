package com.zalbenix.csseditor.listeners;

import com.zalbenix.css.CssValueProcessor;
import com.zalbenix.csseditor.CSSEditor;
import com.zalbenix.csseditor.ui.Checkable;
import com.zalbenix.share.css.CSS2Property;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;

/**
 * A <code>ToggleButtonListener</code> keeps track of <code>ToggleButton</code>
 * within a list which are clicked and deals with the resulting actions.
 */
public class ToggleButtonListener implements ActionListener {
    
    /**
     * The buttons form one group where at most one is checked. noneButton is the group's 'None'
     * option.
     */
    private Checkable[] buttons;
    
    private Checkable noneButton;
    
    private CSSEditor editor;
    
    /**
     * The default constructor for this class.
     * 
     * @param buttons the list of toggle-buttons which should be influenced by the
     * actions on the group of toggle-buttons. 
     * @param noneButton the default-button, also the 'None' option, from the group of
     * buttons to toggle between. A non-CSS property.
     * @param editor the main GUI frame.
     */
    public ToggleButtonListener( Checkable[] buttons, Checkable noneButton,
                                 CSSEditor editor ) {
        
        this.buttons = buttons;
        this.noneButton = noneButton;
        this.editor = editor;      
    }
    
    public boolean toggling = false;
    
    /**
     * Takes an <code>ActionEvent</code> and handles it within the group of toggle-buttons.
     */
    public void actionPerformed( ActionEvent e ) {
        
        // Without a stylesheet nothing is stored, but the preview is still refreshed.
        if (editor.getCSS() != null ) {
            // find the property that is relevant to the event which has fired
            CSS2Property prop =CssValueProcessor.getProperty(((AbstractButton)e.getSource()).getName());
            editor.getCSS().getAttributeAsString(prop,editor.getCurrentDeclaration());
          
            // find the source of the <code>ActionEvent</code> that has been fired.
            Checkable activeButton = (Checkable) e.getSource();
            
            // Clicking an unchecked button behaves like a radio group. All buttons are unchecked
            // and the clicked one is checked, and its action command becomes the property value.
            if( ! ( activeButton.isChecked() ) ) {
                // make sure all toggle buttons are unchecked
                for(int i = 0; i < buttons.length; i++ ) {
                    buttons[i].setChecked(false);
                }
                // make sure that the current button which has been clicked is checked
                activeButton.setChecked(true);                                            
              
                if(editor.isNotUpdate()) {  
                    // store the action command of the selected button as the attribute value
                    editor.getCSS().setAttribute(prop,e.getActionCommand(),editor.getCurrentDeclaration());
                 }
            }
            else {
                // make sure that the other toggle-buttons do not remove the
                // none-value even though they are enabled previously.
                noneButton.setSelected(true);
                // make sure that the selected button is unchecked since it was clicked once;
                activeButton.setChecked(false);
                // Clicking the checked button again unchecks it, selects 'None' and removes the
                // property.
                if(editor.isNotUpdate()) {
                    editor.getCSS().removeAttribute(prop,editor.getCurrentDeclaration());
                }
            }
        }
        editor.updatePreview();
    }
}
