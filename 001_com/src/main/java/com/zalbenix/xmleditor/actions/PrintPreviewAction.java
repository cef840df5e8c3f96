/*
 * Shows a print preview of the active editing component, but skips components that are panels.
 * Editor panes have all folds opened first, so the preview shows the full text, and
 * PaneSwitcher.showPrintPreview then displays the preview.
 */
package com.zalbenix.xmleditor.actions;

import com.zalbenix.text.event.FoldEvent;
import com.zalbenix.xmleditor.XMLEditor;
import com.zalbenix.xmleditor.model.PaneSwitcher;
import com.zalbenix.xmleditor.model.TextEditorComponent;
import com.zalbenix.xmleditor.model.XMLEditorPane;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JPanel;

public class PrintPreviewAction extends AbstractAction {
    PrintPreviewAction() {
        super("printpreview");
    }

    public void actionPerformed(ActionEvent e) {
        XMLEditor xmled = XMLEditor.getInstance();
        
        TextEditorComponent textcomp = xmled.getCurrentEditingPane();
        
        // Panels are not previewed
        if (textcomp instanceof JPanel) 
        {
            // Returning before setWaitCursor leaves the cursor unchanged for panels.
            return;
        }
        // The wait cursor is set only after the panel check.
        xmled.setWaitCursor();

        if(textcomp instanceof XMLEditorPane){
            ((XMLEditorPane)textcomp).processFoldingEvent(
                new FoldEvent(FoldEvent.FoldingOption.UNFOLD_ALL));
        }
        PaneSwitcher.showPrintPreview(textcomp);
    }
}
