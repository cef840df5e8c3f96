/*
 * Saves every open document by walking the document context ids and saving each one through
 * SaveManager.
 */
package com.zalbenix.xmleditor.actions;

import com.zalbenix.xmleditor.model.DocumentContexts;
import com.zalbenix.xmleditor.model.SaveManager;

import java.awt.event.ActionEvent;
import java.util.Enumeration;

import javax.swing.AbstractAction;

public class SaveAllAction extends AbstractAction{
    SaveAllAction(){
        super("saveall");
    }
    
    SaveAllAction(String name){
        super(name);
    }
    
    public void saveAll()throws Exception{
        Enumeration e = DocumentContexts.getContextIds();
        while(e.hasMoreElements()){
            try{
                // Each id comes as an Integer and is unwrapped to the int that SaveManager
                // expects.
                SaveManager.saveDocument(((Integer)e.nextElement()).intValue());
            }catch(Exception exc){
                // The first failure is printed and rethrown, so the documents after it are not
                // saved.
                exc.printStackTrace();
                throw exc;
            }
        }
    }
    
    public void actionPerformed(ActionEvent e){
        try{
            // Exceptions from saveAll are discarded here, after saveAll has printed them.
            saveAll();
        }catch(Exception exc){}
    }
}
