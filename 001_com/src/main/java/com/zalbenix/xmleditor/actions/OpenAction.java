/*
 * Lets the user pick a document and an optional stylesheet through ChooserDialogs, then loads the
 * document with the stylesheet attached; cancelling leaves everything unchanged. The wait cursor
 * is set before the chooser opens and restored right after it returns or is cancelled.
 */
package com.zalbenix.xmleditor.actions;

import com.zalbenix.chooser.ChooserDialogs;
import com.zalbenix.chooser.HistoryInfo;
import com.zalbenix.share.event.CancelException;
import com.zalbenix.xmleditor.XMLEditor;
import com.zalbenix.xmleditor.utils.ResourceManager;
import com.zalbenix.xmleditor.utils.XmlEditorSettings;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * This class is to perform Opening of an XML-document
 */
public class OpenAction extends AbstractAction
{
    public OpenAction()
    {
        super("open");
    }

    public void actionPerformed(ActionEvent evt)
    {
        XMLEditor doc = XMLEditor.getInstance();
        XmlEditorSettings properties = XmlEditorSettings.getInstance();
        doc.setWaitCursor();
        try
        {
            ResourceManager iface = ResourceManager.getInstance();
            HistoryInfo[] retData = ChooserDialogs.chooseNewOpenFiles(doc.getFrame(), iface, properties);
            doc.restoreCursor();
            HistoryInfo src = null;
            HistoryInfo css = null;
            if ( retData != null )
            {
                // Slot 0 is used only when its category is "2", and slot 1 only when its category
                // is "3" and isSet() is true. A stylesheet without an accepted document is
                // dropped, and a returned array must have at least two elements.
                if ( retData[0] != null && "2".equals(retData[0].getCategory()))
                    src = retData[0];
                if ( retData[1] != null && "3".equals(retData[1].getCategory()) && retData[1].isSet() )
                    css = retData[1];
                if ( src != null )
                {
                    src.setCss(css, doc.getHistoryManager());
                    doc.loadDocument(src, css);
                }
            }
        }
        catch (CancelException e)
        {
            doc.restoreCursor();
        }
    }
}
