package com.zalbenix.csseditor.listeners;

import com.zalbenix.css.CssValueProcessor;
import com.zalbenix.csseditor.CSSEditor;
import com.zalbenix.csseditor.ui.NarrowComboBox;
import com.zalbenix.csseditor.ui.SignComboBox;
import com.zalbenix.csseditor.ui.ValueComboBox;
import com.zalbenix.share.css.CSS2Property;
import com.zalbenix.share.css.Unit;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JSlider;

/**
 * A <code>SliderListener</code> listens and keeps track of changes to the widgets which
 * control the set of possible attribute values should be edited.
 */
public class SliderListener implements ActionListener {
    
    /**
     * unitBox and signBox may be null when the property takes no unit or sign. Every use checks
     * for this.
     */
    private ValueComboBox valueBox;
    private NarrowComboBox unitBox;
    private SignComboBox signBox;
    private JSlider slider;
    private CSSEditor editor;
    
    /**
     * Entry 0 disables the value and entry 1 enables it with the numeric value held there. Higher
     * entries are constant keywords, and -1 is typed text.
     */
    private final int DISABLED_INDEX = 0;
    private final int ENABLED_INDEX = 1;
    
    /**
     * The default constructor for this class.
     * 
     * @param valueBox the list of possible attribute values
     * @param unitBox the list of unit values for the attributes
     * @param signBox the list of supported signs that are allowed in combination with CSS values
     * @param slider the slider that is connected to this value combo box
     * @param editor the main GUI object
     */
    public SliderListener( ValueComboBox valueBox, NarrowComboBox unitBox,
                           SignComboBox signBox, JSlider slider,
                           CSSEditor editor ) {
        this.valueBox = valueBox;
        this.unitBox = unitBox;
        this.signBox = signBox;
        this.slider = slider;
        this.editor = editor;
    }
    
    /**
     * Takes an action on the <code>ActionEvent</code> e.
     */
    public void actionPerformed(ActionEvent e) {
        
        // get the cur. selected index in the source combo-box.
        int index = ((ValueComboBox) e.getSource()).getSelectedIndex();
        // also fetch the relevant property which the <code>ActionEvent</code>
        // corresponds to.
        CSS2Property prop = CssValueProcessor.getProperty(((ValueComboBox) e.getSource()).getName());
        
        // check the value of 'index' to determine which action is needed.        
        switch( index ) {
            // this case connects mainly to the input from the keyboard...
            case -1: String attrVal = valueBox.getSelectedItem().toString().trim();
                // if there exists a sign-box, check for signs.
                if( signBox != null ) {
                    // check if '-' is in use.
                    if( attrVal.indexOf("-") != -1 ) {
                        // A "-" anywhere in the typed text selects the minus sign, even if parsing
                        // fails below.
                        signBox.setSelectedItem("-");
                    }
                    // check if '+' is in use.
                    else if( attrVal.indexOf("+")  != -1 ) {
                        signBox.setSelectedItem("+");
                    }
                }
                // store the value of the attribute as a <code>Float</code>.
                if( attrVal != null ) {
                    // Non-numeric text is dropped by the NumberFormatException handler. Nothing is
                    // stored, although the sign box may already have changed.
                    Float floatVal = null;
                    try{
                        // if we have a sign, remove it from the <code>Float</code> object.
                        if( attrVal.indexOf("-") == 0 || attrVal.indexOf("+") == 0 ) {
                            // A leading sign is removed before parsing. The stored value takes its
                            // sign from the sign box instead.
                            attrVal = attrVal.substring(1);
                        }
                        floatVal = new Float( attrVal );
                        // store the attribute as a <code>float</code> value like this;
                        float floatV = floatVal.floatValue();
                        // now take the scaling value into consideration, in case this
                        // is not the base-unit that the slider is using
                        float scale = 1; // unity scaling.
                        // check if we have a scale, if we do, retrieve the scaling factor.
                        if( unitBox != null ) {
                            // The scale converts the typed value into the slider's base unit. The
                            // factor is whatever Unit returns for the selected unit text.
                            scale = Unit.getScale((String) unitBox.getSelectedItem());
                        }
                        // if the attribute value does not break this slider's maximum value, do
                        // what we want to do...
                        if( (int) (floatV*scale) < slider.getMaximum() ) {
                            // The product is truncated to int. For example, 2.5 with a scale of 10
                            // puts the slider at 25.
                            slider.setValue( (int) (floatV*scale) );
                        }
                        // ...else, deal with the attribute value which breaks the maximum allowed.
                        else {
                            // At or above the maximum, the slider is pinned and the typed number
                            // is placed in entry 1 in Float's text form, so "12" becomes "12.0".
                            slider.setValue( slider.getMaximum() );
                            valueBox.removeItemAt( 1 );
                            valueBox.insertItemAt(floatVal.toString(),1);
                            valueBox.setSelectedIndex(1);
                        }
                        // need to make sure that the current declaration is not being
                        // updated from the main GUI.
                        if(editor.isNotUpdate()) {
                            // check if we need a sign for the attribute or not.
                            String sign = "";
                            if( signBox != null ) {
                                sign = signBox.getSelectedItem().toString();
                            }      
                            // check if we need a unit for the attribute or not.
                            if( unitBox != null ) {
                                 // The stored text is sign + number + unit, for example "-" +
                                 // "2.5" + "em", which gives "-2.5em".
                                 attrVal = attrVal +
                                           unitBox.getSelectedItem().toString();
                            }                                                                               
                            editor.getCSS().setAttribute( prop,
                                                          sign + attrVal,
                                                          editor.getCurrentDeclaration());
                        }
                    }
                    // the attribute value is not a <code>Number</code> value,
                    // do nothing, or in other words, cancel our actions...
                    catch( NumberFormatException nfe ) {                    // do nothing.
                    }
                }
            break;
            // the index of a combo-box which binds on aspects of a <code>Slider</code> will
            // always be '0' for disabling a list or '1' for enabling it.
            case DISABLED_INDEX:     
                // Disabling removes the property from the current declaration.
                valueBox.setEditable( false );                
                // if this combo-box has a connected unit-box; disable it...
                if( unitBox != null ) {
                    unitBox.setEnabled( false );
                }
                // if this combo-box has a connected sign-box; disable it...
                if( signBox != null ) {
                    signBox.setEnabled( false );
                }
                if(editor.isNotUpdate()) {             
                    editor.getCSS().removeAttribute( prop, editor.getCurrentDeclaration() );
                }                
            break;
            case ENABLED_INDEX:
                // Enabling restores the numeric value from entry 1 with the current sign and unit.
                valueBox.setEditable(true);                
                // If this combo-box has a unit-box, enable it...
                if( unitBox != null ) {
                    unitBox.setEnabled(true);
                }
                // If this combo-box has a sign-box, enable it...
                if( signBox != null ) {
                    signBox.setEnabled(true);
                }    
                if(editor.isNotUpdate()) {                  
                    String sign = "";
                    // A leading sign in entry 1 is only stripped when a sign box exists to supply
                    // it.
                    String first = valueBox.getItemAt(1).toString();
                    if(signBox != null) {
                        sign = signBox.getSelectedItem().toString();
                        // take the sign from the value string
                        if( first.indexOf("-") == 0 || first.indexOf("+") == 0 ) {
                            first = first.substring(1);
                        }
                    }
                    if(unitBox != null) {
                        first = first +
                                unitBox.getSelectedItem().toString();
                    }
                    // The unsigned text plus unit is compared with the stored string, and a write
                    // happens only when they differ.
                    if(!first.equals(editor.getCSS().getAttributeAsString(prop,editor.getCurrentDeclaration())) && editor.isNotUpdate()) {
                        editor.getCSS().setAttribute(prop, sign + first,editor.getCurrentDeclaration());
                    }
                 }
            break;
            // The default case is for setting a constant value for the selected index,
            // e.g. thick, thin.
            default:
                // Constant keywords are stored exactly as listed, and the numeric widgets are
                // disabled because they no longer apply.
                if(editor.isNotUpdate()) {
                    editor.getCSS().setAttribute( prop,
                                                  valueBox.getItemAt(index).toString(),
                                                  editor.getCurrentDeclaration() );
                }
                // When a constant value has been selected, the value-combo, unit-combo
                // and the sign-combo should be disabled. If any of these values have been
                // set as editable or enabled, they should now disable.
                valueBox.setEditable(false);              
                if( unitBox != null ) {
                    unitBox.setEnabled(false);
                }
                if( signBox != null ) {
                    signBox.setEnabled(false);
                }                
            break;            
        }   
        // The preview is refreshed on every event, including typed text that failed to parse.
        editor.updatePreview();
    }    
}
