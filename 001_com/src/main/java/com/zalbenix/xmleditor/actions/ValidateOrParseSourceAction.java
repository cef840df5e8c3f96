/*
 * Checks the document in the XML source pane, either validating it or only parsing it depending on
 * the constructor flag, then shows a success message or the errors. Two instances are registered,
 * one per flag value, and both share this code.
 */
package com.zalbenix.xmleditor.actions;

import com.zalbenix.xmleditor.XMLEditor;
import com.zalbenix.xmleditor.model.TextEditorComponent;
import com.zalbenix.xmleditor.sourceview.XMLSourceEditor;
import com.zalbenix.xmleditor.utils.ResourceManager;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

/**
 *  Class for validate or parse
 */
public class ValidateOrParseSourceAction extends AbstractAction
{
    /**
     * True for the "validatesource" instance and false for "parsesource"; it is passed straight to
     * XMLSourceEditor.validate.
     */
    private boolean validating;
    
    public ValidateOrParseSourceAction(boolean b)
    {
        super(b ? "validatesource" : "parsesource");
        validating = b;                
    } 
    
    
    public void actionPerformed(ActionEvent e)
    {        
        XMLEditor host = XMLEditor.getInstance();
        host.setWaitCursor();        
        TextEditorComponent pane = XMLEditor.getInstance().getCurrentEditingPane();
        // Only an XMLSourceEditor pane is handled; for any other pane or null, instanceof is false
        // and only the cursor changes.
        if (pane instanceof XMLSourceEditor)
        {
            XMLSourceEditor source = (XMLSourceEditor)pane;
            source.validate(validating);
            
            // The choice is made after validate has run. When hasDeclarations() returns false, the
            // success message for the chosen mode is shown; otherwise displayErrors is called.
            if (!source.getXMLSourceDocument().hasDeclarations())
            {
                if(validating)
                {        
                    JOptionPane.showMessageDialog(XMLEditor.getInstance().getFrame(), ResourceManager.getResourceString("source.pane.valid"));
                }
                else
                {
                    JOptionPane.showMessageDialog(XMLEditor.getInstance().getFrame(), ResourceManager.getResourceString("source.pane.well.formed"));
                }
            }   
            else
            {
                source.displayErrors();
            }        
        }   
        host.restoreCursor();
    }   

}
