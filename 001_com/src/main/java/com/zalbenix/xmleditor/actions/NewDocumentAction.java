/*
 * Creates a new XML document. Settings decide whether a default grammar and a default stylesheet
 * are preset. Whatever is not preset is asked for through one of three chooser dialogs. The
 * returned files are sorted by category into the document, grammar and stylesheet slots before
 * XMLEditor.createDocument builds the document. Cancelling a chooser only restores the cursor.
 */
package com.zalbenix.xmleditor.actions;

import com.zalbenix.chooser.ChooserDialogs;
import com.zalbenix.chooser.HistoryInfo;
import com.zalbenix.share.event.CancelException;
import com.zalbenix.utils.AbstractProperties;
import com.zalbenix.xmleditor.XMLEditor;
import com.zalbenix.xmleditor.utils.ResourceManager;
import com.zalbenix.xmleditor.utils.XmlEditorSettings;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Performs the xml document creation
 *
 */
public class NewDocumentAction extends AbstractAction
{
    /**
     * Static switch that traces chooser calls and results to standard error; nothing in this class
     * sets it.
     */
    private static boolean debugEnabled = false;
    
    public NewDocumentAction(){
        super("new");
    }
    
    public void actionPerformed(ActionEvent e)
    {   
        ResourceManager resourceManager = ResourceManager.getInstance();
        AbstractProperties mini = XmlEditorSettings.getInstance();
        XMLEditor xmled = XMLEditor.getInstance();
        
        boolean useDefaultDTD = mini.getPropertyAsBoolean( "xmleditor.ini.use.default.grammar" );
        boolean useDefaultCSS = mini.getPropertyAsBoolean( "xmleditor.ini.use.default.css" );
        boolean alwaysUseDefaultCSS = mini.getPropertyAsBoolean( "xmleditor.ini.always.default.css" );
        
        HistoryInfo xmlInfo=null;
        HistoryInfo cssInfo=null;
        HistoryInfo dtdInfo=null;

        
        // A default grammar is preset only when the flag is on and its path is non-empty and
        // non-null; it gets category "1".
        if(useDefaultDTD) {
            String defDTDPath = mini.getPropertyAsString("xmleditor.ini.default.grammar");
            
            if (defDTDPath!=null && defDTDPath.length()>0) {
                dtdInfo = new HistoryInfo(defDTDPath, defDTDPath, "1");
            }
        }

        // The default stylesheet needs both flags, and its stored path is used as is with category
        // "3".
        if(useDefaultCSS && alwaysUseDefaultCSS){
            String defCSSpath = mini.getPropertyAsString("xmleditor.ini.default.css");

            cssInfo = new HistoryInfo(defCSSpath, "3");
        }         

        xmled.setWaitCursor();

        try
        {
            // The dialog depends on what is still missing. With nothing preset,
            // chooseNewCreateFiles runs. With only the grammar preset, chooseOpenFiles runs, and
            // with only the stylesheet preset, chooseDtdFiles runs. With both preset no dialog
            // runs and fileValues stays null.
            HistoryInfo[] fileValues = null;
            
            if (cssInfo == null && dtdInfo == null){
                if (debugEnabled) System.err.println("  showCreateXMLDiag");
                fileValues = ChooserDialogs.chooseNewCreateFiles(xmled.getFrame(), resourceManager, mini);
            }
            else if(cssInfo == null) {
                if (debugEnabled) System.err.println("  showCreateXMLAndCSSDiag");
                fileValues = ChooserDialogs.chooseOpenFiles(xmled.getFrame(), resourceManager, mini, true);
            }
            else if(dtdInfo == null) {
                if (debugEnabled) System.err.println("  showCreateXMLAndDTDDiag");
                fileValues = ChooserDialogs.chooseDtdFiles(xmled.getFrame(), resourceManager, mini, true);
            }
            
            // Category "-1" is the XML file, "3" a stylesheet and "1" a grammar. A stylesheet or
            // grammar entry replaces its slot only when isSet() is true, and null entries are
            // skipped. For example, [xml "-1", grammar "1" set] fills xmlInfo and dtdInfo while
            // cssInfo keeps any preset.
            if (fileValues !=null){
                for(int count=0; count<fileValues.length; count++) {
                    if (debugEnabled) System.err.println("   checking: " + fileValues[count]);
                    if(fileValues[count] !=null){
                        if("-1".equals(fileValues[count].getCategory()))
                            xmlInfo = fileValues[count];
                        else if("3".equals(fileValues[count].getCategory()) && fileValues[count].isSet())
                            cssInfo = fileValues[count];
                        else if("1".equals(fileValues[count].getCategory()) && fileValues[count].isSet())
                            dtdInfo = fileValues[count];
                    }
                }
            }
                        
            // The cursor is restored once choosing is done, before the document is created.
            xmled.restoreCursor();
                        
            // Links the stylesheet to the grammar through the history manager, but only when both
            // are known.
            if (dtdInfo != null && cssInfo != null) dtdInfo.setCss(cssInfo, xmled.getHistoryManager());
            
            if (debugEnabled) {
                System.err.println("xmlInfo :"+xmlInfo);
                System.err.println("dtdInfo: "+dtdInfo);
                System.err.println("cssInfo: "+cssInfo);
            }
            
            // xmlInfo can still be null here, for example when both defaults were preset and no
            // dialog ran.
            xmled.createDocument(xmlInfo, dtdInfo, cssInfo);
        }
        catch(CancelException exc)
        {
            // On cancel the cursor is restored and no document is created.
            xmled.restoreCursor();
        }
    }
}
