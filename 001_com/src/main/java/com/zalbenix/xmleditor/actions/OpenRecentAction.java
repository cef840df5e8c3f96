/*
 * Opens a file from the recent-files history, or switches to it if it is already loaded. The
 * action's icon and display name come from the HistoryInfo it wraps. isEnabled always returns
 * true, whatever setEnabled was given.
 */
package com.zalbenix.xmleditor.actions;

import com.zalbenix.chooser.HistoryInfo;
import com.zalbenix.xmleditor.XMLEditor;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

public class OpenRecentAction extends AbstractAction
{


    public OpenRecentAction(HistoryInfo historyinfo)
    {
        super("openmruaction", historyinfo.getIcon());
        recentFile = historyinfo;
    }

    public HistoryInfo getRecentFile()
    {
        return recentFile;
    }

    public Icon getIcon()
    {
        return recentFile.getIcon();
    }

    public void actionPerformed(ActionEvent actionevent)
    {
        XMLEditor editor = XMLEditor.getInstance();
        // -1 means no loaded document matches this history entry; any other value is the index of
        // the document to switch to.
        int docindex = editor.getDocumentLoaded(recentFile);
        if(docindex != -1){
            editor.switchToDocument(docindex);
        }else{
            // The style sheet comes from the history entry, looked up through the history manager,
            // so the file is loaded with the CSS that the entry reports.
            editor.loadDocument(recentFile,
                                recentFile.getCss(editor.getHistoryManager()));
        }
    }

    public String getDisplayName()
    {
        return recentFile.getPresentationString();
    }

    public boolean isEnabled(){
        return true;
    }

    HistoryInfo recentFile;
}
