/*
 * Reports a click on a tab's close button to the owning DocumentTabbedPane's close listener,
 * identifying the document by the panel id given at construction rather than by tab position.
 */
package com.zalbenix.xmleditor.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

class CloseButtonListener implements ActionListener
{

    private final int index;
    private final DocumentTabbedPane owner;

    CloseButtonListener(DocumentTabbedPane docTabbedPane, int panelId)
    {
        owner = docTabbedPane;
        index = panelId;
    }

    public void actionPerformed(ActionEvent e)
    {
        if(owner.closeListener != null)
        {
            // Queued so the listener runs after this click finishes dispatching, and can then
            // remove the tab that holds this button.
            SwingUtilities.invokeLater(new Runnable() {

                public void run()
                {
                    owner.closeListener.panelClosed(index);
                }
            });
        }
    }

}
