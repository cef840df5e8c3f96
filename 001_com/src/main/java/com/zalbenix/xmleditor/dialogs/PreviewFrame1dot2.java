/*
 * XSL preview dialog whose default size is 640x460. On JDK 1.2 or later it uses a printable editor
 * pane and offers a print button. printIt then runs the page setup dialog and the print dialog,
 * and prints only if the user confirms.
 */
package com.zalbenix.xmleditor.dialogs;

import com.zalbenix.ui.PrintableEditorPane;
import com.zalbenix.utils.JdkVersion;
import com.zalbenix.xmleditor.utils.ResourceManager;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;

public class PreviewFrame1dot2 extends XslPreviewDialog {

      public PreviewFrame1dot2(Frame owner, boolean modal) {
       super(owner, modal, new Dimension(640, 460));
   }

    public PreviewFrame1dot2(Frame owner, boolean modal, Dimension dimension) {
        super(owner, modal, dimension);
    }
    
    
     public JEditorPane createEditorPane() {
        JEditorPane pane;
        // The printable pane is chosen under the same version check that printIt relies on for its
        // cast.
        if (JdkVersion.atLeastJdk12()) { 
          pane = new PrintableEditorPane();
        } else {
          pane = new JEditorPane();
        }
        return pane;
    }
    
    /**
     * On JDK 1.2 or later, each call creates a new localized button wired to printIt. Otherwise it
     * returns whatever printButton already holds.
     */
    public JButton getPrintButton() {
        if (JdkVersion.atLeastJdk12()) { 
            printButton = new JButton(ResourceManager.getResourceString(myLoc, "previewframe.printbutton"));
            printButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    printIt();
                }
            });
      }
        return printButton;
    }

    
    protected void printIt() {
        if (JdkVersion.atLeastJdk12()) {
            // The cast needs html to be a PrintableEditorPane, which createEditorPane supplies
            // under the same version check.
            PrintableEditorPane pane1 = (PrintableEditorPane) html;
            pane1.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            PrinterJob printerjob = PrinterJob.getPrinterJob();
            PageFormat pageformat = printerjob.defaultPage();
            // If the user cancels page setup, pageDialog hands back the unchanged default format,
            // and the flow continues to the print dialog.
            pageformat = printerjob.pageDialog(pageformat);
            printerjob.setPrintable(pane1, pageformat);
            if (printerjob.printDialog()) {
                try {
                    printerjob.print();
                }
                catch (Exception exception)
               {
                    // Print failures are logged and shown to the user; they do not reach the caller.
                    System.out.println("Exception in printIt " + exception);
                    JOptionPane.showMessageDialog(pane1, exception.toString(),
                            ResourceManager.getResourceString(myLoc, "xmleditor.exception.title"),
                            JOptionPane.ERROR_MESSAGE);
                }
            }
            // The wait cursor is reset whether printing was cancelled, completed or failed, since
            // print errors are caught above.
            pane1.setCursor(Cursor.getDefaultCursor());
        }
      }

    protected JButton printButton;
}
