/*
 * Restores the default layout. The split pane positions are saved, and the main panel is emptied
 * and refilled with only the horizontal split pane. That pane's divider is restored from the
 * "horizontal_split" setting, and display configuration 1 is recorded.
 */
package com.zalbenix.xmleditor.actions;

import com.zalbenix.xmleditor.XMLEditor;
import com.zalbenix.xmleditor.utils.XmlEditorSettings;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JPanel;

public class FramesDefaultAction extends AbstractAction{
    public FramesDefaultAction() {
        super("framesdefaultaction");
    }
    
    public void actionPerformed(ActionEvent e)
    {
        XMLEditor xmled = XMLEditor.getInstance();
        // Divider positions are stored before removeAll, while the outgoing layout is still in
        // place.
        xmled.storeSplitPaneValue();
        
        JPanel panel = xmled.getPanel();
        panel.removeAll();
        
        // Read the last divider location from the ini file
        int i = XmlEditorSettings.getInstance().getPropertyAsInt("horizontal_split");
        
        xmled.getSplitHor().setDividerLocation(i);
        
        panel.add(xmled.getSplitHor(), BorderLayout.CENTER);
        
        // Store what is display
        xmled.setProperty("xmleditor.display.configuration", new Integer(1));
        
        // Revalidate so the panel lays out its new single child.
        xmled.getPanel().revalidate();
        
        // Re-applies the current UI state once the new layout is in place.
        xmled.setUIState(xmled.getUIState());
    }
    
}
