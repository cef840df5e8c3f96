/*
 * Debug action that prints the current document's element tree to standard error. It starts at the
 * root element and passes writeTo a position fixed at construction.
 */
package com.zalbenix.xmleditor.actions;

import com.zalbenix.text.XmlElement;
import com.zalbenix.xmleditor.XMLEditor;

import java.awt.event.ActionEvent;
import java.io.PrintWriter;

import javax.swing.AbstractAction;

public class DebugDumpPositionAction extends AbstractAction{
    /**
     * Position forwarded to XmlElement.writeTo; it is also part of the action name, so position 3
     * gives "debugdumppos3".
     */
    int position = 0;
    
    public DebugDumpPositionAction(int position){
        super("debugdumppos" + position);
        setEnabled(true);
        this.position = position;
    }
    
    public void actionPerformed(ActionEvent e) {
        XMLEditor xmled = XMLEditor.getInstance();
        
        // Nothing is printed when no document is open.
        if(xmled.getCurrentDocument() != null){
            XmlElement el = (XmlElement)XMLEditor.getCurrentDocument().getDefaultRootElement();
            try
            {
                System.err.println("DUMPING MODEL (" + position + ")");
                
                // The PrintWriter wraps System.err and is flushed but not closed, so standard
                // error stays usable.
                PrintWriter pw = new PrintWriter(System.err);
                
                el.writeTo(pw, position, 0);
                pw.flush();
            }
            catch(Exception exc)
            {
                exc.printStackTrace();
            }
        }        
    }
}
