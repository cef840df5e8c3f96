package com.zalbenix.xmleditor.model;

import com.zalbenix.share.event.CancelException;
import com.zalbenix.share.utils.ResourcesSource;
import com.zalbenix.text.EditorDocument;
import com.zalbenix.text.RecursiveBuilder;
import com.zalbenix.text.XmlElement;
import com.zalbenix.text.css.StyleResolver;
import com.zalbenix.xmleditor.XMLEditor;
import com.zalbenix.xmleditor.dialogs.ElementStructureDialog;

import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * Supplies the decisions that the recursive builder needs from the user through modal Swing
 * dialogs: which child elements to keep, what to do with unexpected text, and whether to keep
 * going once the build has recursed deeply. A refused choice becomes a CancelException, which ends
 * the build.
 */
public class EditorDialogs extends RecursiveBuilder {
    public EditorDialogs(EditorDocument document) {
        super(document);
    }

    /**
     * Returns the mandatory elements chosen in the structure dialog when it ends with "ok"; any
     * other result cancels the build.
     */
    public Vector filterElements(Vector elements, String parentElementName, StyleResolver sr) throws CancelException {
        ElementStructureDialog esd = new ElementStructureDialog(elements, parentElementName , sr);
        esd.show();
        if (esd.getResult() == "ok") {
          return esd.getMandatories();
        }
        else throw new CancelException("");
    }

    /**
     * Maps the localised choice back to a fixed key. If the dialog is closed or cancelled, the
     * selection is null, no branch matches, and the result is "ignore".
     */
    public String getIgnoredValue(XmlElement actElement, String ignoredText) {
        ResourcesSource rs=getDocument().getResources();
        String ignore=rs.getResourceAsString("preferences_unexpectedtext.ignore");
        String choices[]=new String[]{
            ignore,
            rs.getResourceAsString("preferences_unexpectedtext.as.text"),
            rs.getResourceAsString("preferences_unexpectedtext.as.comment")
        };
        XMLEditor editor=XMLEditor.getInstance();
        
        Object selection=JOptionPane.showInputDialog(
            editor.getFrame(),
            rs.getResourceAsString("unexpected.text.ask.question"),
            rs.getResourceAsString("unexpected.text.ask.title"),
            JOptionPane.QUESTION_MESSAGE,null,choices,ignore);
        if(choices[2].equals(selection))return "as.comment";
        else if(choices[1].equals(selection))return "as.text";
        else return "ignore";
    }
        
    /**
    * Check if the recursion count is not to big
    */
    protected void checkRecursion() throws CancelException {
        // The depth is the current size of the recursion stack.
        int recDepth = recursionData.stack.size();
        //on the fly recursion handling - every 50 recursions we check with the user to see if we should continue
        if(recDepth > 0 && recDepth % 50 == 0 && recDepth != recursionData.lastDepth){
            ResourcesSource rs=getDocument().getResources();
            String msg= rs.getResourceAsString("morphondocument.createvalidrecursion.questionpart1")
                + recDepth + "\n"
                + rs.getResourceAsString("morphondocument.createvalidrecursion.questionpart2");
            // With a null parent the confirmation dialog is not tied to the editor frame.
            int conf = JOptionPane.showConfirmDialog(null,msg,
                rs.getResourceAsString("morphondocument.createvalidrecursion.title"),
                JOptionPane.YES_NO_OPTION,JOptionPane.WARNING_MESSAGE);
            if(conf == JOptionPane.NO_OPTION){//no
                // lastDepth is reset so that a later build asks again from the first multiple of
                // 50.
                recursionData.lastDepth = 0;
                throw new CancelException("Canceled by user while detecting recursion in 'createValid'");
            }else{//yes
                //wait another 50 recursions before we check again
                recursionData.lastDepth = recDepth;
            }
        }
    }

}
