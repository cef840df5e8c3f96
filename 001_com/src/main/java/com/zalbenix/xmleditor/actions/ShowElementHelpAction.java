/*
 * Shows context help for the element at the current position of the editing pane, which needs a
 * pane, its document and a current element. It loads the editor's help and obtains an extra help
 * set for the document through getAdditionalHelpSet. That set is merged into the broker's help
 * set, and the element name is mapped to a help target where the help viewer opens. Each missing
 * piece ends the action quietly, and failures while setting the target are printed.
 */
package com.zalbenix.xmleditor.actions;

import com.zalbenix.text.EditorDocument;
import com.zalbenix.utils.HelpSetLoader;
import com.zalbenix.xmleditor.XMLEditor;
import com.zalbenix.xmleditor.model.TextEditorComponent;

import java.awt.event.ActionEvent;

import javax.help.HelpBroker;
import javax.help.HelpSet;
import javax.help.Map;

/**
 *Action for Element wise quick help
 */
public class ShowElementHelpAction extends HelpAction
{
    public ShowElementHelpAction()
    {
        super("informelemaction");
        setEnabled(true);
    }

    public void actionPerformed( ActionEvent evt)
    {
        XMLEditor doc = XMLEditor.getInstance(); 
        TextEditorComponent pane = doc.getCurrentEditingPane();
      
        if( pane == null)
        {
            return;
        }
        EditorDocument document  = pane.getXmlDocument();
        HelpSet additionalHelpSet ;
        
        if (document!=null && pane.getCurrentElement() !=null)
        {
            String currentElement = pane.getCurrentElement().getName();  
            doc.loadHelp();
            HelpSetLoader newHelpSetLoader =  getAdditionalHelpSet(document);   
            additionalHelpSet     =  newHelpSetLoader.getHelpSet();            
            if (additionalHelpSet ==null)
           {
               return ;
            }

            HelpBroker helpBroker =  doc.getHelpBroker();
            if (helpBroker ==null)
            {
                return ;
            }
            // The contains check keeps repeated invocations from adding the same help set to the
            // broker more than once.
            if (additionalHelpSet!=null && !helpBroker.getHelpSet().contains(additionalHelpSet))
            {
                helpBroker.getHelpSet().add(additionalHelpSet); 
            }
            String currentTarget =  newHelpSetLoader.resolveTarget(currentElement);
         
            try
            {
                // If it didn't find a target try and use a target with the name of the
                // current element as the target.
                if (currentTarget ==null) currentTarget =currentElement;
                
                // Map.ID.create throws when the target is not an ID of the help set. An element
                // name with no mapping therefore ends in the catch block below, and no help is
                // shown.
                Map.ID helpID = Map.ID.create(currentTarget, newHelpSetLoader.getHelpSet());
                helpBroker.setCurrentID(helpID);
                Map.ID  helpIDSettedInCurrentBroker  =helpBroker.getCurrentID();
                System.err.println(" getCurrentID: "  + helpBroker.getCurrentID());
                // These checks only print diagnostics, and they compare the help set and id by
                // reference, not with equals.
                if (helpID.hs !=helpIDSettedInCurrentBroker.hs)
                {
                    System.err.println ( " different hs");
                }
                if (helpID.id !=helpIDSettedInCurrentBroker.id)
                {
                    System.err.println ( " different id");
                }
                if (!helpBroker.isDisplayed())
                {
                    helpBroker.setDisplayed(true);  
                }
               
                }
            catch ( Exception e)
            {
                System.err.println("Exception in helpBroker.setCurrentID " + e);
                e.printStackTrace();
            }
        }

    }

}
