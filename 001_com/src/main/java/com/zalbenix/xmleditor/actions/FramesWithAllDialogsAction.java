/*
 * Switches the main window to display configuration 3, in which the attributes panel and chooser
 * panel are embedded in split panes together with the existing splitHor component. It saves the
 * current split positions and empties the main panel. It then nests the two panels in an inner
 * split and places splitHor and that inner split in an outer split. Divider positions come from
 * three settings keys. Finally it records the configuration and hides any visible top or bottom
 * dialog.
 */
package com.zalbenix.xmleditor.actions;

import com.zalbenix.ui.SplitPane;
import com.zalbenix.xmleditor.XMLEditor;
import com.zalbenix.xmleditor.dialogs.AttributesPanel;
import com.zalbenix.xmleditor.dialogs.ChooserPanel;
import com.zalbenix.xmleditor.utils.XmlEditorSettings;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JPanel;

/**
 *  Action for setting all dialogs with frames 
 */
public class FramesWithAllDialogsAction extends AbstractAction
{		
	public FramesWithAllDialogsAction()
	{
        super("frameswithalldialogsaction");
    }
	
	public void actionPerformed(ActionEvent evt)
	{
		XMLEditor doc = XMLEditor.getInstance();
        // Runs while the previous layout is still attached, before removeAll clears it.
        doc.storeSplitPaneValue();      
        JPanel mainPanel = doc.getPanel();
        mainPanel.removeAll();
        AttributesPanel attrPanel = doc.getDialogDirector().getAttributesPanel();
        ChooserPanel chooserPanel = doc.getDialogDirector().getChooserPanel();
        
        // A Swing component has only one parent, so adding the attributes and chooser panels here
        // detaches them from wherever the previous layout held them.
        doc.setInnerSplit(new SplitPane(1));
        doc.getInnerSplit().setTopComponent(attrPanel);
        doc.getInnerSplit().setBottomComponent(chooserPanel);
        // The divider keys all carry the suffix 3, matching the configuration number stored below.
        int dividerLocation =  XmlEditorSettings.getInstance().getPropertyAsInt("xmleditor.ini.vertical_split3.2");              
        doc.getInnerSplit().setDividerLocation(dividerLocation);
        
        dividerLocation =  XmlEditorSettings.getInstance().getPropertyAsInt("xmleditor.ini.vertical_split3.1");           
        doc.getSplitHor().setDividerLocation(dividerLocation);  
                      
        doc.setOuterSplit(new SplitPane(0));
        doc.getOuterSplit().setTopComponent(doc.getSplitHor());        
        doc.getOuterSplit().setBottomComponent(doc.getInnerSplit());
        dividerLocation =  XmlEditorSettings.getInstance().getPropertyAsInt("xmleditor.ini.horizontal_split3");
        doc.getOuterSplit().setDividerLocation(dividerLocation);        
        mainPanel.add(doc.getOuterSplit(), BorderLayout.CENTER);              
        
        // update the property
        doc.setProperty("xmleditor.display.configuration",new Integer (3));
        doc.getPanel().revalidate();
        doc.setUIState(doc.getUIState());
        // hide the open dialogs
        if (doc.getDialogDirector().isTopDialogVisible())
        {
            doc.getDialogDirector().getTopDialog().hide();
        }
        if (doc.getDialogDirector().isBottomDialogVisible())
        {
            doc.getDialogDirector().getBottomDialog().hide();
        }	
    }	
}
