/*
 * Registers the editor as the handler for ".xml" files on Windows. It loads a Windows-specific
 * helper class by reflection and calls its association method with that extension. On other
 * platforms it shows a localized "not supported" message instead. Any failure while loading or
 * calling the helper is shown in a dialog over the main frame and also printed to standard error.
 */
package com.zalbenix.xmleditor.actions;

import com.zalbenix.utils.Encodings2;
import com.zalbenix.xmleditor.XMLEditor;
import com.zalbenix.xmleditor.utils.ResourceManager;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.lang.reflect.Method;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

public class AssociateFilesAction extends AbstractAction
{
    /**
     * Package-private constructor; "associatefilesaction" is passed up as the action name.
     */
    AssociateFilesAction()
    {
        super("associatefilesaction");
    }

    String getResourceAsString(String resource){
        return ResourceManager.getInstance().getResourceAsString(resource);        
    }
    
    Frame getFrame(){
        return XMLEditor.getInstance().getFrame();
    }
    
    public void actionPerformed(ActionEvent e)
    {
        String platform = System.getProperty("os.name");

        // A null os.name is handled like a non-Windows platform, so the action shows the message
        // and stops.
        if (!(platform != null && platform.startsWith("Windows"))) 
        {
            JOptionPane.showMessageDialog(getFrame(),
                                          getResourceAsString("platform.not.supported"));
            return;
        }

        try
        {
            // Reflection keeps the Windows helper out of this class's compile-time dependencies.
            // The Class object is used only for the method lookup, while the instance comes from
            // Encodings2.newInstance.
            Class cls =Class.forName("com.zalbenix.windows.WindowsAssociationFile");

            Object assocFile = Encodings2.newInstance("com.zalbenix.windows.WindowsAssociationFile");
            
            // The lookup signature is a single String parameter, matching the ".xml" argument
            // passed at invoke.
            Class args[] = new Class[1];
            args[0] = String.class;
            
            Method method = cls.getMethod("reflectMorphonAssociation", args);
            if (method==null) {
                System.err.println("Method reflectMorphonAssociation not found");
                return;
            }
            Object o[]    = new Object[1];
            o[0] = ".xml";
            
            method.invoke(assocFile, o);
        }
        catch(Exception exc)
        {
            JOptionPane.showMessageDialog(getFrame(),
                    "Exception in Associate Files Action: "+ exc);
            System.err.println("Exception : " + exc);
        } 
        catch (Throwable t) {
            JOptionPane.showMessageDialog(getFrame(),
                            "Error in Associate Files Action: "+ t);
            System.err.println("Package WindowsAssociationFile is not present: " + t);
        }
    }
}
