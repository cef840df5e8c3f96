/*
 * Prints the active editing component. For editor panes, all folds are opened and an XMLView root
 * is prepared first. The pane's UI is then uninstalled while PrintManager prints its document and
 * top view, and reinstalled afterwards. A print preview panel prints itself instead. The wait
 * cursor covers the run and is restored on every path that ends without an exception.
 */
package com.zalbenix.xmleditor.actions;

import com.zalbenix.share.plugin.XMLView;
import com.zalbenix.text.event.FoldEvent;
import com.zalbenix.xmleditor.XMLEditor;
import com.zalbenix.xmleditor.model.TextEditorComponent;
import com.zalbenix.xmleditor.model.XMLEditorPane;
import com.zalbenix.xmleditor.print.PrintManager;
import com.zalbenix.xmleditor.print.PrintPreviewPanel;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JEditorPane;
import javax.swing.plaf.TextUI;
import javax.swing.text.Document;
import javax.swing.text.View;

public class PrintAction extends AbstractAction{
    PrintAction() {
        
        super("print");
    }
    
    public void actionPerformed(ActionEvent e) {
        XMLEditor.getInstance().setWaitCursor();
        
        TextEditorComponent textcomp = 
            XMLEditor.getInstance().getCurrentEditingPane();
        // With no editing pane, the cursor is restored and nothing is printed.
        if(textcomp == null)
        {
            XMLEditor.getInstance().restoreCursor();
            return;
        }
        
        // Unfold() everything before printing
        if(textcomp instanceof XMLEditorPane){
            ((XMLEditorPane)textcomp).processFoldingEvent(
                new FoldEvent(FoldEvent.FoldingOption.UNFOLD_ALL));
        }
        // Folds are opened first so the whole text is laid out. The root view's first child is
        // then taken as the printable view, and if it is an XMLView it is prepared for the mode
        // switch.
        View printSupport = textcomp instanceof JEditorPane
            ? ((JEditorPane)textcomp).getUI().getRootView((JEditorPane)textcomp).getView(0) : null;
        if ( printSupport instanceof XMLView )
            ((XMLView)printSupport).prepareBeforeSwitchingMode();
        
        PrintManager pm = PrintManager.getInstance();
        if (textcomp instanceof JEditorPane) {
            JEditorPane jep = (JEditorPane)textcomp;            
            // Hides the selection highlight so it does not appear in print.
            jep.getCaret().setSelectionVisible(false);
            
            View view = jep.getUI().getRootView(jep).getView(0);
            Document doc = textcomp.getDocument();
            
            // The same UI instance is kept so it can be reinstalled on the pane after printing.
            TextUI ui = jep.getUI();
            
            // remove the current ui while printing
            ui.uninstallUI(jep);
            
            // Document and view must be set on PrintManager before print() is called.
            pm.setDocument(doc);
            pm.setView(view);
            pm.print();
            
            // we're done, reinstall the previous one
            ui.installUI(jep);
        }
        else if (textcomp instanceof PrintPreviewPanel) 
        {
            PrintPreviewPanel ppp = (PrintPreviewPanel)textcomp;
            ppp.print();
        }
        XMLEditor.getInstance().restoreCursor();
    }
}
