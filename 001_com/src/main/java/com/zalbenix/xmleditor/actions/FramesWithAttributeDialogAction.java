/*
 * Switches to the layout that places the attributes panel below the editor. A new vertical split
 * pane gets the horizontal split on top and the attributes panel at the bottom, and both dividers
 * are restored from saved settings. Display configuration 2 is then recorded, and the floating
 * attribute dialog is hidden if the dialog director reports it shown.
 */
package com.zalbenix.xmleditor.actions;

import com.zalbenix.ui.SplitPane;
import com.zalbenix.xmleditor.XMLEditor;
import com.zalbenix.xmleditor.dialogs.AttributesPanel;
import com.zalbenix.xmleditor.utils.XmlEditorSettings;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

public class FramesWithAttributeDialogAction extends AbstractAction{
    public FramesWithAttributeDialogAction() {
      super("frameswithattributedialogaction");
    }

    public void actionPerformed(ActionEvent e)
    {
        XMLEditor xmled = XMLEditor.getInstance();
        // Divider positions are stored before the panel is cleared, while the outgoing layout is
        // still in place.
        xmled.storeSplitPaneValue();
        
        JPanel panel = xmled.getPanel();
        panel.removeAll();
        
        AttributesPanel attrpanel = xmled.getDialogDirector().getAttributesPanel();
        
        // Each run replaces the inner split with a new SplitPane rather than reusing the previous
        // one.
        xmled.setInnerSplit(new SplitPane(JSplitPane.VERTICAL_SPLIT));
        
        // Read the last divider location from the ini file
        int i = XmlEditorSettings.getInstance().getPropertyAsInt("xmleditor.ini.vertical_split2");
        
        // The horizontal split's divider is read from "xmleditor.ini.vertical_split2", and the
        // inner split's divider from "xmleditor.ini.horizontal_split2"; the keys are used as they
        // stand.
        xmled.getSplitHor().setDividerLocation(i);
        
        xmled.getInnerSplit().setBottomComponent(attrpanel);
        xmled.getInnerSplit().setTopComponent(xmled.getSplitHor());
        
        i = XmlEditorSettings.getInstance().getPropertyAsInt("xmleditor.ini.horizontal_split2");
        xmled.getInnerSplit().setDividerLocation(i);
        
        panel.add(xmled.getInnerSplit(), BorderLayout.CENTER);
        // Integer 2 marks this layout, where FramesDefaultAction stores 1.
        xmled.setProperty("xmleditor.display.configuration", new Integer(2));
        
        xmled.getPanel().revalidate();
        
        xmled.setUIState(xmled.getUIState());
        
        if (xmled.getDialogDirector().isAttributeDialogShown())xmled.getDialogDirector().getAttributeDialog().hide();
    }

}
