/*
 * Puts the editor into context-help mode after adding any extra help set named by the current
 * document's style sheet to the broker's main help set. actionPerformed gets the broker and
 * resolves the extra set through getAdditionalHelpSet. It adds that set to the broker once,
 * creates a ContextHelpHandler on first use and enters help mode with the set, which may be null.
 * A static running flag guards the whole sequence against reentry.
 */
package com.zalbenix.xmleditor.actions;

import com.zalbenix.share.css.Value;
import com.zalbenix.text.EditorDocument;
import com.zalbenix.text.css.StyleResolver;
import com.zalbenix.utils.AdditionalHelpSet;
import com.zalbenix.xmleditor.XMLEditor;
import com.zalbenix.xmleditor.help.ContextHelpHandler;
import com.zalbenix.xmleditor.help.HelpFrame;
import com.zalbenix.xmleditor.model.TextEditorComponent;

import java.awt.event.ActionEvent;

import javax.help.HelpBroker;
import javax.help.HelpSet;
import javax.swing.AbstractAction;

public class HelpAction
    extends AbstractAction
{

    public HelpAction()
    {
        super("informaction");
        setEnabled(true);
    }

    protected HelpAction(String name)
    {
        super(name);
    }

    public void actionPerformed(ActionEvent actionevent)
    {
        // A call that arrives while any HelpAction is still inside this method returns at once,
        // because the flag is static and shared by all instances.
        if(running)
            return;
        running = true;
        try{
            XMLEditor instance = XMLEditor.getInstance();
            HelpBroker broker = instance.getHelpBroker();
            // Returning here still runs the finally block, so the running flag is cleared.
            if(broker == null)
                return;
            TextEditorComponent pane = XMLEditor.getCurrentEditingPane();
            AdditionalHelpSet additionalSet = null;
            if(pane != null && pane.getXmlDocument() != null)
            {
                additionalSet = getAdditionalHelpSet(pane.getXmlDocument());
                if(additionalSet != null){
                    HelpSet helpSet = additionalSet.getHelpSet();
                    // The contains check keeps the same help set from being added to the broker
                    // again when help is asked for repeatedly.
                    if(helpSet != null && !broker.getHelpSet().contains(helpSet))
                        broker.getHelpSet().add(helpSet);
                }
            }
            // One handler is built per action instance, with the broker current at that time, and
            // it is reused afterwards.
            if(helpViewer == null)
                helpViewer = new ContextHelpHandler(broker);
            helpViewer.enterHelpMode(additionalSet);
        }catch(Throwable throwable){
            // Every Throwable, errors included, is printed and swallowed, so nothing reaches the
            // Swing caller.
            throwable.printStackTrace();
        }finally{
            running = false;
        }
    }

    /**
     * A set cached on the document under "ADDITIONALHELPSET" is returned first. Otherwise the
     * style sheet's "*" rule must supply both a location and a name, or the result is null. The
     * map file is optional and defaults to an empty string. Sets are shared through HelpFrame,
     * keyed by location, name and map file, so two documents that name the same three values get
     * one object.
     */
    public AdditionalHelpSet getAdditionalHelpSet(EditorDocument document)
    {
        AdditionalHelpSet additionalSet =
            (AdditionalHelpSet)document.getProperty("ADDITIONALHELPSET");
        if(additionalSet != null)
            return additionalSet;
        if(document.getStyleSheet() == null)
            return null;
        Value helpsetlocationvalue = document.getStyleSheet().getAttribute("*", StyleResolver.AdditionalHelpSetLocation);
        if(helpsetlocationvalue == null)
            return null;
        String helpSetLocation = helpsetlocationvalue.getValueAsString();
        Value helpsetnamevalue = document.getStyleSheet().getAttribute("*", StyleResolver.AdditionalHelpSetName);
        if(helpsetnamevalue == null)
            return null;
        String helpSetName = helpsetnamevalue.getValueAsString();
        String mappingFile = "";
        Value mappingfilevalue = document.getStyleSheet().getAttribute("*", StyleResolver.AdditionalHelpSetMapFile);
        if(mappingfilevalue != null)
            mappingFile = mappingfilevalue.getValueAsString();
        additionalSet = (AdditionalHelpSet)HelpFrame.getInstance().get(helpSetLocation, helpSetName, mappingFile);
        if(additionalSet == null){
            additionalSet = new AdditionalHelpSet(helpSetLocation, helpSetName, mappingFile);
            HelpFrame.getInstance().put(helpSetLocation, helpSetName, mappingFile, additionalSet);
        }
        // retain runs each time a set is resolved from the style sheet, including when HelpFrame
        // already had it. The set is then cached on the document, so later calls return at the top
        // and do not retain again.
        HelpFrame.getInstance().retain(additionalSet);
        document.putProperty("ADDITIONALHELPSET", additionalSet);
        return additionalSet;
    }

    private static boolean running = false;
    private ContextHelpHandler helpViewer;
}
