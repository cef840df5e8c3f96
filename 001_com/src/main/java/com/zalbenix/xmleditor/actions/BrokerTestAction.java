/*
 * Debug action that exercises the entity broker. It builds a broker from the editor's resources
 * and frame, then creates an entity from a fixed default string. It saves that entity's tracker
 * and writes a test line through the writer it gets back. Any failure is only printed as a stack
 * trace.
 */
package com.zalbenix.xmleditor.actions;

import com.zalbenix.xml.entityresolvers.EntityBroker;
import com.zalbenix.xmleditor.XMLEditor;
import com.zalbenix.xmleditor.utils.ResourceManager;

import java.awt.event.ActionEvent;
import java.io.Writer;

import javax.swing.AbstractAction;

/**
 * Just a simple debug action that allows you test<br>
 * the createFromString() function of the entity broker<br>
 */
public class BrokerTestAction extends AbstractAction{
    public BrokerTestAction(){
        super("brokertest");
    }

    public void actionPerformed(ActionEvent e){
        logMessage("---------------------------------");
        try{
            // A fresh broker is created on every run, with the last two arguments null.
            EntityBroker eb = EntityBroker.createBroker(  ResourceManager.getInstance(), 
                                                    XMLEditor.getInstance().getFrame(), 
                                                    XMLEditor.getInstance(), 
                                                    null,
                                                    null);
            
            // createFromString gets a default content string and category "3"; the tracker of the
            // new entity is saved, and the save's writer is used for output.
            Writer out = eb.saveEntity(eb.createFromString("HEy look I'm the default content. Maybe you need me, maybe not", "3").getTracker())
                    .getWriter();

            out.write("Ouais coool ca marche!! yargla!!\n\n");

            // Flushing before close makes sure the test line is written out before the writer is
            // released.
            out.flush();
            out.close();
        }catch(Exception exc){
            exc.printStackTrace();
        }
    }        
    
    /**
     * Prints to standard error; actionPerformed uses it to mark the start of each run with a
     * dashed line.
     */
    public static void logMessage(String msg){
        System.err.println(msg);
    }
}
