/*
 * Connects a cancel button to a Lifecycle so the user can stop a running load after confirming in
 * a dialog. The constructor registers this object as the button's action listener and as the
 * lifecycle's finished listener. Either argument may be null, and then that half of the wiring is
 * skipped. When the lifecycle reports it has finished, or the user confirms a stop, the button is
 * disabled and unhooked, so later clicks do nothing.
 */
package com.zalbenix.xmleditor.model;

import com.zalbenix.utils.Lifecycle;
import com.zalbenix.xmleditor.utils.ResourceManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JOptionPane;

public class CancelLoadingHandler
    implements ActionListener, Lifecycle.FinishedListener
{

    Lifecycle loader;
    JButton cancelButton;

    public CancelLoadingHandler(JButton jbutton, Lifecycle lifecycle)
    {
        ResourceManager resourcemanager = ResourceManager.getInstance();
        if(jbutton != null)
        {
            cancelButton = jbutton;
            cancelButton.addActionListener(this);
            cancelButton.setToolTipText(ResourceManager.getResourceString("cancelloading.tooltip"));
            cancelButton.setEnabled(true);
        }
        if(lifecycle != null)
        {
            loader = lifecycle;
            lifecycle.addFinishedListener(this);
        }
    }

    public void onFinished()
    {
        if(cancelButton != null)
        {
            cancelButton.setEnabled(false);
            cancelButton.removeActionListener(this);
        }
    }

    public void actionPerformed(ActionEvent actionevent)
    {
        // The button stays disabled while the dialog is open, so a second click cannot open
        // another dialog on top of it.
        if(cancelButton != null)
            cancelButton.setEnabled(false);
        if(actionevent.getSource() == cancelButton)
        {
            Object options[] = {
                ResourceManager.getResourceString("cancelloading.dialog.continue"), ResourceManager.getResourceString("cancelloading.dialog.stop")
            };
            int choice = JOptionPane.showOptionDialog(null, ResourceManager.getResourceString("cancelloading.dialog.cancelquestion"), ResourceManager.getResourceString("cancelloading.dialog.canceltitle"), JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
            // Index 1 is the second option, the stop label. Continuing returns 0 and closing the
            // dialog returns a negative value, so both fall through and re-enable the button.
            if(choice == 1 && loader != null)
            {
                loader.requestStop();
                // Calls onFinished directly instead of waiting for the lifecycle's notification,
                // so the button is disabled and detached at once.
                onFinished();
                return;
            }
        }
        cancelButton.setEnabled(true);
    }
}
