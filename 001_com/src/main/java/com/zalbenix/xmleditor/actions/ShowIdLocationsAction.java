/*
 * Lists the elements known to the current document's DOM mapper in an InvalidLocationDialog. Its
 * renderer labels each element with its ID value and path, using the first attribute whose
 * declaration is of type ID.
 */
package com.zalbenix.xmleditor.actions;

import com.zalbenix.text.XmlEditorModel;
import com.zalbenix.xml.Attribute;
import com.zalbenix.xmleditor.XMLEditor;
import com.zalbenix.xmleditor.dialogs.InvalidLocationDialog;
import com.zalbenix.xmleditor.dialogs.InvalidLocationsDialog;
import com.zalbenix.xmleditor.utils.ResourceManager;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JList;

/**
 * Shows a list with the ID locations of the current document
 *
 */
public class ShowIdLocationsAction extends AbstractAction{
    public ShowIdLocationsAction(){
        super("showidlocations");
    }
    
    public void actionPerformed(ActionEvent e){
        XMLEditor xmled = XMLEditor.getInstance();
        
        // Requires an open document; the element vector comes from its DOM mapper.
        Vector vct = XMLEditor.getCurrentDocument().getDomMapper().getElements();
        
        // A new dialog is built on each run with the frame, a title resource key, the elements and
        // the ID renderer.
        InvalidLocationDialog missingIds = new InvalidLocationDialog(XMLEditor.getInstance().getFrame(),
                                                                      "idloc.diag.title",
                                                                      ResourceManager.getInstance(),
                                                                      vct,
                                                                      new OurLocalListRenderer(),
                                                                      true);
        missingIds.show();
    }

    /**
     * Extends the dialog's own list renderer and changes only the text shown for XmlEditorModel
     * values.
     */
    static public class OurLocalListRenderer extends InvalidLocationsDialog.OurListRenderer{
        public Component getListCellRendererComponent(JList list, Object value, int index,
                                                      boolean selected, boolean cellHasFocus)
        {                    
            // The base renderer prepares the component first; its text is replaced below only when
            // an ID attribute is found.
            Component comp = super.getListCellRendererComponent(list, 
                                                                value, 
                                                                index, 
                                                                selected, 
                                                                cellHasFocus);
            if(value instanceof XmlEditorModel)
            {
                // The attributes are read from getDocumentType() of the element as it stands.
                Enumeration e = ((XmlEditorModel)value).getDocumentType().getAttributes();
                
                while(e.hasMoreElements())
                {
                    Attribute attr = (Attribute)e.nextElement();
                    // Attributes without a declaration are skipped, and the loop stops at the
                    // first ID-typed one. For example, value "sec1" and path "/book/section" give
                    // "sec1 -> /book/section".
                    if((attr.getDeclaration()!=null) &&
                       (attr.getDeclaration().isTypeID()))
                    {
                        setText(attr.getValue() + 
                                " -> " + 
                                ((XmlEditorModel)value).getPath());
                        
                        break;
                    }
                }            
            }
            return comp;
        }
    }

}
