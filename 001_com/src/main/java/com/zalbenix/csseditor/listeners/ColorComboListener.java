package com.zalbenix.csseditor.listeners;

import com.zalbenix.css.CssValueProcessor;
import com.zalbenix.csseditor.CSSEditor;
import com.zalbenix.csseditor.utils.CssEditorResources;
import com.zalbenix.share.css.CSS2Property;
import com.zalbenix.share.css.CSSColor;
import com.zalbenix.share.css.Value;
import com.steadystate.css.HexColor;

import java.awt.Color;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JComponent;

/**
 * Listener for all combo-boxes which have a color attribute.
 */
public class ColorComboListener implements ActionListener {

    /**
     * The preview's background shows the chosen color and is reset to SystemColor.control whenever
     * the value is cleared or the custom choice is cancelled.
     */
    JComponent colorPreview;
    
    CSSEditor editor;
    
    /**
     * The default constructor for this class.
     * 
     * @param colorPreview the component whose background shows the selected color
     * @param editor the main GUI object
     */
    public ColorComboListener(JComponent colorPreview,  CSSEditor editor) {
        this.colorPreview = colorPreview;
        this.editor = editor;                
    }    
    
    /**
     * Handles the action for the list he is listening to.
     */
    public void actionPerformed(ActionEvent event) {    
        // Without a stylesheet and a current declaration nothing is read or written, but the
        // preview is still refreshed at the end.
        if( editor.getCSS() != null && editor.getCurrentDeclaration() != null ) {            
            // determine the source of this action event
            // each color combo box listening has a CSS attribute against its name
            JComboBox src = (JComboBox) event.getSource();
            // The property is looked up from the combo's component name, so every color combo must
            // be named after the CSS property it edits.
            CSS2Property attr = CssValueProcessor.getProperty( src.getName() );
            // make it originally not editable          
            src.setEditable( false );
            // Selection changes are only acted on while the editor reports isNotUpdate().
            if( editor.isNotUpdate() ) {
                // A null selection does nothing here.
                if( src.getSelectedItem() != null ) {                            
                    // a value other than the empty entry was selected
                    if( src.getSelectedIndex() != 0 && 
                        !(src.getSelectedItem().equals(" ")) && 
                        !(src.getSelectedItem().equals(""))) {                                    
                        // special case for selecting value in combo box to be set as an
                        // rgb value
                        if( src.getSelectedIndex() == 3 ) {    
                            // Entry 3 holds the rgb(...) text. Only the preview follows it here,
                            // and it stays unchanged if the text does not parse.
                            src.setEditable( true );   
                            Color color = parseRgbColor( src.getSelectedItem().toString() );
                            if( color != null ) {                          
                                colorPreview.setBackground( color );                            
                            }
                        }   
                        // if the select item was to choose one of the custom colors
                        else if( src.getSelectedIndex() == 1 ) {  
                            
                            // The current value seeds the chooser, so reopening it starts from the
                            // color already stored.
                            Value cssValue = editor.getCSS().getAttribute( attr, editor.getCurrentDeclaration() );                                                            
                            Color prevColor = null;                                
                            if( cssValue != null ) {                                    
                                prevColor = cssValue.getValueAsColor();
                            }
                            // if the previous color couldn't be read, set it to defaults
                            if( prevColor == null ) {
                                // Black is the start color when there is no stored value or it
                                // cannot be read as a color.
                                prevColor = Color.black;
                            }
                            // open up the color chooser and choose some colors.
                            Color c = JColorChooser.showDialog(editor,                                                                                                         
                                                               CssEditorResources.getResourceString("TFC_CHOOSE_FG"),
                                                               prevColor);
                            // if the previous color was set, but the color is null
                            // choose the previous color again...
                            if( c == null && cssValue != null ) {
                                // If the dialog is cancelled but a readable color was stored, that
                                // color is written back, and a stored value that is not a readable
                                // color is left as it is. With no stored value, the else branch
                                // resets the combo instead.
                                c = cssValue.getValueAsColor();
                            }                       
                            // if the color is still not null
                            if( c != null ) {                                    
                                // create the CSS rbg value
                                String cssRgb = "rgb(" + c.getRed() + "," + c.getGreen()+ "," + c.getBlue() + ")";
                                // store the value
                                editor.getCSS().setAttribute( attr, cssRgb, editor.getCurrentDeclaration() );
                                // Entries 3 (rgb) and 2 (hex) are both rebuilt so they describe
                                // the same color. For example, (255,128,0) gives "rgb(255,128,0)"
                                // and "#FF8000".
                                colorPreview.setBackground( c );                                    
                                src.removeItemAt( 3 );
                                src.insertItemAt( cssRgb, 3 );
                                src.setSelectedIndex( 3 );
                                src.setEditable( true );
                                // update the hex value
                                src.removeItemAt( 2 );
                                src.insertItemAt( toHexColor( c ), 2 );
                            }
                            else if( cssValue == null ) {
                                // Cancelled with nothing stored: the preview goes back to the
                                // system color and the empty entry is selected.
                                colorPreview.setBackground( SystemColor.control );
                                src.setSelectedIndex( 0 );                                                     
                            }
                        }
                        // if the selected item was the hex value
                        else if( src.getSelectedIndex() == 2  ) {
                            src.setEditable( true );
                            String hex = src.getSelectedItem().toString();
                            HexColor hexColor = new HexColor(hex);
                            Color color = null;
                            if( hexColor != null ){
                                int red = hexColor.getRGBRed();
                                int green = hexColor.getRGBGreen();
                                int blue = hexColor.getRGBBlue();
                                // A component of -1 means the hex text could not be read, and the
                                // preview is then left unchanged.
                                if( red != -1 && green != -1 && blue != -1 ) {                                            
                                    color = new Color( red, green, blue );
                                }
                                if( color != null ) {
                                    colorPreview.setBackground(color);                                
                                }
                            }
                            // store the hex value in the stylesheet unless it is empty
                            if (hex.length() > 1) {                                      
                                // Text of one character or less, such as a lone "#", is not
                                // stored.
                                editor.getCSS().setAttribute(attr, hex,editor.getCurrentDeclaration());                                  
                            }
                            // Focus goes back to the combo so the user can keep editing the hex
                            // text.
                            src.requestFocus();                                                                           
                        }
                        // if user has written value in textbox
                        else if( src.getSelectedIndex() == -1 && src.getSelectedItem().toString().length() > 0 ) {
                            // Index -1 means the text was typed into the editable field rather
                            // than picked from the list.
                            String colorString = src.getSelectedItem().toString();
                            Color color = null;
                            // if the value is an rgb value
                            if( colorString.startsWith("rgb(")) {
                                try {
                                    color = parseRgbColor( colorString );
                                }
                                catch(Exception e) {
                                    color = null;
                                }
                                if( color != null ) {                                    
                                    colorPreview.setBackground(color);
                                    // store the  rgb value...
                                    editor.getCSS().setAttribute( attr, colorString,editor.getCurrentDeclaration() );
                                    // A typed rgb value replaces entry 3 and is selected, and
                                    // entry 2 is regenerated from the parsed color.
                                    src.removeItemAt( 3 );
                                    src.insertItemAt(colorString, 3);
                                    src.setSelectedIndex(3);
                                    // and update the hex value to go with the selected
                                    // rgb
                                    src.removeItemAt( 2 );
                                    src.insertItemAt( toHexColor( color ), 2 );                                    
                                }
                            }
                            // else, is it a hex string?
                            else {
                                // Text that does not start with "rgb(" is tried as hex. It is only
                                // accepted if it parses and starts with "#".
                                HexColor hexColor = null;
                                try {
                                    hexColor = new HexColor(colorString);
                                }
                                catch( NumberFormatException e ) {
                                    hexColor = null;
                                }
                                // is it a valid hex value?
                                if( hexColor != null && colorString.indexOf("#") == 0 ) {                                    
                                    // A typed hex value replaces entry 2, and entry 3 is rebuilt
                                    // from the parsed components. For example, components 255,
                                    // 128, 0 give "rgb(255,128,0)".
                                    src.removeItemAt( 2 );
                                    src.insertItemAt( colorString, 2 );                                    
                                    src.setSelectedIndex(2);
                                    if(hexColor != null ){
                                        int red = hexColor.getRGBRed();
                                        int green = hexColor.getRGBGreen();
                                        int blue = hexColor.getRGBBlue();
                                        if( red != -1 && green != -1 && blue != -1 ) {                                            
                                            color = new Color( red, green, blue );
                                        }
                                        if( color != null ){
                                            colorPreview.setBackground(color);
                                            editor.getCSS().setAttribute( attr, colorString,editor.getCurrentDeclaration());
                                            // update the rgb value...
                                            String cssRgb = "rgb(" + red + "," + green+ "," + blue + ")";
                                            src.removeItemAt(3);
                                            src.insertItemAt(cssRgb,3);                                            
                                        }
                                    }                                                                         
                                }
                            }                                                                             
                            // The field stays editable after typed input, whether or not the text
                            // was accepted.
                            src.setEditable(true);
                            src.requestFocus();                            
                        }                              
                        // if one of the regular colors were selected, change the value
                        // here...
                        else if(editor.isNotUpdate()) {
                            // Any other index is a named color. Its text is stored as it is, and
                            // CSSColor maps the same text to the preview color.
                            editor.getCSS().setAttribute(
                                    attr,
                                    src.getSelectedItem().toString(),editor.getCurrentDeclaration());
                            Color color = CSSColor.getColor(
                                    src.getSelectedItem().toString());
                            colorPreview.setBackground(color);
                        }
                    } 
                    // if the cleared values were selected, clear the stylesheet values as well.
                    else {
                        // Index 0 or a blank entry clears the property and restores entry 1 to the
                        // localized CHOOSE label before re-selecting the empty entry.
                        editor.getCSS().removeAttribute(attr,editor.getCurrentDeclaration());
                        colorPreview.setBackground( SystemColor.control );
                        src.removeItemAt(1);
                        src.insertItemAt( CssEditorResources.getResourceString("CHOOSE"), 1);
                        src.setSelectedIndex(0);                                                
                    }                                                                                        
                }   
            }                     
        }                        
        // This runs for every event, including those ignored above.
        editor.updatePreview();
    }
    
    /**
     * Returns the color from the given CSS rgb-string.
     * @param rgbColor a CSS value of the form <code>rgb(r,g,b)</code>
     * @return a <code>java.awt.Color</code> representation of the color in the string.
     */
    public Color parseRgbColor(String rgbColor) {
        // Expects "rgb(r,g,b)" with no spaces around the numbers. Any failure yields null,
        // including a non-integer part or a component outside 0–255, which Color rejects.
        Color color = null;     
        try{
            // parse the information inside the rgb string
            String red = rgbColor.substring(rgbColor.indexOf("(") + 1, rgbColor.indexOf(","));
            // For "rgb(10,20,30)", red is "10". This leaves "0,20,30)", so green is the text
            // between the first and last comma ("20") and blue is "30".
            String trimmedRed = rgbColor.substring(rgbColor.indexOf(red) + 1);
            String green = trimmedRed.substring(trimmedRed.indexOf(",") + 1,trimmedRed.lastIndexOf(","));
            String trimmedGreen = trimmedRed.substring(trimmedRed.lastIndexOf(","));
            String blue = trimmedGreen.substring(trimmedGreen.indexOf(",") + 1,trimmedGreen.indexOf(")"));
            int r = new Integer(red).intValue();
            int g = new Integer(green).intValue();
            int b = new Integer(blue).intValue();
            color = new Color(r, g, b);
        }catch(Exception e) {
            color = null;
        }
        return color;
    }
    /**
     * Parses the given color into its hex value.
     * @param color the color to convert
     * @return A hex string for the given color.
     */
    public String toHexColor(Color color) {
        // Gives uppercase "#RRGGBB" with two digits per channel. For example, (255,128,0) gives
        // 15,15 / 8,0 / 0,0, which is "#FF8000". Components are 0–255, so every index stays within
        // 0–15.
        String hex = "#";
        String[] hexVals = { "0","1","2","3","4","5","6","7","8","9",
                             "A","B","C","D","E","F"};
        int r1 = color.getRed() / 16;
        int r2 = color.getRed() % 16;
        int b1 = color.getBlue() / 16;
        int b2 = color.getBlue() % 16;
        int g1 = color.getGreen() / 16;
        int g2 = color.getGreen() % 16;
        hex = hex + hexVals[r1] + hexVals[r2] + hexVals[g1] + hexVals[g2] +
                             hexVals[b1] + hexVals[b2];
        return hex;
    }    
}
